/*
 * One test walks the app's start: start builds each activity an intent names, the privacy dialog
 * is waited for and its agree view clicked, and the activity that click asks for is then built in
 * turn. After each step, show draws the screen's decor view into a PNG and returns its texts. The
 * last checks compare those texts with what the test server's store holds. Each state is polled
 * with the inherited waitUntil before it is read, and the server's data comes from the inherited
 * server field.
 */
package com.melrera.goujinbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.melrera.goujinbao.ui.activity.MainActivity;
import com.melrera.goujinbao.ui.dialog.PrivacyAgreementDialog;
import com.yanzhenjie.permission.bridge.BridgeService;
import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The app's start, as the host runs it: the launcher intent, the privacy dialog of the first launch,
 * agreeing, and the home tab with the server's data. Prints each screen's texts and saves its
 * screenshot under target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

    @Test
    public void firstLaunchAgreesToPrivacyAndShowsTheHomeTab() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Resolving the launcher intent from the manifest starts the test at whatever activity the
        // app really launches with, without naming that class here.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity welcome = start(launch);
        show(welcome.getClass().getSimpleName(), welcome.getWindow().getDecorView());
        // ShadowDialog.getLatestDialog gives the most recent dialog shown, null before any, so the
        // dialog is polled for rather than read right after setup.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog privacy = ShadowDialog.getLatestDialog();
        // One assert covers both conditions: the latest dialog must be the privacy agreement and
        // must still be showing.
        assertTrue(privacy instanceof PrivacyAgreementDialog && privacy.isShowing());
        show(welcome.getClass().getSimpleName() + "-" + privacy.getClass().getSimpleName(), privacy.getWindow().getDecorView());

        privacy.findViewById(R.id.tv_agree).performClick();
        // Robolectric only records the intent passed to startActivity, without launching anything,
        // so the test builds MainActivity from that intent itself.
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // As Android does, binding AndPermission's declared bridge service reaches that service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BridgeService.class),
                Robolectric.setupService(BridgeService.class).onBind(null));
        Activity main = start(next);
        RecyclerView tabs = main.findViewById(R.id.recyclerview_tab), hot = main.findViewById(R.id.recyclerview_popular_recommendations);
        Banner<?, ?> banner = main.findViewById(R.id.banner_advertisement);
        List<JsonObject> packages = server.store().t("packages"), banners = server.store().t("banners");
        // The home screen counts as loaded only when all four conditions hold together. The swipe
        // layout must be visible, the tab list non-empty and the banner adapter set. The popular
        // list must hold exactly as many items as the store has packages.
        waitUntil(() -> main.findViewById(R.id.swipe_home).getVisibility() == View.VISIBLE
                && tabs.getAdapter().getItemCount() > 0 && banner.getAdapter() != null
                && hot.getAdapter().getItemCount() == packages.size());
        List<String> texts = show(main.getClass().getSimpleName(), main.getWindow().getDecorView());
        // Only top-level categories, those whose parent_id is "0", are expected among the visible
        // texts.
        for (JsonObject c : server.store().find("categories", c -> c.get("parent_id").getAsString().equals("0")))
            assertTrue(texts.contains(c.get("name").getAsString()));
        // getRealCount counts the banner's pages without the extra items added for looping, so it
        // should equal one page per stored banner.
        assertEquals(banners.size(), banner.getRealCount());
        // This checks containment only: the order of the texts and any extra texts on screen do
        // not matter.
        for (JsonObject p : packages) assertTrue(texts.contains(p.get("name").getAsString()));
    }

    /** Builds the activity the intent names (setup lets the looper run). */
    private static Activity start(Intent intent) throws Exception {
        // asSubclass throws ClassCastException if the intent's component is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start, resume and visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Prints the screen's name and texts and saves its screenshot as target/screens/<name>.png. */
    private static List<String> show(String name, View root) throws Exception {
        List<String> texts = texts(root);
        System.out.println("[screen] " + name + ": " + texts);
        // createBitmap throws on a zero width or height, so the view must already be laid out. The
        // class's native graphics mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return texts;
    }
}
