/*
 * Robolectric tests drive each purchase flow — package, coupon cart, balance coupon, shop bill,
 * in-shop balance use and shop card — from its first screen to the order rows the stub server
 * stores. Every screen is opened through `open`, which records its controller in `built`. `follow`
 * waits for the next started intent, destroys the source screen if it has finished, and opens the
 * target. After each test, `closeScreens` destroys whatever is still open in reverse order.
 * Payment is chosen in the pay dialog through `pay`. WeChat's replies are delivered by
 * `weChatAnswers` through the SDK's message channel, and write-off results are pushed with
 * `server.writeOff`.
 */
package com.melrera.goujinbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.melrera.goujinbao.stubserver.Store;
import com.melrera.goujinbao.ui.activity.CouponDetailsAct;
import com.melrera.goujinbao.ui.activity.IndustryPaymentAct;
import com.melrera.goujinbao.ui.activity.OrderVerificationFailAct;
import com.melrera.goujinbao.ui.activity.OrderVerificationSuccessAct;
import com.melrera.goujinbao.ui.activity.PaymentDetailsAct;
import com.melrera.goujinbao.ui.activity.PlaceBalanceCouponAct;
import com.melrera.goujinbao.ui.activity.PlaceCouponAct;
import com.melrera.goujinbao.ui.activity.PlaceOrderAct;
import com.melrera.goujinbao.ui.activity.PlaceShopCardAct;
import com.melrera.goujinbao.ui.activity.ShopCardDetailsAct;
import com.melrera.goujinbao.ui.activity.ShopDetailsAct;
import com.melrera.goujinbao.ui.activity.ShopVoucherUseAct;
import com.melrera.goujinbao.ui.activity.person.CouponOrderDetailsAct;
import com.melrera.goujinbao.ui.activity.person.IndustryPaymentDetailsAct;
import com.melrera.goujinbao.ui.activity.person.MyVoucherBalanceAct;
import com.melrera.goujinbao.ui.activity.person.OrderDetailsAct;
import com.melrera.goujinbao.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Buying (jobs 21–26): packages, coupons, balance coupons, shop bills, paying from a shop balance and
 * shop cards, each against the replacement server. No wallet app is installed, so WeChat and Alipay
 * answer unpaid; the paid path is reached once, by marking the order paid on the server from here.
 */
public class BuyTest extends AppTest {
    /**
     * Controllers of the screens still alive, in the order they were opened; `close` removes the
     * ones already destroyed, so none is destroyed twice.
     */
    private final List<ActivityController<?>> built = new ArrayList<>();

    @After
    public void closeScreens() {
        // Finished screens stay registered with EventBus until destroyed; later WeChat answers must not reach them.
        for (int i = built.size() - 1; i >= 0; i--) built.get(i).pause().stop().destroy();
    }

    /** A fresh user of this class, logged in on the device; returns its id. */
    private static String user(String mobile) {
        // The user is registered only when the mobile is unknown, so a repeat call reuses the
        // stored account and its id.
        if (server.store().userByMobile(mobile) == null) server.store().register(mobile);
        logIn(mobile);
        return Store.s(server.store().userByMobile(mobile), "id");
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // `setup()` runs create, start and resume, so the screen sends its first requests as soon
        // as it is opened.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        built.add(c);
        return c.get();
    }

    /** Opens the screen the activity started last, checking it is the expected one. */
    private <T extends Activity> T follow(Activity from, Class<T> type) {
        // The start often follows an asynchronous reply, hence the wait. `peek` leaves the intent
        // in place, and the `get` on the next line consumes it.
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // A screen that finished itself is destroyed before the next one opens, as on a device, so
        // it stops receiving EventBus events.
        if (from.isFinishing()) close(from);
        return open(type, next);
    }

    /** As on a device, a finished screen is destroyed (and leaves EventBus). */
    private void close(Activity finished) {
        assertTrue(finished.isFinishing());
        // Destroying happens in a loop and removal in a separate `removeIf`, so the list isn't
        // changed while it is being iterated.
        for (ActivityController<?> c : built) if (c.get() == finished) c.pause().stop().destroy();
        built.removeIf(c -> c.get() == finished);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int id) {
        // Idling the main looper also runs any tasks the app scheduled within that time before the
        // tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100)); // past the app's repeat-tap guard
        a.findViewById(id).performClick();
    }

    private static View row(RecyclerView list, int position) {
        // The row exists only once the list's reply has been bound.
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Picks WeChat or Alipay in the PayDialog that the created order opened. */
    private static void pay(int method) {
        // The latest shown dialog is taken to be the pay dialog; the id then picks the method
        // button inside it.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(method).performClick();
    }

    private static List<JsonObject> orders(String table, String uid) {
        // Every order, cart and usage table is filtered on the same `user_id` field.
        return server.store().find(table, o -> Store.s(o, "user_id").equals(uid));
    }

    /** WeChat's answer to a pay request, delivered to WXPayEntryActivity through the SDK's own message channel. */
    private void weChatAnswers(int errCode) {
        Application app = RuntimeEnvironment.getApplication();
        // The response is serialized the way the SDK reads it back: the error code goes into a
        // bundle alongside the token key the receiving side expects.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = bundle;
        // Sending starts `WXPayEntryActivity`, which Robolectric only records; the line below
        // opens it from that recorded intent.
        MMessageActV2.send(app, args);
        WXPayEntryActivity entry = open(WXPayEntryActivity.class, shadowOf(app).getNextStartedActivity());
        // The entry screen finishes as soon as it has handled the answer.
        assertTrue(entry.isFinishing());
    }

    private ShopDetailsAct shop(String id) {
        ShopDetailsAct shop = open(ShopDetailsAct.class, new Intent().putExtra("id", id));
        // The shop name appears only after the shop's reply, so later taps find its lists filled.
        waitUntil(() -> !text(shop, R.id.tv_Shopname).isEmpty());
        return shop;
    }

    @Test
    public void buyPackageCreatesOrderAndAlipayAnswersUnpaid() {
        String uid = user("13910100021");
        PlaceOrderAct place = open(PlaceOrderAct.class, new Intent().putExtra("package_id", "5"));
        waitUntil(() -> text(place, R.id.tv_packagename).equals("咖啡双杯套餐"));
        // One tap on plus makes the quantity 2, so the total shown is 2 × 39.90 = 79.80.
        click(place, R.id.package_image_plus);
        assertEquals("￥79.80", text(place, R.id.tv_money));

        click(place, R.id.tv_package_pay);
        pay(R.id.alipay);
        // With no wallet app installed, Alipay reports failure, but the order already exists with
        // state "0", meaning unpaid.
        waitUntil(() -> "支付失败".equals(toast()));
        JsonObject order = orders("orders", uid).get(0);
        assertEquals("2", Store.s(order, "purchase_num"));
        assertEquals("79.80", Store.s(order, "pay_price"));
        assertEquals("0", Store.s(order, "state_order"));
        // After the failed payment, the order screen finishes itself and opens the order details.
        follow(place, OrderDetailsAct.class);
        assertTrue(place.isFinishing());
    }

    @Test
    public void couponCartThenOrderPaidThroughWeChat() {
        String uid = user("13910100022");
        CouponDetailsAct details = open(CouponDetailsAct.class, new Intent().putExtra("type", "2").putExtra("id", "13").putExtra("address", "1.2"));
        waitUntil(() -> text(details, R.id.tv_couponname).equals("30元代金券"));
        click(details, R.id.tv_pay);
        // The intent is kept so that the cart screen can be opened a second time from the same
        // starting point.
        Intent toPlace = shadowOf(details).getNextStartedActivity();

        // The cart: entering adds one, + and − change it on the server, back removes the item.
        PlaceCouponAct place = open(PlaceCouponAct.class, toPlace);
        waitUntil(() -> text(place, R.id.tv_money).equals("￥27.00"));
        click(place, R.id.coupon_image_plus);
        waitUntil(() -> text(place, R.id.tv_coupon_Rush_to_buys).equals("2") && text(place, R.id.tv_money).equals("￥54.00"));
        click(place, R.id.coupon_image_reduce);
        waitUntil(() -> text(place, R.id.tv_coupon_Rush_to_buys).equals("1") && text(place, R.id.tv_money).equals("￥27.00"));
        // Going back deletes the cart row on the server; the screen has finished, so it is
        // destroyed before it is opened again.
        click(place, R.id.image_back);
        waitUntil(() -> orders("carts", uid).isEmpty());
        close(place);

        PlaceCouponAct again = open(PlaceCouponAct.class, toPlace);
        waitUntil(() -> text(again, R.id.tv_money).equals("￥27.00"));
        click(again, R.id.coupon_image_plus);
        waitUntil(() -> text(again, R.id.tv_money).equals("￥54.00"));
        click(again, R.id.tv_coupon_pay);
        pay(R.id.wxpay);
        // A WeChat order returns its prepay data in the view model; no WeChat app is involved yet.
        waitUntil(() -> again.getViewModel().getCouponPay().getValue() != null);
        assertTrue(again.getViewModel().getCouponPay().getValue().getData().toString().contains("prepayid"));
        JsonObject order = orders("coupon_orders", uid).get(0);
        assertEquals("54.00", Store.s(order, "pay_price"));
        assertEquals("0", Store.s(order, "state_order"));
        // Creating the order leaves the cart empty.
        assertTrue(orders("carts", uid).isEmpty());

        // Paid, as the provider's notification would mark it, and WeChat reports success.
        server.store().markPaid("coupons", Store.s(order, "id"), "微信支付");
        weChatAnswers(BaseResp.ErrCode.ERR_OK);
        waitUntil(() -> "微信支付成功".equals(toast()));
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(CouponOrderDetailsAct.class.getName(), next.getComponent().getClassName());
        assertEquals(Store.s(order, "id"), next.getStringExtra("coupon_id"));
    }

    @Test
    public void balanceCouponKeepsToPurchasableCount() {
        String uid = user("13910100023");
        ShopDetailsAct shop = shop("1");
        // The first balance-coupon row opens the 100元储值券 details.
        row(shop.findViewById(R.id.recyclerview_balance_coupon), 0).performClick();
        CouponDetailsAct details = follow(shop, CouponDetailsAct.class);
        waitUntil(() -> text(details, R.id.tv_couponname).equals("100元储值券"));
        click(details, R.id.tv_pay);
        PlaceBalanceCouponAct place = follow(details, PlaceBalanceCouponAct.class);
        waitUntil(() -> place.findViewById(R.id.item_PlaceBalance).getVisibility() == View.VISIBLE);

        // Three may be bought (receive_limit 3): a fourth is refused without an order.
        for (int i = 0; i < 3; i++) click(place, R.id.coupon_image_plus);
        click(place, R.id.tv_balancecoupon_pay);
        waitUntil(() -> "商品限购,您无购买权限".equals(toast()));
        assertTrue(orders("coupon_orders", uid).isEmpty());

        // One tap down gives 3, and that order goes through: 240.00 in total, `order_type` "1",
        // still unpaid after Alipay fails.
        click(place, R.id.coupon_image_reduce);
        assertEquals("3", text(place, R.id.tv_coupon_Rush_to_buys));
        click(place, R.id.tv_balancecoupon_pay);
        pay(R.id.alipay);
        waitUntil(() -> "支付失败".equals(toast()));
        JsonObject order = orders("coupon_orders", uid).get(0);
        assertEquals("1", Store.s(order, "order_type"));
        assertEquals("240.00", Store.s(order, "pay_price"));
        assertEquals("0", Store.s(order, "state_order"));
        assertTrue(place.isFinishing());
    }

    @Test
    public void shopBillAtDiscountWithBalanceThenBalanceCoveredBill() {
        String uid = user("13910100024");
        // The whole 30 is paid balance at shop "1", so the bill screen can deduct all of it.
        server.store().credit(uid, "1", new BigDecimal("30"), new BigDecimal("30"), "");
        ShopDetailsAct shop = shop("1");
        click(shop, R.id.tv_pay_the_bill);
        IndustryPaymentAct bill = follow(shop, IndustryPaymentAct.class);
        waitUntil(() -> text(bill, R.id.tv_shop_surplus).equals("店铺余额可抵扣￥30.00"));

        // CashierInputFilter: no leading point, no third decimal.
        EditText input = bill.findViewById(R.id.edit_IndustryPayment_input);
        // Typed one character at a time through the input filter: the leading point is dropped,
        // the second point becomes the decimal point, and the third 5 is refused, leaving 100.55.
        for (char c : ".100.555".toCharArray()) input.getText().append(c);
        assertEquals("100.55", input.getText().toString());
        // 100.55 × 0.95 = 95.5225, shown as 95.52.
        assertEquals("￥95.52", text(bill, R.id.tv_payment_amount));
        click(bill, R.id.tv_shop_surplus);
        assertEquals("￥67.02", text(bill, R.id.tv_payment_amount)); // (100.55 − 30) × 0.95
        assertEquals("减￥30.00", text(bill, R.id.tv_balance_deduction_amount));

        click(bill, R.id.btn_industrypayment_pay);
        PaymentDetailsAct details = follow(bill, PaymentDetailsAct.class);
        waitUntil(() -> text(details, R.id.tv_payment_amount).equals("67.02"));
        click(details, R.id.btn_industrypayment_pay);
        details.findViewById(R.id.rb_alipay).performClick(); // before the WeChat answer arrives
        waitUntil(() -> details.getOrderviewModel().getPayIndustryPaymentData().getValue() != null);
        // A user-cancel code gives the failure toast; the order stays unpaid and the 30.00 balance
        // is not deducted.
        weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL);
        waitUntil(() -> "微信支付失败".equals(toast()));
        JsonObject order = orders("industry_orders", uid).get(0);
        assertEquals("0", Store.s(order, "state_order"));
        assertEquals("30.00", Store.s(server.store().balance(uid, "1"), "balance"));
        assertEquals(Store.s(order, "id"), follow(details, IndustryPaymentDetailsAct.class).getIntent().getStringExtra("id"));

        // A bill the balance covers needs no payment: the order is paid and its details open.
        IndustryPaymentAct covered = open(IndustryPaymentAct.class, bill.getIntent());
        waitUntil(() -> text(covered, R.id.tv_shop_surplus).equals("店铺余额可抵扣￥30.00"));
        click(covered, R.id.tv_shop_surplus);
        ((EditText) covered.findViewById(R.id.edit_IndustryPayment_input)).setText("20");
        click(covered, R.id.btn_industrypayment_pay);
        IndustryPaymentDetailsAct paidDetails = follow(covered, IndustryPaymentDetailsAct.class);
        // Index 1 is this test's second bill order, the first being the unpaid one above.
        JsonObject paid = orders("industry_orders", uid).get(1);
        assertEquals(Store.s(paid, "id"), paidDetails.getIntent().getStringExtra("id"));
        assertEquals("1", Store.s(paid, "state_order"));
        assertEquals("10.00", Store.s(server.store().balance(uid, "1"), "balance"));
    }

    @Test
    public void payInShopFromBalanceWriteOffPushes200Or500() {
        String uid = user("13910100025");
        // 50 of paid balance at shop "2" is the one row the balance list shows.
        server.store().credit(uid, "2", new BigDecimal("50"), new BigDecimal("50"), "");
        MyVoucherBalanceAct list = open(MyVoucherBalanceAct.class, new Intent());
        waitUntil(() -> list.findViewById(R.id.VoucherBalance_recyclerview) != null
                && ((RecyclerView) list.findViewById(R.id.VoucherBalance_recyclerview)).getAdapter().getItemCount() == 1);
        // The use button on the balance row opens the in-shop payment screen.
        row(list.findViewById(R.id.VoucherBalance_recyclerview), 0).findViewById(R.id.tv_Snappurchase).performClick();
        ShopVoucherUseAct use = follow(list, ShopVoucherUseAct.class);

        ((EditText) use.findViewById(R.id.edit_shop_balance_usage_input)).setText("12.5");
        click(use, R.id.tv_shop_balance_usage_pay);
        // The push is sent only after the QR dialog has subscribed, so it cannot be lost.
        String first = waitForUsage(uid, 1);
        assertEquals(1, server.writeOff("balance", first, 200, "核销成功"));
        follow(use, OrderVerificationSuccessAct.class);
        // 50 − 12.5 leaves 37.50, both on the server and on the screen.
        assertEquals("37.50", Store.s(server.store().balance(uid, "2"), "balance"));
        assertEquals("￥37.50", text(use, R.id.tv_AvailableBalance));

        ((EditText) use.findViewById(R.id.edit_shop_balance_usage_input)).setText("5");
        click(use, R.id.tv_shop_balance_usage_pay);
        String second = waitForUsage(uid, 2);
        // A 500 push opens the failure screen carrying the pushed message, and the balance stays
        // at 37.50.
        server.writeOff("balance", second, 500, "核销失败");
        assertEquals("核销失败", follow(use, OrderVerificationFailAct.class).getIntent().getStringExtra("errorMessage"));
        assertEquals("37.50", Store.s(server.store().balance(uid, "2"), "balance"));
    }

    /** The usage the app asked for; waits until its QR dialog's socket has subscribed to it. */
    private static String waitForUsage(String uid, int count) {
        // `count` is the number of usages expected so far, so the newest one is at index `count -
        // 1`.
        waitUntil(() -> orders("usages", uid).size() == count);
        String id = Store.s(orders("usages", uid).get(count - 1), "id");
        // Returns only once the dialog is showing and the server counts a subscriber for this
        // usage.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && server.subscribers("balance", id) > 0);
        return id;
    }

    @Test
    public void shopCardRowShowsAndBuyingCreatesUnpaidOrder() {
        String uid = user("13910100026");
        ShopDetailsAct shop = shop("1");
        // The shop's first card row is the 火锅十次卡 card.
        View card = row(shop.findViewById(R.id.shopcard_recyclerview), 0);
        assertEquals("火锅十次卡", ((TextView) card.findViewById(R.id.tv_shopcard_name)).getText().toString());
        card.performClick();
        ShopCardDetailsAct details = follow(shop, ShopCardDetailsAct.class);
        waitUntil(() -> text(details, R.id.tv_package_name).equals("火锅十次卡"));

        // The pay button inside the row starts the order screen from the shop screen, so `follow`
        // reads the shop's started intents again.
        card.findViewById(R.id.tv_pay_shopcard).performClick();
        PlaceShopCardAct place = follow(shop, PlaceShopCardAct.class);
        click(place, R.id.tv_shopcard_pay);
        pay(R.id.alipay);
        waitUntil(() -> "支付失败".equals(toast()));
        JsonObject order = orders("card_orders", uid).get(0);
        // A shop-card order of 680.00 is written unpaid after Alipay fails, and the order screen
        // finishes.
        assertEquals("680.00", Store.s(order, "pay_price"));
        assertEquals("0", Store.s(order, "state_order"));
        assertTrue(place.isFinishing());
    }
}
