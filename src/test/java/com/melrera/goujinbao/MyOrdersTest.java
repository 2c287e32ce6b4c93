package com.melrera.goujinbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.melrera.goujinbao.entity.MsgEvent;
import com.melrera.goujinbao.stubserver.Store;
import com.melrera.goujinbao.ui.activity.person.MyOrderAct;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** My orders (package, coupon, industry, shop card), their details and the write-off. */
public class MyOrdersTest extends AppTest {

    /** A user of its own (mobile unique to this class and test) with fresh data. */
    private static String user(String mobile) {
        JsonObject u = server.store().userByMobile(mobile);
        if (u == null) u = server.store().register(mobile);
        logIn(mobile);
        return Store.s(u, "id");
    }

    /** Adds an order row of the user: table, then key/value pairs over a package order's defaults. */
    private static JsonObject order(String table, String uid, String... kv) {
        JsonObject o = new JsonObject();
        String[] defaults = {"user_id", uid, "package_id", "1", "coupon_id", "11", "order_type", "0", "order_no", "T" + server.store().newId(),
                "purchase_num", "1", "purchase_price", "128.00", "reduction", "50.00", "total_price", "128.00", "pay_price", "128.00",
                "state_order", "1", "state_pay", "1", "pay_type", "微信支付", "pay_at", String.valueOf(Store.now() - 100),
                "create_at", String.valueOf(Store.now() - 200), "use_num", "0", "max_use_time", "", "is_comment", "0", "is_refund", "0",
                "refund_num", "0", "refund_money", "0.00", "user_note", "", "deleted", "0"};
        for (int i = 0; i < defaults.length; i += 2) o.addProperty(defaults[i], defaults[i + 1]);
        for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        return server.store().add(table, o);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static RecyclerView list(Activity a, int id) {
        RecyclerView rv = a.findViewById(id);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return rv;
    }

    private static View row(Activity a, int listId, int position) {
        return list(a, listId).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a view of a list row (after the tap guard's interval). */
    private static void tap(Activity a, int listId, int position, int viewId) {
        idle(1100);
        View row = row(a, listId, position);
        (viewId == 0 ? row : row.findViewById(viewId)).performClick();
        idle(100);
    }

    private static String text(View row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }

    private static void confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static int count(Activity a, int listId) {
        return list(a, listId).getAdapter().getItemCount();
    }

    @Test
    public void packageOrdersTabsPagingPayCancelDelete() {
        String uid = user("13711000027");
        for (int i = 0; i < 20; i++) order("orders", uid);
        JsonObject closed = order("orders", uid, "state_order", "-1", "state_pay", "0");
        JsonObject toPay = order("orders", uid, "state_order", "0", "state_pay", "0");
        JsonObject toCancel = order("orders", uid, "state_order", "0", "state_pay", "0");
        MyOrderAct a = Robolectric.buildActivity(MyOrderAct.class).setup().get();
        waitUntil(() -> count(a, R.id.myorder_recyclerview) == 20);
        ((SmartRefreshLayout) a.findViewById(R.id.swipe_myorder)).autoLoadMore();
        waitUntil(() -> count(a, R.id.myorder_recyclerview) == 23);

        tap(a, R.id.tab_recyclerview, 1, 0); // 待支付
        waitUntil(() -> count(a, R.id.myorder_recyclerview) == 2);
        assertEquals("待支付", text(row(a, R.id.myorder_recyclerview, 0), R.id.tv_buy_state));

        tap(a, R.id.myorder_recyclerview, 0, R.id.tv_cancel_order);
        confirm();
        waitUntil(() -> Store.s(toCancel, "state_order").equals("-1"));
        waitUntil(() -> text(row(a, R.id.myorder_recyclerview, 0), R.id.tv_buy_state).equals("已取消"));

        tap(a, R.id.myorder_recyclerview, 1, R.id.tv_pay_order);
        ShadowDialog.getLatestDialog().findViewById(R.id.wxpay).performClick();
        waitUntil(() -> a.orderviewModel.getOrderPay().getValue() != null);
        server.store().markPaid("package", Store.s(toPay, "id"), "微信支付");
        MsgEvent paid = new MsgEvent();
        paid.setMsg("EVENT_WECHAT_PAY_SUCCESS"); // as WXPayEntryActivity posts WeChat's answer
        EventBus.getDefault().post(paid);
        idle(100);
        assertEquals("待使用", text(row(a, R.id.myorder_recyclerview, 1), R.id.tv_buy_state));

        tap(a, R.id.tab_recyclerview, 5, 0); // 已取消
        waitUntil(() -> count(a, R.id.myorder_recyclerview) == 2);
        tap(a, R.id.myorder_recyclerview, 1, R.id.tv_del_order);
        confirm();
        waitUntil(() -> count(a, R.id.myorder_recyclerview) == 1);
        assertEquals("1", Store.s(closed, "deleted"));
    }
}
