/*
 * Drives sign-up through the experience form reached from the login screen, against the stub
 * server. A new account gets an SMS code, registers, sets its nickname and then logs in again with
 * the same password, while a number that does not look like a mobile number is refused before any
 * request is made. Network steps wait through waitFor, and freshApp clears the app's statics
 * before each test.
 */
package com.calberia.juxian;

import android.widget.CheckBox;

import com.calberia.juxian.activity.dynamic.HomeActivity;
import com.calberia.juxian.activity.mycenter.MySetInformationActivity;
import com.calberia.juxian.activity.user.LoginActivity;
import com.calberia.juxian.activity.user.RegisterExperienceActivity;
import com.calberia.juxian.util.LoginUtils;

import org.junit.Before;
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
import static org.junit.Assert.assertNull;

/** Creating an account from the login screen: the experience form, then the set-information step. */
@RunWith(RobolectricTestRunner.class)
public class RegisterExperienceTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /** Each test is a new app (see StubServer.freshApp). */
    @Before
    public void freshPreferences() throws Exception {
        StubServer.freshApp();
    }

    /**
     * The login screen's company link is what opens this form; next asserts that it did.
     */
    private static RegisterExperienceActivity openForm() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_company_tv).performClick();
        return next(login, RegisterExperienceActivity.class);
    }

    @Test
    public void newAccountSetsItsNicknameAndCanLogIn() throws Exception {
        String phone = "13700000001";
        RegisterExperienceActivity form = openForm();
        type(form, R.id.experience_register_phone_et, phone);
        form.findViewById(R.id.experience_register_send_code_tv).performClick();
        // The button is disabled once the code request has been handled, so the server has a code
        // to read on the next line.
        waitFor(() -> !form.findViewById(R.id.experience_register_send_code_tv).isEnabled());
        type(form, R.id.experience_register_code_et, StubServer.code(phone));
        type(form, R.id.experience_register_password_et, "pass01");
        type(form, R.id.experience_confirm_password_et, "pass01");
        ((CheckBox) form.findViewById(R.id.register_experience_cb)).setChecked(true);
        form.findViewById(R.id.experience_register_now_tv).performClick();
        waitFor(form::isFinishing);
        // The stored password is the MD5 hex of the MD5 hex of what was typed.
        assertEquals(StubServer.md5(StubServer.md5("pass01")), LoginUtils.getUserPwd(form));
        // The company id kept locally must equal the one the server reports for this session.
        assertEquals(StubServer.result(StubServer.post("user_info.php", "sessionid", LoginUtils.getUserSession(form)))
                .getInt("companyid"), LoginUtils.getUserCompanyid(form)); // not the last user's

        MySetInformationActivity info = next(form, MySetInformationActivity.class);
        type(info, R.id.my_set_put_nick, "体验者");
        info.findViewById(R.id.my_set_put_ok).performClick();
        waitFor(info::isFinishing);
        next(info, HomeActivity.class);

        // A second login through the login screen, with the new credentials, shows the account
        // works beyond the session it got at registration.
        LoginActivity login = login(phone, "pass01");
        waitFor(login::isFinishing);
        next(login, HomeActivity.class);
        // The nickname set on the information screen is what the login stores as the user name.
        assertEquals("体验者", LoginUtils.getUsername(login));
    }

    @Test
    public void elevenDigitNonMobileNumberIsRefused() throws Exception {
        RegisterExperienceActivity form = openForm();
        // Eleven digits but starting with 12: the screen rejects it at once, so the toast can be
        // read without waiting.
        type(form, R.id.experience_register_phone_et, "12700000002");
        form.findViewById(R.id.experience_register_send_code_tv).performClick();
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        // The server holds no code for this phone, so no code request reached it.
        assertNull(StubServer.code("12700000002"));
    }
}
