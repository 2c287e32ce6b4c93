/*
 * Tests refunds and comments against the stub server's store. `order` copies a seeded order for a
 * new user, `pendingRefund` writes the record that applying leaves, and the store's `auditRefund`
 * settles it. Screens are opened with order id and type extras, and the tests wait on the store
 * and on views, since loading is asynchronous. Clicks pass through `click` and `later`, so that
 * queued work runs and the tap guard accepts the next tap. Lists are laid out by hand in `row`
 * before their rows are read.
 */
package com.melrera.goujinbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.melrera.goujinbao.stubserver.Store;
import com.melrera.goujinbao.ui.activity.CommentPageAct;
import com.melrera.goujinbao.ui.activity.person.ApplyforrefundAct;
import com.melrera.goujinbao.ui.activity.person.MyOrderAct;
import com.melrera.goujinbao.ui.activity.person.RefundDetailsAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/** Issue 12: refunds of orders (apply, track, cancel) and comments on used package orders. */
public class RefundTest extends AppTest {

    /** A new server user, logged in on this device. */
    static String user(String mobile) {
        // Registers the mobile, logs it in on this device, and returns the new user's server id.
        String id = Store.s(server.store().register(mobile), "id");
        logIn(mobile);
        return id;
    }

    /** A copy of a seeded order of the table, owned by the user, in the given state. */
    static JsonObject order(String table, String seedId, String userId, String state) {
        // Deep-copies the seed row, so the seeded order stays untouched. The id is dropped, so the
        // copy does not carry the seed's id.
        JsonObject o = server.store().get(table, seedId).deepCopy();
        o.remove("id");
        o.addProperty("user_id", userId);
        o.addProperty("state_order", state);
        // Clears the usage and comment flags, so that each test starts from an unused order that
        // has no comment.
        o.addProperty("use_num", "0");
        o.addProperty("is_comment", "0");
        return server.store().add(table, o);
    }

    /** A pending refund application of an order, as the apply call leaves it. */
    static JsonObject pendingRefund(JsonObject o, String type) {
        // The fields match what the apply call stores. `prev_state` "1" is the state that
        // cancelling restores, as the cancel test checks.
        JsonObject r = new JsonObject();
        for (String[] kv : new String[][] {{"user_id", Store.s(o, "user_id")}, {"order_id", Store.s(o, "id")}, {"order_type", type},
                {"apply_state", "0"}, {"reason_refund", "买多了/买错了"}, {"refund_comment", "多买了一份"}, {"refund_money", "128.00"},
                {"refund_num", "1"}, {"create_at", String.valueOf(Store.now())}, {"audit_at", "0"}, {"prev_state", "1"}}) {
            r.addProperty(kv[0], kv[1]);
        }
        // `reject_comment` is an explicit JSON null until a review sets it.
        r.add("reject_comment", JsonNull.INSTANCE);
        // Puts the order in state "4", the state an apply leaves it in.
        o.addProperty("state_order", "4");
        return server.store().add("refunds", r);
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Intent refundIntent(Class<?> type, JsonObject o) {
        // Without an order type, the intent is for a package order.
        return refundIntent(type, o, "package");
    }

    static Intent refundIntent(Class<?> type, JsonObject o, String orderType) {
        return new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra("order_id", Store.s(o, "id")).putExtra("order_type", orderType);
    }

    /** The activity the given one started last, built with its intent. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Runs the main looper's queued tasks after the click, so that the click's effects are
        // visible right away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the tap guards (ClickUtils) see a new tap. */
    static void later() {
        // Advances Robolectric's clock by 1.1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The row view at a position of a laid-out list. */
    static View row(RecyclerView list, int position) {
        // Measures and lays out the list at a fixed 1080 x 8000 px, so that it creates view
        // holders. A position outside that area has no holder, and reading it throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static int count(Activity a, int listId) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) a.findViewById(listId)).getAdapter();
        // Returns 0 while the screen has not yet attached an adapter, which happens before its
        // data arrives.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    @Test
    public void applyForPackageRefundNeedsReasonThenOpensDetails() {
        JsonObject o = order("orders", "101", user("13912000001"), "1");
        ApplyforrefundAct apply = open(ApplyforrefundAct.class, refundIntent(ApplyforrefundAct.class, o));
        // The progress view hides once the order has loaded, which is when its quantity, price and
        // name are on screen.
        waitUntil(() -> !shown(apply, R.id._progress));
        List<String> seen = texts(apply);
        assertTrue(seen.toString(), seen.contains("2") && seen.contains("￥256.00") && seen.contains("双人火锅套餐"));

        ((EditText) apply.findViewById(R.id.edit_content)).setText("临时出差");
        // Lets enough time pass that the tap guard accepts the apply tap.
        later();
        click(apply, R.id.tv_apply_for_refund);
        // Without a selected reason, the apply is refused with a toast, and no refund record is
        // created.
        assertEquals("请选择退款原因", toast());
        assertNull(server.store().refundOf("package", Store.s(o, "id")));

        later();
        // Selects the reason at position 2, whose text is checked against the stored refund.
        row(apply.findViewById(R.id.refundreason_recyclerview), 2).performClick();
        click(apply, R.id.tv_apply_for_refund);
        // A dialog is shown on success, and then the apply screen finishes.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        waitUntil(apply::isFinishing);
        JsonObject refund = server.store().refundOf("package", Store.s(o, "id"));
        assertEquals("买多了/买错了", Store.s(refund, "reason_refund"));
        assertEquals("临时出差", Store.s(refund, "refund_comment"));
        // The order itself moves to state "4".
        assertEquals("4", Store.s(o, "state_order"));

        RefundDetailsAct details = next(apply, RefundDetailsAct.class);
        waitUntil(() -> shown(details, R.id.nestScrollView_refunddetails));
        assertTrue(texts(details).contains("买多了/买错了"));
    }

    @Test
    public void refundDetailsShowReviewOutcomesAndPendingOneCancels() {
        String uid = user("13912000002");
        // Three orders of one user: an industry order whose refund is approved, and two package
        // orders, one rejected and one left pending.
        JsonObject approved = order("industry_orders", "121", uid, "1"), rejected = order("orders", "101", uid, "1"), pending = order("orders", "101", uid, "1");
        // `true` approves with an empty comment, and `false` rejects with the comment the screen
        // must show.
        server.store().auditRefund(Store.s(pendingRefund(approved, "industry"), "id"), true, "");
        server.store().auditRefund(Store.s(pendingRefund(rejected, "package"), "id"), false, "套餐已核销");
        pendingRefund(pending, "package");

        RefundDetailsAct done = open(RefundDetailsAct.class, refundIntent(RefundDetailsAct.class, approved, "industry"));
        waitUntil(() -> shown(done, R.id.nestScrollView_refunddetails));
        List<String> total = texts(done);
        assertTrue(total.toString(), total.contains("退款成功") && total.contains("￥98.00") && total.contains("取消行业支付"));
        // After approval, there is no button area for further action.
        assertFalse(shown(done, R.id.ll_apply_button));

        RefundDetailsAct refused = open(RefundDetailsAct.class, refundIntent(RefundDetailsAct.class, rejected));
        waitUntil(() -> shown(refused, R.id.nestScrollView_refunddetails));
        List<String> seen = texts(refused);
        assertTrue(seen.toString(), seen.contains("拒绝退款") && seen.contains("平台审核未通过") && seen.contains("套餐已核销"));
        // A rejected refund offers a reapply button.
        assertTrue(shown(refused, R.id.tv_reapply));

        RefundDetailsAct open = open(RefundDetailsAct.class, refundIntent(RefundDetailsAct.class, pending));
        waitUntil(() -> shown(open, R.id.nestScrollView_refunddetails));
        assertTrue(shown(open, R.id.tv_cancel_apply));
        // A pending refund has a cancel button, and the row that `rl_refund_5` identifies is
        // hidden.
        assertFalse(shown(open, R.id.rl_refund_5));
        click(open, R.id.tv_cancel_apply);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(open::isFinishing);
        assertEquals("取消成功", toast());
        // Cancelling deletes the refund and restores the order's previous state, "1".
        assertNull(server.store().refundOf("package", Store.s(pending, "id")));
        assertEquals("1", Store.s(pending, "state_order"));
    }

    @Test
    public void commentOnUsedOrderPostsItAndMarksTheOrderCommented() throws Exception {
        // State "2" gives an order that can be rated, so its row offers the evaluate link.
        JsonObject o = order("orders", "101", user("13912000003"), "2");
        MyOrderAct orders = open(MyOrderAct.class, new Intent(RuntimeEnvironment.getApplication(), MyOrderAct.class));
        waitUntil(() -> count(orders, R.id.myorder_recyclerview) == 1);
        View evaluate = row(orders.findViewById(R.id.myorder_recyclerview), 0).findViewById(R.id.tv_To_evaluate);
        assertEquals(View.VISIBLE, evaluate.getVisibility());
        evaluate.performClick();

        CommentPageAct comment = next(orders, CommentPageAct.class);
        waitUntil(() -> texts(comment).contains("双人火锅套餐"));
        ((ViewGroup) comment.findViewById(R.id.ratingBars)).getChildAt(3).performClick();
        assertTrue(texts(comment).contains("4分"));
        // Switches on the anonymous option, so the stored user name ends with "***".
        click(comment, R.id.ll_anonymous);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Resets the picker, so the listener wait refers to the picker this click opens.
        freshPicker();
        click(comment, R.id.tv_uploadpictures);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_picture).performClick();
        waitUntil(() -> PictureSelectionConfig.listener != null);
        File picture = File.createTempFile("comment", ".png");
        Files.write(picture.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        LocalMedia picked = new LocalMedia();
        picked.setCompressPath(picture.getPath());
        // Hands a compressed picture to the comment screen as the gallery picker would, so it
        // appears as one thumbnail.
        PictureSelectionConfig.listener.onResult(List.of(picked));
        assertEquals(1, count(comment, R.id.recyclerview_commentpic));

        ((EditText) comment.findViewById(R.id.edit_content)).setText("锅底不错");
        // Lets the tap guard accept the submit tap.
        later();
        click(comment, R.id.tv_confirmlogin);
        waitUntil(comment::isFinishing);
        assertEquals("评价成功", toast());
        // Finds the comment posted for this order; it holds the stars, the content, the masked
        // name and one image.
        JsonObject posted = server.store().first("comments", c -> Store.s(c, "order_id").equals(Store.s(o, "id")));
        assertEquals("4", Store.s(posted, "stars"));
        assertEquals("锅底不错", Store.s(posted, "content"));
        assertTrue(Store.s(posted, "user_name").endsWith("***"));
        assertEquals(1, posted.getAsJsonArray("images").size());
        assertEquals("1", Store.s(o, "is_comment"));
        // Re-laid out, the order list now hides the evaluate link, because the order is marked
        // commented.
        assertEquals(View.GONE, row(orders.findViewById(R.id.myorder_recyclerview), 0).findViewById(R.id.tv_To_evaluate).getVisibility());
    }
}
