/*
 * Drives the shop, package, store-information, licence, favourites, comment and picture screens
 * through Robolectric against the inherited test server. The tests read that server's store and
 * sometimes edit it. Navigation is checked without starting real screens: a click records the next
 * intent, next checks which screen it targets, and the test builds that screen from the intent
 * itself. Tests that change a stored record restore it in a finally block so later tests see the
 * seeded data. The shop and packagePage helpers wait for a view that becomes visible once the page
 * has loaded.
 */
package com.melrera.goujinbao;

import static com.melrera.goujinbao.BrowseTest.clickRow;
import static com.melrera.goujinbao.BrowseTest.count;
import static com.melrera.goujinbao.BrowseTest.next;
import static com.melrera.goujinbao.BrowseTest.signIn;
import static com.melrera.goujinbao.BrowseTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.melrera.goujinbao.ui.activity.BusinessLicenseAct;
import com.melrera.goujinbao.ui.activity.CommentDetailPageAct;
import com.melrera.goujinbao.ui.activity.CommentDetailsAct;
import com.melrera.goujinbao.ui.activity.CouponDetailsAct;
import com.melrera.goujinbao.ui.activity.MainActivity;
import com.melrera.goujinbao.ui.activity.PackageDetailsAct;
import com.melrera.goujinbao.ui.activity.ShopDetailsAct;
import com.melrera.goujinbao.ui.activity.StoreInformationAct;
import com.melrera.goujinbao.ui.activity.ViewPictureAct;
import com.melrera.goujinbao.ui.activity.login.MobileLoginAct;
import com.melrera.goujinbao.ui.activity.person.MyCollectAct;
import com.melrera.goujinbao.ui.dialog.CollectCancelDialog;
import com.melrera.goujinbao.ui.dialog.CollectSuccessDialog;
import com.melrera.goujinbao.utils.ClickUtils;
import com.melrera.goujinbao.utils.PageStorageUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** A shop's page, a package's page, favourites, comments with their pictures, navigation and calls. */
public class ShopTest extends AppTest {

    /**
     * setup() takes the activity through create, start and resume. The wait then lasts until the
     * scroll view holding the shop's content is visible.
     */
    private static ShopDetailsAct shop(String id) {
        ShopDetailsAct shop = Robolectric.buildActivity(ShopDetailsAct.class, new Intent().putExtra("id", id)).setup().get();
        waitUntil(() -> shop.findViewById(R.id.Home_nestedScrollView).getVisibility() == View.VISIBLE);
        return shop;
    }

    /**
     * Same pattern as shop, keyed by the "package_id" extra and waiting for the bottom bar.
     */
    private static PackageDetailsAct packagePage(String id) {
        PackageDetailsAct page = Robolectric.buildActivity(PackageDetailsAct.class, new Intent().putExtra("package_id", id)).setup().get();
        waitUntil(() -> page.findViewById(R.id.rl_bottom).getVisibility() == View.VISIBLE);
        return page;
    }

    /** Lets the guard against repeated taps pass, whenever the last guarded tap was. */
    private static void pause() {
        ClickUtils.INSTANCE.isFastClick();
        // Idling the paused main looper for a second also moves Robolectric's clock forward by
        // that second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Taps the navigate button, then the chosen entry in the dialog it opened, and returns the
     * started intent's data URI. It returns null when nothing started, as happens while no map app
     * is installed.
     */
    private static String mapLink(Activity activity, int navigate, int map) {
        activity.findViewById(navigate).performClick();
        ShadowDialog.getLatestDialog().findViewById(map).performClick();
        // getNextStartedActivity removes the intent it returns, so each call sees only the intent
        // from its own click.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getData().toString();
    }

    /**
     * Returns the tel: URI of the dial intent and fails if the tap started anything other than
     * ACTION_DIAL.
     */
    private static String dialled(Activity activity, int call) {
        activity.findViewById(call).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        return intent.getData().toString();
    }

    /**
     * Registers a minimal package with the shadow package manager, which is enough for the app to
     * see a map app as installed.
     */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void shopPageShowsItsSectionsAndLeadsToStoreInformationAndLicences() {
        ShopDetailsAct shop = shop("1");
        assertEquals("川味火锅(武林店)", text(shop, R.id.tv_Shopname));
        assertEquals(1, count(shop.findViewById(R.id.recyclerview_coupon)));
        assertEquals(1, count(shop.findViewById(R.id.recyclerview_balance_coupon)));
        // Seeded shop 1 has three packages; the third row is opened below.
        assertEquals(3, count(shop.findViewById(R.id.recyclerview_package)));
        assertEquals(2, count(shop.findViewById(R.id.recyclerview_Recommended_dishes)));
        assertEquals(3, count(shop.findViewById(R.id.recyclerview_comment)));
        assertEquals(6, ((TabLayout) shop.findViewById(R.id.tab_shop_)).getTabCount());
        // The introduction text fills in after the page is already visible, so it gets its own
        // wait.
        waitUntil(() -> text(shop, R.id.tv_web).contains("欢迎光临"));
        clickRow(shop.findViewById(R.id.recyclerview_package), 2);
        // In the seeded data the third package row links to package 7.
        assertEquals("7", next(shop, PackageDetailsAct.class).getStringExtra("package_id"));

        shop.findViewById(R.id.tv_shopdetailsdata).performClick();
        // The store-information screen is built from the intent the click recorded, so it receives
        // the same extras the app would pass.
        StoreInformationAct info = Robolectric.buildActivity(StoreInformationAct.class, next(shop, StoreInformationAct.class)).setup().get();
        assertTrue(texts(info).containsAll(java.util.List.of("10:00-22:00", "￥88", "杭州市拱墅区武林路100号")));
        assertEquals(2, count(info.findViewById(R.id.shop_label_recyclerview)));
        info.findViewById(R.id.tv_Business_qualification).performClick();
        BusinessLicenseAct licences = Robolectric.buildActivity(BusinessLicenseAct.class, next(info, BusinessLicenseAct.class)).setup().get();
        RecyclerView pictures = licences.findViewById(R.id.businesslicense_recyclerview);
        // Licence rows load after the screen opens, so the count is awaited rather than asserted.
        waitUntil(() -> count(pictures) == 2);
        // Each licence shows its picture once the watermark is drawn on it.
        for (int i = 0; i < 2; i++) {
            ImageView picture = RefundTest.row(pictures, i).findViewById(R.id.Businesslicensepic);
            waitUntil(() -> picture.getDrawable() != null);
        }
    }

    @Test
    public void packagePageShowsPriceGuideCommentAndSiblingPackages() {
        PackageDetailsAct page = packagePage("1");
        assertEquals("双人火锅套餐", text(page, R.id.tv_package_name));
        assertEquals("￥128.00", text(page, R.id.tv_package_money));
        assertEquals("6.5折", text(page, R.id.tv_Discount));
        assertEquals("川味火锅(武林店)", text(page, R.id.tv_Shopname));
        assertEquals(2, count(page.findViewById(R.id.custom_guide)));
        // The package page shows one comment; the full list opened in the comments test holds two.
        assertEquals(1, count(page.findViewById(R.id.recyclerview_comment)));
        TabLayout siblings = page.findViewById(R.id.tab_package_Select);
        assertEquals(3, siblings.getTabCount());

        // Tab 2 switches the page to a sibling package that has no comments, so the comment list
        // empties.
        siblings.getTabAt(2).select();
        waitUntil(() -> text(page, R.id.tv_package_name).equals("单人火锅套餐"));
        assertEquals(0, count(page.findViewById(R.id.recyclerview_comment)));
        // Setting remark_price to "0" gives this package no original price. It is restored in
        // finally so the seeded record stays intact for other tests.
        JsonObject other = server.store().get("packages", "2");
        other.addProperty("remark_price", "0");
        try {
            siblings.getTabAt(1).select();
            waitUntil(() -> text(page, R.id.tv_package_name).equals("四人火锅套餐"));
            assertEquals("10.0折", text(page, R.id.tv_Discount)); // no original price: no discount
            // A new shop page reads the same edited record, so its package list must show the same
            // "10.0折" label.
            ShopDetailsAct shop = shop("1");
            waitUntil(() -> texts(shop).contains("10.0折"));
        } finally {
            other.addProperty("remark_price", "368.00");
        }
        // The go-to-shop button carries the package's shop id back to ShopDetailsAct.
        page.findViewById(R.id.ll_go_shop).performClick();
        assertEquals("1", next(page, ShopDetailsAct.class).getStringExtra("id"));
    }

    @Test
    public void favouritingAPackageListsItInMyFavouritesAndUnfavouritingRemovesIt() {
        // signIn returns the user's JSON; its id is used to look up that user's rows in the
        // favorites table.
        String uid = signIn("13700090017").get("id").getAsString();
        PackageDetailsAct page = packagePage("3");
        View heart = page.findViewById(R.id.collection);
        // A freshly signed-in user has not favourited package 3, so the heart starts unselected.
        assertFalse(heart.isSelected());
        // Each heart tap is preceded by pause, so the guard against repeated taps does not swallow
        // it.
        pause();
        heart.performClick();
        // The heart turns selected only after the server answers, hence the wait.
        waitUntil(heart::isSelected);
        assertTrue(ShadowDialog.getLatestDialog() instanceof CollectSuccessDialog);
        // Exactly one favorites row for this user and package: a repeated insert would make the
        // count 2.
        assertEquals(1, server.store().find("favorites", f -> uid.equals(f.get("user_id").getAsString())
                && "3".equals(f.get("package_id").getAsString())).size());

        MainActivity main = BrowseTest.main();
        main.findViewById(R.id.rb_mine).performClick();
        // The mine tab's fragment is reached through MainActivity's mineFragment field.
        main.mineFragment.requireView().findViewById(R.id.tv_mycollection).performClick();
        MyCollectAct mine = Robolectric.buildActivity(MyCollectAct.class, next(main, MyCollectAct.class)).setup().get();
        RecyclerView list = mine.findViewById(R.id.mycollect_recyclerview);
        // The favourites list loads from the server after the screen opens.
        waitUntil(() -> count(list) == 1);
        assertTrue(texts(mine).contains("烧烤双人餐"));
        clickRow(list, 0);
        assertEquals("3", next(mine, PackageDetailsAct.class).getStringExtra("package_id"));

        // The second tap uses the same package page and heart view as the first, so it toggles the
        // favourite off.
        pause();
        heart.performClick();
        waitUntil(() -> !heart.isSelected());
        assertTrue(ShadowDialog.getLatestDialog() instanceof CollectCancelDialog);
        // The user had only one favourite, so after unfavouriting none remain.
        assertTrue(server.store().find("favorites", f -> uid.equals(f.get("user_id").getAsString())).isEmpty());
    }

    @Test
    public void favouritingWhileLoggedOutLeadsToSignIn() {
        // Clearing the stored login makes the heart tap count as logged out.
        PageStorageUtils.INSTANCE.cleanloginData();
        PackageDetailsAct page = packagePage("4");
        pause();
        page.findViewById(R.id.collection).performClick();
        assertEquals("1", next(page, MobileLoginAct.class).getStringExtra("notlogin"));
        // The heart stays unselected, so nothing is favourited while logged out.
        assertFalse(page.findViewById(R.id.collection).isSelected());
    }

    @Test
    public void commentsLeadToOneCommentsPageItsPicturesAndItsShop() {
        signIn("13700090019");
        PackageDetailsAct page = packagePage("1");
        page.findViewById(R.id.tv_all_comment).performClick();
        CommentDetailsAct comments = Robolectric.buildActivity(CommentDetailsAct.class, next(page, CommentDetailsAct.class)).setup().get();
        RecyclerView list = comments.findViewById(R.id.recyclerview_comment);
        waitUntil(() -> count(list) == 2);
        // The first tab's label ends with the number of comments in parentheses, here 2.
        assertTrue(((TabLayout) comments.findViewById(R.id.tab_commentlist_Select)).getTabAt(0).getText().toString().endsWith("(2)"));

        clickRow(list, 0);
        CommentDetailPageAct one = Robolectric.buildActivity(CommentDetailPageAct.class, next(comments, CommentDetailPageAct.class)).setup().get();
        assertTrue(texts(one).containsAll(java.util.List.of("锅底很香，服务热情，下次还来。", "商家回复：感谢您的支持！")));
        RecyclerView pictures = one.findViewById(R.id.recyclerview_comment_pic);
        assertEquals(2, count(pictures));
        // Tapping the second of two pictures opens the viewer on page index 1, which the label
        // shows one-based as "2/2".
        clickRow(pictures, 1);
        ViewPictureAct viewer = Robolectric.buildActivity(ViewPictureAct.class, next(one, ViewPictureAct.class)).setup().get();
        assertEquals("2/2", text(viewer, R.id.tv_position));
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.vp_pic)).getCurrentItem());
        one.findViewById(R.id.ll_go_shop).performClick();
        assertEquals("1", next(one, ShopDetailsAct.class).getStringExtra("id"));

        // A shop's comments lead to the same page, and from there back to the shop.
        ShopDetailsAct shop = shop("2");
        shop.findViewById(R.id.tv_all_comment).performClick();
        CommentDetailsAct shopComments = Robolectric.buildActivity(CommentDetailsAct.class, next(shop, CommentDetailsAct.class)).setup().get();
        RecyclerView shopList = shopComments.findViewById(R.id.recyclerview_comment);
        // Shop 2 has one comment; its detail page shows the package it was written for.
        waitUntil(() -> count(shopList) == 1);
        clickRow(shopList, 0);
        CommentDetailPageAct shopComment = Robolectric.buildActivity(CommentDetailPageAct.class, next(shopComments, CommentDetailPageAct.class)).setup().get();
        assertTrue(texts(shopComment).contains("烧烤双人餐"));
        shopComment.findViewById(R.id.ll_go_shop).performClick();
        assertEquals("2", next(shopComment, ShopDetailsAct.class).getStringExtra("id"));
    }

    @Test
    public void shopPackageAndCouponPagesNavigateToTheShopAndCallIt() {
        ShopDetailsAct shop = shop("1");
        assertEquals("tel:0571-88000001", dialled(shop, R.id.open_call));
        // With no map app installed the map entry starts nothing, so mapLink returns null.
        assertNull(mapLink(shop, R.id.open_navigation, R.id.tv_gaode)); // no map app installed
        // Installing both map apps lets each dialog entry start an intent.
        install("com.autonavi.minimap");
        install("com.baidu.BaiduMap");
        // The map link carries the shop's latitude and longitude as dlat and dlon.
        assertTrue(mapLink(shop, R.id.open_navigation, R.id.tv_gaode).contains("dlat=30.2741&dlon=120.1551"));

        clickRow(shop.findViewById(R.id.recyclerview_coupon), 0);
        CouponDetailsAct coupon = Robolectric.buildActivity(CouponDetailsAct.class, next(shop, CouponDetailsAct.class)).setup().get();
        // The coupon page is treated as loaded once its progress view is gone.
        waitUntil(() -> coupon.findViewById(R.id._progress).getVisibility() == View.GONE);
        assertTrue(mapLink(coupon, R.id.tv_Goto_the_store, R.id.tv_gaode).contains("dlat=30.2741&dlon=120.1551"));
        // The second map entry encodes the same coordinates in a different form, as
        // "latlng:lat,lon".
        assertTrue(mapLink(coupon, R.id.tv_Goto_the_store, R.id.tv_baidu).contains("latlng:30.2741,120.1551"));
        assertEquals("tel:0571-88000001", dialled(coupon, R.id.tv_Contact_merchants));

        PackageDetailsAct page = packagePage("3");
        // Package 3 belongs to another shop, so both the coordinates and the phone number differ
        // from shop 1.
        assertTrue(mapLink(page, R.id.tv_Goto_the_store, R.id.tv_baidu).contains("latlng:30.2590,120.1640"));
        assertEquals("tel:0571-88000002", dialled(page, R.id.tv_Contact_merchants));
    }

    @Test
    public void shopIntroductionShowsItsRgbColoursInNestedSpans() {
        JsonObject cafe = server.store().get("shops", "3");
        String info = cafe.get("info").getAsString();
        // The outer span colours all of "新品半价上市" red, including the inner span's text. The inner
        // span gives "半价" a green background, so each span kind must cover a different range.
        cafe.addProperty("info", "<p>慢时光咖啡，<span style=\"color: rgb(255, 0, 0)\">新品<span style=\"background-color: rgb(0, 128, 0)\">半价</span>上市</span>。</p>");
        try {
            ShopDetailsAct shop = shop("3");
            waitUntil(() -> text(shop, R.id.tv_web).contains("上市"));
            Spanned web = (Spanned) ((TextView) shop.findViewById(R.id.tv_web)).getText();
            ForegroundColorSpan[] red = web.getSpans(0, web.length(), ForegroundColorSpan.class);
            // Exactly one foreground span: the nested tag must not produce a second, split one.
            assertEquals(1, red.length);
            // rgb(255, 0, 0) parses to the same int as Color.RED.
            assertEquals(Color.RED, red[0].getForegroundColor());
            assertEquals("新品半价上市", web.subSequence(web.getSpanStart(red[0]), web.getSpanEnd(red[0])).toString());
            BackgroundColorSpan[] green = web.getSpans(0, web.length(), BackgroundColorSpan.class);
            assertEquals(1, green.length);
            assertEquals(Color.rgb(0, 128, 0), green[0].getBackgroundColor());
            assertEquals("半价", web.subSequence(web.getSpanStart(green[0]), web.getSpanEnd(green[0])).toString());
        } finally {
            // Puts back the introduction read before the edit.
            cafe.addProperty("info", info);
        }
    }
}
