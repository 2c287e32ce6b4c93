/*
 * Drives the order screens against the stub server in the test process. Each test registers its
 * own user, seeds order rows straight into the server's store and builds an activity with
 * Robolectric. It then waits for the lists to load, taps rows, confirms dialogs, and checks both
 * the shown text and the store rows the server changed. The helpers lay RecyclerViews out on a
 * fixed 1080 by 20000 canvas so that view holders exist. They also advance the main looper's clock
 * so the tap guard interval and posted work pass. A payment finishes in two steps: the store row
 * is marked paid, then the WeChat success event is posted on EventBus.
 */
package com.melrera.goujinbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.melrera.goujinbao.entity.MsgEvent;
import com.melrera.goujinbao.stubserver.Store;
import com.melrera.goujinbao.entity.PackageTransferValueEntity;
import com.melrera.goujinbao.ui.activity.OrderVerificationFailAct;
import com.melrera.goujinbao.ui.activity.OrderVerificationSuccessAct;
import com.melrera.goujinbao.ui.activity.PaymentDetailsAct;
import com.melrera.goujinbao.ui.activity.person.*;
import com.melrera.goujinbao.ui.fragment.VoucherOrderFragment;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** My orders (package, coupon, industry, shop card), their details and the write-off. */
public class MyOrdersTest extends AppTest {

    /** A user of its own (mobile unique to this class and test) with fresh data. */
    private static String user(String mobile) {
        // Reuses the store's user when the mobile is already registered and registers one
        // otherwise. The returned id is what the order rows take as user_id.
        JsonObject u = server.store().userByMobile(mobile);
        if (u == null) u = server.store().register(mobile);
        // Logs in after the lookup or registration, so the screens built next run as this user.
        logIn(mobile);
        return Store.s(u, "id");
    }

    /** Adds an order row of the user: table, then key/value pairs over a package order's defaults. */
    private static JsonObject order(String table, String uid, String... kv) {
        JsonObject o = new JsonObject();
        // The defaults describe a paid, unused package order: state_order 1, state_pay 1, use_num
        // 0, deleted 0. order_no is "T" followed by a fresh store id, so each row gets its own
        // number. pay_at and create_at sit 100 and 200 before Store.now().
        String[] defaults = {"user_id", uid, "package_id", "1", "coupon_id", "11", "order_type", "0", "order_no", "T" + server.store().newId(),
                "purchase_num", "1", "purchase_price", "128.00", "remark_price", "198.00", "reduction", "50.00", "total_price", "128.00", "pay_price", "128.00",
                "state_order", "1", "state_pay", "1", "pay_type", "微信支付", "pay_at", String.valueOf(Store.now() - 100),
                "create_at", String.valueOf(Store.now() - 200), "use_num", "0", "max_use_time", "", "is_comment", "0", "is_refund", "0",
                "refund_num", "0", "refund_money", "0.00", "user_note", "", "deleted", "0"};
        for (int i = 0; i < defaults.length; i += 2) o.addProperty(defaults[i], defaults[i + 1]);
        // Overrides are added after the defaults, so a repeated key replaces the default value. A
        // kv of odd length throws ArrayIndexOutOfBoundsException on its last key.
        for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        // The tests keep the returned object and read later state from it through Store.s.
        return server.store().add(table, o);
    }

    private static void idle(long ms) {
        // Moves the main looper's clock forward by ms and runs what falls due within it, including
        // delayed UI work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static RecyclerView list(Activity a, int id) {
        RecyclerView rv = a.findViewById(id);
        // Exact specs of 1080 by 20000 pixels, followed by layout, give the list room to bind many
        // rows at once. Without measure and layout, findViewHolderForAdapterPosition finds no
        // holders.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return rv;
    }

    private static View row(Activity a, int listId, int position) {
        // Throws NullPointerException when no holder is bound at that position, for example when
        // the position is past the adapter count.
        return list(a, listId).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a view of a list row (after the tap guard's interval). */
    private static void tap(Activity a, int listId, int position, int viewId) {
        // 1100 ms of idle time first lets the tap guard's interval pass, so the click is not
        // swallowed. The 100 ms afterwards lets the work posted by the click run.
        idle(1100);
        View row = row(a, listId, position);
        (viewId == 0 ? row : row.findViewById(viewId)).performClick();
        idle(100);
    }

    private static String text(View row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static int count(Activity a, int listId) {
        // Gives the adapter's item count, which can be larger than the number of laid-out rows.
        return list(a, listId).getAdapter().getItemCount();
    }

    @Test
    public void packageOrdersTabsPagingPayCancelDelete() {
        String uid = user("13711000027");
        // The first load shows 20 of the 23 rows, so the remaining 3 only arrive after load more:
        // 20, then 23.
        for (int i = 0; i < 20; i++) order("orders", uid);
        JsonObject closed = order("orders", uid, "state_order", "-1", "state_pay", "0");
        JsonObject toPay = order("orders", uid, "state_order", "0", "state_pay", "0");
        JsonObject toCancel = order("orders", uid, "state_order", "0", "state_pay", "0");
        MyOrderAct a = Robolectric.buildActivity(MyOrderAct.class).setup().get();
        waitUntil(() -> count(a, R.id.myorder_recyclerview) == 20);
        ((SmartRefreshLayout) a.findViewById(R.id.swipe_myorder)).autoLoadMore();
        waitUntil(() -> count(a, R.id.myorder_recyclerview) == 23);

        // Tab 1 leaves the two unpaid orders. Row 0 is toCancel and row 1 is toPay, as the next
        // steps rely on.
        tap(a, R.id.tab_recyclerview, 1, 0); // 待支付
        waitUntil(() -> count(a, R.id.myorder_recyclerview) == 2);
        assertEquals("待支付", text(row(a, R.id.myorder_recyclerview, 0), R.id.tv_buy_state));

        tap(a, R.id.myorder_recyclerview, 0, R.id.tv_cancel_order);
        confirm();
        // Waits for the server-side change before the row text, so the cancel is known to have
        // reached the store. The row stays in this tab and only changes its state text.
        waitUntil(() -> Store.s(toCancel, "state_order").equals("-1"));
        waitUntil(() -> text(row(a, R.id.myorder_recyclerview, 0), R.id.tv_buy_state).equals("已取消"));

        tap(a, R.id.myorder_recyclerview, 1, R.id.tv_pay_order);
        ShadowDialog.getLatestDialog().findViewById(R.id.wxpay).performClick();
        // Waiting for the pay response in the view model ensures the order was sent before the
        // store marks it paid.
        waitUntil(() -> a.orderviewModel.getOrderPay().getValue() != null);
        server.store().markPaid("package", Store.s(toPay, "id"), "微信支付");
        // The assertion right after this needs no wait: the event plus 100 ms of looper time must
        // be enough for row 1 to show the paid state.
        wechatPaid();
        assertEquals("待使用", text(row(a, R.id.myorder_recyclerview, 1), R.id.tv_buy_state));

        // Tab 5 holds the closed order and the one cancelled above. Row 1 is the closed one, so
        // deleting it sets deleted to 1 on that store row.
        tap(a, R.id.tab_recyclerview, 5, 0); // 已取消
        waitUntil(() -> count(a, R.id.myorder_recyclerview) == 2);
        tap(a, R.id.myorder_recyclerview, 1, R.id.tv_del_order);
        confirm();
        waitUntil(() -> count(a, R.id.myorder_recyclerview) == 1);
        assertEquals("1", Store.s(closed, "deleted"));

        // An order deleted on the first page stays gone when the next page comes.
        tap(a, R.id.tab_recyclerview, 0, 0); // 全部
        waitUntil(() -> count(a, R.id.myorder_recyclerview) == 20);
        tap(a, R.id.myorder_recyclerview, 0, R.id.tv_del_order); // the cancelled one
        confirm();
        waitUntil(() -> count(a, R.id.myorder_recyclerview) == 19);
        SmartRefreshLayout swipe = a.findViewById(R.id.swipe_myorder);
        swipe.autoLoadMore();
        // The test waits for the layout to return to RefreshState.None as well as for the count,
        // so the loaded page has been applied before row 0 is read. Row 0 is then toPay, which was
        // paid above.
        waitUntil(() -> count(a, R.id.myorder_recyclerview) > 19 && swipe.getState() == RefreshState.None);
        assertEquals("待使用", text(row(a, R.id.myorder_recyclerview, 0), R.id.tv_buy_state));
    }

    private static void wechatPaid() {
        MsgEvent paid = new MsgEvent();
        paid.setMsg("EVENT_WECHAT_PAY_SUCCESS"); // as WXPayEntryActivity posts WeChat's answer
        // Posting on the default bus reaches only subscribers registered at that moment, so the
        // screen must still be alive.
        EventBus.getDefault().post(paid);
        idle(100);
    }

    private static Intent started(Activity a, Class<?> target) {
        // Takes the next started intent from the queue, asserts its target class, and returns it
        // so the caller can build that activity or read its extras.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(target.getName(), next.getComponent().getClassName());
        return next;
    }

    private static OrderDetailsAct packageDetails(JsonObject order) {
        // Opens the details screen directly, with the order id in the packageData extra.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), OrderDetailsAct.class)
                .putExtra("packageData", new PackageTransferValueEntity("0", "0", Store.s(order, "id")));
        return Robolectric.buildActivity(OrderDetailsAct.class, i).setup().get();
    }

    @Test
    public void packageOrderDetailsCountdownCopyAndWriteOffSuccess() {
        String uid = user("13711000028");
        // An unpaid order created 60 before now makes the details show a countdown whose text ends
        // with the closing message.
        JsonObject unpaid = order("orders", uid, "state_order", "0", "state_pay", "0", "pay_type", "", "create_at", String.valueOf(Store.now() - 60));
        OrderDetailsAct u = packageDetails(unpaid);
        waitUntil(() -> ((android.widget.TextView) u.findViewById(R.id.tv_payment_amount)).getText().toString().endsWith("后订单将关闭"));
        assertTrue(texts(u).contains("待支付"));

        // purchase_num 2 is what the success screen later shows as "2 份".
        JsonObject paid = order("orders", uid, "purchase_num", "2", "pay_price", "256.00");
        String no = Store.s(paid, "order_no");
        OrderDetailsAct a = packageDetails(paid);
        waitUntil(() -> texts(a).contains("待核销"));
        assertEquals(no, ((android.widget.TextView) a.findViewById(R.id.tv_coupon_code)).getText().toString());
        assertTrue(((android.widget.ImageView) a.findViewById(R.id.coupon_Write_off_code)).getDrawable() != null);
        a.findViewById(R.id.tv_coupon_copy_code).performClick();
        android.content.ClipboardManager cm = (android.content.ClipboardManager) a.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals(no, cm.getPrimaryClip().getItemAt(0).getText().toString());

        // Waits until the details screen has subscribed for this order number, so the pushed
        // write-off has a listener.
        waitUntil(() -> server.subscribers("package", no) == 1);
        // Status 200 pushes a success. Afterwards the store row shows use_num 1 and state_order 3,
        // as asserted below.
        server.writeOff("package", no, 200, null);
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        OrderVerificationSuccessAct ok = Robolectric.buildActivity(OrderVerificationSuccessAct.class, started(a, OrderVerificationSuccessAct.class)).setup().get();
        assertTrue(texts(ok).containsAll(java.util.List.of("川味火锅(武林店)", "双人火锅套餐", "2 份")));
        assertEquals("1", Store.s(paid, "use_num"));
        assertEquals("3", Store.s(paid, "state_order"));
    }

    @Test
    public void packageWriteOffFailureShowsTheMessage() {
        String uid = user("13711000128");
        JsonObject paid = order("orders", uid);
        String no = Store.s(paid, "order_no");
        OrderDetailsAct a = packageDetails(paid);
        waitUntil(() -> server.subscribers("package", no) == 1);
        // Status 500 with a message opens the fail screen showing that message, and the order
        // keeps state_order 1.
        server.writeOff("package", no, 500, "券码已过期");
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Activity fail = Robolectric.buildActivity(OrderVerificationFailAct.class, started(a, OrderVerificationFailAct.class)).setup().get();
        assertTrue(texts(fail).contains("券码已过期"));
        assertEquals("1", Store.s(paid, "state_order"));
    }

    @Test
    public void couponOrdersPayCancelDeleteRefundAndQrPerCoupon() {
        String uid = user("13711000029");
        JsonObject paid = order("coupon_orders", uid, "purchase_num", "2", "total_price", "90.00", "pay_price", "90.00");
        // coupon_no holds one entry per bought coupon, each with its code and is_use flag. Two
        // entries give two QR pages below.
        paid.add("coupon_no", com.google.gson.JsonParser.parseString(
                "[{\"code\":\"290000000001\",\"is_use\":\"0\",\"use_time\":\"\"},{\"code\":\"290000000002\",\"is_use\":\"0\",\"use_time\":\"\"}]"));
        JsonObject closed = order("coupon_orders", uid, "state_order", "-1", "state_pay", "0", "pay_type", "");
        order("coupon_orders", uid, "state_order", "0", "state_pay", "0", "pay_type", "");
        JsonObject toCancel = order("coupon_orders", uid, "state_order", "0", "state_pay", "0", "pay_type", "");
        CashcouponAct a = Robolectric.buildActivity(CashcouponAct.class).setup().get();
        int rv = R.id.cashcoupon_recyclerview;
        // The four rows come in reverse order of insertion: toCancel, the unpaid one, closed,
        // paid.
        waitUntil(() -> count(a, rv) == 4);

        tap(a, rv, 0, R.id.tv_cancel_order);
        confirm();
        waitUntil(() -> text(row(a, rv, 0), R.id.tv_coupon_orderStatus).equals("已取消"));
        assertEquals("-1", Store.s(toCancel, "state_order"));

        tap(a, rv, 1, R.id.tv_pay_order);
        ShadowDialog.getLatestDialog().findViewById(R.id.wxpay).performClick();
        waitUntil(() -> a.orderviewModel.getCouponPay().getValue() != null);

        tap(a, rv, 2, R.id.tv_del_order);
        confirm();
        // After the delete, the paid order moves up from row 3 to row 2, which the following taps
        // use.
        waitUntil(() -> count(a, rv) == 3);
        assertEquals("1", Store.s(closed, "deleted"));

        // On the paid coupon order, tv_ImmediateUse opens the refund screen.
        tap(a, rv, 2, R.id.tv_ImmediateUse);
        Intent refund = started(a, ApplyforrefundAct.class);
        assertEquals("coupons", refund.getStringExtra("order_type"));
        assertEquals(Store.s(paid, "id"), refund.getStringExtra("order_id"));

        tap(a, rv, 2, 0);
        CouponOrderDetailsAct d = Robolectric.buildActivity(CouponOrderDetailsAct.class, started(a, CouponOrderDetailsAct.class)).setup().get();
        waitUntil(() -> texts(d).contains("待使用"));
        assertEquals(2, ((androidx.viewpager2.widget.ViewPager2) d.findViewById(R.id.coupon_qrcode_viewpage2)).getAdapter().getItemCount());
        assertTrue(texts(d).contains("本单可核销套餐2,已核销套餐0"));

        // Both coupons used: the order is complete and shows both written off.
        paid.addProperty("state_order", "2");
        // Rebuilding from the same intent loads the order again, now with state_order 2 and is_use
        // set on both coupons.
        paid.add("coupon_no", com.google.gson.JsonParser.parseString(
                "[{\"code\":\"290000000001\",\"is_use\":\"1\",\"use_time\":\"1700000000\"},{\"code\":\"290000000002\",\"is_use\":\"1\",\"use_time\":\"1700000000\"}]"));
        CouponOrderDetailsAct done = Robolectric.buildActivity(CouponOrderDetailsAct.class, d.getIntent()).setup().get();
        waitUntil(() -> texts(done).contains("已使用"));
        assertEquals("2", ((android.widget.TextView) done.findViewById(R.id.tv_coupons_Written_off_quantity)).getText().toString());
    }

    @Test
    public void balanceCouponOrdersTabPaysAndOpensDetails() {
        String uid = user("13711000030");
        // 19 + 1 + 1 completed or paid rows, plus closed and unpaid, make 23 balance orders, of
        // which the first load shows 20.
        for (int i = 0; i < 19; i++) order("coupon_orders", uid, "coupon_id", "12", "order_type", "1", "state_order", "2");
        order("coupon_orders", uid, "coupon_id", "12", "order_type", "1", "state_order", "1");
        order("coupon_orders", uid, "coupon_id", "12", "order_type", "1", "state_order", "2");
        JsonObject closed = order("coupon_orders", uid, "coupon_id", "12", "order_type", "1", "state_order", "-1", "state_pay", "0", "pay_type", "");
        JsonObject unpaid = order("coupon_orders", uid, "coupon_id", "12", "order_type", "1", "state_order", "0", "state_pay", "0", "pay_type", "",
                "purchase_num", "3", "total_price", "100.00", "pay_price", "100.00");
        MyVoucherBalanceAct a = Robolectric.buildActivity(MyVoucherBalanceAct.class).setup().get();
        ((com.google.android.material.tabs.TabLayout) a.findViewById(R.id.tab_vouchbalance_Select)).getTabAt(1).select();
        int rv = R.id.VoucherOrder_recyclerview;
        // The fragment's list only exists after tab 1 is selected, hence the null check inside the
        // wait.
        waitUntil(() -> a.findViewById(rv) != null && count(a, rv) == 20);
        // Row order is: unpaid, closed, the completed order seeded last, then the order seeded
        // with state_order 1.
        assertEquals("充值成功", text(row(a, rv, 2), R.id.tv_Recharged_Successfully));
        assertEquals(View.VISIBLE, row(a, rv, 2).findViewById(R.id.tv_Recharged_Successfully).getVisibility());

        tap(a, rv, 0, R.id.tv_pay_order);
        ShadowDialog.getLatestDialog().findViewById(R.id.wxpay).performClick();
        // Finds the fragment to reach its view model and adapter, which the activity does not
        // expose.
        VoucherOrderFragment f = (VoucherOrderFragment) a.getSupportFragmentManager().getFragments().stream()
                .filter(x -> x instanceof VoucherOrderFragment).findFirst().get();
        waitUntil(() -> f.orderviewModel.getCouponPay().getValue() != null);
        server.store().markPaid("coupons", Store.s(unpaid, "id"), "微信支付");
        wechatPaid();
        assertEquals("待使用", text(row(a, rv, 0), R.id.tv_coupon_orderStatus));

        // A deleted order stays gone when the next page comes; the row that showed a completed order shows the used one moved up.
        tap(a, rv, 1, R.id.tv_del_order);
        confirm();
        waitUntil(() -> count(a, rv) == 19);
        assertEquals("1", Store.s(closed, "deleted"));
        ((SmartRefreshLayout) a.findViewById(R.id.swipe_vouchbalance)).autoLoadMore();
        waitUntil(() -> count(a, rv) > 19);
        // Checks the adapter data by id, so a deleted row that came back anywhere in the loaded
        // pages would fail the test.
        assertTrue(f.couponlist_adapter.getData().stream().noneMatch(o -> o.getId().equals(Store.s(closed, "id"))));
        // After the delete, the rows shift up by one, so row 2 now holds the order seeded with
        // state_order 1.
        assertEquals("待使用", text(row(a, rv, 2), R.id.tv_coupon_orderStatus));
        assertEquals(View.GONE, row(a, rv, 2).findViewById(R.id.tv_Recharged_Successfully).getVisibility());

        tap(a, rv, 0, R.id.tv_ImmediateUse);
        assertEquals("coupons", started(a, ApplyforrefundAct.class).getStringExtra("order_type"));
        tap(a, rv, 0, 0);
        CouponOrderDetailsAct d = Robolectric.buildActivity(CouponOrderDetailsAct.class, started(a, CouponOrderDetailsAct.class)).setup().get();
        waitUntil(() -> texts(d).contains("余额详情"));
        // purchase_num 3 gives three balance rows, each showing 100.00 / 3 = 33.333…, displayed as
        // 33.33.
        assertEquals(3, count(d, R.id.recyclerview_coupon));
        assertEquals("￥33.33", text(row(d, R.id.recyclerview_coupon, 0), R.id.tv_after_money)); // 100.00 for three
    }

    @Test
    public void industryOrdersPayCancelDeleteRefundAndDetailsSocket() {
        String uid = user("13711000031");
        // These pairs come after the defaults, so pay_price 98.00 replaces 128.00. That is the
        // amount the payment screen shows.
        String[] industry = {"industry_id", "1", "branch_id", "", "industry_name", "水费", "pic", "", "purchase_price", "100.00", "balance_pay", "0.00",
                "pay_price", "98.00", "discount_price", "2.00", "industry_discount", "9.8", "use_at", "", "refund_at", "", "refund_money", ""};
        JsonObject paid = order("industry_orders", uid, industry);
        JsonObject unpaid = order("industry_orders", uid, industry);
        // These rows get their states by changing the returned objects after add, rather than
        // through kv.
        unpaid.addProperty("state_order", "0");
        unpaid.addProperty("state_pay", "0");
        JsonObject toCancel = order("industry_orders", uid, industry);
        toCancel.addProperty("state_order", "0");
        toCancel.addProperty("state_pay", "0");
        JsonObject closed = order("industry_orders", uid, industry);
        closed.addProperty("state_order", "-1");
        closed.addProperty("state_pay", "0");
        IndustryPaymentListAct a = Robolectric.buildActivity(IndustryPaymentListAct.class).setup().get();
        int rv = R.id.industrypayment_recyclerview;
        // Rows come in reverse order of insertion: closed, toCancel, unpaid, paid.
        waitUntil(() -> count(a, rv) == 4);

        tap(a, rv, 0, R.id.tv_del_order);
        confirm();
        waitUntil(() -> count(a, rv) == 3);
        assertEquals("1", Store.s(closed, "deleted"));

        tap(a, rv, 0, R.id.tv_cancel_order);
        confirm();
        waitUntil(() -> text(row(a, rv, 0), R.id.tv_state_order).equals("已取消"));
        assertEquals("-1", Store.s(toCancel, "state_order"));

        tap(a, rv, 1, R.id.tv_pay_order);
        // Paying an industry order opens PaymentDetailsAct with the order id, instead of the pay
        // dialog used by the other lists.
        PaymentDetailsAct pay = Robolectric.buildActivity(PaymentDetailsAct.class, started(a, PaymentDetailsAct.class)).setup().get();
        waitUntil(() -> texts(pay).contains("98.00"));
        assertEquals(Store.s(unpaid, "id"), pay.getIntent().getStringExtra("order_id"));

        tap(a, rv, 2, R.id.tv_To_refund);
        Intent refund = started(a, ApplyforrefundAct.class);
        assertEquals("industry", refund.getStringExtra("order_type"));
        assertEquals(Store.s(paid, "id"), refund.getStringExtra("order_id"));

        tap(a, rv, 2, 0);
        IndustryPaymentDetailsAct d = Robolectric.buildActivity(IndustryPaymentDetailsAct.class, started(a, IndustryPaymentDetailsAct.class)).setup().get();
        // The industry details screen subscribes by order number, like the package details.
        waitUntil(() -> server.subscribers("industry", Store.s(paid, "order_no")) == 1);
        assertTrue(texts(d).contains(Store.s(paid, "order_no")));
    }

    @Test
    public void orderCentreCountsAndAllOrderTabs() {
        String uid = user("13711000035");
        // Seeds two package orders (one paid, one unpaid) and one paid coupon order: tv_ordernum
        // counts all three, and tv_Tobe_used counts the two paid ones.
        order("orders", uid);
        order("orders", uid, "state_order", "0", "state_pay", "0");
        order("coupon_orders", uid);
        OrderCenterAct c = Robolectric.buildActivity(OrderCenterAct.class).setup().get();
        waitUntil(() -> ((android.widget.TextView) c.findViewById(R.id.tv_ordernum)).getText().toString().equals("3"));
        assertEquals("2", ((android.widget.TextView) c.findViewById(R.id.tv_Tobe_used)).getText().toString());
        c.findViewById(R.id.ll_cashcoupon).performClick();
        started(c, CashcouponAct.class);
        c.findViewById(R.id.ll_Package_order).performClick();
        AllOrderAct all = Robolectric.buildActivity(AllOrderAct.class, started(c, AllOrderAct.class)).setup().get();
        waitUntil(() -> all.viewModel.getAllOrderData().getValue() != null);
        // count in the response's data map is 2 for the two package orders. The wait_pay tab then
        // leaves 1.
        assertEquals(2, ((Number) ((java.util.Map<?, ?>) all.viewModel.getAllOrderData().getValue().getData()).get("count")).intValue());
        tap(all, R.id.tab_recyclerview, 1, 0); // wait_pay
        waitUntil(() -> ((Number) ((java.util.Map<?, ?>) all.viewModel.getAllOrderData().getValue().getData()).get("count")).intValue() == 1);
    }

    @Test
    public void cardBagListsShopCardOrders() {
        String uid = user("13711000040");
        JsonObject o = new JsonObject();
        // Card orders use their own fields, such as order_number and price, so this row is built
        // without the order() defaults.
        for (String[] kv : new String[][] {{"user_id", uid}, {"card_id", "1"}, {"order_number", "SC40000001"}, {"purchase_num", "1"}, {"price", "680.00"},
                {"pay_price", "680.00"}, {"state_order", "1"}, {"state_pay", "1"}, {"order_note", ""}, {"create_at", String.valueOf(Store.now())}})
            o.addProperty(kv[0], kv[1]);
        server.store().add("card_orders", o);
        MyCardBagAct a = Robolectric.buildActivity(MyCardBagAct.class).setup().get();
        ((com.google.android.material.tabs.TabLayout) a.findViewById(R.id.tab_mycardbag_Select)).getTabAt(1).select();
        waitUntil(() -> a.findViewById(R.id.myshopcard_recyclerview) != null && count(a, R.id.myshopcard_recyclerview) == 1);
        View row = row(a, R.id.myshopcard_recyclerview, 0);
        assertEquals("火锅十次卡", text(row, R.id.tv_usedcardname));
        assertEquals("待使用", text(row, R.id.tv_orderStatus));
        assertEquals("卡号:SC40000001", text(row, R.id.tv_usedcardnumber));
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_ImmediateUse).getVisibility());

        // Once the card is used up, a pull down shows the order as used, without the button of an unused one.
        o.addProperty("state_order", "2");
        ((SmartRefreshLayout) a.findViewById(R.id.swipe_myshopcard)).autoRefresh();
        // Waiting on both the count and the text ensures the refreshed data, not the old row, is
        // being checked.
        waitUntil(() -> count(a, R.id.myshopcard_recyclerview) == 1 && "已使用".equals(text(row(a, R.id.myshopcard_recyclerview, 0), R.id.tv_orderStatus)));
        assertEquals(View.GONE, row(a, R.id.myshopcard_recyclerview, 0).findViewById(R.id.tv_ImmediateUse).getVisibility());
    }
}
