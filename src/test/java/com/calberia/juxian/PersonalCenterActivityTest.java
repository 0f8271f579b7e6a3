/*
 * Opens PersonalCenterActivity directly from an explicit intent after signing in through
 * StubServer, and checks where its name field gets its text. In the first test the nickname is
 * changed on the server before the screen opens, so the name shown can only come from a request
 * made once the screen has started. In the second test a fresh login on the server ends the
 * session the app stored. The screen then keeps showing the locally stored phone number and toasts
 * the server's expiry message. Native graphics mode lets the screenshot in the first test be
 * drawn.
 */
package com.calberia.juxian;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import com.calberia.juxian.activity.mycenter.PersonalCenterActivity;
import com.calberia.juxian.util.LoginUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static com.calberia.juxian.Screens.text;
import static com.calberia.juxian.StubServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The personal centre screen (declared in the manifest, nothing in the app opens it) started by its intent. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonalCenterActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /** Its intent, resolved through the manifest as the system would. */
    private static Intent intent(Application app) {
        Intent intent = new Intent().setClassName(app, PersonalCenterActivity.class.getName());
        // For an explicit component, resolveActivity returns null when the manifest has no
        // matching entry. The assertion then fails the test instead of starting an undeclared
        // activity.
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        assertNotNull("declared in the manifest", info);
        return intent;
    }

    @Test
    public void startedByItsIntentShowsTheServersNickname() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer.signIn(app, "13500000011", "secret1", "ent-center");
        // The nickname is changed through the server's own modify endpoint with the session that
        // signIn stored, before the screen exists.
        StubServer.post("userinfo_modify.php", "sessionid", LoginUtils.getUserSession(app), "nickname", "小周");
        PersonalCenterActivity activity = Robolectric.buildActivity(PersonalCenterActivity.class, intent(app))
                .setup().get();
        TextView name = activity.findViewById(R.id.center_name_tv);
        // The server's info reply arrives asynchronously, so the test waits for the text view to
        // change rather than reading it once.
        waitFor(() -> "小周".equals(name.getText().toString()));
        Screens.shot(activity, "personal_center");
    }

    @Test
    public void expiredSessionKeepsTheStoredNameAndToastsTheServersMessage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer.signIn(app, "13500000012", "secret1", "ent-center");
        // The password is hashed twice with MD5, the same form LoginTest checks that login sends,
        // so the server accepts this login.
        StubServer.post("login.php", "phone", "13500000012", "password", StubServer.md5(StubServer.md5("secret1")),
                "token", ""); // a login elsewhere ends this session
        PersonalCenterActivity activity = Robolectric.buildActivity(PersonalCenterActivity.class, intent(app))
                .setup().get();
        // The expiry message is expected as a toast once the screen's own request is refused.
        waitFor(() -> "登录已过期，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // When the refresh fails, the name field keeps the value stored at sign-in, which is the
        // phone number.
        assertEquals("13500000012", text(activity, R.id.center_name_tv));
    }
}
