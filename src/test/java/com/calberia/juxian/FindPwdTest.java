/*
 * Robolectric tests for the forgotten-password form, run against the local stub server. The first
 * test registers a user and reaches the form from the login screen. It requests a code and reads
 * that code back from the stub, then sets a new password. Finally it checks that the old password
 * is refused with a toast and the new one reaches the home screen. The second test covers the
 * form's own rule that rejects passwords that are too short or contain characters other than
 * letters and digits.
 */
package com.calberia.juxian;

import com.calberia.juxian.activity.dynamic.HomeActivity;
import com.calberia.juxian.activity.mycenter.FindPwdActivity;
import com.calberia.juxian.activity.user.LoginActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.calberia.juxian.Screens.login;
import static com.calberia.juxian.Screens.next;
import static com.calberia.juxian.Screens.type;
import static com.calberia.juxian.StubServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Finding a lost password from the login screen: code, new password, then only the new one logs in. */
@RunWith(RobolectricTestRunner.class)
public class FindPwdTest {

    @BeforeClass
    public static void server() throws Exception {
        // Started once for the class; every request the screens make goes to it.
        StubServer.start();
    }

    private static FindPwdActivity openForm() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_forget_pwd_tv).performClick();
        // Returns the FindPwdActivity that the login screen's forgotten-password link started.
        return next(login, FindPwdActivity.class);
    }

    @Test
    public void resetPasswordReplacesTheOldOne() throws Exception {
        String phone = "13700000011";
        StubServer.register(phone, "oldpw1", "");
        FindPwdActivity form = openForm();
        type(form, R.id.find_pwd_phone_et, phone);
        form.findViewById(R.id.find_pwd_send_code_tv).performClick();
        // The send-code button turns disabled once the request has gone out, so the stub holds a
        // code for this phone only after this wait.
        waitFor(() -> !form.findViewById(R.id.find_pwd_send_code_tv).isEnabled());
        type(form, R.id.find_pwd_code_et, StubServer.code(phone));
        type(form, R.id.find_pwd_password_et, "newpw2");
        type(form, R.id.find_pwd_confirm_password_et, "newpw2");
        form.findViewById(R.id.find_pwd_commit_tv).performClick();
        // The form finishing is the sign that the server accepted the reset.
        waitFor(form::isFinishing);

        LoginActivity old = login(phone, "oldpw1");
        // Login runs asynchronously, so the test waits for the wrong-password toast instead of
        // reading it right away.
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(old.isFinishing());

        LoginActivity fresh = login(phone, "newpw2");
        waitFor(fresh::isFinishing);
        assertEquals(HomeActivity.class.getName(),
                shadowOf(fresh).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void passwordMustBeSixToTwentyLettersOrDigits() throws Exception {
        FindPwdActivity form = openForm();
        type(form, R.id.find_pwd_phone_et, "13700000012");
        type(form, R.id.find_pwd_code_et, "123456");
        // "ab12" is four characters, below the minimum of six; "abc_123" has the right length but
        // contains an underscore.
        for (String bad : new String[]{"ab12", "abc_123"}) {
            type(form, R.id.find_pwd_password_et, bad);
            type(form, R.id.find_pwd_confirm_password_et, bad);
            // Clears earlier toasts, so a toast left from the previous round can't satisfy the
            // assertion.
            ShadowToast.reset();
            form.findViewById(R.id.find_pwd_commit_tv).performClick();
            assertEquals(bad, "密码是6-20位的字母和数字", ShadowToast.getTextOfLatestToast());
        }
    }
}
