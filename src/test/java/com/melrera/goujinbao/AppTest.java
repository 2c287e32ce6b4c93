package com.melrera.goujinbao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.melrera.goujinbao.stubserver.StubServer;
import com.melrera.goujinbao.utils.ClickUtils;
import com.melrera.goujinbao.utils.PageStorageUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Shared by the app's tests: one replacement server for the test JVM, the app pointed at it through the
 * goujinbao.server setting, utilcodex started as on a device, and waits that let the main looper run
 * while replies come in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** The seeded user of the replacement server. */
    protected static final String MOBILE = "13800138000";
    protected static final String PASSWORD = "12345678";
    protected static StubServer server;

    @Before
    public void startApp() throws Exception {
        if (server == null) {
            server = StubServer.start(0);
            System.setProperty("goujinbao.server", server.baseUrl());
        }
        // As on a device, utilcodex starts from its provider before the app runs.
        RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient("com.melrera.goujinbao.utilcode.fileprovider").close();
        // As in a fresh process, no tap has gone through the app's repeat-tap guard yet (the looper clock
        // starts again with each test, the guard's last tap would not).
        for (String field : new String[] {"lastClickTime", "lastClicksTime"}) {
            Field last = ClickUtils.class.getDeclaredField(field);
            last.setAccessible(true);
            last.setLong(null, 0L);
        }
    }

    /** The text of the latest toast (utilcodex shows it in its own view). */
    protected static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null || toast.getView() == null ? null
                : ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString();
    }

    /** Lets the main looper run (and its clock move) until the condition holds, for at most 15 s. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The picture picker as a fresh process has it before a pick: no listener or engine left by an earlier
     * screen or test, and past its 800 ms repeat-tap guard (DoubleUtils reads the wall clock, which idling
     * the looper does not move).
     */
    protected static void freshPicker() throws InterruptedException {
        PictureSelectionConfig.listener = null;
        PictureSelectionConfig.imageEngine = null;
        Thread.sleep(900);
    }

    /** The device as logged in to the seeded user: a server session for this device and the stored login data. */
    protected static void logIn() {
        logIn(MOBILE);
    }

    protected static void logIn(String mobile) {
        String device = "test-device-" + mobile;
        PageStorageUtils.INSTANCE.saveUuid(RuntimeEnvironment.getApplication(), device);
        JsonObject user = server.store().userByMobile(mobile);
        JsonObject data = new JsonObject();
        data.addProperty("token", server.store().openSession(user, device));
        for (String key : new String[] {"id", "level_id", "mobile", "name", "pic", "sex", "create_at", "invitation_code"}) {
            data.add(key, user.get(key));
        }
        PageStorageUtils.INSTANCE.saveloginData(data.toString());
    }

    /** The texts of the visible TextViews under the activity's window, in order. */
    protected static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts of the visible TextViews under a view (e.g. a dialog's window), in order. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }
}
