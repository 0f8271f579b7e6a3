/*
 * Robolectric tests that drive the app's live-streaming screens through taps and dialogs: the
 * channel list, the push room and its KSYStreamer, the watermark settings, and personal lives from
 * creation to deletion. StubServer is started once for the class and reset before every test. Each
 * test signs in, opens screens with Robolectric.buildActivity or follows the intent a screen
 * started, and then reads the server's own state back through StubServer.post, so the assertions
 * check what the server now holds and not only what the UI shows. System properties are JVM-wide,
 * so the location keys one test sets are removed after each test.
 */
package com.calberia.juxian;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calberia.juxian.activity.dynamic.HomeActivity;
import com.calberia.juxian.activity.live.LiveListActivity;
import com.calberia.juxian.activity.live.LiveParameterActivity;
import com.calberia.juxian.activity.live.MyLivingActivity;
import com.calberia.juxian.activity.live.SetLiveActivity;
import com.calberia.juxian.activity.mycenter.CreateLiveActivity;
import com.calberia.juxian.activity.mycenter.MyLiveActivity;
import com.calberia.juxian.activity.mycenter.OneLiveActivity;
import com.calberia.juxian.activity.mycenter.SettingActivity;
import com.calberia.juxian.activity.other.CommonWebActivity;
import com.calberia.juxian.bean.LiveBean;
import com.calberia.juxian.bean.SeatBean;
import com.calberia.juxian.util.ConstantValues;
import com.calberia.juxian.util.LoginUtils;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ksyun.media.streamer.kit.KSYStreamer;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;

import static com.calberia.juxian.Screens.app;
import static com.calberia.juxian.Screens.idle;
import static com.calberia.juxian.Screens.next;
import static com.calberia.juxian.Screens.text;
import static com.calberia.juxian.Screens.type;
import static com.calberia.juxian.StubServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Channel lives, the live room, the watermark and personal lives, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {

    /**
     * Runs once before any test; freshApp and every sign-in below post to this server, so it has
     * to be listening first.
     */
    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /** Each test is a new app (see StubServer.freshApp). */
    @Before
    public void freshPreferences() throws Exception {
        StubServer.freshApp();
    }

    /** The live room's location fix (the Baidu stand-in reads these) is set by one test only. */
    @After
    public void noLocation() {
        // All three keys are cleared even when a test set none, because clearing an absent
        // property does nothing; otherwise the location would leak into later tests in the same
        // JVM.
        for (String part : new String[]{"juxian.city", "juxian.district", "juxian.street"}) System.clearProperty(part);
    }

    /** Ticks a placement as a tap on its row does. */
    private static void pickPlacement(LiveListActivity list, int group, int child) {
        // The view is taken from the activity rather than from the pull wrapper, so clicks go to
        // the list that owns the child-click listener.
        ExpandableListView view = list.getExpandableListView();
        // Expanding first is needed because flat positions count only visible rows; a child of a
        // collapsed group has no flat position.
        view.expandGroup(group);
        // With only group 0 expanded, child 1 of group 0 is flat position 2: the group row is 0,
        // child 0 is 1 and child 1 is 2.
        int flat = view.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        // A null view and id 0 are enough here, because the row's listener keys on the position.
        view.performItemClick(null, flat, 0);
    }

    /** Signs in, picks the first placement of the first channel in landscape, 720P, and returns the room's intent. */
    private static Intent roomIntent(String phone) throws Exception {
        // The phone number also builds the last sign-in argument, so each caller gets its own
        // account.
        StubServer.signIn(app(), phone, "live01", "ent-" + phone);
        LiveListActivity list = Robolectric.buildActivity(LiveListActivity.class).setup().get();
        // Until the channel fetch replaces the adapter, there are no groups to expand.
        waitFor(() -> list.getExpandableListAdapter() != null);
        pickPlacement(list, 0, 0);
        // Only the placement is picked, so the clarity and orientation are left at the screen's
        // defaults.
        list.findViewById(R.id.live_next_tv).performClick();
        // Only the intent is returned; callers build MyLivingActivity from it themselves so they
        // control its lifecycle.
        return shadowOf(list).getNextStartedActivity();
    }

    /**
     * Reads the room's streamer through reflection so tests can check its URL, preview, push and
     * encoder state directly.
     */
    private static KSYStreamer streamer(MyLivingActivity room) throws Exception {
        // getDeclaredField throws NoSuchFieldException if the field is renamed, and the test then
        // fails at this point.
        java.lang.reflect.Field f = MyLivingActivity.class.getDeclaredField("mStreamer");
        // setAccessible is required for a field that is not public.
        f.setAccessible(true);
        return (KSYStreamer) f.get(room);
    }

    /** The channel of that id as live_channel.php lists it now. */
    private static JSONObject channel(int id) {
        // Checked JSON and I/O exceptions are rethrown as RuntimeException, so the waitFor lambdas
        // can call this without declaring them.
        try {
            JSONArray all = new JSONObject(StubServer.post("live_channel.php", "sessionid",
                    LoginUtils.getUserSession(app()))).getJSONArray("result");
            // The list is scanned linearly and the first entry with a matching id wins.
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).getInt("id") == id) return all.getJSONObject(i);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // This is reached only when no entry matched, so a missing channel fails the test instead
        // of returning null.
        throw new AssertionError("no channel " + id);
    }

    /** Opens the room as a live activity's push settings do: LiveParameterActivity with the activity's seats. */
    private static MyLivingActivity roomWithSeats(String... urls) {
        ArrayList<SeatBean> seats = new ArrayList<>();
        // Seat ids are 1-based and follow the order of the arguments: urls[0] becomes seat 1 and
        // urls[1] becomes seat 2.
        for (int i = 0; i < urls.length; i++) {
            SeatBean seat = new SeatBean();
            seat.setSeat_id(i + 1);
            seat.setSeat_url(urls[i]);
            seats.add(seat);
        }
        Bundle extras = new Bundle();
        extras.putSerializable("list", seats);
        // The first URL is also the starting address, so the room opens on seat 1; an empty
        // argument list would throw ArrayIndexOutOfBoundsException here.
        extras.putString("address", urls[0]);
        extras.putInt("live_id", 7);
        extras.putString("live_title", "发布会");
        extras.putInt("quality", 3);
        LiveParameterActivity settings = Robolectric.buildActivity(LiveParameterActivity.class,
                new Intent().putExtras(extras)).setup().get();
        // Tapping next on the settings screen starts the room with these extras, which is the path
        // a real activity's push settings take.
        settings.findViewById(R.id.live_next_tv).performClick();
        return next(settings, MyLivingActivity.class);
    }

    /** Page 1 of the signed-in user's personal lives as my_live_list.php gives it now. */
    private static JSONObject myLives() {
        // Only page 1 is fetched; tests read its "list" array and its "total" count.
        try {
            return new JSONObject(StubServer.post("my_live_list.php", "sessionid",
                    LoginUtils.getUserSession(app()), "page", "1")).getJSONObject("result");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Drags the list up by 400 px once its end shows, as a finger pulling for more does. */
    private static void pullUp(Activity activity, PullToRefreshListView pull) {
        ListView list = pull.getRefreshableView();
        // Selecting the last row brings the end of the list into view, which the pull-up gesture
        // needs before it will load more.
        list.setSelection(list.getCount() - 1);
        View root = activity.getWindow().getDecorView();
        // Without an explicit measure and layout, views have zero size in Robolectric, and the
        // touch points below would fall outside the list.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        long t = SystemClock.uptimeMillis();
        // All three events share one timestamp. The finger goes down at y 900, moves to 700 and
        // lifts at 500, which is 400 px upward in total.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 900, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 700, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 500, 0));
    }

    private static void idleFor(int seconds) {
        // Robolectric's paused main looper only moves its clock when told, so this runs exactly
        // the delayed tasks that fall due within the given seconds, such as the 3 s and 5 s
        // restarts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * The native graphics mode makes views draw real pixels, which the screenshot taken from the
     * list needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void channelLiveFromHomePicksPlacementClarityAndOrientation() throws Exception {
        StubServer.signIn(app(), "13100000001", "live01", "ent-live");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_center_btn).performClick();
        // The latest dialog is the scene chooser that the centre button just opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.cover_scene_living).performClick();
        LiveListActivity list = next(home, LiveListActivity.class);
        waitFor(() -> list.getExpandableListAdapter() != null);
        ExpandableListAdapter channels = list.getExpandableListAdapter();
        // StubServer serves two channels here, and the second placement of the first one is named
        // 机位2.
        assertEquals(2, channels.getGroupCount());
        assertEquals("机位2", ((LiveBean.Placement) channels.getChild(0, 1)).getDetail_name());
        Screens.shot(list, "live_list");

        // Tapping next before any placement is picked only shows the toast and starts nothing.
        list.findViewById(R.id.live_next_tv).performClick();
        assertEquals("请您先选择直播通道", ShadowToast.getTextOfLatestToast());
        pickPlacement(list, 0, 1);
        // With 480 chosen and the vertical layout tapped, the room is expected to get screen_state
        // 1, video_resolution 1 and bitrate 800.
        list.findViewById(R.id.live_clarity_rb480).performClick();
        list.findViewById(R.id.live_vertical_screen_ll).performClick();
        list.findViewById(R.id.live_next_tv).performClick();
        Intent room = shadowOf(list).getNextStartedActivity();
        assertEquals(MyLivingActivity.class.getName(), room.getComponent().getClassName());
        LiveBean channel = (LiveBean) channels.getGroup(0);
        // The address is the stream URL of placement index 1, which is the same child that
        // pickPlacement ticked.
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
        // Each load installs a new adapter, so identity comparison shows that the background fetch
        // has replaced the cached one.
        waitFor(() -> again.getExpandableListAdapter() != cached);
        ExpandableListAdapter loaded = again.getExpandableListAdapter();
        PullToRefreshExpandableListView pull = again.findViewById(R.id.live_list_view);
        // Forcing the refreshing state triggers the list's refresh listener, which fetches again
        // and installs a third adapter.
        pull.setRefreshing(true);
        waitFor(() -> again.getExpandableListAdapter() != loaded);
    }

    @Test
    public void liveRoomPreviewsPushesWithLocationSharesAndLeaves() throws Exception {
        // These three parts are read by the room's location lookup and come back joined in the
        // channel's position.
        System.setProperty("juxian.city", "北京市");
        System.setProperty("juxian.district", "海淀区");
        System.setProperty("juxian.street", "中关村大街");
        Intent intent = roomIntent("13100000002");
        // setup() runs create, start and resume; without the camera permission, the room asks for
        // it and does not start the preview.
        ActivityController<MyLivingActivity> screen = Robolectric.buildActivity(MyLivingActivity.class, intent).setup();
        MyLivingActivity room = screen.get();
        KSYStreamer streamer = streamer(room);
        assertEquals(intent.getStringExtra("address"), streamer.getUrl());
        ShadowActivity.PermissionsRequest asked = shadowOf(room).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // not granted yet, the screen coming back shows a note and does not ask again
        screen.pause().resume();
        // assertSame shows that no new permission request object was made when the screen resumed.
        assertSame(asked, shadowOf(room).getLastRequestedPermission());
        assertEquals("No CAMERA or AudioRecord permission, please check", ShadowToast.getTextOfLatestToast());
        assertFalse(streamer.isPreviewing());
        assertEquals(View.GONE, room.findViewById(R.id.my_living_machine_iv).getVisibility()); // a channel has no seat list
        // Each button icon must have loaded a drawable; a missing image resource would leave it
        // null.
        for (int button : new int[]{R.id.my_living_close_iv, R.id.my_living_swCam, R.id.my_living_share_iv, R.id.my_living_close}) {
            assertNotNull(((ImageView) room.findViewById(button)).getDrawable());
        }
        // Granting the permissions in the shadow app is not enough on its own; the result callback
        // is delivered by hand, and only then does the preview start.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        room.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(streamer.isPreviewing());

        ImageView publish = room.findViewById(R.id.my_living_publish);
        publish.performClick();
        assertTrue(streamer.isStreaming());
        // The resource id behind the drawable shows that the publish button switched to its stop
        // icon.
        assertEquals(R.mipmap.stop, shadowOf(publish.getDrawable()).getCreatedFromResId());
        int id = intent.getIntExtra("live_id", 0);
        // The server learns of the push asynchronously, so the test waits until the channel
        // reports state 1.
        waitFor(() -> channel(id).optInt("state") == 1);
        assertEquals("机位1", channel(id).getString("living"));
        // The position is the three properties joined without separators: 北京市 + 海淀区 + 中关村大街.
        assertEquals("北京市海淀区中关村大街", channel(id).getString("position"));
        idleFor(2);
        Chronometer timer = room.findViewById(R.id.living_timer);
        // Because the clock moves only through idleFor, the gap is exactly 2 × 1000 = 2000 ms
        // after the base was set at push start.
        assertEquals(2000, SystemClock.elapsedRealtime() - timer.getBase()); // counts from the push start

        room.findViewById(R.id.my_living_flash).performClick();
        assertTrue(streamer.isTorchOn());
        // Switching the camera sets facing 1 and turns the torch off, even though it was just
        // switched on.
        room.findViewById(R.id.my_living_swCam).performClick();
        assertEquals(1, streamer.getCameraFacing());
        assertFalse(streamer.isTorchOn());
        room.findViewById(R.id.my_living_beauty).performClick();
        // The beauty button selects filter type 19 on the streamer's image filter manager.
        assertEquals(19, streamer.getImgTexFilterMgt().getFilterType());

        room.findViewById(R.id.my_living_share_iv).performClick();
        // The copy option puts the intent's share_url on the clipboard as the first item of the
        // primary clip.
        ShadowDialog.getLatestDialog().findViewById(R.id.share_friend_copy_iv).performClick();
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(intent.getStringExtra("share_url"), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        room.findViewById(R.id.my_living_share_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_friend_iv).performClick();
        Dialog jumping = ShadowDialog.getLatestDialog();
        assertTrue(jumping.isShowing()); // "正在跳转..." until the thumbnail has loaded and WeChat is asked
        waitFor(() -> !jumping.isShowing());

        // Tapping publish again stops the push, restores the start icon, and the server's state
        // returns to 0.
        publish.performClick();
        assertFalse(streamer.isStreaming());
        assertEquals(R.mipmap.start, shadowOf(publish.getDrawable()).getCreatedFromResId());
        waitFor(() -> channel(id).optInt("state") == 0);
        // onKeyDown is called directly, so the back key reaches the room's handler, which asks for
        // confirmation before it finishes.
        room.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("结束直播?", shadowOf(ask).getTitle().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirmation's work is posted to the main looper, so idle() lets it run before
        // finishing is checked.
        idle();
        assertTrue(room.isFinishing());
    }

    @Test
    public void seatAndRatioDialogsSwitchPushAddressAndBitrate() throws Exception {
        MyLivingActivity room = roomWithSeats("rtmp://127.0.0.1/live/seat1", "rtmp://127.0.0.1/live/seat2");
        KSYStreamer streamer = streamer(room);
        // The seat label is visible only because this room was opened with a seat list; channel
        // rooms hide it.
        TextView seat = room.findViewById(R.id.my_living_machine_iv);
        assertEquals(View.VISIBLE, seat.getVisibility());
        seat.performClick();
        // Picking the second seat switches the streamer to that seat's URL and relabels the
        // button.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_seat_two).performClick();
        assertEquals("rtmp://127.0.0.1/live/seat2", streamer.getUrl());
        assertEquals("机位2", seat.getText().toString());

        TextView ratio = room.findViewById(R.id.my_living_ratio_iv);
        ratio.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ratio_360).performClick();
        assertEquals("360P", ratio.getText().toString());
        // Choosing 360P sets the streamer's target width to 640.
        assertEquals(640, streamer.getTargetWidth());
        room.findViewById(R.id.my_living_publish).performClick();
        // Worked value: 500 × 3 / 4 = 375 for video, plus 48 for audio, gives 423.
        assertEquals(500 * 3 / 4 + 48, streamer.getCurrentUploadKBitrate()); // video starts at 3/4 of 500K, plus audio
    }

    @Test
    public void streamerErrorsRestartThePushOrThePreviewAsTheirCodeSays() throws Exception {
        // The permissions are granted before the room opens, so the preview can start without the
        // callback round trip the live-room test needs.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        MyLivingActivity room = roomWithSeats("rtmp://127.0.0.1/live/seat1");
        KSYStreamer streamer = streamer(room);
        // The room's listener is taken once, and each onError call below acts as if the streamer
        // had reported that code.
        KSYStreamer.OnErrorListener errors = streamer.getOnErrorListener();
        room.findViewById(R.id.my_living_publish).performClick();

        errors.onError(-1007, 0, 0); // connection broken: stop, push again 3 s later
        assertFalse(streamer.isStreaming());
        // Three seconds is exactly the restart delay, so the push is running again after this.
        idleFor(3);
        assertTrue(streamer.isStreaming());

        errors.onError(-1003, 0, 0); // software encoder failed: hardware from now on, and push again
        // Encode method 2 is set as soon as the error arrives; the push restarts on the 3 s delay
        // that follows.
        assertEquals(2, streamer.getVideoEncodeMethod());
        // This idle lets the pending restart run before the next error is raised.
        idleFor(3);
        errors.onError(-1004, 0, 0); // hardware failed too: compatible software
        assertEquals(1, streamer.getVideoEncodeMethod());
        idleFor(3);
        assertTrue(streamer.isStreaming());

        errors.onError(-2002, 0, 0); // camera could not start: nothing to do
        assertTrue(streamer.isStreaming());
        errors.onError(-2006, 0, 0); // camera service died: preview again 5 s later, the push goes on
        assertFalse(streamer.isPreviewing());
        idleFor(5);
        assertTrue(streamer.isPreviewing());
        assertTrue(streamer.isStreaming());

        errors.onError(-1010, 0, 0); // any other code (publish failed): push again
        assertFalse(streamer.isStreaming());
        idleFor(3);
        assertTrue(streamer.isStreaming());
    }

    @Test
    public void watermarkFromSettingsIsShownInTheCornerChosenOrHidden() throws Exception {
        // The picture is written to external storage, so the state must read as mounted for the
        // save to happen.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Signing in and getting the room's intent comes first; the room is built only after the
        // watermark is saved, so it reads the new setting.
        Intent roomIntent = roomIntent("13100000003");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.my_set_live).performClick();
        SetLiveActivity watermark = next(settings, SetLiveActivity.class);
        watermark.findViewById(R.id.add_logo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.take_picute_tv).performClick();
        // The camera option starts MediaStore.ACTION_IMAGE_CAPTURE for a result, and that request
        // is fed back below.
        Intent camera = shadowOf(watermark).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A camera result without an output URI returns its bitmap in the "data" extra, here 100 ×
        // 50 pixels.
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
        shadowOf(watermark).receiveResult(camera, Activity.RESULT_OK, photo);
        // Chooses the bottom-right corner for the watermark.
        watermark.findViewById(R.id.live_clarity_rbright_bottom).performClick();
        watermark.findViewById(R.id.my_cb_logo).performClick(); // off until switched on, as the room reads it
        watermark.findViewById(R.id.live_set_sure).performClick();
        assertEquals("水印配置成功！", ShadowToast.getTextOfLatestToast());

        KSYStreamer streamer = streamer(Robolectric.buildActivity(MyLivingActivity.class, roomIntent).setup().get());
        String logo = streamer.getWaterMarkLogoPath();
        // The logo path is a file URL under TAKE_PICTURE_PATH that ends in .jpg, and the file must
        // exist on disk.
        assertTrue(logo, logo.startsWith("file://" + ConstantValues.TAKE_PICTURE_PATH) && logo.endsWith(".jpg"));
        assertTrue(new File(logo.substring("file://".length())).isFile());
        float[] rect = streamer.getWaterMarkLogoRect(); // landscape, bottom right, at half size
        // Worked value: the half-size logo is 50 wide, so x = (672 − 50 − 20) / 672 = 602 / 672 ≈
        // 0.896.
        assertEquals((672 - 50 - 20) / 672f, rect[0], 1e-4);
        // The half-size logo is 25 high, so y = (375 − 25 − 10) / 375 = 340 / 375 ≈ 0.907.
        assertEquals((375 - 25 - 10) / 375f, rect[1], 1e-4);

        watermark = Robolectric.buildActivity(SetLiveActivity.class).setup().get();
        // Tapping the switch on a fresh settings screen turns the watermark off again, and the
        // setting is kept without pressing the confirm button.
        watermark.findViewById(R.id.my_cb_logo).performClick();
        Robolectric.buildActivity(SetLiveActivity.class).setup(); // opened again, it stays off
        streamer = streamer(Robolectric.buildActivity(MyLivingActivity.class, roomIntent).setup().get());
        // With the switch off, the room sets no logo path at all.
        assertNull(streamer.getWaterMarkLogoPath());
    }

    @Test
    public void personalLiveIsCreatedGoesLiveIsSharedEndedAndReplayed() throws Exception {
        StubServer.signIn(app(), "13100000004", "live01", "ent-live4");
        CreateLiveActivity form = Robolectric.buildActivity(CreateLiveActivity.class).setup().get();
        type(form, R.id.one_living_input_title_tv, "新品发布");
        form.findViewById(R.id.one_living_exceptional_cb).performClick(); // reward on; paying is on already
        type(form, R.id.one_living_price_et, "9.9");
        type(form, R.id.one_living_introduced_cb, "发布会直播");
        // The start time is read from the form before creating, so it can be compared with the
        // date the server stored.
        String start = text(form, R.id.one_living_time_tv);
        form.findViewById(R.id.one_living_create_now_tv).performClick();
        // The form finishes only after the server accepts the live, so waiting for isFinishing
        // also waits for the request.
        waitFor(form::isFinishing);
        OneLiveActivity one = next(form, OneLiveActivity.class);
        assertEquals("新品发布", text(one, R.id.top_title));
        JSONObject live = myLives().getJSONArray("list").getJSONObject(0);
        // The displayed form YYYY年MM月DD日 becomes YYYY-MM-DD, with the two separators replaced by
        // dashes and the last character dropped.
        assertEquals(start.replace("年", "-").replace("月", "-").replace("日", ""), live.getString("date"));
        assertEquals(1, live.getInt("awardable"));
        assertEquals(1, live.getInt("paydable"));
        assertEquals("9.9", live.getString("price"));
        assertEquals("发布会直播", live.getString("introduce"));

        // Choosing 540 gives the room a video bitrate of 1000.
        one.findViewById(R.id.live_clarity_rb540).performClick();
        one.findViewById(R.id.one_live_enter_tv).performClick();
        Intent room = shadowOf(one).getNextStartedActivity();
        assertEquals(MyLivingActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(live.getString("stream_url"), room.getStringExtra("address"));
        // For a personal live, the room's live_id is the server's sourceid, not the list entry's
        // id.
        assertEquals(live.getInt("sourceid"), room.getIntExtra("live_id", 0));
        assertEquals(1000, room.getIntExtra("video_bitrate", 0));

        one.findViewById(R.id.share_friend_copy_rl).performClick();
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(live.getString("share_url"), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        one.findViewById(R.id.share_friend_rl).performClick();
        Dialog jumping = ShadowDialog.getLatestDialog();
        waitFor(() -> !jumping.isShowing());

        // Ending the live needs the confirmation dialog; once confirmed, the bottom bar with the
        // enter and finish buttons is hidden.
        one.findViewById(R.id.one_live_finish_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_tv).performClick();
        assertEquals(View.GONE, one.findViewById(R.id.bottom_layout).getVisibility());
        // For a personal live, state 1 is what the server reports after it has ended.
        waitFor(() -> myLives().optJSONArray("list").optJSONObject(0).optInt("state") == 1);
        one.findViewById(R.id.see_live_again_tv).performClick();
        Intent replay = shadowOf(one).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), replay.getComponent().getClassName());
        // The replay opens the web screen on the live's share_url.
        assertEquals(live.getString("share_url"), replay.getStringExtra("url"));
    }

    @Test
    public void createFormAsksForNameThenPriceWhilePayingThenIntroduction() {
        CreateLiveActivity form = Robolectric.buildActivity(CreateLiveActivity.class).setup().get();
        View create = form.findViewById(R.id.one_living_create_now_tv);
        // The checks run in a fixed order and stop at the first empty field, so each tap shows
        // only the next missing item.
        create.performClick();
        assertEquals("请您输入直播名称", ShadowToast.getTextOfLatestToast());
        type(form, R.id.one_living_input_title_tv, "新品发布");
        create.performClick();
        assertEquals("请您输入视频单价", ShadowToast.getTextOfLatestToast());
        // Unticking paying hides the price row and removes the price check, so the next tap asks
        // for the introduction instead.
        form.findViewById(R.id.one_living_pay_cb).performClick(); // free: no price row, no price asked
        assertEquals(View.GONE, form.findViewById(R.id.price_layout).getVisibility());
        create.performClick();
        assertEquals("请您输入活动介绍", ShadowToast.getTextOfLatestToast());
        // No failed check lets the form finish.
        assertFalse(form.isFinishing());
    }

    @Test
    public void myLivesPageOnPullAndDeleteSeveral() throws Exception {
        StubServer.signIn(app(), "13100000006", "live01", "ent-live6");
        // Twelve lives are created directly on the server with the same start time in epoch
        // seconds, so page 1 holds 10 of them and page 2 holds 2.
        for (int i = 1; i <= 12; i++) {
            StubServer.post("create_personal_live.php", "sessionid", LoginUtils.getUserSession(app()),
                    "title", "直播" + i, "start_time", "1700000000", "awardable", "0", "paydable", "0",
                    "price", "0", "introduce", "介绍" + i);
        }
        MyLiveActivity mine = Robolectric.buildActivity(MyLiveActivity.class).setup().get();
        PullToRefreshListView pull = mine.findViewById(R.id.live_list_view);
        ListView list = pull.getRefreshableView();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2 + 10); // the hint rows, a page
        // The stored seconds × 1000 give milliseconds, formatted in the device's default time
        // zone; row 1 is the first data row after the hint row.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(1700000000000L),
                text(list.getAdapter().getView(1, null, list), R.id.my_live_date));
        // Pulling up loads page 2, which adds the last two lives: 2 + 12 = 14 rows.
        pullUp(mine, pull);
        waitFor(() -> list.getAdapter().getCount() == 2 + 12);

        mine.findViewById(R.id.my_top_delete).performClick();
        list.getAdapter().getView(1, null, list).performClick(); // 直播12
        list.getAdapter().getView(2, null, list).performClick(); // 直播11
        mine.findViewById(R.id.my_delete_tv).performClick();
        // Both rows are removed from the list at once, 14 − 2 = 12, before the server confirms.
        assertEquals(2 + 10, list.getAdapter().getCount());
        waitFor(() -> "删除成功!".equals(ShadowToast.getTextOfLatestToast()));
        // The server now holds 12 − 2 = 10 lives, with 直播10 as the newest.
        assertEquals(10, myLives().getInt("total"));
        assertEquals("直播10", myLives().getJSONArray("list").getJSONObject(0).getString("title"));

        // a row checked by hand, then 全选, then the row unchecked: only the others are deleted
        ShadowToast.reset();
        mine.findViewById(R.id.my_top_delete).performClick();
        list.getAdapter().getView(1, null, list).performClick(); // 直播10
        mine.findViewById(R.id.my_select_all_tv).performClick();
        // Unticking row 1 after 全选 leaves every other row selected, so only 直播10 is kept.
        list.getAdapter().getView(1, null, list).performClick();
        mine.findViewById(R.id.my_delete_tv).performClick();
        waitFor(() -> "删除成功!".equals(ShadowToast.getTextOfLatestToast()));
        // One live, 直播10, is all that remains on the server.
        assertEquals(1, myLives().getInt("total"));
        assertEquals("直播10", myLives().getJSONArray("list").getJSONObject(0).getString("title"));
    }
}
