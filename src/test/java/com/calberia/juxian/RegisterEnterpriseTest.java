/*
 * Drives the enterprise sign-up screens against the stub server: a full run from the login screen
 * through SMS code, registration, nickname and avatar to home, plus two refusals that the server
 * reports as toasts. Server replies arrive on other threads, so every step that needs the network
 * goes through waitFor, which runs the main looper until its condition holds. The server is
 * started once per JVM and keeps running across tests, so each test uses its own phone number,
 * while freshApp clears the app's statics before every test.
 */
package com.calberia.juxian;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.calberia.juxian.activity.dynamic.HomeActivity;
import com.calberia.juxian.activity.mycenter.MySetInformationActivity;
import com.calberia.juxian.activity.user.LoginActivity;
import com.calberia.juxian.activity.user.RegisterEnterpriseActivity;
import com.calberia.juxian.util.LoginUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import static com.calberia.juxian.Screens.next;
import static com.calberia.juxian.Screens.type;
import static com.calberia.juxian.StubServer.picture;
import static com.calberia.juxian.StubServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** Joining as an enterprise member: SMS code, registration with the enterprise code, nickname and avatar, home. */
@RunWith(RobolectricTestRunner.class)
public class RegisterEnterpriseTest {

    /**
     * Runs before any test here; start returns at once when another test class in this JVM already
     * started the server.
     */
    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /**
     * LoginUtils keeps the first preferences it meets in a static field; each test has a new app (a new
     * preferences store), which RegisterEnterpriseActivity writes directly, so start it afresh as a new
     * process would.
     */
    @Before
    public void freshLoginUtils() throws Exception {
        StubServer.freshApp();
    }

    /**
     * Opens the registration screen on its own and fills all five fields with a fixed password and
     * enterprise code. It never presses the send-code button, so callers first ask the server for
     * a code with StubServer.post.
     */
    private static RegisterEnterpriseActivity fill(String phone, String code) {
        RegisterEnterpriseActivity a = Robolectric.buildActivity(RegisterEnterpriseActivity.class).setup().get();
        type(a, R.id.enterprise_register_phone_et, phone);
        type(a, R.id.enterprise_register_code_et, code);
        type(a, R.id.enterprise_register_password_et, "secret1");
        type(a, R.id.enterprise_confirm_password_et, "secret1");
        type(a, R.id.enterprise_code_et, "ent-regent");
        return a;
    }

    @Test
    public void joinWithCodeSetsNicknameAndAvatarThenOpensHome() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_enterprise_tv).performClick();
        RegisterEnterpriseActivity reg = next(login, RegisterEnterpriseActivity.class);
        String phone = "13900000001";
        type(reg, R.id.enterprise_register_phone_et, phone);
        TextView send = reg.findViewById(R.id.enterprise_register_send_code_tv);
        send.performClick();
        // The button turns disabled with the countdown text once the code request has been
        // answered, so the server now holds a code for this phone that StubServer.code can read.
        waitFor(() -> !send.isEnabled() && send.getText().toString().endsWith("秒后重新获取"));
        type(reg, R.id.enterprise_register_code_et, StubServer.code(phone));
        type(reg, R.id.enterprise_register_password_et, "secret1");
        type(reg, R.id.enterprise_confirm_password_et, "secret1");
        type(reg, R.id.enterprise_code_et, "ent-regent");
        reg.findViewById(R.id.enterprise_register_now_tv).performClick();
        // The registration reply is handled off the main thread, and the screen finishes once it
        // has been dealt with.
        waitFor(reg::isFinishing);
        // The stored password is the MD5 hex of the MD5 hex of what was typed, the same form
        // signIn sends to login.php.
        assertEquals(StubServer.md5(StubServer.md5("secret1")), LoginUtils.getUserPwd(reg));
        // Kept so the check below can show that saving the profile replaced the session.
        String registered = LoginUtils.getUserSession(reg);

        MySetInformationActivity info = next(reg, MySetInformationActivity.class);
        info.findViewById(R.id.my_set_image).performClick();
        // Choosing the album in the picture dialog is what makes the screen start the pick intent
        // read two steps later.
        ShadowDialog.getLatestDialog().findViewById(R.id.album_tv).performClick();
        File jpeg = picture(new File(info.getCacheDir(), "pick.jpg"), 64, 64, 0xff3366cc, Bitmap.CompressFormat.JPEG);
        Album.picture = jpeg;
        Robolectric.setupContentProvider(Album.class, MediaStore.AUTHORITY);
        Intent pick = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Feeds the pick back as a successful result carrying a media URI, as a gallery would.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        type(info, R.id.my_set_put_nick, "企业新人");
        info.findViewById(R.id.my_set_put_ok).performClick();
        waitFor(info::isFinishing);
        assertNotEquals(registered, LoginUtils.getUserSession(info)); // logged in again with the kept password

        // Reads the profile straight from the server with the new session, so the checks see what
        // was saved rather than what the app keeps locally.
        JSONObject me = new JSONObject(StubServer.post("user_info.php", "sessionid",
                LoginUtils.getUserSession(info))).getJSONObject("result");
        assertEquals("企业新人", me.getString("nickname"));
        assertEquals(phone, me.getString("phone"));
        // The company name the server reports carries the enterprise code typed at registration.
        assertEquals("企业 ent-regent", me.getString("company"));
        assertEquals("企业新人", LoginUtils.getUsername(info));
        try (InputStream in = new URL(me.getString("avatar")).openStream()) {
            // 0xFF followed by 0xD8 is the JPEG start-of-image marker, so the avatar is served
            // back as a JPEG.
            assertEquals(0xff, in.read());
            assertEquals(0xd8, in.read());
        }
        next(info, HomeActivity.class);
    }

    @Test
    public void wrongCodeShowsServerMessage() throws Exception {
        // Has the server issue a code for this phone, so the refusal can only be about the code's
        // value.
        StubServer.post("code", "phone", "13900000002");
        // Picks a code that cannot match: if the server's code is 000000 it sends 111111,
        // otherwise 000000.
        String wrong = StubServer.code("13900000002").equals("000000") ? "111111" : "000000";
        RegisterEnterpriseActivity a = fill("13900000002", wrong);
        a.findViewById(R.id.enterprise_register_now_tv).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
    }

    @Test
    public void takenPhoneShowsServerMessage() throws Exception {
        // Registers the phone first, so the second registration, made with a fresh valid code,
        // fails only because the number is taken.
        StubServer.register("13900000003", "secret3", "ent-regent");
        StubServer.post("code", "phone", "13900000003");
        RegisterEnterpriseActivity a = fill("13900000003", StubServer.code("13900000003"));
        a.findViewById(R.id.enterprise_register_now_tv).performClick();
        waitFor(() -> "手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
    }
}
