package com.calberia.juxian;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calberia.juxian.activity.user.LoginActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the texts a screen shows, and a PNG of it under target/screens/; going from screen to screen,
 * typing and reading views; the rows of a pull-to-refresh list and finger gestures over views.
 */
public final class Screens {
    private Screens() {
    }

    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            CharSequence h = ((TextView) v).getHint();
            if (t != null && t.length() > 0) out.add(t.toString());
            else if (h != null && h.length() > 0) out.add("[" + h + "]");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    /** Lays the screen out at 720x1280, saves it as target/screens/NAME.png and prints its texts. */
    public static File shot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(name + " -> " + file.getAbsolutePath() + "\n  texts: " + texts(root));
        return file;
    }

    // ---- screens and views ----

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs what is queued, lays the view's window out again, and runs what that queued. */
    public static void layout(View v) {
        idle();
        v.getRootView().requestLayout();
        idle();
    }

    /** Starts the screen the activity asked for, checking it is the expected one. */
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The login form filled in with the phone and password and sent. */
    public static LoginActivity login(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_phone_et, phone);
        type(login, R.id.login_password_et, password);
        login.findViewById(R.id.login_tv).performClick();
        return login;
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text of the view's child of that id; null when there is no view (a row not shown). */
    public static String text(View v, int id) {
        return v == null ? null : ((TextView) v.findViewById(id)).getText().toString();
    }

    public static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    // ---- lists and gestures ----

    /** The data rows the list shows (without its pull hint rows). */
    public static int rows(PullToRefreshListView v) {
        ListView list = v.getRefreshableView();
        return list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** The view of data row i, scrolled into sight. */
    public static View row(PullToRefreshListView v, int i) {
        ListView list = v.getRefreshableView();
        list.setSelection(i + list.getHeaderViewsCount());
        layout(v);
        return list.getChildAt(i + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    /** A finger pull: up at the end of the list (load more) or down at its top (reload). */
    public static void pull(PullToRefreshListView v, boolean up) {
        ListView list = v.getRefreshableView();
        list.setSelection(up ? list.getCount() - 1 : 0);
        layout(v);
        drag(v, up ? 0.8f : 0.2f, up ? 0.2f : 0.8f);
    }

    /** A finger drawn from right to left across the row. */
    public static void swipeLeft(View row) {
        int[] at = new int[2];
        row.getLocationInWindow(at);
        float y = at[1] + row.getHeight() / 2f;
        drag(row.getRootView(), at[0] + row.getWidth() * 0.9f, y, at[0] + row.getWidth() * 0.1f, y);
        idle();
    }

    /** A finger drag down the middle of a view from one height (share of its height) to another. */
    public static void drag(View v, float fromShare, float toShare) {
        float x = v.getWidth() / 2f;
        drag(v, x, v.getHeight() * fromShare, x, v.getHeight() * toShare);
    }

    /** A finger drag over a view from one point to another, in four moves. */
    public static void drag(View v, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 4; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x2, y2, 0));
    }
}
