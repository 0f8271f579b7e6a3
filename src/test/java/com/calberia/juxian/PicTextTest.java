package com.calberia.juxian;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.calberia.juxian.Manager.UploadPhotoManager;
import com.calberia.juxian.activity.dynamic.HomeActivity;
import com.calberia.juxian.activity.pictext.PicTextListActivity;
import com.calberia.juxian.fragment.LiveManagerFragment;
import com.calberia.juxian.fragment.PicTextFragment;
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

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;

import javax.imageio.ImageIO;

import static com.calberia.juxian.StubServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8: picture-text items: a column's list, create with upload, details, edit, mine. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicTextTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /** Each test is a new app: LoginUtils' kept preferences and the upload manager's observers go. */
    @Before
    public void freshApp() throws Exception {
        java.lang.reflect.Field prefs = LoginUtils.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(null, null);
        UploadPhotoManager.getObservable().deleteObservers();
    }

    // ---- job 1: a column's list ----

    @Test
    public void columnListShowsStatesPagesAndSwipeDeletes() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        StubServer.signIn(ctx, "13800010001", "secret1", "ent-pictext1");
        String sid = LoginUtils.getUserSession(ctx);
        int column = columns(sid).getJSONObject(0).getInt("id");
        for (int i = 1; i <= 20; i++) add(sid, column, "图文" + i, 1);
        int done = add(sid, column, "传完的", 1, "/sdcard/a.png");
        upload(sid, done, png(40, 30));
        add(sid, column, "没传完的", 1, "/sdcard/b.png");

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_tab_live_manager).performClick();
        idle();
        LiveManagerFragment.getLiveManagerFragment().getView().findViewById(R.id.tv_manager_text).performClick();
        idle();
        ListView columns = PicTextFragment.getPicTextFragment().getView().findViewById(R.id.live_manager_list_view);
        waitFor(() -> columns.getAdapter() != null && columns.getAdapter().getCount() == 2);
        layout(columns);
        assertEquals(Arrays.asList("图文栏目一", "(22)"), Screens.texts(columns.getChildAt(0)));
        columns.performItemClick(columns.getChildAt(0), 0, 0);

        PicTextListActivity list = next(home, PicTextListActivity.class);
        PullToRefreshListView rows = list.findViewById(R.id.pull_column_list_view);
        waitFor(() -> rows(rows) == 20);
        Screens.shot(list, "pictext-list");
        assertTrue(Screens.texts(row(rows, 0)).containsAll(Arrays.asList("没传完的", "回传失败", "已发布")));
        assertTrue(Screens.texts(row(rows, 1)).containsAll(Arrays.asList("传完的", "回传成功", "已发布|1")));
        assertTrue(Screens.texts(row(rows, 19)).contains("图文3"));

        pull(rows, true);
        waitFor(() -> rows(rows) == 22);
        assertTrue(Screens.texts(row(rows, 21)).contains("图文1"));

        View first = row(rows, 0);
        swipeLeft(first);
        assertTrue(first.findViewById(R.id.swip_layout).getScrollX() > 0);
        first.findViewById(R.id.delete_video).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_sure).performClick();
        waitFor(() -> rows(rows) == 21);
        assertTrue(Screens.texts(row(rows, 0)).contains("传完的"));
        assertFalse(new JSONObject(StubServer.post("image_text_list", "sessionid", sid, "id", "" + column,
                "page", "1")).getJSONArray("result").toString().contains("没传完的"));
    }

    // ---- helpers: screens ----

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the screen the activity asked for, checking it is the expected one. */
    private static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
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

    private static void layout(View v) {
        idle();
        v.getRootView().requestLayout();
        idle();
    }

    /** A finger pull: up at the end of the list (load more) or down at its top (reload). */
    private static void pull(PullToRefreshListView v, boolean up) {
        ListView list = v.getRefreshableView();
        list.setSelection(up ? list.getCount() - 1 : 0);
        layout(v);
        float x = v.getWidth() / 2f, from = up ? v.getHeight() * 0.8f : v.getHeight() * 0.2f;
        float to = up ? v.getHeight() * 0.2f : v.getHeight() * 0.8f;
        drag(v, x, from, x, to);
    }

    /** A finger drawn from right to left across the row. */
    private static void swipeLeft(View row) {
        int[] at = new int[2];
        row.getLocationInWindow(at);
        float y = at[1] + row.getHeight() / 2f;
        drag(row.getRootView(), at[0] + row.getWidth() * 0.9f, y, at[0] + row.getWidth() * 0.1f, y);
        idle();
    }

    private static void drag(View v, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x2, y2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    // ---- helpers: server ----

    /** The company's picture-text columns. */
    private static JSONArray columns(String sid) throws Exception {
        return new JSONObject(StubServer.post("column_list.php", "sessionid", sid, "id", "0", "type", "3"))
                .getJSONArray("result");
    }

    /** A picture-text put in as the app does (image_text_add), with a caption row per picture path. */
    private static int add(String sid, int column, String title, int publish, String... paths) throws Exception {
        JSONArray photos = new JSONArray();
        for (int i = 0; i < paths.length; i++) photos.put(new JSONObject().put("photo", paths[i]).put("summary", title + "图" + (i + 1)));
        JSONObject add = new JSONObject().put("sessionid", sid).put("title", title).put("summary", title + "摘要")
                .put("position", "南门").put("tag", "").put("is_publish", publish).put("column_id", column)
                .put("type", 1).put("photos", photos);
        return result(send("image_text_add", "application/json", add.toString().getBytes("UTF-8"))).getInt("sourceid");
    }

    /** Its pictures as upload_text_image.php takes them. */
    private static void upload(String sid, int id, byte[]... pictures) throws Exception {
        StringBuilder pics = new StringBuilder();
        JSONArray photos = new JSONObject(StubServer.post("image_text_info", "sessionid", sid, "id", "" + id))
                .getJSONObject("result").getJSONArray("photos");
        for (int i = 0; i < photos.length(); i++) pics.append(i == 0 ? "" : ",").append(photos.getJSONObject(i).getInt("id"));
        String b = "----pictext" + System.nanoTime();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String[] kv : new String[][]{{"sessionid", sid}, {"sourceid", "" + id}, {"pics", pics.toString()}}) {
            out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + kv[0] + "\"\r\n\r\n" + kv[1] + "\r\n").getBytes("UTF-8"));
        }
        for (byte[] p : pictures) {
            out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"file[]\"; filename=\"p.png\"\r\n\r\n").getBytes("UTF-8"));
            out.write(p);
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + b + "--\r\n").getBytes("UTF-8"));
        result(send("upload_text_image.php", "multipart/form-data; boundary=" + b, out.toByteArray()));
    }

    private static JSONObject result(String reply) throws Exception {
        JSONObject o = new JSONObject(reply);
        assertEquals(reply, 200, o.getInt("code"));
        return o.getJSONObject("result");
    }

    private static byte[] png(int w, int h) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    private static String send(String path, String type, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(StubServer.start() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        c.getOutputStream().write(body);
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }
}
