/*
 * Exercises the settings screen for a user signed in directly through StubServer.signIn. It checks
 * that the data-saving and location switches stop and start their services, that stored switch
 * states apply on opening, and that the cache, about and log-out entries do what they show.
 * Service starts and stops are read from the Robolectric application shadow, so settings() drops
 * the starts made on opening before each check. The services are then built and run by hand, fed a
 * mobile network or a location fix through juxian.* system properties, and checked through a toast
 * or the position the server lists. Each test signs in its own phone number because the server
 * keeps running for the whole JVM.
 */
package com.calberia.juxian;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.calberia.juxian.activity.dynamic.HomeActivity;
import com.calberia.juxian.activity.mycenter.AboutUsActivity;
import com.calberia.juxian.activity.mycenter.SettingActivity;
import com.calberia.juxian.activity.user.LoginActivity;
import com.calberia.juxian.service.MyLocationService;
import com.calberia.juxian.service.NetworkStateService;
import com.calberia.juxian.util.ActivitiesManager;
import com.calberia.juxian.util.LoginUtils;
import com.calberia.juxian.util.PrefUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;

import static com.calberia.juxian.Screens.app;
import static com.calberia.juxian.Screens.idle;
import static com.calberia.juxian.Screens.next;
import static com.calberia.juxian.StubServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen of a signed-in user: the two switches and their services, cache, about, log out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /**
     * System properties are JVM-wide and outlive the test that set them, so the location keys are
     * cleared after each test so that a later test does not start with them set.
     */
    @After
    public void clearFix() {
        for (String k : new String[]{"juxian.loctype", "juxian.lat", "juxian.lng", "juxian.city", "juxian.district",
                "juxian.street"}) {
            System.clearProperty(k);
        }
    }

    /** Signs the phone in and opens the settings screen; the services it started on opening are dropped. */
    private static SettingActivity settings(String phone) throws Exception {
        // Signs in through the server and LoginUtils directly rather than through the login
        // screen.
        StubServer.signIn(app(), phone, "secret1", "ent-settings");
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Only started services are cleared; stopped ones stay, so a test can still see what
        // opening the screen stopped.
        shadowOf(app()).clearStartedServices();
        return activity;
    }

    /**
     * Class name of the next stopped service, in the order they were stopped, or null when none is
     * left.
     */
    private static String nextStopped() {
        Intent i = shadowOf(app()).getNextStoppedService();
        return i == null ? null : i.getComponent().getClassName();
    }

    /** The company's positions as the server lists them to this user. */
    private static JSONArray positions() {
        // Checked exceptions are wrapped so this can be called inside the waitFor condition, whose
        // BooleanSupplier cannot throw them.
        try {
            return new JSONObject(StubServer.post("list_position.php", "sessionid",
                    LoginUtils.getUserSession(app()))).getJSONArray("result");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void dataSavingSwitchStopsAndStartsTheServiceThatWarnsOfMobileData() throws Exception {
        SettingActivity activity = settings("13500000001");
        TextView flow = activity.findViewById(R.id.my_flow_cb);
        flow.performClick(); // on -> off
        // Switching off stops the warning service and stores false under mFlow_state. The value is
        // read with true as the default, so a missing value would fail the check.
        assertEquals(NetworkStateService.class.getName(), nextStopped());
        assertEquals("关", flow.getText().toString());
        assertFalse(PrefUtils.getBoolean(app(), "mFlow_state", true));
        flow.performClick(); // off -> on
        // Switching on starts the service again; the intent is kept so the service can be built
        // from it below.
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(NetworkStateService.class.getName(), started.getComponent().getClassName());

        // Robolectric does not run started services, so the service is created and given a start
        // command by hand.
        ServiceController<NetworkStateService> service = Robolectric.buildService(NetworkStateService.class, started)
                .create().startCommand(0, 1);
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // An active mobile connection plus a connectivity broadcast, delivered by idle, makes the
        // running service show its warning toast.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals("当前为非WiFi网络，请注意流量使用", ShadowToast.getTextOfLatestToast());
        service.destroy();
        // After destroy no receiver is left registered, so the service unregisters what it
        // registered.
        assertTrue(shadowOf(app()).getRegisteredReceivers().isEmpty());
    }

    @Test
    public void locationSwitchStopsAndStartsTheServiceThatReportsTheFix() throws Exception {
        SettingActivity activity = settings("13500000002");
        TextView location = activity.findViewById(R.id.my_close_location_cb);
        location.performClick(); // on -> off
        assertEquals(MyLocationService.class.getName(), nextStopped());
        assertEquals("关闭定位..", ShadowToast.getTextOfLatestToast());
        location.performClick(); // off -> on
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(MyLocationService.class.getName(), started.getComponent().getClassName());
        // The stored state is read with false as the default, so only a stored true passes.
        assertTrue(PrefUtils.getBoolean(app(), "location_service_state", false));

        // The expected position below is built from these values: its name joins city, district
        // and street (上海市 + 浦东新区 + 世纪大道), and the coordinates come back as set, within 1e-9.
        System.setProperty("juxian.lat", "31.2304");
        System.setProperty("juxian.lng", "121.4737");
        System.setProperty("juxian.city", "上海市");
        System.setProperty("juxian.district", "浦东新区");
        System.setProperty("juxian.street", "世纪大道");
        ServiceController<MyLocationService> service = Robolectric.buildService(MyLocationService.class, started)
                .create().startCommand(0, 1);
        // The fix reaches the server asynchronously, so the list is polled until exactly one
        // position shows.
        waitFor(() -> positions().length() == 1);
        JSONObject p = positions().getJSONObject(0);
        assertEquals("上海市浦东新区世纪大道", p.getString("name"));
        assertEquals(31.2304, p.getDouble("latitude"), 1e-9);
        assertEquals(121.4737, p.getDouble("longitude"), 1e-9);
        service.destroy();
    }

    @Test
    public void storedSwitchesAreShownAndAppliedOnOpening() throws Exception {
        PrefUtils.setBoolean(app(), "mFlow_state", false);
        PrefUtils.setBoolean(app(), "location_service_state", false);
        SettingActivity activity = settings("13500000006");
        // With data saving stored as off, opening the screen itself stops the warning service, and
        // settings() leaves that stop in the list.
        assertEquals(NetworkStateService.class.getName(), nextStopped());
        // Both boxes show unchecked, with the off text.
        for (int id : new int[]{R.id.my_flow_cb, R.id.my_close_location_cb}) {
            android.widget.CheckBox cb = activity.findViewById(id);
            assertFalse(cb.isChecked());
            assertEquals("关", cb.getText().toString());
        }
    }

    @Test
    public void clearCacheEmptiesTheImageDiskCache() throws Exception {
        SettingActivity activity = settings("13500000003");
        // Puts a two-byte entry in the image loader's disk cache so there is a file to clear.
        ImageLoader.getInstance().getDiskCache().save("http://x/a.png", new ByteArrayInputStream(new byte[]{1, 2}), null);
        File cached = ImageLoader.getInstance().getDiskCache().get("http://x/a.png");
        assertTrue(cached.exists());
        activity.findViewById(R.id.my_clean_cache_layout).performClick();
        // The toast appears at the click, but the file goes later, so its removal is waited for.
        assertEquals("清理成功!", ShadowToast.getTextOfLatestToast());
        waitFor(() -> !cached.exists());
    }

    @Test
    public void aboutShowsTheAppVersion() throws Exception {
        SettingActivity activity = settings("13500000004");
        activity.findViewById(R.id.my_about_us_layout).performClick();
        AboutUsActivity about = next(activity, AboutUsActivity.class);
        // The expected text is built from the installed package's versionName.
        String versionName = app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionName;
        assertEquals("版本：V" + versionName, ((TextView) about.findViewById(R.id.about_version_name)).getText());
    }

    @Test
    public void logOutOpensLoginClosesTheScreensAndForgetsTheSession() throws Exception {
        // Signs in without settings(), because this test reads started activities, not services.
        StubServer.signIn(app(), "13500000005", "secret1", "ent-settings");
        // A home screen is opened first so the test can see log out finish other screens as well.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView exit = activity.findViewById(R.id.my_set_exit_login_tv);
        assertEquals("退出登录", exit.getText().toString());
        exit.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertTrue(activity.isFinishing());
        // Log out also clears the login flag, relabels the button and leaves ActivitiesManager
        // with no current activity.
        assertFalse(LoginUtils.isLogin(app()));
        assertEquals("已退出登录", exit.getText().toString());
        assertNull(ActivitiesManager.getInstance().getCurrentActivity());

        exit.performClick(); // already logged out: nothing happens
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
