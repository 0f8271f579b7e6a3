/*
 * Robolectric tests that drive the home screen's personal-center tab and the account, nickname and
 * password screens against a stub server started once for the class. Each test first signs in its
 * own phone number, so no two tests share an account on the server. Each then clicks through
 * views, gets the next started activity through next or shadowOf, and polls with waitFor until
 * asynchronous results show up in the views, the stored login data or the server. Server-side
 * effects are checked by posting straight to the stub endpoints with the stored session id.
 */
package com.calberia.juxian;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.calberia.juxian.activity.dynamic.HomeActivity;
import com.calberia.juxian.activity.mycenter.AccountActivity;
import com.calberia.juxian.activity.mycenter.ModifyNickActivity;
import com.calberia.juxian.activity.mycenter.ModifyPwdActivity;
import com.calberia.juxian.activity.user.LoginActivity;
import com.calberia.juxian.util.LoginUtils;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.calberia.juxian.Screens.app;
import static com.calberia.juxian.Screens.idle;
import static com.calberia.juxian.Screens.next;
import static com.calberia.juxian.Screens.text;
import static com.calberia.juxian.Screens.type;
import static com.calberia.juxian.StubServer.picture;
import static com.calberia.juxian.StubServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "me" tab and the account screens it opens: nickname, avatar, password, expired session. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

    /**
     * Runs once before any test, because every sign-in and direct post in the tests needs the
     * server running.
     */
    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    private static String session() {
        return LoginUtils.getUserSession(app());
    }

    /**
     * Posts the stored session id to user_info.php and returns its result object, which is the
     * server's view of the signed-in user to compare against what the app saved.
     */
    private static JSONObject userInfo() throws Exception {
        return new JSONObject(StubServer.post("user_info.php", "sessionid", session())).getJSONObject("result");
    }

    /** HomeActivity showing its "me" tab, as after login. */
    private static HomeActivity meTab() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Idling after the click lets the tab switch and the work it queues run before the caller
        // reads any views.
        home.findViewById(R.id.home_tab_personal_center).performClick();
        idle();
        return home;
    }

    /** Clicks a view and builds the activity it starts. */
    private static <T extends Activity> T open(Activity from, int viewId, Class<T> type) {
        from.findViewById(viewId).performClick();
        return next(from, type);
    }

    private static AccountActivity account() {
        return open(meTab(), R.id.my_user_center, AccountActivity.class);
    }

    @Test
    public void meTabShowsServerNickname() throws Exception {
        StubServer.signIn(app(), "13600000001", "secret1", "ent-profile");
        // The nickname is changed on the server before the home screen is built, so a matching
        // name on screen shows the tab fetched it from the server.
        StubServer.post("userinfo_modify.php", "sessionid", session(), "nickname", "小明");
        HomeActivity home = meTab();
        waitFor(() -> "小明".equals(text(home, R.id.center_name_tv)));
    }

    @Test
    public void albumAvatarIsUploadedAndSaved() throws Exception {
        StubServer.signIn(app(), "13600000002", "secret2", "ent-profile");
        // The provider is created under the authority media, the same authority as the content URI
        // handed back as the pick result below.
        Album.picture = picture(File.createTempFile("pick", ".jpg"), 64, 48, Color.RED, Bitmap.CompressFormat.JPEG);
        Robolectric.buildContentProvider(Album.class).create("media");

        AccountActivity account = account();
        account.findViewById(R.id.account_avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.album_tv).performClick();
        // Choosing the album must start an activity for result with ACTION_PICK, and that request
        // is then answered with a content URI as if image 1 was picked.
        Intent pick = shadowOf(account).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(account).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));

        // commitInfo keeps the avatar the server saved (after file_upload.php, userinfo_modify.php)
        waitFor(() -> LoginUtils.getUserAvatar(app()).contains("/files/"));
        // The avatar kept locally must equal the one the server stores, not merely contain the
        // files path.
        assertEquals(LoginUtils.getUserAvatar(app()), userInfo().getString("avatar"));
        // then the screen shows the red picture as the server serves it back
        ImageView avatar = account.findViewById(R.id.account_avatar_rv);
        // A red channel above 240 at pixel (10,10) shows the image fetched back is the red
        // picture; the margin allows for JPEG compression not keeping exactly 255.
        waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable
                && Color.red(((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(10, 10)) > 240);
        Screens.shot(account, "profile-account-avatar");
    }

    @Test
    public void nicknameChangeReachesServer() throws Exception {
        StubServer.signIn(app(), "13600000003", "secret3", "ent-profile");
        ModifyNickActivity nick = open(account(), R.id.account_nickname, ModifyNickActivity.class);
        type(nick, R.id.change_nick_et, "新昵称");
        nick.findViewById(R.id.my_top_store).performClick();
        // The activity finishing marks the end of the save, and only after that is the server's
        // nickname checked.
        waitFor(nick::isFinishing);
        assertEquals("新昵称", userInfo().getString("nickname"));
    }

    @Test
    public void passwordChangeLocksOldPasswordAndReturnsToLogin() throws Exception {
        StubServer.signIn(app(), "13600000004", "secret4", "ent-profile");
        ModifyPwdActivity pwd = open(account(), R.id.account_password, ModifyPwdActivity.class);
        type(pwd, R.id.change_old_et, "secret4");
        type(pwd, R.id.change_new_et, "newpass4");
        type(pwd, R.id.change_confirm_et, "newpass4");
        pwd.findViewById(R.id.my_top_store).performClick();
        waitFor(pwd::isFinishing);
        // After a successful change, the password screen starts LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(pwd).getNextStartedActivity().getComponent().getClassName());

        // Logins send the md5 of the md5 of the password. The old password must now fail with the
        // server's message, and the new one must return code 200.
        String old = StubServer.post("login.php", "phone", "13600000004",
                "password", StubServer.md5(StubServer.md5("secret4")), "token", "");
        assertEquals("密码错误", new JSONObject(old).getString("message"));
        String now = StubServer.post("login.php", "phone", "13600000004",
                "password", StubServer.md5(StubServer.md5("newpass4")), "token", "");
        assertEquals(200, new JSONObject(now).getInt("code"));
    }

    @Test
    public void expiredSessionToastsServerMessageAndStays() throws Exception {
        StubServer.signIn(app(), "13600000005", "secret5", "ent-profile");
        // the same account logs in elsewhere: this device's sessionid expires
        StubServer.post("login.php", "phone", "13600000005",
                "password", StubServer.md5(StubServer.md5("secret5")), "token", "");
        AccountActivity account = account();
        // The toast must carry the server's own text, and the account screen must stay open rather
        // than finish.
        waitFor(() -> "登录已过期，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!account.isFinishing());
    }
}
