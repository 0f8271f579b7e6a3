/*
 * Resolves the app's launcher entry through the package manager and checks that it is
 * LoginActivity. It then starts whatever class the manifest resolved to and checks that the phone
 * field, password field and login button are visible and that the account-creation text is shown.
 */
package com.calberia.juxian;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.calberia.juxian.activity.user.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The app's start: the launcher activity resolved from the manifest opens the login form. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherTest {

    @Test
    public void launcherShowsLoginForm() throws Exception {
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(ctx.getPackageName());
        // With the package set and flags 0, resolveActivity matches only this app's MAIN/LAUNCHER
        // filters, so the assertion follows the manifest rather than a hard-coded class.
        ResolveInfo info = ctx.getPackageManager().resolveActivity(main, 0);
        assertEquals(LoginActivity.class.getName(), info.activityInfo.name);

        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        // setup() runs create, start, postCreate, resume and visible, so the views exist and carry
        // their final visibility before the loop checks them.
        Activity activity = Robolectric.buildActivity(cls, main).setup().get();
        for (int id : new int[]{R.id.login_phone_et, R.id.login_password_et, R.id.login_tv}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        Screens.shot(activity, "launcher");
        assertTrue(Screens.texts(activity.getWindow().getDecorView()).contains("创建菁体育号"));
    }
}
