/*
 * Robolectric tests drive browsing — the home tab's hot packages and cities, the nearby tab's
 * filters, a category's shop list and keyword search with its history — against the stub server's
 * seed data, whose contents fix every expected count. Lists are checked through their adapters'
 * item counts. Rows are tapped with `clickRow`, which lays a list out when Robolectric hasn't.
 * Filters are applied through popup windows, and each selection sends a new request that combines
 * with the filters already chosen. Started screens are not launched automatically: `next` takes
 * the recorded intent, and the tests build the target activity from it.
 */
package com.melrera.goujinbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.melrera.goujinbao.ui.activity.DeliciousFoodAct;
import com.melrera.goujinbao.ui.activity.MainActivity;
import com.melrera.goujinbao.ui.activity.PackageDetailsAct;
import com.melrera.goujinbao.ui.activity.SearchCommodityAct;
import com.melrera.goujinbao.ui.activity.SearchDetailsAct;
import com.melrera.goujinbao.ui.activity.ShopDetailsAct;
import com.melrera.goujinbao.ui.fragment.HomeFragment;
import com.melrera.goujinbao.ui.fragment.NearbyFragment;
import com.melrera.goujinbao.utils.PageStorageUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Browsing: the home tab's paging, nearby and category filters, search and its history. */
public class BrowseTest extends AppTest {

    /**
     * An adapter is attached only once a first reply arrives; counting that case as zero lets
     * `waitUntil` polls run without throwing.
     */
    static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Taps a row as a user would; a list in a popup or below the fold is laid out first. */
    static void clickRow(RecyclerView list, int position) {
        // A null holder means the row was never bound, which happens for lists inside popups or
        // below the visible area. The list is then measured at an exact width of 1080 and at most
        // 20000 high, then laid out at that height, which is enough to bind every row of these
        // short lists.
        if (list.findViewHolderForAdapterPosition(position) == null) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 1080, list.getMeasuredHeight());
        }
        // Still throws if the position is beyond the adapter's rows.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static Intent next(Activity activity, Class<?> expected) {
        // `getNextStartedActivity` removes the intent it returns, so a second call sees the next
        // start. If nothing was started, it returns null and the next line throws.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** A new server user, logged in on this device. */
    static JsonObject signIn(String mobile) {
        // The account is created on the server first and then logged in on the device, so requests
        // made afterwards carry this user.
        JsonObject user = server.store().register(mobile);
        logIn(mobile);
        return user;
    }

    /** The main screen on a later launch: the first launch's permission request is behind us. */
    static MainActivity main() {
        // The flag is stored before the activity is built, so it is in place from the first
        // lifecycle call.
        PageStorageUtils.INSTANCE.first_permission(RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static RecyclerView popupList(PopupWindow popup) {
        // Every filter popup in these screens uses `recyclerview_sort` for its option list.
        return popup.getContentView().findViewById(R.id.recyclerview_sort);
    }

    private static void priceRange(PopupWindow popup, String min, String max) {
        ((EditText) popup.getContentView().findViewById(R.id.edit_min)).setText(min);
        ((EditText) popup.getContentView().findViewById(R.id.edit_max)).setText(max);
        // The request is sent on confirm, after both bounds are set; an empty field is sent as
        // whatever the popup reads from it.
        popup.getContentView().findViewById(R.id.tv_confirm).performClick();
    }

    @Test
    public void homeListsIndustriesAndCitiesAndPagesHotPackagesUntilAShortPage() {
        PageStorageUtils.INSTANCE.first_permission(RuntimeEnvironment.getApplication());
        // Only `create()` runs here, so the fragment exists but has made no request yet. That
        // leaves room to change the page size before `start` triggers the first load.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity main = controller.get();
        HomeFragment home = main.homeFragment;
        home.setPageSize(3); // pages of 3 before the first request, so the seven packages take three pages
        controller.start().postCreate(null).resume().visible();
        View tab = home.requireView();
        RecyclerView hot = tab.findViewById(R.id.recyclerview_popular_recommendations);
        RecyclerView industries = tab.findViewById(R.id.IndustryPayment_recyclerview);
        TextView area = tab.findViewById(R.id._area);
        // The first page of 3, the three industries and the default city all come from separate
        // replies, so all three are awaited together.
        waitUntil(() -> count(hot) == 3 && count(industries) == 3 && "杭州市".equals(area.getText().toString()));

        area.performClick();
        assertTrue(home.getAreapopupWindow().isShowing());
        RecyclerView cities = popupList(home.getAreapopupWindow());
        // The city popup offers two cities; picking row 1 must rewrite the area label in place.
        assertEquals(2, count(cities));
        clickRow(cities, 1);
        assertEquals("宁波市", area.getText().toString());

        SmartRefreshLayout swipe = tab.findViewById(R.id.swipe_home);
        waitUntil(swipe::isShown); // the list shows 500 ms after its first page; a hidden one can't be pulled
        // With pages of 3, the seven packages arrive as 3, then 6, then a short page of 1 making
        // 7. A further load-more after the short page adds nothing.
        for (int expected : new int[] {6, 7, 7}) {
            swipe.autoLoadMore();
            // Waiting for `None` as well as the count keeps the next `autoLoadMore` from being
            // issued while the previous load is still running.
            waitUntil(() -> count(hot) == expected && swipe.getState() == RefreshState.None);
        }
        assertEquals(7, count(hot));
        swipe.autoRefresh(); // a pull down starts again from the first page
        waitUntil(() -> count(hot) == 3 && swipe.getState() == RefreshState.None);
    }

    @Test
    public void nearbyFiltersPackagesByCategoryLabelAndPrice() {
        MainActivity main = main();
        main.findViewById(R.id.rb_nearby).performClick();
        NearbyFragment nearby = main.nearByFragment;
        View tab = nearby.requireView();
        RecyclerView list = tab.findViewById(R.id.recyclerview_NearbyPackage);
        // The filter popups are built only after data arrives, so the test waits for them before
        // any header is tapped.
        waitUntil(() -> count(list) == 7 && nearby.getPopupWindow1() != null && nearby.getPopupWindow2() != null);
        // The third package, 双人火锅套餐, carries 必吃榜 (a position-1 label): its picture shows.
        assertEquals(View.VISIBLE, RefundTest.row(list, 2).findViewById(R.id.iv_Ultra_lowprice).getVisibility());

        // Category 美食 narrows 7 packages to 6; the label filter that follows applies on top of it,
        // giving 4.
        tab.findViewById(R.id.tv_nearby_2).performClick();
        clickRow(popupList(nearby.getPopupWindow2()), 1); // 美食
        waitUntil(() -> count(list) == 6);
        tab.findViewById(R.id.tv_nearby_1).performClick();
        clickRow(popupList(nearby.getPopupWindow1()), 1); // 人气商家
        waitUntil(() -> count(list) == 4);
        // The third row now holds 单人火锅套餐, which has no such label.
        assertEquals(View.GONE, RefundTest.row(list, 2).findViewById(R.id.iv_Ultra_lowprice).getVisibility());
        tab.findViewById(R.id.tv_nearby_3).performClick();
        // With category and label still in force, the 50–100 price range leaves 3 packages,
        // keeping 四人火锅套餐 and dropping 咖啡双杯套餐.
        priceRange(nearby.getPopupWindow3(), "50", "100");
        waitUntil(() -> count(list) == 3);
        assertTrue(texts(main).contains("四人火锅套餐"));
        assertTrue(!texts(main).contains("咖啡双杯套餐"));

        // A range that no shop meets shows the no-data view; resetting it brings a full page back and hides it.
        nearby.setPageSize(3);
        View none = tab.findViewById(R.id.nearby_notdata);
        tab.findViewById(R.id.tv_nearby_3).performClick();
        priceRange(nearby.getPopupWindow3(), "1000", "2000");
        waitUntil(() -> none.getVisibility() == View.VISIBLE);
        assertEquals(0, count(list));
        tab.findViewById(R.id.tv_nearby_3).performClick();
        // The reset sends a new request without the 1000–2000 range; the count returning to 3
        // proves rows came back and the no-data view is then hidden.
        nearby.getPopupWindow3().getContentView().findViewById(R.id.tv_resetting).performClick();
        waitUntil(() -> count(list) == 3);
        assertEquals(View.GONE, none.getVisibility());
    }

    @Test
    public void categoryShopsFilterByCircleSpendLabelAndSort() {
        MainActivity main = main();
        // Five category tiles; row 0 opens the 美食 shop list.
        RecyclerView categories = main.homeFragment.requireView().findViewById(R.id.recyclerview_tab);
        waitUntil(() -> count(categories) == 5);
        clickRow(categories, 0); // 美食
        DeliciousFoodAct food;
        // While the test holds the store's monitor, the server's replies wait until both header
        // taps are done. The wait after the block then checks that both popups are still built
        // once the lists arrive.
        synchronized (server.store()) { // the server can't answer yet: the two filter headers come before their lists
            food = Robolectric.buildActivity(DeliciousFoodAct.class, next(main, DeliciousFoodAct.class)).setup().get();
            food.findViewById(R.id.rl_Business_districtscreening).performClick();
            food.findViewById(R.id.rl_nearby).performClick();
        }
        RecyclerView shops = food.findViewById(R.id.recyclerview_deliciousfood);
        // Three food shops are expected before any filter is applied.
        waitUntil(() -> count(shops) == 3 && food.getPopupWindow1() != null && food.getPopupWindow3() != null);
        assertEquals("美食", text(food, R.id.tv_title));

        food.findViewById(R.id.rl_Intelligentsorting).performClick();
        // Distance-first sorting keeps all 3 shops but reorders them, so the first row now opens
        // shop "2".
        clickRow(popupList(food.getPopupWindow4()), 1); // 距离优先
        waitUntil(() -> count(shops) == 3);
        clickRow(shops, 0);
        assertEquals("2", next(food, ShopDetailsAct.class).getStringExtra("id")); // 炭火烧烤 is nearest

        food.findViewById(R.id.rl_Business_districtscreening).performClick();
        // Picking the circle at row 1 leaves one shop; row 0 (全部商圈) clears that filter again,
        // giving 3.
        clickRow(popupList(food.getPopupWindow1()), 1); // 武林商圈
        waitUntil(() -> count(shops) == 1);
        food.findViewById(R.id.rl_Business_districtscreening).performClick();
        clickRow(popupList(food.getPopupWindow1()), 0); // 全部商圈
        waitUntil(() -> count(shops) == 3);
        food.findViewById(R.id.rl_per_capita).performClick();
        // The 50–100 per-capita range leaves 2 shops, and the label filter then leaves 1. The
        // filters accumulate, so the last one standing is 川味火锅(武林店).
        priceRange(food.getPopupWindow2(), "50", "100");
        waitUntil(() -> count(shops) == 2);
        food.findViewById(R.id.rl_nearby).performClick();
        clickRow(popupList(food.getPopupWindow3()), 1); // 人气商家
        waitUntil(() -> count(shops) == 1);
        assertTrue(texts(food).contains("川味火锅(武林店)"));
    }

    @Test
    public void searchesShopsByKeywordAndPackagesByHotWordRemembersHistoryAndRefusesAnEmptyKeyword() {
        // Signed in, so the search history is stored on the server for this user.
        signIn("13700090012");
        ActivityController<SearchCommodityAct> controller = Robolectric.buildActivity(SearchCommodityAct.class).setup();
        SearchCommodityAct search = controller.get();
        RecyclerView hot = search.findViewById(R.id.recyclerview_hot_list);
        RecyclerView history = search.findViewById(R.id.recyclerview_history_list);
        // Three hot words load, and a new user has no history yet.
        waitUntil(() -> count(hot) == 3);
        assertEquals(0, count(history));

        EditText keyword = search.findViewById(R.id.edit_search);
        // A keyword made only of spaces counts as empty, so no result screen is started.
        keyword.setText("   ");
        search.findViewById(R.id.tv_search).performClick();
        assertNull(shadowOf(search).getNextStartedActivity());

        keyword.setText("火锅");
        search.findViewById(R.id.tv_search).performClick();
        // The recorded intent carries the keyword; building the result screen from it runs the
        // search.
        SearchDetailsAct shops = Robolectric.buildActivity(SearchDetailsAct.class, next(search, SearchDetailsAct.class)).setup().get();
        RecyclerView shopList = shops.findViewById(R.id.recyclerview_searchdetails);
        waitUntil(() -> count(shopList) == 1);
        assertTrue(texts(shops).contains("川味火锅(武林店)"));
        clickRow(shopList, 0);
        assertEquals("1", next(shops, ShopDetailsAct.class).getStringExtra("id"));

        // Pausing and resuming makes the screen fetch its history again, and it now holds the 火锅
        // just searched.
        controller.pause().resume();
        waitUntil(() -> count(history) == 1);
        assertEquals(View.VISIBLE, search.findViewById(R.id.rl_historical_search).getVisibility());
        assertTrue(texts(search).contains("火锅"));

        // Switching to package search makes a tapped hot word search packages instead of shops: 烧烤
        // returns 2, and the first opens package "3".
        search.findViewById(R.id.tv_package).performClick();
        clickRow(hot, 1); // 烧烤
        SearchDetailsAct packages = Robolectric.buildActivity(SearchDetailsAct.class, next(search, SearchDetailsAct.class)).setup().get();
        RecyclerView packageList = packages.findViewById(R.id.recyclerview_searchdetails);
        waitUntil(() -> count(packageList) == 2);
        assertTrue(texts(packages).contains("烤串畅吃单人餐"));
        clickRow(packageList, 0);
        assertEquals("3", next(packages, PackageDetailsAct.class).getStringExtra("package_id"));
    }

    @Test
    public void clearingSearchHistoryHidesItAndEmptiesItOnTheServer() {
        String uid = signIn("13700090013").get("id").getAsString();
        // The history row is written straight into the store, so the screen must load it from the
        // server.
        JsonObject row = new JsonObject();
        row.addProperty("user_id", uid);
        row.addProperty("keywords", "咖啡");
        server.store().add("history", row);
        SearchCommodityAct search = Robolectric.buildActivity(SearchCommodityAct.class).setup().get();
        RecyclerView history = search.findViewById(R.id.recyclerview_history_list);
        waitUntil(() -> count(history) == 1);

        search.findViewById(R.id.clear_historical_search).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> search.findViewById(R.id.rl_historical_search).getVisibility() == View.GONE);
        assertEquals(0, count(history));
        // Besides hiding the list, the server must hold no history row for this user any more.
        assertTrue(server.store().find("history", h -> uid.equals(h.get("user_id").getAsString())).isEmpty());
    }
}
