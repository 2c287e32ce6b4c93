/*
 * Tests the Mine tab and the screens behind it, each for a user registered in the server's store
 * and logged in on the device. The flows are a nickname change, a refused empty nickname, avatar
 * upload from camera or gallery, log out, account deletion, entry of an inviter code, the invite
 * screen with poster and paged record, the update dialog, and the about screen. Activities are
 * built from the intents the previous screen started, and results are checked both in the UI and
 * in the store's JSON records. The user objects returned by the store reflect later server
 * changes. `mineTab` and `waitForToast` are package-visible and are used by the other test classes
 * too.
 */
package com.melrera.goujinbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.PictureSelectorCameraEmptyActivity;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.melrera.goujinbao.stubserver.Store;
import com.melrera.goujinbao.ui.activity.AboutsAct;
import com.melrera.goujinbao.ui.activity.AccountLogoffAct;
import com.melrera.goujinbao.ui.activity.InvitationCodeFillInAct;
import com.melrera.goujinbao.ui.activity.MainActivity;
import com.melrera.goujinbao.ui.activity.UpdateNameAct;
import com.melrera.goujinbao.ui.activity.person.InviteRecordAct;
import com.melrera.goujinbao.ui.activity.person.InviteprizeAct;
import com.melrera.goujinbao.ui.activity.person.UserInfoAct;
import com.melrera.goujinbao.ui.dialog.VersionUpdateDialog;
import com.melrera.goujinbao.utils.PageStorageUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Profile, log out, account deletion, invitations, update check and about (jobs 41–48). */
public class ProfileTest extends AppTest {

    /** A user of this class's own, registered on the server and logged in on the device. */
    private static JsonObject freshUser(String mobile) {
        // Registers and then logs in, in that order; the returned record is the store's own, so
        // later reads through `Store.s` see what the server changed.
        JsonObject user = server.store().register(mobile);
        logIn(mobile);
        return user;
    }

    /**
     * Checks that the intent targets the expected screen before building that screen through its
     * full `setup()` lifecycle.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The Mine tab of an app launched before (its first-launch permission request is behind it). */
    static MainActivity mineTab() {
        // Marks the first-launch permission step as done, so `MainActivity` starts without asking
        // for permissions.
        PageStorageUtils.INSTANCE.first_permission(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_mine).performClick();
        return main;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for the app's toast (utilcodex shows its text in the toast's own view). */
    static void waitForToast(String text) {
        // `toast()` gives the text currently shown, and the wait polls until it equals the
        // expected text.
        waitUntil(() -> text.equals(toast()));
    }

    @Test
    public void nicknameChangeReachesServerUserInfoAndMineTab() {
        JsonObject user = freshUser("13700130001");
        MainActivity main = mineTab();
        UserInfoAct info = Robolectric.buildActivity(UserInfoAct.class).setup().get();
        info.findViewById(R.id.rl_name).performClick();
        Intent toEdit = shadowOf(info).getNextStartedActivity();
        UpdateNameAct edit = open(UpdateNameAct.class, toEdit);
        EditText field = edit.findViewById(R.id.edit_name);
        // The edit field starts with the server's default name for this mobile, passed in the
        // intent.
        assertEquals("用户0001", field.getText().toString());
        // Leading and trailing spaces are added on purpose: the server must store the trimmed
        // name.
        field.setText(" 新昵称 ");
        edit.findViewById(R.id.tv_confirm_update).performClick();
        waitUntil(edit::isFinishing);
        assertEquals("新昵称", Store.s(user, "name"));

        // Robolectric does not deliver activity results by itself, so the edit screen's result is
        // handed back to the user-info screen by hand.
        shadowOf(info).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("新昵称", text(info, R.id.user_name));
        info.findViewById(R.id.image_back).performClick();
        // Runs the main thread's pending work, so that the Mine tab shows the new name after the
        // back press.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("新昵称", text(main, R.id.tv_name));
    }

    @Test
    public void emptyNicknameIsRefused() {
        JsonObject user = freshUser("13700130002");
        // Built directly with the `username` extra, as the user-info screen would start it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateNameAct.class).putExtra("username", "用户0002");
        UpdateNameAct edit = open(UpdateNameAct.class, intent);
        ((EditText) edit.findViewById(R.id.edit_name)).setText("   ");
        edit.findViewById(R.id.tv_confirm_update).performClick();
        waitForToast("请输入昵称");
        // The screen stays open, and the server's name is unchanged.
        assertFalse(edit.isFinishing());
        assertEquals("用户0002", Store.s(user, "name"));
    }

    @Test
    public void avatarFromCameraOrGalleryIsUploadedAndItsServerUrlShown() throws Exception {
        JsonObject user = freshUser("13700130009");
        // Granted up front, so that the picker starts without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UserInfoAct info = Robolectric.buildActivity(UserInfoAct.class).setup().get();
        File picture = File.createTempFile("avatar", ".png");
        // Runs the same upload flow twice, once with the camera option and once with the gallery
        // option.
        for (int choice : new int[] {R.id.tv_camera, R.id.tv_picture}) {
            // Resets the picker, so the listener wait below reflects the picker this round starts.
            freshPicker();
            info.findViewById(R.id.rl_icon).performClick();
            ShadowDialog.getLatestDialog().findViewById(choice).performClick();
            // The picker's static listener is set once the picker has been started, and the test
            // then calls it as the picker would.
            waitUntil(() -> PictureSelectionConfig.listener != null);
            // The camera option starts the camera activity, and the gallery option starts the
            // selection activity.
            assertEquals(choice == R.id.tv_camera ? PictureSelectorCameraEmptyActivity.class.getName() : PictureSelectorActivity.class.getName(),
                    shadowOf(info).getNextStartedActivity().getComponent().getClassName());
            // What the picker hands back: the compressed picture.
            Files.write(picture.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', (byte) choice});
            LocalMedia picked = new LocalMedia();
            picked.setCompressPath(picture.getPath());
            // The previous URL is kept, so the wait below can detect the change made by this
            // round's upload.
            String before = Store.s(user, "pic");
            PictureSelectionConfig.listener.onResult(List.of(picked));
            waitUntil(() -> !Store.s(user, "pic").equals(before));
            String url = Store.s(user, "pic");
            // The stored URL points at the stub server, which shows the file went through the
            // upload endpoint.
            assertTrue(url.startsWith(server.baseUrl()));
            // The local login data is updated with the new URL as well.
            waitUntil(() -> PageStorageUtils.INSTANCE.getloginData().contains(url));
        }
    }

    @Test
    public void logOutEndsTheSessionAndShowsMainLoggedOut() {
        freshUser("13700130003");
        // Lets the `MainActivity` that log out starts come up without the permission step.
        PageStorageUtils.INSTANCE.first_permission(RuntimeEnvironment.getApplication());
        UserInfoAct info = Robolectric.buildActivity(UserInfoAct.class).setup().get();
        info.findViewById(R.id.tv_confirmlogin).performClick();
        // `peekNextStartedActivity` waits without consuming the intent, which is read further
        // down.
        waitUntil(() -> shadowOf(info).peekNextStartedActivity() != null);
        assertEquals("", PageStorageUtils.INSTANCE.getloginData());
        // The device session that `logIn` opened for this mobile is gone from the server.
        assertNull(server.store().session("test-device-13700130003"));
        Intent toMain = shadowOf(info).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, toMain).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.rb_mine).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_gologin).getVisibility());

        // A login that returns to this MainActivity hides the login link again.
        logIn("13700130003");
        // Pausing and resuming makes the screen check the login state again, after the new login.
        controller.pause().resume();
        assertEquals(View.GONE, main.findViewById(R.id.tv_gologin).getVisibility());
    }

    @Test
    public void deletingTheAccountDropsTheUserAndLogsOut() {
        freshUser("13700130004");
        UserInfoAct info = Robolectric.buildActivity(UserInfoAct.class).setup().get();
        info.findViewById(R.id.tv_user_logoff).performClick();
        AccountLogoffAct logoff = open(AccountLogoffAct.class, shadowOf(info).getNextStartedActivity());
        logoff.findViewById(R.id.tv_confirmlogoff).performClick();
        // The delete button asks for confirmation in an `AlertDialog`, and the positive button
        // proceeds.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定注销账号吗?", shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> shadowOf(logoff).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(logoff).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", PageStorageUtils.INSTANCE.getloginData());
        // The server no longer knows the mobile at all.
        assertNull(server.store().userByMobile("13700130004"));
    }

    @Test
    public void inviterCodeIsOfferedInTheFirstDaysAndReachesTheServer() {
        // The inviter is only registered, not logged in; its `invitation_code` is what gets typed.
        JsonObject inviter = server.store().register("13700130005");
        JsonObject me = freshUser("13700130006");
        MainActivity main = mineTab();
        TextView binding = main.findViewById(R.id.tv_Binding);
        // The code entry is visible for a user registered just now.
        assertEquals(View.VISIBLE, binding.getVisibility());
        binding.performClick();
        InvitationCodeFillInAct fill = open(InvitationCodeFillInAct.class, shadowOf(main).getNextStartedActivity());
        ((EditText) fill.findViewById(R.id.ed_input_code)).setText(Store.s(inviter, "invitation_code"));
        fill.findViewById(R.id.tv_send_invitecode).performClick();
        waitForToast("填写成功");
        waitUntil(fill::isFinishing);
        // The server links the logged-in user to the inviter by id.
        assertEquals(Store.s(inviter, "id"), Store.s(me, "inviter_id"));

        // Six days after registration the entry is no longer offered.
        JsonObject old = server.store().register("13700130007");
        // `Store.now()` counts seconds here: 6 * 86400 = 518400 seconds, which puts registration
        // six days back.
        old.addProperty("create_at", String.valueOf(Store.now() - 6 * 86400));
        logIn("13700130007");
        // Past that age the entry becomes `INVISIBLE`, not `GONE`.
        assertEquals(View.INVISIBLE, mineTab().findViewById(R.id.tv_Binding).getVisibility());
    }

    @Test
    public void inviteScreenShowsCodeQrAndCountSavesPosterAndPagesTheRecord() {
        JsonObject inviter = freshUser("13700130008");
        // 21 invitees, with numbers built from a four-digit index. Their `invited_at` values step
        // back one second each, so they have a definite order.
        for (int i = 0; i < 21; i++) {
            JsonObject u = server.store().register(String.format("1370014%04d", i));
            u.addProperty("inviter_id", Store.s(inviter, "id"));
            u.addProperty("invited_at", String.valueOf(Store.now() - i));
        }
        InviteprizeAct prize = Robolectric.buildActivity(InviteprizeAct.class).setup().get();
        // The invitee count is loaded asynchronously, so the test waits for "21" before checking
        // the rest of the screen.
        waitUntil(() -> text(prize, R.id.tv_people_number).equals("21"));
        assertEquals(Store.s(inviter, "invitation_code"), text(prize, R.id.tv_invite_code));
        assertNotNull(((ImageView) prize.findViewById(R.id.user_qrcode)).getDrawable());
        prize.findViewById(R.id.tv_save_poster).performClick();
        waitForToast("已保存海报");
        // The poster is saved through an insert into external `MediaStore` images.
        assertTrue(shadowOf(prize.getContentResolver()).getInsertStatements().stream()
                .anyMatch(s -> s.getUri().equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)));

        prize.findViewById(R.id.tv_go_inviterecord).performClick();
        InviteRecordAct record = open(InviteRecordAct.class, shadowOf(prize).getNextStartedActivity());
        assertEquals("21", text(record, R.id.tv_invite_number));
        RecyclerView list = record.findViewById(R.id.invite_record_recyclerview);
        // The first page holds 20 rows, and loading more adds the 21st.
        waitUntil(() -> list.getAdapter().getItemCount() == 20);
        ((SmartRefreshLayout) record.findViewById(R.id.swipe_invite_record)).autoLoadMore();
        waitUntil(() -> list.getAdapter().getItemCount() == 21);
    }

    @Test
    public void updateDialogShowsOnlyForANewerServerVersionAndOpensTheDownload() {
        logIn();
        MainActivity same = mineTab();
        // Waits until the version reply has arrived, so the missing dialog means the versions
        // match and not that the reply has yet to come.
        waitUntil(() -> same.getMineFragment().getMainViewModel().getVersionUpdateData().getValue() != null);
        assertFalse(ShadowDialog.getLatestDialog() instanceof VersionUpdateDialog);

        // Makes the server offer a newer version, so that a fresh Mine tab shows the update
        // dialog.
        server.store().setVersion("1.1.0", "0");
        try {
            MainActivity main = mineTab();
            waitUntil(() -> ShadowDialog.getLatestDialog() instanceof VersionUpdateDialog);
            VersionUpdateDialog dialog = (VersionUpdateDialog) ShadowDialog.getLatestDialog();
            assertEquals("最新版本: V1.1.0", ((TextView) dialog.findViewById(R.id.tv_version)).getText().toString());
            dialog.findViewById(R.id.tv_update).performClick();
            Intent download = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, download.getAction());
            // The update button opens the server's APK URL with `ACTION_VIEW`.
            assertEquals(server.baseUrl() + "static/goujinbao.apk", download.getDataString());
        } finally {
            // Restored in `finally` because the store is shared, and later tests expect the
            // default version.
            server.store().setVersion("1.0.0", "0");
        }
    }

    @Test
    public void aboutShowsTheVersionAndTheHotlineDials() {
        MainActivity main = mineTab();
        main.findViewById(R.id.tv_aboutus).performClick();
        AboutsAct about = open(AboutsAct.class, shadowOf(main).getNextStartedActivity());
        // The about screen shows the app's version text.
        assertEquals("version 1.0", text(about, R.id.tv_version));
        // The hotline row lives on the Mine tab; tapping it starts a dial intent with the hotline
        // number.
        main.findViewById(R.id.tv_Customer_service_hotline).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
    }
}
