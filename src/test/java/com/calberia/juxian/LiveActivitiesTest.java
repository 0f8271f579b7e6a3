package com.calberia.juxian;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calberia.juxian.activity.dynamic.HomeActivity;
import com.calberia.juxian.activity.livemanager.ActListActivity;
import com.calberia.juxian.fragment.ManagerLiveFragment;
import com.calberia.juxian.util.LoginUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static com.calberia.juxian.StubServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7: live activities from Home's second tab: columns, create, details, push, edit, dynamics, anchor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveActivitiesTest {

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

    // ---- job 1: columns and their activities ----

    @Test
    public void liveTabListsColumnsAndAColumnItsActivitiesTenAPage() throws Exception {
        String sid = signIn("13400000001");
        int column = liveColumns(sid).getJSONObject(0).getInt("id");
        for (int i = 1; i <= 12; i++) addLive(sid, "活动" + i, column);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_tab_live_manager).performClick();
        idle();
        ListView columns = (ListView) ManagerLiveFragment.getManagerLiveFragment().getView()
                .findViewById(R.id.live_manager_list_view);
        waitFor(() -> columns.getAdapter() != null && columns.getAdapter().getCount() == 2);
        layout(columns);
        Screens.shot(home, "acts-columns");
        assertEquals("活动直播", text(columns.getChildAt(0), R.id.tv_title));
        assertEquals("(12)", text(columns.getChildAt(0), R.id.tv_act_num));
        assertEquals("(0)", text(columns.getChildAt(1), R.id.tv_act_num));

        // swipe down: the count follows the server
        addLive(sid, "活动13", column);
        swipeDown(columns);
        waitFor(() -> {
            layout(columns);
            return "(13)".equals(text(columns.getChildAt(0), R.id.tv_act_num));
        });

        columns.performItemClick(columns.getChildAt(0), 0, 0);
        ActListActivity list = next(home, ActListActivity.class);
        PullToRefreshListView acts = (PullToRefreshListView) list.findViewById(R.id.pull_column_list_view);
        waitFor(() -> rows(acts) == 10);
        Screens.shot(list, "acts-list");
        assertEquals("活动直播", ((TextView) list.findViewById(R.id.my_top_title)).getText().toString());
        assertEquals("活动13", text(row(acts, 0), R.id.tv_column_name));
        assertEquals("未直播", text(row(acts, 0), R.id.tv_if_column_live));
        pull(acts, true);
        waitFor(() -> rows(acts) == 13);
        assertEquals("活动1", text(row(acts, 12), R.id.tv_column_name));
    }

    @Test
    public void emptyColumnShowsItsEmptyViewAndAPullPastTheLastPageKeepsTheRows() throws Exception {
        String sid = signIn("13400000002");
        int column = liveColumns(sid).getJSONObject(1).getInt("id");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ActListActivity.class)
                .putExtra("code", column).putExtra("name", "会议直播");
        ActListActivity list = Robolectric.buildActivity(ActListActivity.class, open).setup().get();
        PullToRefreshListView acts = (PullToRefreshListView) list.findViewById(R.id.pull_column_list_view);
        waitFor(() -> acts.getRefreshableView().getEmptyView() != null);
        View empty = acts.getRefreshableView().getEmptyView();
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("暂无活动", text(empty, R.id.empty_tv));

        addLive(sid, "唯一的活动", column);
        pull(acts, false);
        waitFor(() -> rows(acts) == 1);
        assertEquals(View.GONE, empty.getVisibility());
        android.widget.ListAdapter before = acts.getRefreshableView().getAdapter();
        pull(acts, true); // page 2 is empty
        waitFor(() -> acts.getRefreshableView().getAdapter() != before);
        assertEquals(1, rows(acts));
        assertEquals("唯一的活动", text(row(acts, 0), R.id.tv_column_name));
    }

    // ---- helpers ----

    /** Makes the account, logs it in as LoginActivity does, returns its session. */
    private static String signIn(String phone) throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        StubServer.signIn(ctx, phone, "secret1", "ent-" + phone);
        return LoginUtils.getUserSession(ctx);
    }

    private static JSONArray liveColumns(String sid) throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        JSONObject o = new JSONObject(StubServer.post("column_list.php", "sessionid", sid,
                "id", "" + LoginUtils.getUserCompanyid(ctx), "type", "0"));
        return o.getJSONArray("result");
    }

    private static int addLive(String sid, String title, int column) throws Exception {
        JSONObject o = new JSONObject(StubServer.post("add_live.php", "sessionid", sid, "title", title,
                "summary", title + "简介", "seat", "1", "type", "0", "interaction", "1", "lid", "" + column));
        assertEquals(o.toString(), 200, o.getInt("code"));
        return o.getJSONObject("result").getInt("id");
    }

    /** Starts the screen the activity asked for, checking it is the expected one. */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(View v, int id) {
        return v == null ? null : ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void layout(View v) {
        idle();
        v.getRootView().requestLayout();
        idle();
    }

    /** The data rows the list shows (without its pull hint rows). */
    private static int rows(PullToRefreshListView v) {
        ListView list = v.getRefreshableView();
        return list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** The view of data row i, scrolled into sight. */
    private static View row(PullToRefreshListView v, int i) {
        ListView list = v.getRefreshableView();
        list.setSelection(i + list.getHeaderViewsCount());
        layout(v);
        return list.getChildAt(i + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    /** A finger drag over a view from one height (share of its height) to another. */
    private static void drag(View v, float fromShare, float toShare) {
        float x = v.getWidth() / 2f, from = v.getHeight() * fromShare, to = v.getHeight() * toShare;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 4; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 4, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, to, 0));
    }

    /** A pull up at the end of the list (load more) or down at its top (reload). */
    private static void pull(PullToRefreshListView v, boolean up) {
        ListView list = v.getRefreshableView();
        list.setSelection(up ? list.getCount() - 1 : 0);
        layout(v);
        drag(v, up ? 0.8f : 0.2f, up ? 0.2f : 0.8f);
    }

    /**
     * A swipe down on the list inside a SwipeRefreshLayout. Its spinner calls the listener when its view
     * animation ends (real view animations, which advance only as frames are drawn): so frames are drawn here.
     */
    private static void swipeDown(ListView list) throws Exception {
        View swipe = (View) list.getParent();
        list.setSelection(0);
        layout(swipe);
        org.robolectric.shadows.ShadowView.setUseRealViewAnimations(true);
        drag(swipe, 0.1f, 0.9f);
        View root = swipe.getRootView();
        java.lang.reflect.Field info = View.class.getDeclaredField("mAttachInfo");
        info.setAccessible(true);
        Object attachInfo = info.get(root);
        java.lang.reflect.Field time = attachInfo.getClass().getDeclaredField("mDrawingTime");
        time.setAccessible(true);
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            time.setLong(attachInfo, SystemClock.uptimeMillis());
            root.draw(new android.graphics.Canvas(b));
        }
        org.robolectric.shadows.ShadowView.setUseRealViewAnimations(false);
    }
}
