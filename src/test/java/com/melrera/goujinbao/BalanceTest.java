/*
 * Robolectric tests drive the shop-balance, balance-refund, cost-saving and Mine-tab screens
 * against the in-process stub server. Each test first seeds that server through `server.store()`:
 * balances with `credit`, ledger rows with `ledger`, and orders with `order`. It then opens a
 * screen, either directly or by following the intent the previous screen started, and polls with
 * `waitUntil` until the asynchronous replies reach the views. Seeding, screen-opening and row
 * helpers are imported from `RefundTest`, so both classes share one way of reaching screens and
 * rows. Assertions check both the rendered text and the rows the store holds afterwards.
 */
package com.melrera.goujinbao;

import static com.melrera.goujinbao.RefundTest.click;
import static com.melrera.goujinbao.RefundTest.count;
import static com.melrera.goujinbao.RefundTest.later;
import static com.melrera.goujinbao.RefundTest.next;
import static com.melrera.goujinbao.RefundTest.open;
import static com.melrera.goujinbao.RefundTest.order;
import static com.melrera.goujinbao.RefundTest.row;
import static com.melrera.goujinbao.RefundTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melrera.goujinbao.entity.MyShopBalanceEntityItem;
import com.melrera.goujinbao.stubserver.Store;
import com.melrera.goujinbao.ui.activity.CostSavingDetailsAct;
import com.melrera.goujinbao.ui.activity.MainActivity;
import com.melrera.goujinbao.ui.activity.person.MyVoucherBalanceAct;
import com.melrera.goujinbao.ui.activity.RefundBalanceAct;
import com.melrera.goujinbao.ui.activity.person.BalanceDetailsAct;
import com.melrera.goujinbao.ui.activity.person.BalanceRefundDetailsAct;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.math.BigDecimal;
import java.util.List;

/** Issue 12: shop balances and their ledgers, balance refunds, cost savings and the Mine tab's assets. */
public class BalanceTest extends AppTest {
    /**
     * Expected name of shop "1" as the server returns it; it is also put into the intent item that
     * opens the ledger directly.
     */
    private static final String SHOP = "川味火锅(武林店)";

    /** A user holding 100.00 at shop 1, of which 80.00 was paid (refundable). */
    private static String holder(String mobile) {
        // Registers the user and logs in through the shared `RefundTest.user` helper, so the
        // screens opened afterwards act for this user.
        String uid = user(mobile);
        // The fourth argument is the paid part of the 100.00; the 20.00 difference is what the
        // refund screen later reports as gifted balance. The last argument joins a fixed prefix to
        // the mobile, so each holder gets its own value.
        server.store().credit(uid, "1", new BigDecimal("100.00"), new BigDecimal("80.00"), "C20249" + mobile);
        return uid;
    }

    /**
     * The cast throws if the id names a view that is not a `TextView`.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void ledgerPagesAndOpensBalanceRefundDetails() {
        // With no balance yet the page says so; once one is bought, coming back lists it without that note.
        String uid = user("13913000001");
        // `setup()` runs create, start and resume, so the page asks for its list before any
        // balance exists.
        ActivityController<MyVoucherBalanceAct> page = Robolectric.buildActivity(MyVoucherBalanceAct.class).setup();
        MyVoucherBalanceAct balances = page.get();
        // The null check comes first so that an early poll before the view exists doesn't throw.
        waitUntil(() -> balances.findViewById(R.id.image_notdata) != null && balances.findViewById(R.id.image_notdata).getVisibility() == View.VISIBLE);
        server.store().credit(uid, "1", new BigDecimal("100.00"), new BigDecimal("80.00"), "C2024913913000001");
        // Twenty spend rows fill exactly the ledger's first page of 20, so any further row only
        // appears through load-more.
        for (int i = 0; i < 20; i++) server.store().ledger(uid, "1", "spend", BigDecimal.ONE, BigDecimal.ONE, "", "1");
        // The refund is written last, and it is the row the ledger shows first (row 0 carries the
        // refund link). Its status "0" is what later displays as 等待审核.
        JsonObject refund = server.store().ledger(uid, "1", "refund", new BigDecimal("80.00"), new BigDecimal("80.00"), "", "0");
        // The reason is set on the object the store returned, and the details page below is
        // expected to show it, so this edit must reach the server's copy.
        refund.addProperty("refund_reason", "搬家了");

        // Pausing and resuming the page is what makes it fetch its balances again; nothing else
        // reloads it.
        page.pause().resume();
        // Exactly one shop balance row is expected, since only shop "1" was credited.
        waitUntil(() -> count(balances, R.id.VoucherBalance_recyclerview) == 1);
        assertEquals(View.GONE, balances.findViewById(R.id.image_notdata).getVisibility());
        row(balances.findViewById(R.id.VoucherBalance_recyclerview), 0).findViewById(R.id.tv_balanceDetails).performClick();

        BalanceDetailsAct ledger = next(balances, BalanceDetailsAct.class);
        assertEquals("100.00", text(ledger, R.id.tv_integral));
        // The first page holds 20 rows; the load-more below must bring the total to 22.
        waitUntil(() -> count(ledger, R.id.BalanceDetails_recyclerView) == 20);
        ((SmartRefreshLayout) ledger.findViewById(R.id.swipe_BalanceDetails)).autoLoadMore();
        waitUntil(() -> count(ledger, R.id.BalanceDetails_recyclerView) == 22);

        TextView link = row(ledger.findViewById(R.id.BalanceDetails_recyclerView), 0).findViewById(R.id.tv_BalanceStatus);
        assertEquals("退款详情>", link.getText().toString());
        link.performClick();
        BalanceRefundDetailsAct details = next(ledger, BalanceRefundDetailsAct.class);
        waitUntil(() -> "搬家了".equals(text(details, R.id.tv_Reason_for_refund)));
        assertEquals(SHOP, text(details, R.id.tv_Refundquantity));
        assertEquals("￥80.00", text(details, R.id.tv_status1));

        // A new row moves the refund onto a row that showed spending: its amount and status show.
        server.store().ledger(uid, "1", "spend", BigDecimal.ONE, BigDecimal.ONE, "", "1");
        SmartRefreshLayout swipe = ledger.findViewById(R.id.swipe_BalanceDetails);
        // The previous load-more must have settled back to `None` before the refresh starts, so
        // the refresh is not issued while the layout is still loading.
        waitUntil(() -> swipe.getState() == RefreshState.None);
        swipe.autoRefresh();
        // A refresh reloads only the first page, so the count drops from 22 back to 20.
        waitUntil(() -> count(ledger, R.id.BalanceDetails_recyclerView) == 20 && swipe.getState() == RefreshState.None);
        View moved = row(ledger.findViewById(R.id.BalanceDetails_recyclerView), 1);
        waitUntil(() -> "等待审核".equals(((TextView) moved.findViewById(R.id.tv_BalanceDetails_status)).getText().toString()));
        assertEquals(View.VISIBLE, moved.findViewById(R.id.tv_BalanceDetails_status).getVisibility());
        assertEquals(View.VISIBLE, moved.findViewById(R.id.tv_VoucherBalance_content_money).getVisibility());
    }

    @Test
    public void balanceRefundNeedsConsentThenEmptiesTheBalance() {
        String uid = holder("13913000002");
        // The ledger reads the shop and the amounts from this extra rather than from a list
        // screen. The fifth value, 80.00, is the refundable paid part.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BalanceDetailsAct.class)
                .putExtra("refunds", new MyShopBalanceEntityItem("100.00", "1", SHOP, "", "80.00"));
        BalanceDetailsAct ledger = open(BalanceDetailsAct.class, intent);
        click(ledger, R.id.tv_refund_type);

        RefundBalanceAct refund = next(ledger, RefundBalanceAct.class);
        // The refund input starts at the whole balance of 100.00. Only the paid 80.00 is refunded,
        // and the gifted 100.00 − 80.00 = 20.00 is shown as deducted.
        waitUntil(() -> "100.00".equals(((EditText) refund.findViewById(R.id.edit_RefundBalance_input)).getText().toString()));
        assertEquals("￥80.00", text(refund, R.id.tv_money));
        assertEquals("扣除赠送余额￥20.00", text(refund, R.id.tv_Deductionbalance));
        ((EditText) refund.findViewById(R.id.edit_content)).setText("不常去了");
        later();
        click(refund, R.id.tv_balance_refund);
        // Without the consent box ticked, the request is refused on the device and the server
        // balance is left unchanged.
        assertEquals("请同意余额储值券退款协议", toast());
        assertEquals("100.00", Store.s(server.store().balance(uid, "1"), "balance"));

        later();
        click(refund, R.id.check_consent_agreement);
        click(refund, R.id.tv_balance_refund);
        // A successful refund finishes the refund screen; the ledger behind it is then expected to
        // show the zeroed balance.
        waitUntil(refund::isFinishing);
        assertEquals("退款成功", toast());
        // The ledger header shows "0" while the store holds "0.00", so the two formats differ.
        assertEquals("0", text(ledger, R.id.tv_integral));
        assertEquals("0.00", Store.s(server.store().balance(uid, "1"), "balance"));
        // The refund writes a ledger row holding the typed reason and, as `real_money`, only the
        // paid 80.00.
        JsonObject pending = server.store().first("ledgers", l -> Store.s(l, "user_id").equals(uid) && Store.s(l, "type").equals("refund"));
        assertEquals("不常去了", Store.s(pending, "refund_reason"));
        assertEquals("80.00", Store.s(pending, "real_money"));
    }

    @Test
    public void costSavingsPage() {
        String uid = user("13913000003");
        // Twenty-one orders of package "101" make one full page of 20 plus one row that arrives
        // through load-more.
        for (int i = 0; i < 21; i++) order("orders", "101", uid, "1");
        // The total comes in as an extra and is shown as passed; 2940.00 is 21 × 140.00, the
        // saving the assertion below finds on a row.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CostSavingDetailsAct.class).putExtra("costsaving", "2940.00");
        CostSavingDetailsAct savings = open(CostSavingDetailsAct.class, intent);
        assertEquals("￥2940.00", text(savings, R.id.tv_cost_total));
        waitUntil(() -> count(savings, R.id.savemoney_recyclerview) == 20);
        ((SmartRefreshLayout) savings.findViewById(R.id.refresh_sacemoney)).autoLoadMore();
        waitUntil(() -> count(savings, R.id.savemoney_recyclerview) == 21);
        List<String> seen = texts(savings);
        // Passing `seen.toString()` as the message prints every visible text if the check fails.
        assertTrue(seen.toString(), seen.contains("订单类型：套餐订单") && seen.contains("￥140.00"));
    }

    @Test
    public void mineTabShowsAssetsAndOpensSavings() {
        // The holder's 100.00 balance is what `tv_remainder` must show, and the single order of
        // package "101" gives the 140.00 saving.
        String uid = holder("13913000004");
        order("orders", "101", uid, "1");
        // The points value is set directly on the stored user row; the tab must read it from the
        // server.
        server.store().get("users", uid).addProperty("integral", "35");

        // Both permissions are granted before launch, so the main screen does not stop to request
        // them.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.READ_PHONE_STATE);
        MainActivity main = open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        click(main, R.id.rb_mine);
        waitUntil(() -> "100.00".equals(text(main, R.id.tv_remainder)));
        assertEquals("140.00", text(main, R.id.tv_economize));
        assertEquals("35", text(main, R.id.tv_integral));

        click(main, R.id.ll_CumulativeSavings);
        // Robolectric records the intent instead of launching it; the savings figure travels as a
        // string extra, unchanged from the tab.
        Intent savings = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        assertNotNull(savings);
        assertEquals(CostSavingDetailsAct.class.getName(), savings.getComponent().getClassName());
        assertEquals("140.00", savings.getStringExtra("costsaving"));
    }
}
