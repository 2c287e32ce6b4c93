/*
 * Drives first launch, session resume and each sign-in and registration screen through Robolectric
 * against the inherited test server. SMS codes and sessions are read straight from that server's
 * store. Each screen is built from the intent its predecessor started, which next polls from the
 * application's queue of started activities. Success is judged by mapping the stored login token
 * back to a user on the server. Tests set their own device id with saveUuid before signing in,
 * because the server looks sessions up by device id.
 */
package com.melrera.goujinbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melrera.goujinbao.ui.activity.JiGuangLoginAct;
import com.melrera.goujinbao.ui.activity.MainActivity;
import com.melrera.goujinbao.ui.activity.WebAct;
import com.melrera.goujinbao.ui.activity.WelcomeAct;
import com.melrera.goujinbao.ui.activity.login.LoginAct;
import com.melrera.goujinbao.ui.activity.login.MobileLoginAct;
import com.melrera.goujinbao.ui.activity.login.PswLoginAct;
import com.melrera.goujinbao.ui.activity.login.RetrievePswAct;
import com.melrera.goujinbao.ui.activity.login.VerificationCodeAct;
import com.melrera.goujinbao.ui.activity.register.MobileCodeRegisterAct;
import com.melrera.goujinbao.ui.activity.register.MobileRegisterAct;
import com.melrera.goujinbao.ui.activity.register.SettingPswAct;
import com.melrera.goujinbao.utils.PageStorageUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 8: first launch, session resume and the sign-in screens, against the replacement server. */
public class SignInTest extends AppTest {

    /**
     * setup() runs create, start and resume, so the returned activity has its views bound.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Waits for the next started activity and checks that it is the given screen. */
    private static Intent next(Class<?> type) {
        // A one-element array lets the lambda keep the intent it polled, since a lambda cannot
        // assign a captured local.
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call to next consumes
        // exactly one started screen.
        waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // Only the target class name is compared, so an intent of the wrong type fails here with
        // both names shown.
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling the main looper runs the work the click posted before the test goes on.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The mobile of the user that the stored login data's token belongs to on the server. */
    private static String loggedInMobile() {
        // Returns null for empty data, for the literal "null", or for a token the server does not
        // know, so stale stored data reads as logged out.
        String data = PageStorageUtils.INSTANCE.getloginData();
        if (data.isEmpty() || data.equals("null")) return null;
        JsonObject user = server.store().userByToken(JsonParser.parseString(data).getAsJsonObject().get("token").getAsString());
        return user == null ? null : user.get("mobile").getAsString();
    }

    /** A launch that shows the privacy dialog, answered by the given button. */
    private static WelcomeAct launchAnswering(int button) {
        // Keeping the previous dialog makes the wait accept only a dialog this launch opened, not
        // one left by an earlier launch.
        Dialog before = ShadowDialog.getLatestDialog();
        WelcomeAct welcome = open(WelcomeAct.class);
        waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        return welcome;
    }

    @Test
    public void firstLaunchDisagreeClosesAndAsksAgainAgreeStoresDeviceId() {
        // Disagreeing finishes the welcome screen, stores no device id and starts nothing. The
        // second launch therefore shows the dialog again.
        assertTrue(launchAnswering(R.id.tv_disagree).isFinishing());
        assertEquals("", PageStorageUtils.INSTANCE.getUuid(RuntimeEnvironment.getApplication()));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        launchAnswering(R.id.tv_agree);
        // After agreeing, the stored device id is 32 lowercase hex characters.
        assertTrue(PageStorageUtils.INSTANCE.getUuid(RuntimeEnvironment.getApplication()).matches("[0-9a-f]{32}"));
        assertEquals(1, PageStorageUtils.INSTANCE.getFirst_OpenApp(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void launchResumesTheDeviceSessionOrOpensHomeLoggedOut() {
        String mobile = "13700008002";
        server.store().register(mobile);
        logIn(mobile);
        // The session logIn created on the server is found under the device id "test-device-" plus
        // the mobile.
        String token = server.store().session("test-device-" + mobile).get("token").getAsString();
        // Stored login data with an unknown token, so only the launch's session resume can put the
        // real token back.
        PageStorageUtils.INSTANCE.saveloginData("{\"token\":\"stale\",\"mobile\":\"" + mobile + "\"}");
        // Marks the first launch as done, so WelcomeAct goes on to MainActivity without the
        // privacy dialog.
        PageStorageUtils.INSTANCE.first_OpenApp(RuntimeEnvironment.getApplication());
        open(WelcomeAct.class);
        next(MainActivity.class);
        // The stale token has been replaced by the token of the device's server session.
        assertEquals(token, JsonParser.parseString(PageStorageUtils.INSTANCE.getloginData()).getAsJsonObject().get("token").getAsString());
        assertEquals(mobile, loggedInMobile());

        // A device the server has no session for: the server answers 301, the app goes home logged out.
        PageStorageUtils.INSTANCE.saveUuid(RuntimeEnvironment.getApplication(), "device-without-session");
        open(WelcomeAct.class);
        next(MainActivity.class);
        // After the 301 the stored login data is cleared to an empty string.
        assertEquals("", PageStorageUtils.INSTANCE.getloginData());
    }

    @Test
    public void oneClickLoginFallsBackToSmsLogin() {
        // With the "notlogin" extra the one-click screen hands over to SMS login and finishes.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JiGuangLoginAct.class).putExtra("notlogin", "1");
        JiGuangLoginAct oneClick = open(JiGuangLoginAct.class, intent);
        Intent sms = next(MobileLoginAct.class);
        assertTrue(oneClick.isFinishing());
        MobileLoginAct login = open(MobileLoginAct.class, sms);
        click(login, R.id.tv_notlogin);
        assertTrue(login.isFinishing());
    }

    /** MobileLoginAct → VerificationCodeAct, which asks the server for a code as it opens. */
    private static VerificationCodeAct codeScreen(String mobile) {
        // A device id per mobile keeps each SMS test's server session separate.
        PageStorageUtils.INSTANCE.saveUuid(RuntimeEnvironment.getApplication(), "sms-device-" + mobile);
        MobileLoginAct login = open(MobileLoginAct.class);
        type(login, R.id.ed_mobile, mobile);
        click(login, R.id.check_consent_agreement);
        click(login, R.id.tv_send);
        VerificationCodeAct code = open(VerificationCodeAct.class, next(VerificationCodeAct.class));
        // The screen shows the mobile masked as its first three digits, four stars and its last
        // four: 13700008004 becomes 137****8004.
        assertTrue(texts(code).contains(mobile.substring(0, 3) + "****" + mobile.substring(7)));
        // Waits until the server has issued a code and the countdown label reads "59s", so the
        // code request has completed.
        waitUntil(() -> server.smsCode(mobile) != null && "59s".equals(((TextView) code.findViewById(R.id.tv_getcode)).getText().toString()));
        return code;
    }

    private static void typeCode(VerificationCodeAct screen, String code) {
        // Six boxes take one digit each, so the code must have at least six characters or
        // substring throws.
        int[] boxes = {R.id.ed_1, R.id.ed_2, R.id.ed_3, R.id.ed_4, R.id.ed_5, R.id.ed_6};
        for (int i = 0; i < 6; i++) type(screen, boxes[i], code.substring(i, i + 1));
    }

    @Test
    public void smsCodeLogsIn() {
        String mobile = "13700008004";
        VerificationCodeAct screen = codeScreen(mobile);
        typeCode(screen, server.smsCode(mobile));
        next(MainActivity.class);
        assertEquals(mobile, loggedInMobile());
    }

    @Test
    public void wrongSmsCodeShowsTheServersMessage() {
        String mobile = "13700008014";
        VerificationCodeAct screen = codeScreen(mobile);
        String code = server.smsCode(mobile);
        // Only the first digit is changed, so the typed code always differs: 123456 becomes 023456
        // and 012345 becomes 112345.
        typeCode(screen, code.startsWith("0") ? "1" + code.substring(1) : "0" + code.substring(1));
        waitUntil(() -> "验证码错误或已过期".equals(toast()));
        // A wrong code starts no screen and leaves no valid login stored.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(null, loggedInMobile());
    }

    @Test
    public void passwordLogsInAndEmptyOrShortPasswordIsRefused() {
        String mobile = "13900139000";
        PageStorageUtils.INSTANCE.saveUuid(RuntimeEnvironment.getApplication(), "psw-device");
        PswLoginAct login = open(PswLoginAct.class, new Intent(RuntimeEnvironment.getApplication(), PswLoginAct.class).putExtra("notlogin", "1"));
        type(login, R.id.ed_mobile, mobile);
        click(login, R.id.check_consent_agreement);
        // An empty password and a seven-character one are both refused with the same toast.
        for (String refused : new String[] {"", "8765432"}) {
            // The toast count is taken before each attempt, so the wait needs a new toast rather
            // than accepting the previous one.
            int shown = ShadowToast.shownToastCount();
            type(login, R.id.ed_psw, refused);
            click(login, R.id.tv_send);
            waitUntil(() -> ShadowToast.shownToastCount() > shown && "密码不少于8位".equals(toast()));
        }
        assertEquals(null, loggedInMobile());
        // Eight characters is the shortest length accepted.
        type(login, R.id.ed_psw, "87654321");
        click(login, R.id.tv_send);
        waitUntil(login::isFinishing);
        assertEquals(mobile, loggedInMobile());
    }

    @Test
    public void registerThenSetPasswordOrSkipAndThePasswordLogsIn() {
        String mobile = "13700008006";
        PageStorageUtils.INSTANCE.saveUuid(RuntimeEnvironment.getApplication(), "register-device");
        MobileRegisterAct register = open(MobileRegisterAct.class);
        type(register, R.id.edit_number, mobile);
        click(register, R.id.check_consent_agreement);
        click(register, R.id.tv_send);
        MobileCodeRegisterAct code = open(MobileCodeRegisterAct.class, next(MobileCodeRegisterAct.class));
        click(code, R.id.check_consent_agreement);
        click(code, R.id.tv_sendcode);
        waitUntil(() -> server.smsCode(mobile) != null);
        type(code, R.id.edit_psw, server.smsCode(mobile));
        click(code, R.id.tv_send);
        Intent settings = next(SettingPswAct.class);
        // Registration logs the user in already, before any password is set.
        assertEquals(mobile, loggedInMobile());

        // One settings intent builds two screens, checking that setting a password and skipping
        // both lead to MainActivity.
        SettingPswAct set = open(SettingPswAct.class, settings);
        type(set, R.id.edit_psw, "newpass88");
        // The complete button is enabled once a password has been typed.
        assertTrue(set.findViewById(R.id.tv_complete).isEnabled());
        click(set, R.id.tv_complete);
        next(MainActivity.class);
        assertEquals("设置密码成功", toast());

        SettingPswAct skip = open(SettingPswAct.class, settings);
        click(skip, R.id.tv_register_skip);
        next(MainActivity.class);

        // Clearing the login shows the new password works from a logged-out state.
        PageStorageUtils.INSTANCE.cleanloginData();
        PswLoginAct login = open(PswLoginAct.class);
        type(login, R.id.ed_mobile, mobile);
        type(login, R.id.ed_psw, "newpass88");
        click(login, R.id.check_consent_agreement);
        click(login, R.id.tv_send);
        waitUntil(login::isFinishing);
        assertEquals(mobile, loggedInMobile());
    }

    @Test
    public void retrievePasswordInThreeStepsThenTheNewPasswordLogsIn() {
        String mobile = "13700008007";
        // The account must already exist for a password to be retrieved.
        server.store().register(mobile);
        PageStorageUtils.INSTANCE.saveUuid(RuntimeEnvironment.getApplication(), "retrieve-device");
        PswLoginAct first = open(PswLoginAct.class);
        click(first, R.id.psw_retrieve);
        RetrievePswAct step1 = open(RetrievePswAct.class, next(RetrievePswAct.class));
        type(step1, R.id.edit_number, mobile);
        click(step1, R.id.tv_next_step);
        // Every step is its own RetrievePswAct, built from the intent the previous step started.
        RetrievePswAct step2 = open(RetrievePswAct.class, next(RetrievePswAct.class));
        click(step2, R.id.tv_sendcode);
        waitUntil(() -> server.smsCode(mobile) != null);
        type(step2, R.id.edit_code, server.smsCode(mobile));
        click(step2, R.id.tv_next_step);
        RetrievePswAct step3 = open(RetrievePswAct.class, next(RetrievePswAct.class));
        type(step3, R.id.edit_psw, "retrieved1");
        type(step3, R.id.edit_psw2, "retrieved1");
        click(step3, R.id.tv_next_step);

        PswLoginAct login = open(PswLoginAct.class, next(PswLoginAct.class));
        // The retrieved mobile arrives already filled into the password login screen.
        assertEquals(mobile, ((EditText) login.findViewById(R.id.ed_mobile)).getText().toString());
        type(login, R.id.ed_psw, "retrieved1");
        click(login, R.id.check_consent_agreement);
        click(login, R.id.tv_send);
        next(MainActivity.class);
        assertEquals(mobile, loggedInMobile());
    }

    @Test
    public void agreementAndPrivacyPolicyOpenInWebAct() {
        MobileLoginAct login = open(MobileLoginAct.class);
        // Each entry pairs the expected title with the path appended to the server's base URL.
        String[][] pages = {{"用户协议", "h5/register-agreement"}, {"隐私政策", "h5/privacy-policy"}};
        int[] links = {R.id.tv_User_registration_agreement, R.id.tv_Privacy_policy};
        for (int i = 0; i < 2; i++) {
            click(login, links[i]);
            WebAct web = open(WebAct.class, next(WebAct.class));
            assertEquals(pages[i][0], ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
            // Reads the URL the shadow WebView last loaded from the activity's webView field.
            assertEquals(server.baseUrl() + pages[i][1], shadowOf(web.webView).getLastLoadedUrl());
        }
    }

    @Test
    public void loginActOpensByItsIntentAndLeadsToSmsLogin() {
        LoginAct login = open(LoginAct.class);
        assertTrue(texts(login).containsAll(java.util.Arrays.asList("本机号码一键登录", "一键登录")));
        click(login, R.id.tv_other_login);
        next(MobileLoginAct.class);
        // Choosing another login method replaces the one-click screen, so it finishes.
        assertTrue(login.isFinishing());
    }
}
