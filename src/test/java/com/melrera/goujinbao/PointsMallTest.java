/*
 * Walks the points mall in Robolectric. The mall tab's lists and tabs are checked, and then the
 * path branches to the category screen and through commodity, specifications dialog and order
 * placement to the address screens. Each screen is built from the intent its predecessor started,
 * through `next`, which consumes that intent. The walk ends by adding an address, checking that
 * the server's store has it, and checking that the address list shows it after the screen
 * restarts.
 */
package com.melrera.goujinbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.melrera.goujinbao.stubserver.Store;
import com.melrera.goujinbao.ui.activity.CommodityClassificationAct;
import com.melrera.goujinbao.ui.activity.MainActivity;
import com.melrera.goujinbao.ui.activity.PlaceIntegralAct;
import com.melrera.goujinbao.ui.activity.PointCommodityAct;
import com.melrera.goujinbao.ui.activity.person.InputAddressAct;
import com.melrera.goujinbao.ui.activity.person.MyAddressAct;
import com.melrera.goujinbao.ui.dialog.SelectSpecificationsDialog;
import com.melrera.goujinbao.utils.PageStorageUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The points mall as the first commit has it, and the user's addresses (job 49). */
public class PointsMallTest extends AppTest {

    /**
     * `getNextStartedActivity` removes the intent it returns, so each call takes the next one in
     * order. The intent's target is asserted before the activity is built and taken through
     * `setup()`, that is create, start and resume.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Item count of the adapter on the list with that id; this throws if the view is not a
     * `RecyclerView` or has no adapter yet.
     */
    private static int count(View root, int id) {
        return ((RecyclerView) root.findViewById(id)).getAdapter().getItemCount();
    }

    /**
     * View holders exist only once the list has laid out that row, so the method waits for one
     * before clicking its item view.
     */
    private static void clickRow(RecyclerView list, int position) {
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Depth-first search, the view itself before its children, for the first `TextView` whose text
     * equals `text` exactly; it returns null if none matches. It is used to find a dialog button
     * by its label.
     */
    private static TextView withText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void mallLeadsToExchangeAndAddressesAndASavedAddressIsListed() {
        server.store().register("13700131001");
        logIn("13700131001");
        MainActivity main = ProfileTest.mineTab();
        main.findViewById(R.id.rb_poinsmall).performClick();
        // The row and tab counts are those of the server's seeded mall data for a newly registered
        // user.
        assertEquals(10, count(main.getWindow().getDecorView(), R.id.recyclerview_points));
        assertEquals(20, count(main.getWindow().getDecorView(), R.id.recyclerview_integrallist));
        assertEquals(8, ((TabLayout) main.findViewById(R.id.tab_menu_select)).getTabCount());

        main.findViewById(R.id.tv_typeselect).performClick();
        // `next` consumes this intent from `main`, so the row click below is checked against the
        // following intent, not this one.
        CommodityClassificationAct types = next(main, CommodityClassificationAct.class);
        assertEquals("商品分类", ((TextView) types.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(10, count(types.getWindow().getDecorView(), R.id.recyclerview_Classificationselection));

        clickRow(main.findViewById(R.id.recyclerview_integrallist), 0);
        PointCommodityAct commodity = next(main, PointCommodityAct.class);
        commodity.findViewById(R.id.tv_confirm_exchange).performClick();
        // The exchange button opens the specification picker as the latest dialog, with 5 seeded
        // specifications.
        Dialog specs = ShadowDialog.getLatestDialog();
        assertTrue(specs instanceof SelectSpecificationsDialog);
        assertEquals(5, count(specs.getWindow().getDecorView(), R.id.ry_specifications));
        specs.findViewById(R.id.tv_go_exchange).performClick();
        PlaceIntegralAct place = next(commodity, PlaceIntegralAct.class);
        // Waits until the order screen has loaded: the add-address link is shown and the progress
        // view is gone.
        waitUntil(() -> place.findViewById(R.id.tv_add_address).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, place.findViewById(R.id._progress).getVisibility());

        place.findViewById(R.id.tv_add_address).performClick();
        // The intent is taken by hand because the address screen needs its `ActivityController`
        // for the lifecycle changes later on.
        Intent toAddresses = shadowOf(place).getNextStartedActivity();
        ActivityController<MyAddressAct> addresses = Robolectric.buildActivity(MyAddressAct.class, toAddresses).setup();
        // Waits until the address LiveData has a value; the list is empty because the user is new.
        waitUntil(() -> addresses.get().getViewModel().getUseraddressData().getValue() != null);
        assertEquals(0, count(addresses.get().getWindow().getDecorView(), R.id.address_recyclerview));

        addresses.get().findViewById(R.id.add_address).performClick();
        InputAddressAct input = next(addresses.get(), InputAddressAct.class);
        ((EditText) input.findViewById(R.id.input_people)).setText("张三");
        ((EditText) input.findViewById(R.id.input_mobile)).setText("13712345678");
        input.findViewById(R.id.tv_select_Provincial_and_urban_areas).performClick();
        // Confirms the region picker without changing it, so its default choice fills the field
        // checked next.
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        assertEquals("广东省东莞市莞城街道", ((TextView) input.findViewById(R.id.tv_select_Provincial_and_urban_areas)).getText().toString());
        ((EditText) input.findViewById(R.id.input_address_details)).setText("南城路1号");
        input.findViewById(R.id.tv_save).performClick();
        // The input screen finishes only after the save completes, so the store is queried only
        // after that.
        waitUntil(input::isFinishing);
        // Selects the addresses whose `user_id` equals the id of the user registered with this
        // mobile.
        List<JsonObject> saved = server.store().find("addresses", a -> Store.s(a, "user_id").equals(Store.s(server.store().userByMobile("13700131001"), "id")));
        assertEquals(1, saved.size());
        assertEquals("东莞市", Store.s(saved.get(0), "city"));

        // Stops and restarts the address screen, so it reloads and shows the newly saved address.
        addresses.pause().stop().restart().start().resume();
        RecyclerView list = addresses.get().findViewById(R.id.address_recyclerview);
        // Waits for both the single item and its bound row, because a count alone does not mean
        // the row is laid out.
        waitUntil(() -> list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null);
        // The row shows name and mobile on one line, then region followed by the detail address.
        assertEquals("张三 13712345678\n广东省东莞市莞城街道南城路1号",
                ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_address)).getText().toString());
    }

}
