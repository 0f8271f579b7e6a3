package com.calberia.juxian;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static com.calberia.juxian.StubServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "me" tab and the account screens it opens: nickname, avatar, password, expired session. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    private static android.content.Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static String session() {
        return LoginUtils.getUserSession(app());
    }

    private static JSONObject userInfo() throws Exception {
        return new JSONObject(StubServer.post("user_info.php", "sessionid", session())).getJSONObject("result");
    }

    /** HomeActivity showing its "me" tab, as after login. */
    private static HomeActivity meTab() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_tab_personal_center).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return home;
    }

    /** Clicks a view and builds the activity it starts. */
    private static <T extends Activity> T open(Activity from, int viewId, Class<T> type) {
        from.findViewById(viewId).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static AccountActivity account() {
        return open(meTab(), R.id.my_user_center, AccountActivity.class);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void meTabShowsServerNickname() throws Exception {
        StubServer.signIn(app(), "13600000001", "secret1", "ent-profile");
        StubServer.post("userinfo_modify.php", "sessionid", session(), "nickname", "小明");
        HomeActivity home = meTab();
        waitFor(() -> "小明".equals(text(home, R.id.center_name_tv)));
    }

    /** The media store of the device: answers the DATA column of the one picture it holds. */
    public static class Media extends ContentProvider {
        static String path;

        @Override public boolean onCreate() { return true; }

        @Override public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            c.addRow(new Object[]{path});
            return c;
        }

        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void albumAvatarIsUploadedAndSaved() throws Exception {
        StubServer.signIn(app(), "13600000002", "secret2", "ent-profile");
        File jpeg = File.createTempFile("pick", ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Media.path = jpeg.getAbsolutePath();
        Robolectric.buildContentProvider(Media.class).create("media");

        AccountActivity account = account();
        account.findViewById(R.id.account_avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.album_tv).performClick();
        Intent pick = shadowOf(account).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(account).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));

        // commitInfo keeps the avatar the server saved (after file_upload.php, userinfo_modify.php)
        waitFor(() -> LoginUtils.getUserAvatar(app()).contains("/files/"));
        assertEquals(LoginUtils.getUserAvatar(app()), userInfo().getString("avatar"));
        // then the screen shows the red picture as the server serves it back
        ImageView avatar = account.findViewById(R.id.account_avatar_rv);
        waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable
                && Color.red(((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(10, 10)) > 240);
        Screens.shot(account, "profile-account-avatar");
    }

    @Test
    public void nicknameChangeReachesServer() throws Exception {
        StubServer.signIn(app(), "13600000003", "secret3", "ent-profile");
        ModifyNickActivity nick = open(account(), R.id.account_nickname, ModifyNickActivity.class);
        ((EditText) nick.findViewById(R.id.change_nick_et)).setText("新昵称");
        nick.findViewById(R.id.my_top_store).performClick();
        waitFor(nick::isFinishing);
        assertEquals("新昵称", userInfo().getString("nickname"));
    }

    @Test
    public void passwordChangeLocksOldPasswordAndReturnsToLogin() throws Exception {
        StubServer.signIn(app(), "13600000004", "secret4", "ent-profile");
        ModifyPwdActivity pwd = open(account(), R.id.account_password, ModifyPwdActivity.class);
        ((EditText) pwd.findViewById(R.id.change_old_et)).setText("secret4");
        ((EditText) pwd.findViewById(R.id.change_new_et)).setText("newpass4");
        ((EditText) pwd.findViewById(R.id.change_confirm_et)).setText("newpass4");
        pwd.findViewById(R.id.my_top_store).performClick();
        waitFor(pwd::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(pwd).getNextStartedActivity().getComponent().getClassName());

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
        waitFor(() -> "登录已过期，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!account.isFinishing());
    }
}
