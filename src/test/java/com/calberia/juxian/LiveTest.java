package com.calberia.juxian;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.calberia.juxian.activity.dynamic.HomeActivity;
import com.calberia.juxian.activity.live.LiveListActivity;
import com.calberia.juxian.activity.live.MyLivingActivity;
import com.calberia.juxian.bean.LiveBean;
import com.calberia.juxian.util.LoginUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.calberia.juxian.StubServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6: channel lives, the live room, the watermark and personal lives, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /** LoginUtils keeps the preferences of the first test's application; each test has a new one. */
    @Before
    public void freshPreferences() throws Exception {
        java.lang.reflect.Field prefs = LoginUtils.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(null, null);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the screen the activity asked for, checking it is the expected one. */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Ticks a placement as a tap on its row does. */
    private static void pickPlacement(LiveListActivity list, int group, int child) {
        ExpandableListView view = list.getExpandableListView();
        view.expandGroup(group);
        int flat = view.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        view.performItemClick(null, flat, 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void channelLiveFromHomePicksPlacementClarityAndOrientation() throws Exception {
        StubServer.signIn(app(), "13100000001", "live01", "ent-live");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_center_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cover_scene_living).performClick();
        LiveListActivity list = next(home, LiveListActivity.class);
        waitFor(() -> list.getExpandableListAdapter() != null);
        ExpandableListAdapter channels = list.getExpandableListAdapter();
        assertEquals(2, channels.getGroupCount());
        assertEquals("机位2", ((LiveBean.Placement) channels.getChild(0, 1)).getDetail_name());
        Screens.shot(list, "live_list");

        list.findViewById(R.id.live_next_tv).performClick();
        assertEquals("请您先选择直播通道", ShadowToast.getTextOfLatestToast());
        pickPlacement(list, 0, 1);
        list.findViewById(R.id.live_clarity_rb480).performClick();
        list.findViewById(R.id.live_vertical_screen_ll).performClick();
        list.findViewById(R.id.live_next_tv).performClick();
        Intent room = shadowOf(list).getNextStartedActivity();
        assertEquals(MyLivingActivity.class.getName(), room.getComponent().getClassName());
        LiveBean channel = (LiveBean) channels.getGroup(0);
        assertEquals(channel.getList().get(1).getStream_url(), room.getStringExtra("address"));
        assertEquals(channel.getId(), room.getIntExtra("live_id", 0));
        assertEquals("机位2", room.getStringExtra("detail_name"));
        assertEquals(1, room.getIntExtra("screen_state", -1));
        assertEquals(1, room.getIntExtra("video_resolution", -1));
        assertEquals(800, room.getIntExtra("video_bitrate", -1));

        // Opened again, the list shows the cached channels at once; a pull fetches them anew.
        LiveListActivity again = Robolectric.buildActivity(LiveListActivity.class).create().get();
        ExpandableListAdapter cached = again.getExpandableListAdapter();
        assertEquals(2, cached.getGroupCount());
        waitFor(() -> again.getExpandableListAdapter() != cached);
        ExpandableListAdapter loaded = again.getExpandableListAdapter();
        com.handmark.pulltorefresh.library.PullToRefreshExpandableListView pull =
                again.findViewById(R.id.live_list_view);
        pull.setRefreshing(true);
        waitFor(() -> again.getExpandableListAdapter() != loaded);
        assertNotNull(again.getExpandableListAdapter());
    }
}
