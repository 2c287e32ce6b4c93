/*
 * Checks which screen LoginUtils.isLogin starts for the stored login value. With nothing saved, or
 * after the data is cleaned, it opens JiGuangLoginAct; after a token is saved, it opens the
 * requested MainActivity. Each test builds a plain Activity and reads the started intent from its
 * Robolectric shadow.
 */
package com.melrera.goujinbao;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;

import com.melrera.goujinbao.ui.activity.JiGuangLoginAct;
import com.melrera.goujinbao.ui.activity.MainActivity;
import com.melrera.goujinbao.utils.LoginUtils;
import com.melrera.goujinbao.utils.PageStorageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The stored login data decides where LoginUtils.isLogin goes: "" and "null" count as logged out. */
@RunWith(RobolectricTestRunner.class)
public class LoginStateTest {

    /**
     * JUnit runs this before each test, so the provider is acquired again for every test. The
     * client is closed at once because only the provider's start-up is needed.
     */
    @Before
    public void startUtils() {
        // As on a device, utilcodex starts from its provider before the app runs.
        RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient("com.melrera.goujinbao.utilcode.fileprovider").close();
    }

    /**
     * Returns the class name of the activity that isLogin started. getNextStartedActivity removes
     * that intent from the shadow's queue, so a second call only sees later starts, which the
     * second test relies on. If nothing was started, the result is null and the chained call
     * throws.
     */
    private String openedBy(Activity activity) {
        LoginUtils.INSTANCE.isLogin(activity, MainActivity.class, new Bundle());
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void neverSavedCountsAsLoggedOut() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The never-saved read gives the text "null", not a null reference, so this case covers
        // that string.
        assertEquals("null", PageStorageUtils.INSTANCE.getloginData());
        assertEquals(JiGuangLoginAct.class.getName(), openedBy(activity));
    }

    @Test
    public void clearedCountsAsLoggedOutAndSavedAsLoggedIn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Any non-empty JSON makes the check pass here, because the assertions never look at the
        // token's value.
        PageStorageUtils.INSTANCE.saveloginData("{\"token\":\"t1\"}");
        assertEquals(MainActivity.class.getName(), openedBy(activity));
        PageStorageUtils.INSTANCE.cleanloginData();
        assertEquals("", PageStorageUtils.INSTANCE.getloginData());
        assertEquals(JiGuangLoginAct.class.getName(), openedBy(activity));
    }
}
