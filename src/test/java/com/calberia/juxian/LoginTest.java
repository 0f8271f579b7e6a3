/*
 * Drives the login screen through Screens.login against StubServer and checks three outcomes. A
 * registered phone and password finish the screen, store the password hashed twice with MD5, and
 * start HomeActivity, whose tabs and centre button are then exercised. A wrong password leaves the
 * screen open and shows the server's message as a toast. An empty phone is refused with a toast.
 * StubServer is started once for the class, and the two tests that reach it register different
 * phone numbers so they do not affect each other.
 */
package com.calberia.juxian;

import android.app.Dialog;
import android.content.Intent;

import com.calberia.juxian.activity.dynamic.HomeActivity;
import com.calberia.juxian.activity.user.LoginActivity;
import com.calberia.juxian.util.LoginUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.calberia.juxian.Screens.idle;
import static com.calberia.juxian.Screens.login;
import static com.calberia.juxian.StubServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging in with phone and password against the server stand-in, and the screen it leads to. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Test
    public void loginOpensHomeWithItsTabsAndCentreDialog() throws Exception {
        StubServer.register("13800000001", "secret1", "ent-login");
        final LoginActivity activity = login("13800000001", "secret1");
        // The activity finishing is the sign that the server accepted the login. The test waits
        // for it before reading what login stored.
        waitFor(activity::isFinishing);
        // kept as login sends it, never in plain text
        assertEquals(StubServer.md5(StubServer.md5("secret1")), LoginUtils.getUserPwd(activity));
        // Login is expected to have asked for HomeActivity as the next screen, so its intent is
        // taken from the shadow rather than started by the system.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

        // HomeActivity is built from the exact intent login sent, so any extras on it reach the
        // home screen as they would in the app.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        // Each of the other three tabs is clicked so that its fragment gets created. Together with
        // the fragment shown at start, that should give the four counted below.
        for (int tab : new int[]{R.id.home_tab_live_manager, R.id.home_tab_work_group, R.id.home_tab_personal_center}) {
            home.findViewById(tab).performClick();
        }
        // Fragment transactions commit asynchronously on the main looper, so queued work must run
        // before the fragments are counted.
        idle();
        assertEquals(4, home.getSupportFragmentManager().getFragments().size());
        home.findViewById(R.id.home_center_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void wrongPasswordShowsServerMessage() throws Exception {
        StubServer.register("13800000002", "secret2", "ent-login");
        final LoginActivity activity = login("13800000002", "wrong22");
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A failed login must keep the screen open so the user can try again.
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void emptyPhoneIsRefusedBeforeAnyRequest() {
        // Nothing is registered and there is no waitFor: the toast is checked right after the
        // call, so the refusal has to happen before any request is sent.
        login("", "secret");
        assertEquals("请您输入手机号码", ShadowToast.getTextOfLatestToast());
    }
}
