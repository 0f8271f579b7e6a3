/*
 * Drives the live-activity screens against the stub HTTP server: column lists, the create form and
 * its setting screens, details, push, edit, dynamics and the anchor. Most tests sign in an
 * account, seed data through server endpoints, build screens with Robolectric and tap their views.
 * They then check both what the screens show and what the server stored, read back through
 * activity_info.php, dynamic_list.php and anchor_info.php. Robolectric only records the activities
 * a screen starts, so each child is built from that recorded intent, and its result is handed back
 * with back(). Forms are paused and resumed to reread settings a child screen stored.
 */
package com.calberia.juxian;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TimePicker;

import com.calberia.juxian.activity.dynamic.HomeActivity;
import com.calberia.juxian.activity.live.LiveParameterActivity;
import com.calberia.juxian.activity.live.MyLivingActivity;
import com.calberia.juxian.activity.live.ResolutionActivity;
import com.calberia.juxian.activity.live.SeatSetActivity;
import com.calberia.juxian.activity.livemanager.ActDescActivity;
import com.calberia.juxian.activity.livemanager.ActListActivity;
import com.calberia.juxian.activity.livemanager.DynamicManActivity;
import com.calberia.juxian.activity.livemanager.EditActivity;
import com.calberia.juxian.activity.livemanager.HeadSetActivity;
import com.calberia.juxian.activity.livemanager.PicTextActivity;
import com.calberia.juxian.activity.livemanager.PreviewActivity;
import com.calberia.juxian.activity.livemanager.VideoActivity;
import com.calberia.juxian.activity.livemsg.ColumnActivity;
import com.calberia.juxian.activity.livemsg.CreateLiveSetActivity;
import com.calberia.juxian.activity.livemsg.InteractActivity;
import com.calberia.juxian.activity.livemsg.MachineActivity;
import com.calberia.juxian.activity.livemsg.LiveWatchActivity;
import com.calberia.juxian.camera.RectCameraActivity;
import com.calberia.juxian.fragment.ManagerLiveFragment;
import com.calberia.juxian.photoalbum.PhotoClipActivity;
import com.calberia.juxian.service.UploadDynamicPhotoService;
import com.calberia.juxian.util.LoginUtils;
import com.calberia.juxian.util.PreActUtil;
import com.calberia.juxian.util.PreCreateLiveUtil;
import com.calberia.juxian.view.ManagerExitDialog;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import static com.calberia.juxian.Screens.app;
import static com.calberia.juxian.Screens.drag;
import static com.calberia.juxian.Screens.idle;
import static com.calberia.juxian.Screens.layout;
import static com.calberia.juxian.Screens.next;
import static com.calberia.juxian.Screens.pull;
import static com.calberia.juxian.Screens.row;
import static com.calberia.juxian.Screens.rows;
import static com.calberia.juxian.Screens.text;
import static com.calberia.juxian.Screens.type;
import static com.calberia.juxian.StubServer.result;
import static com.calberia.juxian.StubServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Live activities from Home's second tab: columns, create, details, push, edit, dynamics, anchor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveActivitiesTest {

    /**
     * Runs once for the class. Tests call StubServer.start() again later to get the returned API
     * address and replace its api/v2.3/ part with an image path on the same server.
     */
    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /** Each test is a new app (see StubServer.freshApp). */
    @Before
    public void freshPreferences() throws Exception {
        // Runs before every test, so state stored by one test is not seen by the next: the
        // signed-in session and draft values such as PreCreateLiveUtil's command.
        StubServer.freshApp();
    }

    // ---- columns and their activities ----

    @Test
    public void liveTabListsColumnsAndAColumnItsActivitiesTenAPage() throws Exception {
        // Each test signs in with its own phone number, so accounts made by other tests on the
        // class-wide server do not mix in.
        String sid = signIn("13400000001");
        // The tests expect each new account to have two live columns. The first one's id is used
        // here.
        int column = liveColumns(sid).getJSONObject(0).getInt("id");
        // Twelve activities are two more than the page of ten, so the list below needs a second
        // page.
        for (int i = 1; i <= 12; i++) addLive(sid, "活动" + i, column);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The tab click shows ManagerLiveFragment. idle() runs the pending main-looper work so the
        // fragment's view exists before the static getter is used.
        home.findViewById(R.id.home_tab_live_manager).performClick();
        idle();
        ListView columns = (ListView) ManagerLiveFragment.getManagerLiveFragment().getView()
                .findViewById(R.id.live_manager_list_view);
        // The column list fills only after the server answers, so the test waits for both columns
        // to be in the adapter.
        waitFor(() -> columns.getAdapter() != null && columns.getAdapter().getCount() == 2);
        // layout forces a measure and layout pass so getChildAt returns real row views.
        layout(columns);
        Screens.shot(home, "acts-columns");
        assertEquals("直播栏目一", text(columns.getChildAt(0), R.id.tv_title));
        // The bracketed number is the column's activity count: the 12 seeded here, and 0 for the
        // empty second column.
        assertEquals("(12)", text(columns.getChildAt(0), R.id.tv_act_num));
        assertEquals("(0)", text(columns.getChildAt(1), R.id.tv_act_num));

        // swipe down: the count follows the server
        addLive(sid, "活动13", column);
        // The thirteenth activity exists only on the server until the swipe refresh reloads.
        // Layout is redone inside the wait because the rows are rebuilt when new data arrives.
        swipeDown(columns);
        waitFor(() -> {
            layout(columns);
            return "(13)".equals(text(columns.getChildAt(0), R.id.tv_act_num));
        });

        // Position 0 with id 0 opens the first column's activity list.
        columns.performItemClick(columns.getChildAt(0), 0, 0);
        ActListActivity list = next(home, ActListActivity.class);
        PullToRefreshListView acts = (PullToRefreshListView) list.findViewById(R.id.pull_column_list_view);
        // A page holds ten, so 10 of the 13 activities are shown first.
        waitFor(() -> rows(acts) == 10);
        Screens.shot(list, "acts-list");
        assertEquals("直播栏目一", text(list, R.id.my_top_title));
        // The newest comes first: 活动13 was added last and is on row 0, still marked as not live.
        assertEquals("活动13", text(row(acts, 0), R.id.tv_column_name));
        assertEquals("未直播", text(row(acts, 0), R.id.tv_if_column_live));
        // Pulling with true loads the next page: the 10 shown plus the 3 remaining gives 13 rows,
        // with the oldest, 活动1, last.
        pull(acts, true);
        waitFor(() -> rows(acts) == 13);
        assertEquals("活动1", text(row(acts, 12), R.id.tv_column_name));
    }

    @Test
    public void emptyColumnShowsItsEmptyViewAndAPullPastTheLastPageKeepsTheRows() throws Exception {
        String sid = signIn("13400000002");
        // The second column has no activities for a new account, so the list's empty view appears.
        int column = liveColumns(sid).getJSONObject(1).getInt("id");
        // The list is opened directly with the column id under code and its title under name.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ActListActivity.class)
                .putExtra("code", column).putExtra("name", "直播栏目二");
        ActListActivity list = Robolectric.buildActivity(ActListActivity.class, open).setup().get();
        PullToRefreshListView acts = (PullToRefreshListView) list.findViewById(R.id.pull_column_list_view);
        // The empty view is attached only once the first load has answered, so its presence marks
        // that load as done.
        waitFor(() -> acts.getRefreshableView().getEmptyView() != null);
        View empty = acts.getRefreshableView().getEmptyView();
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("暂无活动", text(empty, R.id.empty_tv));

        addLive(sid, "唯一的活动", column);
        // Pulling with false reloads page 1. It now holds the one activity, and the empty view
        // must hide.
        pull(acts, false);
        waitFor(() -> rows(acts) == 1);
        assertEquals(View.GONE, empty.getVisibility());
        // The reference is kept because the page-2 load leaves the row count at 1. The wait below
        // therefore watches for a different adapter instance instead.
        ListAdapter before = acts.getRefreshableView().getAdapter();
        pull(acts, true); // page 2 is empty
        waitFor(() -> acts.getRefreshableView().getAdapter() != before);
        // An empty further page must not clear the rows already shown.
        assertEquals(1, rows(acts));
        assertEquals("唯一的活动", text(row(acts, 0), R.id.tv_column_name));
    }

    // ---- creating an activity ----

    @Test
    public void newActivityWithCoverAndSettingsIsCreatedOpensItsDetailsAndIsListed() throws Exception {
        // Two column ids are kept. The list opens on the first column, while the form later picks
        // the second, which the list must then switch to.
        String sid = signIn("13400000003");
        JSONArray columns = liveColumns(sid);
        int first = columns.getJSONObject(0).getInt("id"), second = columns.getJSONObject(1).getInt("id");
        // The list is built directly for the first column. The test waits for its empty view so
        // the first load has finished before the add button is used.
        ActListActivity list = Robolectric.buildActivity(ActListActivity.class, new Intent(app(), ActListActivity.class)
                .putExtra("code", first).putExtra("name", "直播栏目一")).setup().get();
        PullToRefreshListView acts = (PullToRefreshListView) list.findViewById(R.id.pull_column_list_view);
        waitFor(() -> acts.getRefreshableView().getEmptyView() != null);

        // Add only records a start of CreateLiveSetActivity, so the form is built from that
        // intent. Its controller is kept so it can be paused and resumed.
        list.findViewById(R.id.my_add_live).performClick();
        ActivityController<CreateLiveSetActivity> form = Robolectric.buildActivity(CreateLiveSetActivity.class,
                shadowOf(list).getNextStartedActivity()).setup();
        CreateLiveSetActivity create = form.get();
        type(create, R.id.create_living_input_title_tv, "新品发布会");
        type(create, R.id.one_living_introduced_cb, "发布会直播");

        // cover: a picture from the album, clipped to 16:9
        create.findViewById(R.id.iv_set_logo).performClick();
        // The photo-source dialog opens. Its album entry must start an ACTION_PICK.
        ShadowDialog.getLatestDialog().findViewById(R.id.album_tv).performClick();
        Intent pick = shadowOf(create).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // receiveResult delivers the file as if the picker returned it. The 400x300 picture then
        // goes to PhotoClipActivity.
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture("album.png", 400, 300))));
        // next builds the activity that create started, here the clip screen. Storing in it
        // finishes it.
        PhotoClipActivity clip = next(create, PhotoClipActivity.class);
        clip.findViewById(R.id.my_top_store).performClick();
        // back checks that the clip screen finished and passes its result code and intent to the
        // form's onActivityResult.
        back(create, clip);

        // open time
        create.findViewById(R.id.live_open_time).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // DatePicker months start at 0, so 0 is January. Together with 09:30 this gives the text
        // asserted below.
        find(picker.getWindow().getDecorView(), DatePicker.class).updateDate(2030, 0, 15);
        TimePicker time = find(picker.getWindow().getDecorView(), TimePicker.class);
        time.setHour(9);
        time.setMinute(30);
        // idle lets the dialog's button listener run on the main looper before the shown date is
        // read.
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("2030年01月15日 09:30", text(create, R.id.tv_opentime));

        create.findViewById(R.id.rl_high).performClick();
        // two seats, which brings the resolution row
        create.findViewById(R.id.live_mach_check).performClick();
        // choose builds the seat screen from the recorded intent, taps the two-seat row, stores,
        // and then pauses and resumes the form so it reads the choice.
        choose(form, R.id.machine_two);
        assertEquals("2机位", text(create, R.id.tv_mach));
        // opened again and stored untouched, the two seats stay
        create.findViewById(R.id.live_mach_check).performClick();
        // The seat screen is opened again and stored without a tap. The two-seat choice must
        // survive, and so must the resolution row, which shows only with several seats.
        next(create, MachineActivity.class).findViewById(R.id.my_top_store).performClick();
        // The seat screen is not finished through back(), so the pause and resume is what makes
        // the form reread the stored choice.
        form.pause().resume();
        assertEquals("2机位", text(create, R.id.tv_mach));
        assertEquals(View.VISIBLE, create.findViewById(R.id.live_resolution).getVisibility());
        create.findViewById(R.id.live_resolution).performClick();
        ResolutionActivity resolution = next(create, ResolutionActivity.class);
        // The 720P pick is what the server later stores as quality 4.
        resolution.findViewById(R.id.rl_live_clarity_rb720).performClick();
        resolution.findViewById(R.id.my_top_store).performClick();
        back(create, resolution);
        assertEquals("720P", text(create, R.id.tv_resolution));
        // password watching
        create.findViewById(R.id.live_who_can_see).performClick();
        LiveWatchActivity watch = next(create, LiveWatchActivity.class);
        watch.findViewById(R.id.watch_command).performClick();
        // Eight characters lies inside the 6 to 20 length that the password test below checks.
        type(watch, R.id.et_command_num, "abc12345");
        watch.findViewById(R.id.my_top_store).performClick();
        // Store finishes the screen only when the password passes its checks. A refused one leaves
        // it open.
        assertTrue(watch.isFinishing());
        form.pause().resume();
        assertEquals("口令", text(create, R.id.tv_whowatch));
        // chat and reward
        create.findViewById(R.id.live_interact).performClick();
        // Reward is added to the default chat. The server later stores this pair as "1,4".
        choose(form, R.id.rl_reward);
        assertEquals("聊天/打赏", text(create, R.id.tv_interact));
        create.findViewById(R.id.live_short_video).performClick();
        // Turning short video on is stored as display 1.
        choose(form, R.id.open);
        assertEquals("开启", text(create, R.id.tv_video));
        create.findViewById(R.id.live_boking).performClick();
        // Turning booking on is stored as subscribe 1.
        choose(form, R.id.rl_open);
        assertEquals("开启", text(create, R.id.tv_boking));
        // the public column, then the second column from the server's list
        create.findViewById(R.id.live_column).performClick();
        // The public column is chosen first and then replaced by a server column, so the
        // assertions show that the last choice wins.
        ColumnActivity publicScreen = next(create, ColumnActivity.class);
        publicScreen.findViewById(R.id.rl_public_column).performClick();
        publicScreen.findViewById(R.id.my_top_store).performClick();
        form.pause().resume();
        assertEquals("公共栏目", text(create, R.id.tv_column));
        create.findViewById(R.id.live_column).performClick();
        ColumnActivity columnScreen = next(create, ColumnActivity.class);
        ListView columnList = (ListView) columnScreen.findViewById(R.id.column_list_view);
        // The column screen loads the account's two columns from the server before any row can be
        // tapped.
        waitFor(() -> columnList.getAdapter() != null && columnList.getAdapter().getCount() == 2);
        layout(columnList);
        // Position 1 is the second column, whose id the server must store as lid.
        columnList.performItemClick(columnList.getChildAt(1), 1, 1);
        columnScreen.findViewById(R.id.my_top_store).performClick();
        form.pause().resume();
        assertEquals("直播栏目二", text(create, R.id.tv_column));
        Screens.shot(create, "acts-create");

        // Submitting finishes the form once it is done and starts the details screen of the new
        // activity.
        create.findViewById(R.id.live_set_sure).performClick();
        waitFor(create::isFinishing);
        ActDescActivity details = next(create, ActDescActivity.class);
        // back delivers the form's result to the list, which then switches to the chosen column,
        // as asserted further down.
        back(list, create);

        // The new activity's id is read from the id that PreActUtil stored in the app's
        // preferences.
        JSONObject info = activityInfo(sid, PreActUtil.getInt(app(), "id", 0));
        assertEquals("新品发布会", info.getString("title"));
        assertEquals("发布会直播", info.getString("summary"));
        // The server holds seconds. The picked local time is parsed with the same pattern the form
        // shows and divided by 1000.
        assertEquals(new SimpleDateFormat("yyyy年MM月dd日 HH:mm").parse("2030年01月15日 09:30").getTime() / 1000,
                info.getLong("date"));
        assertEquals(2, info.getJSONArray("seat").length());
        // Quality 4 comes from the 720P pick. The hd case in the push test also seeds 4 and shows
        // 720P.
        assertEquals(4, info.getInt("quality"));
        assertEquals("口令", info.getString("type_desc"));
        assertEquals("abc12345", info.getString("password"));
        // Chat plus reward is sent as "1,4". The 2 seats, password type, display 1 and subscribe 1
        // follow the rows set above.
        assertEquals("1,4", info.getString("interaction"));
        assertEquals(1, info.getInt("display"));
        assertEquals(1, info.getInt("subscribe"));
        // lid is the column id, and the second column was picked last.
        assertEquals(second, info.getInt("lid"));
        // the uploaded cover is the 16:9 clip
        Bitmap cover = download(info.getString("coverpicture"));
        // Width must be 16/9 of height within 2 pixels for rounding. For example, a height of 225
        // expects a width of 400.
        assertEquals(16 * cover.getHeight() / 9, cover.getWidth(), 2);

        // the details ask whether to open the live now
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ManagerExitDialog
                && ShadowDialog.getLatestDialog().isShowing());
        // Details opened right after creation show the open-live prompt with that string, unlike
        // details opened from a list.
        assertEquals(details.getString(R.string.manager_dialog_openlive),
                text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_end_content)));
        // the list now shows the chosen column, with the new activity
        waitFor(() -> rows(acts) == 1);
        // The list has taken the column chosen in the form, and its one row is the new activity.
        assertEquals("直播栏目二", text(list, R.id.my_top_title));
        assertEquals("新品发布会", text(row(acts, 0), R.id.tv_column_name));
        // Add again carries the column just used, as the name and lidid extras.
        list.findViewById(R.id.my_add_live).performClick(); // the next one goes to that column too
        Intent again = shadowOf(list).getNextStartedActivity();
        assertEquals("直播栏目二", again.getStringExtra("name"));
        assertEquals(second, again.getIntExtra("lidid", 0));
    }

    /**
     * No sign-in is needed, since each refusal happens in the watch screen before anything is
     * sent.
     */
    @Test
    public void watchPasswordMustBe6To20CharactersWithoutSpacesAndPaidWatchingAnAmount() {
        ActivityController<CreateLiveSetActivity> form = Robolectric.buildActivity(CreateLiveSetActivity.class).setup();
        form.get().findViewById(R.id.live_who_can_see).performClick();
        LiveWatchActivity watch = next(form.get(), LiveWatchActivity.class);
        // Paid watching with no amount is refused with a toast. Password watching with no password
        // is refused the same way.
        watch.findViewById(R.id.watch_pay).performClick();
        watch.findViewById(R.id.my_top_store).performClick();
        assertEquals("请您输入费用金额", ShadowToast.getTextOfLatestToast());
        watch.findViewById(R.id.watch_command).performClick();
        watch.findViewById(R.id.my_top_store).performClick();
        assertEquals("请您输入口令", ShadowToast.getTextOfLatestToast());
        EditText password = (EditText) watch.findViewById(R.id.et_command_num);
        // Each pair holds an input and the error expected on the password field. Five characters
        // is too short, 21 is too long, and inner spaces are refused.
        String[][] refused = {{"abc12", "请输入正确长度的口令"}, {"abcdefghij0123456789x", "请输入正确长度的口令"},
                {" ab 1234 ", "口令格式不正确"}};
        for (String[] r : refused) {
            password.setText(r[0]);
            watch.findViewById(R.id.my_top_store).performClick();
            // r[0] is passed as the assertion message, so a failure names the input that caused
            // it.
            assertEquals(r[0], r[1], password.getError().toString());
            assertTrue(!watch.isFinishing());
        }
        // Surrounding spaces are trimmed. " abc123 " is accepted as abc123, six characters, the
        // minimum length.
        password.setText(" abc123 ");
        watch.findViewById(R.id.my_top_store).performClick();
        assertTrue(watch.isFinishing());
        form.pause().resume();
        assertEquals("口令", text(form.get(), R.id.tv_whowatch));
        // PreCreateLiveUtil holds the form's draft settings, and its command key keeps the trimmed
        // password.
        assertEquals("abc123", PreCreateLiveUtil.getString(app(), "command", ""));
    }

    /**
     * No sign-in here either: the check happens in the interaction screen.
     */
    @Test
    public void interactionNeedsAtLeastOneComponentElseTheFormFallsBackToChat() {
        ActivityController<CreateLiveSetActivity> form = Robolectric.buildActivity(CreateLiveSetActivity.class).setup();
        form.get().findViewById(R.id.live_interact).performClick();
        InteractActivity interact = next(form.get(), InteractActivity.class);
        // The dynamic row is shown in this screen when it is opened from the create form.
        assertEquals(View.VISIBLE, interact.findViewById(R.id.rl_dynamic).getVisibility());
        interact.findViewById(R.id.rl_chat).performClick(); // chat was on: now none is
        interact.findViewById(R.id.my_top_store).performClick();
        assertEquals("至少选择一项", ShadowToast.getTextOfLatestToast());
        assertTrue(!interact.isFinishing());
        // Leaving by back without storing keeps the form's default of chat.
        interact.findViewById(R.id.my_top_back).performClick();
        form.pause().resume();
        assertEquals("聊天", text(form.get(), R.id.tv_interact));
    }

    // ---- the details ----

    @Test
    public void detailsShowTheActivityPreviewShareEndAndDelete() throws Exception {
        // The activity is seeded through add_live.php, so the details screen shows fields the
        // create form never sent.
        String sid = signIn("13400000004");
        int column = liveColumns(sid).getJSONObject(0).getInt("id");
        // The cover URL points at an image on the stub server, made by swapping the api/v2.3/ part
        // of its address.
        String cover = StubServer.start().replace("api/v2.3/", "img/cover.png");
        // Start is 1900000000 seconds, with two seats, paid watching (type 1) at 30, interaction
        // 3, subscribe 0, in the first column.
        int id = new JSONObject(StubServer.post("add_live.php", "sessionid", sid, "title", "年会", "summary", "年会直播",
                "start", "1900000000", "photo", cover, "seat", "2", "quality", "2", "type", "1", "money", "30",
                "interaction", "3", "display", "1", "subscribe", "0", "lid", "" + column))
                .getJSONObject("result").getInt("id");
        JSONObject info = activityInfo(sid, id);

        ActListActivity list = Robolectric.buildActivity(ActListActivity.class, new Intent(app(), ActListActivity.class)
                .putExtra("code", column).putExtra("name", "直播栏目一")).setup().get();
        PullToRefreshListView acts = (PullToRefreshListView) list.findViewById(R.id.pull_column_list_view);
        waitFor(() -> rows(acts) == 1);
        View first = row(acts, 0);
        // The click uses the position from getPositionForView rather than a fixed 0, so it matches
        // however the inner list numbers its rows.
        acts.getRefreshableView().performItemClick(first, acts.getRefreshableView().getPositionForView(first), 0);
        ActDescActivity details = next(list, ActDescActivity.class);
        waitFor(() -> "年会".equals(text(details, R.id.tv_actdes_title)));
        Screens.shot(details, "acts-details");
        assertEquals("年会", text(details, R.id.my_top_title));
        assertEquals("未直播", text(details, R.id.tv_actdesc_state));
        // Seconds times 1000 gives the milliseconds that SimpleDateFormat formats. Both sides use
        // the default time zone.
        assertEquals(new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(1900000000000L), text(details, R.id.tv_actdes_date));
        assertEquals("谁可以看 : 付费 | ", text(details, R.id.tv_actdes_watch));
        assertEquals("机位 : 2机位", text(details, R.id.tv_actdes_machine));
        // The seeded interaction 3 is shown as chat and dynamic, and subscribe 0 as booking off.
        assertEquals("互动组件 : 聊天/动态 | ", text(details, R.id.tv_actdes_dyna));
        assertEquals("显示预约功能 : 关闭", text(details, R.id.tv_desc_appoint));
        assertEquals("所属栏目 : 直播栏目一", text(details, R.id.tv_actdes_column));
        assertTrue(!(ShadowDialog.getLatestDialog() instanceof ManagerExitDialog)); // opened from the list: no prompt

        // preview: the page of the activity, with its text and picture for the share card
        details.findViewById(R.id.tv_act_cover_see).performClick();
        // Preview passes the summary as content and the cover URL as picture.
        Intent preview = shadowOf(details).getNextStartedActivity();
        assertEquals("年会直播", preview.getStringExtra("content"));
        assertEquals(cover, preview.getStringExtra("picture"));
        PreviewActivity page = Robolectric.buildActivity(PreviewActivity.class, preview).setup().get();
        // The web view loads the activity's url field from activity_info.
        assertEquals(info.getString("url"), shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        // share: copy the link
        details.findViewById(R.id.tv_act_cover_share).performClick();
        // The copy entry of the share dialog puts that same url on the clipboard.
        ShadowDialog.getLatestDialog().findViewById(R.id.share_friend_copy_iv).performClick();
        ClipboardManager clipboard = (ClipboardManager) details.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(info.getString("url"), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // end: the server is asked, the user confirms, the activity ends
        details.findViewById(R.id.tv_act_cover_endlive).performClick();
        // End asks the server first. The confirm dialog appears only after it answers.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ManagerExitDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("确定结束直播吗？", text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_end_content)));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        waitFor(() -> "已结束".equals(text(details, R.id.tv_actdesc_state)));
        // The server records the ended state, not only the screen.
        assertEquals("已结束", activityInfo(sid, id).getString("state"));
        details.findViewById(R.id.tv_act_cover_livepush).performClick();
        // Once ended, push is refused with a toast instead of opening the parameters.
        assertEquals("直播已结束！", ShadowToast.getTextOfLatestToast());

        // delete: back to the list, where it is gone
        details.findViewById(R.id.tv_act_cover_delete).performClick();
        // Delete asks for confirmation with the dialog string manager_dialog_delete.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(details.getString(R.string.manager_dialog_delete), text(ask.findViewById(R.id.tv_end_content)));
        ask.findViewById(R.id.dialog_sure).performClick();
        waitFor(details::isFinishing);
        // The finished details screen's result goes back to the list, which reloads to an empty
        // list.
        back(list, details);
        waitFor(() -> rows(acts) == 0);
        // activity_info.php answers with code 400 for the deleted id.
        assertEquals(400, new JSONObject(StubServer.post("activity_info.php", "sessionid", sid, "id", "" + id)).getInt("code"));
    }

    // ---- push ----

    @Test
    public void pushGoesToTheRoomAtTheChosenSeatWithTheDetailNameAndResolution() throws Exception {
        // Three activities are covered: two seats at quality 2, one seat chosen at 720P in the
        // prompt, and one made at quality 4.
        String sid = signIn("13400000005");
        int twoSeats = new JSONObject(StubServer.post("add_live.php", "sessionid", sid, "title", "双机位",
                "summary", "两个机位", "seat", "2", "quality", "2", "type", "0", "interaction", "1"))
                .getJSONObject("result").getInt("id");
        // The seat array holds one entry per seat, each with its own seat_url to push to.
        JSONArray seats = activityInfo(sid, twoSeats).getJSONArray("seat");

        // the push button: seat 2, the resolution the activity was made with
        ActDescActivity details = Robolectric.buildActivity(ActDescActivity.class, new Intent(app(), ActDescActivity.class)
                .putExtra("actid", twoSeats).putExtra("id", 2)).setup().get();
        waitFor(() -> "双机位".equals(text(details, R.id.tv_actdes_title)));
        // These details are opened with the id extra 2 and the push button is used directly. The
        // oneSeat case below omits that extra and is met by the open-live prompt.
        details.findViewById(R.id.tv_act_cover_livepush).performClick();
        LiveParameterActivity parameters = next(details, LiveParameterActivity.class);
        // Quality 2 is shown as 480P.
        assertEquals("480P", text(parameters, R.id.tv_live_parameter));
        parameters.findViewById(R.id.ll_live_parameter).performClick();
        // With two seats the resolution was fixed with the activity, so the row only answers with
        // a toast.
        assertEquals("多机位已选择分辨率", ShadowToast.getTextOfLatestToast());
        parameters.findViewById(R.id.ll_live_seat).performClick();
        Activity seat = next(parameters, SeatSetActivity.class);
        seat.findViewById(R.id.machine_two).performClick();
        seat.findViewById(R.id.my_top_store).performClick();
        back(parameters, seat);
        // Seat 2 is stored and shown as 机位2.
        assertEquals("机位2", text(parameters, R.id.tv_live_seat));
        parameters.findViewById(R.id.live_next_tv).performClick();
        Intent room = shadowOf(parameters).getNextStartedActivity();
        assertEquals(MyLivingActivity.class.getName(), room.getComponent().getClassName());
        // Seat 2's address is the second entry of the seat array.
        assertEquals(seats.getJSONObject(1).getString("seat_url"), room.getStringExtra("address"));
        assertEquals("双机位", room.getStringExtra("live_title"));
        assertEquals(twoSeats, room.getIntExtra("live_id", 0));
        // 480P is sent as video_resolution 1 with bitrate 800. The 720P case below sends 3 with
        // 1200.
        assertEquals(1, room.getIntExtra("video_resolution", -1));
        assertEquals(800, room.getIntExtra("video_bitrate", -1));
        // the room is titled with the activity, and going live marks the activity live
        MyLivingActivity living = Robolectric.buildActivity(MyLivingActivity.class, room).setup().get();
        // The room's title comes from the live_title extra.
        assertEquals("双机位", text(living, R.id.living_title_tv));
        living.findViewById(R.id.my_living_publish).performClick();
        // Publishing sets the activity to live on the server. The check reads back through
        // activity_info, so the test waits for it.
        waitFor(() -> "直播中".equals(activityInfo(sid, twoSeats).optString("state")));

        // the open-live prompt of a new one-seat activity: the resolution is chosen here
        int oneSeat = addLive(sid, "单机位", 0);
        ActDescActivity created = Robolectric.buildActivity(ActDescActivity.class, new Intent(app(), ActDescActivity.class)
                .putExtra("actid", oneSeat)).setup().get();
        // Without the id extra, the details show the open-live prompt once loaded. Confirming
        // leads to the parameters.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ManagerExitDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        // With one seat, tapping the resolution row opens the chooser instead of a toast.
        LiveParameterActivity single = next(created, LiveParameterActivity.class);
        single.findViewById(R.id.ll_live_parameter).performClick();
        ResolutionActivity resolution = next(single, ResolutionActivity.class);
        resolution.findViewById(R.id.rl_live_clarity_rb720).performClick();
        resolution.findViewById(R.id.my_top_store).performClick();
        back(single, resolution);
        assertEquals("720P", text(single, R.id.tv_live_parameter));
        single.findViewById(R.id.live_next_tv).performClick();
        room = shadowOf(single).getNextStartedActivity();
        // A single seat pushes to the only seat_url.
        assertEquals(activityInfo(sid, oneSeat).getJSONArray("seat").getJSONObject(0).getString("seat_url"),
                room.getStringExtra("address"));
        // 720P sends 3 with bitrate 1200.
        assertEquals(3, room.getIntExtra("video_resolution", -1));
        assertEquals(1200, room.getIntExtra("video_bitrate", -1));

        // one made at 720P keeps it when the chooser is stored untouched
        int hd = result(StubServer.post("add_live.php", "sessionid", sid, "title", "高清", "summary", "高清简介",
                "seat", "1", "quality", "4", "type", "0", "interaction", "1")).getInt("id");
        // The activity is made at quality 4, which is 720P.
        ActDescActivity hdDetails = Robolectric.buildActivity(ActDescActivity.class, new Intent(app(), ActDescActivity.class)
                .putExtra("actid", hd).putExtra("id", 2)).setup().get();
        waitFor(() -> "高清".equals(text(hdDetails, R.id.tv_actdes_title)));
        hdDetails.findViewById(R.id.tv_act_cover_livepush).performClick();
        LiveParameterActivity hdParameters = next(hdDetails, LiveParameterActivity.class);
        assertEquals("720P", text(hdParameters, R.id.tv_live_parameter));
        hdParameters.findViewById(R.id.ll_live_parameter).performClick();
        ResolutionActivity untouched = next(hdParameters, ResolutionActivity.class);
        // Storing the chooser untouched must keep 720P rather than reset to a default.
        untouched.findViewById(R.id.my_top_store).performClick();
        back(hdParameters, untouched);
        assertEquals("720P", text(hdParameters, R.id.tv_live_parameter));
    }

    // ---- edit ----

    @Test
    public void editComesPrefilledAndSavesTheChangesAndANewCoverThenTheDetailsReload() throws Exception {
        // The old values are seeded, so each prefilled field and each kept or changed value can be
        // told apart.
        String sid = signIn("13400000006");
        int column = liveColumns(sid).getJSONObject(0).getInt("id");
        String oldCover = StubServer.start().replace("api/v2.3/", "img/old.png");
        // Start is 1899999960 seconds, quality 3, paid at 50, interaction 5, display 0, subscribe
        // 1, in the first column.
        int id = new JSONObject(StubServer.post("add_live.php", "sessionid", sid, "title", "旧标题", "summary", "旧介绍",
                "start", "1899999960", "photo", oldCover, "seat", "2", "quality", "3", "type", "1", "money", "50",
                "interaction", "5", "display", "0", "subscribe", "1", "lid", "" + column))
                .getJSONObject("result").getInt("id");
        ActDescActivity details = Robolectric.buildActivity(ActDescActivity.class, new Intent(app(), ActDescActivity.class)
                .putExtra("actid", id).putExtra("id", 2)).setup().get();
        waitFor(() -> "旧标题".equals(text(details, R.id.tv_actdes_title)));
        details.findViewById(R.id.tv_act_cover_edit).performClick();
        ActivityController<EditActivity> form = Robolectric.buildActivity(EditActivity.class,
                shadowOf(details).getNextStartedActivity()).setup();
        EditActivity edit = form.get();
        Screens.shot(edit, "acts-edit");
        assertEquals("旧标题", text(edit, R.id.create_living_input_title_tv));
        assertEquals("旧介绍", text(edit, R.id.one_living_introduced_cb));
        // The form shows the seeded seconds times 1000, in the default time zone.
        assertEquals(new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(1899999960000L), text(edit, R.id.tv_opentime));
        assertEquals("2机位", text(edit, R.id.tv_mach));
        // Quality 3 is shown as 540P, and interaction 5 as chat and reward.
        assertEquals("540P", text(edit, R.id.tv_resolution));
        assertEquals("付费", text(edit, R.id.tv_whowatch));
        assertEquals("聊天/打赏", text(edit, R.id.tv_interact));
        assertEquals("关闭", text(edit, R.id.tv_video));
        assertEquals("开启", text(edit, R.id.tv_boking));
        assertEquals("直播栏目一", text(edit, R.id.tv_column));

        type(edit, R.id.create_living_input_title_tv, "新标题");
        // a new cover from the camera screen
        edit.findViewById(R.id.iv_set_logo).performClick();
        // Take-picture opens RectCameraActivity with type 1. Its result carries a file path extra,
        // not a URI.
        ShadowDialog.getLatestDialog().findViewById(R.id.take_picute_tv).performClick();
        Intent camera = shadowOf(edit).getNextStartedActivity();
        assertEquals(RectCameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(1, camera.getIntExtra("type", 0));
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("path", picture("shot.jpg", 320, 180).getPath()));
        // paid (amount shown) becomes public
        edit.findViewById(R.id.live_who_can_see).performClick();
        LiveWatchActivity watch = next(edit, LiveWatchActivity.class);
        // The watch screen is prefilled with the seeded amount.
        assertEquals("50", text(watch, R.id.et_pay_num));
        watch.findViewById(R.id.watch_public).performClick();
        watch.findViewById(R.id.my_top_store).performClick();
        form.pause().resume();
        assertEquals("公开", text(edit, R.id.tv_whowatch));

        // Saving finishes the form, and back makes the details reload from the server.
        edit.findViewById(R.id.live_set_edit).performClick();
        waitFor(edit::isFinishing);
        back(details, edit);
        waitFor(() -> "新标题".equals(text(details, R.id.tv_actdes_title)));
        assertEquals("谁可以看 : 公开 | ", text(details, R.id.tv_actdes_watch));
        JSONObject info = activityInfo(sid, id);
        // Untouched fields keep their values, and type becomes 0 for public. The seeded
        // interaction 5 is saved back as "1,4", the same chat and reward as in the create test.
        assertEquals("旧介绍", info.getString("summary"));
        assertEquals(1899999960L, info.getLong("date"));
        assertEquals(0, info.getInt("type"));
        assertEquals("1,4", info.getString("interaction"));
        assertEquals(1, info.getInt("subscribe"));
        assertEquals(2, info.getJSONArray("seat").length());
        assertEquals(3, info.getInt("quality"));
        assertEquals(column, info.getInt("lid"));
        // The cover is now an uploaded file. It is 320 wide, the width of the 320x180 camera shot.
        assertTrue(info.getString("coverpicture").contains("/files/"));
        assertEquals(320, download(info.getString("coverpicture")).getWidth());
    }

    // ---- dynamics ----

    @Test
    public void dynamicsListPinnedFirstTenAPageAndPinUnpinDelete() throws Exception {
        // Twelve text dynamics are published. Index 0 of the array stays unused, so dynamics[i] is
        // 动态i.
        String sid = signIn("13400000007");
        int id = addLive(sid, "动态活动", 0);
        int[] dynamics = new int[13];
        for (int i = 1; i <= 12; i++) dynamics[i] = publish(sid, id, "动态" + i);
        // Action 1 pins 动态3 on the server before the screen opens.
        StubServer.post("action.php", "sessionid", sid, "id", "" + dynamics[3], "action", "1");

        ActDescActivity details = Robolectric.buildActivity(ActDescActivity.class, new Intent(app(), ActDescActivity.class)
                .putExtra("actid", id).putExtra("id", 2)).setup().get();
        waitFor(() -> "动态活动".equals(text(details, R.id.tv_actdes_title)));
        details.findViewById(R.id.tv_act_cover_dynamic).performClick();
        DynamicManActivity manager = next(details, DynamicManActivity.class);
        PullToRefreshListView list = (PullToRefreshListView) manager.findViewById(R.id.pull_dynamic_list_view);
        // Eleven rows: the pinned one plus page one's ten of the other eleven.
        waitFor(() -> rows(list) == 11);
        Screens.shot(manager, "acts-dynamics");
        // Pinned first, then newest to oldest without 动态3: 12, 11, 10, 9, 8, 7, 6, 5, 4, 2, which
        // is ten rows ending with 动态2.
        assertEquals("动态3", text(row(list, 0), R.id.tv_dynamic_content));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.tv_dynamic_top).getVisibility());
        assertEquals("动态12", text(row(list, 1), R.id.tv_dynamic_content));
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.tv_dynamic_top).getVisibility());
        assertEquals("动态2", text(row(list, 10), R.id.tv_dynamic_content));
        // The next page adds 动态1, giving 12 rows.
        pull(list, true);
        waitFor(() -> rows(list) == 12);
        assertEquals("动态1", text(row(list, 11), R.id.tv_dynamic_content));

        // pin 动态1: it moves to the top, and the server keeps it there
        row(list, 11).findViewById(R.id.iv_dynamic_totop).performClick();
        // Pinning shows its toast and moves the row to the top at once. The server's top array
        // then grows to two.
        assertEquals("已置顶", ShadowToast.getTextOfLatestToast());
        assertEquals("动态1", text(row(list, 0), R.id.tv_dynamic_content));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.tv_dynamic_top).getVisibility());
        waitFor(() -> dynamicList(sid, id).optJSONArray("top").length() == 2);
        // unpin 动态3: the list reloads from the server
        int pinned3 = 0;
        while (!"动态3".equals(text(row(list, pinned3), R.id.tv_dynamic_content))) pinned3++;
        // The row of 动态3 was found first, since the test does not fix the order of the two pinned
        // rows.
        row(list, pinned3).findViewById(R.id.iv_dynamic_totop).performClick();
        waitFor(() -> "已取消置顶".equals(ShadowToast.getTextOfLatestToast()));
        // Unpinning reloads from the server: 11 rows, with 动态1 pinned first and ten unpinned after
        // it.
        waitFor(() -> rows(list) == 11 && "动态1".equals(text(row(list, 0), R.id.tv_dynamic_content)));
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.tv_dynamic_top).getVisibility());
        assertEquals(1, dynamicList(sid, id).optJSONArray("top").length());
        // delete 动态12
        assertEquals("动态12", text(row(list, 1), R.id.tv_dynamic_content));
        // Delete asks for confirmation. The row goes at once, so 动态11 moves up, while the server
        // removal is waited for.
        row(list, 1).findViewById(R.id.tv_delete_item).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        assertEquals("已删除", ShadowToast.getTextOfLatestToast());
        assertEquals("动态11", text(row(list, 1), R.id.tv_dynamic_content));
        waitFor(() -> !dynamicList(sid, id).toString().contains("动态12"));
    }

    @Test
    public void textAndPictureDynamicsThreePicturesAtMostArePublishedAndListed() throws Exception {
        // The dynamics screen is built directly with the activity id.
        String sid = signIn("13400000008");
        int id = addLive(sid, "图文动态", 0);
        ActivityController<DynamicManActivity> managerCtl = Robolectric.buildActivity(DynamicManActivity.class,
                new Intent(app(), DynamicManActivity.class).putExtra("id", id)).setup();
        DynamicManActivity manager = managerCtl.get();
        PullToRefreshListView list = (PullToRefreshListView) manager.findViewById(R.id.pull_dynamic_list_view);
        // The empty view appears once the first load has answered.
        waitFor(() -> list.getRefreshableView().getEmptyView() != null);
        assertEquals("暂无动态", text(list.getRefreshableView().getEmptyView(), R.id.empty_tv));

        // text only
        PicTextActivity words = add(manager, R.id.ll_picture_up, PicTextActivity.class);
        // A text-only dynamic, with no picture, is stored and finishes its screen.
        type(words, R.id.et_pic_content, "只有文字");
        words.findViewById(R.id.my_top_store).performClick();
        waitFor(words::isFinishing);

        // pictures: four chosen in the album, three kept
        PicTextActivity pictures = add(manager, R.id.ll_picture_up, PicTextActivity.class);
        // Layout is needed so the grid's first child, the add tile, exists to be tapped.
        GridView grid = (GridView) pictures.findViewById(R.id.dynamic_photos_grid);
        layout(grid);
        grid.getChildAt(0).findViewById(R.id.publish_add_photo_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.album_tv).performClick();
        Intent album = shadowOf(pictures).getNextStartedActivity();
        // The album request allows several pictures at once.
        assertTrue(album.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // Four pictures are offered: the first is 60x40, the others 40x60. Only three are kept.
        ClipData chosen = ClipData.newRawUri("", Uri.fromFile(picture("p1.png", 60, 40)));
        for (int i = 2; i <= 4; i++) chosen.addItem(new ClipData.Item(Uri.fromFile(picture("p" + i + ".png", 40, 60))));
        Intent result = new Intent();
        result.setClipData(chosen);
        shadowOf(pictures).receiveResult(album, Activity.RESULT_OK, result);
        assertEquals("3", text(pictures, R.id.tv_pic_num));
        // At three pictures the add tile leaves the grid.
        assertEquals(3, grid.getAdapter().getCount()); // no "add" tile any more
        Screens.shot(pictures, "acts-dynamic-pictures");
        type(pictures, R.id.et_pic_content, "三张图");
        pictures.findViewById(R.id.my_top_store).performClick();
        // Storing starts UploadDynamicPhotoService, which Robolectric only records. It is built
        // from that intent and given one start command so the upload runs.
        Robolectric.buildService(UploadDynamicPhotoService.class, shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedService()).create().startCommand(0, 1);
        waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // it closes a second later
        assertTrue(pictures.isFinishing());

        // Pause and resume make the dynamics list reload with both new entries.
        managerCtl.pause().resume();
        waitFor(() -> rows(list) == 2);
        View pictureRow = row(list, 0);
        assertEquals("三张图", text(pictureRow, R.id.tv_dynamic_content));
        assertEquals(View.VISIBLE, pictureRow.findViewById(R.id.dynamic_photo_grid_view).getVisibility());
        assertEquals(3, ((GridView) pictureRow.findViewById(R.id.dynamic_photo_grid_view)).getAdapter().getCount());
        assertEquals("只有文字", text(row(list, 1), R.id.tv_dynamic_content));
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.dynamic_photo_grid_view).getVisibility());
        // The newest message's first small image is 60 wide, the width of p1, so the first picture
        // chosen stays first.
        assertEquals(60, download(dynamicList(sid, id).getJSONArray("message").getJSONObject(0)
                .getJSONArray("images").getJSONObject(0).getString("small")).getWidth());
    }

    /**
     * Storing with no video must be refused before the album is used.
     */
    @Test
    public void videoDynamicIsPublishedWithItsVideo() throws Exception {
        String sid = signIn("13400000009");
        int id = addLive(sid, "视频动态", 0);
        ActivityController<DynamicManActivity> managerCtl = Robolectric.buildActivity(DynamicManActivity.class,
                new Intent(app(), DynamicManActivity.class).putExtra("id", id)).setup();
        DynamicManActivity manager = managerCtl.get();
        VideoActivity video = add(manager, R.id.ll_video_up, VideoActivity.class);
        video.findViewById(R.id.my_top_store).performClick();
        assertEquals("请添加视频", ShadowToast.getTextOfLatestToast());
        video.findViewById(R.id.rl_video_add).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.album_video_tv).performClick();
        Intent pick = shadowOf(video).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // An eight-byte file stands in for the picked video. The server copy is later read back to
        // check it holds exactly 8 bytes.
        File clip = new File(app().getCacheDir(), "clip.mp4");
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        shadowOf(video).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        assertEquals(View.VISIBLE, video.findViewById(R.id.tv_video_delete).getVisibility());
        type(video, R.id.et_video_content, "一段视频");
        video.findViewById(R.id.my_top_store).performClick();
        // The opt calls return null while no message exists yet, so the condition can be checked
        // before the post arrives.
        waitFor(() -> "一段视频".equals(dynamicList(sid, id).optJSONArray("message").optJSONObject(0) == null ? null
                : dynamicList(sid, id).optJSONArray("message").optJSONObject(0).optString("content")));
        JSONObject posted = dynamicList(sid, id).getJSONArray("message").getJSONObject(0);
        try (InputStream in = new URL(posted.getJSONObject("video").getString("url")).openStream()) {
            assertEquals(8, in.readAllBytes().length);
        }
        waitFor(() -> { // the upload reports 100 %, and the screen closes a second later
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return video.isFinishing();
        });

        // Pause and resume reload the list, which must now hold the one video dynamic.
        managerCtl.pause().resume();
        PullToRefreshListView list = (PullToRefreshListView) manager.findViewById(R.id.pull_dynamic_list_view);
        waitFor(() -> rows(list) == 1);
        assertEquals("一段视频", text(row(list, 0), R.id.tv_dynamic_text));
        // A video row has a centre view that text rows do not need.
        assertTrue(row(list, 0).findViewById(R.id.iv_center_default) != null);
    }

    /**
     * The first published dynamic lets the test check that the new anchor name and title sign it.
     */
    @Test
    public void anchorNameTitleAndAvatarAreSetAndSignTheDynamics() throws Exception {
        String sid = signIn("13400000010");
        int id = addLive(sid, "主播活动", 0);
        publish(sid, id, "开场");
        ActivityController<DynamicManActivity> managerCtl = Robolectric.buildActivity(DynamicManActivity.class,
                new Intent(app(), DynamicManActivity.class).putExtra("id", id)).setup();
        DynamicManActivity manager = managerCtl.get();
        HeadSetActivity head = add(manager, R.id.ll_head_up, HeadSetActivity.class);
        waitFor(() -> "13400000010".equals(text(head, R.id.et_head_name))); // the anchor is its maker at first
        assertEquals("官方", text(head, R.id.et_head_honor));

        type(head, R.id.et_head_name, "小王");
        type(head, R.id.et_head_honor, "主播");
        head.findViewById(R.id.rl_head).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.album_tv).performClick();
        Intent pick = shadowOf(head).getNextStartedActivity();
        shadowOf(head).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture("face.png", 300, 200))));
        // The picked avatar goes through the clip screen, and back delivers the clipped result to
        // the head screen.
        PhotoClipActivity clip = next(head, PhotoClipActivity.class);
        clip.findViewById(R.id.my_top_store).performClick();
        back(head, clip);
        head.findViewById(R.id.my_top_store).performClick();
        waitFor(head::isFinishing);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());

        // anchor_info.php returns the stored nick, honor and avatar URL of the activity.
        JSONObject anchor = new JSONObject(StubServer.post("anchor_info.php", "sessionid", sid, "id", "" + id))
                .getJSONObject("result");
        assertEquals("小王", anchor.getString("nick"));
        assertEquals("主播", anchor.getString("honor"));
        Bitmap avatar = download(anchor.getString("avatar"));
        assertEquals(avatar.getWidth(), avatar.getHeight()); // the square clip
        managerCtl.pause().resume();
        PullToRefreshListView list = (PullToRefreshListView) manager.findViewById(R.id.pull_dynamic_list_view);
        // After the reload the dynamic is signed with the new name and title.
        waitFor(() -> rows(list) == 1 && "小王".equals(text(row(list, 0), R.id.tv_dynamic_name)));
        assertEquals("主播", text(row(list, 0), R.id.tv_dynamic_formal));
    }

    // ---- helpers ----

    /** Makes the account, logs it in as LoginActivity does, returns its session. */
    private static String signIn(String phone) throws Exception {
        // StubServer.signIn stores the session as login does, using password secret1 and an
        // enterprise name made from the phone. LoginUtils reads the session back.
        Context ctx = RuntimeEnvironment.getApplication();
        StubServer.signIn(ctx, phone, "secret1", "ent-" + phone);
        return LoginUtils.getUserSession(ctx);
    }

    /**
     * Asks column_list.php for the live columns (type 0) of the signed-in user's company and
     * returns the result array, whose entries have an id.
     */
    private static JSONArray liveColumns(String sid) throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        JSONObject o = new JSONObject(StubServer.post("column_list.php", "sessionid", sid,
                "id", "" + LoginUtils.getUserCompanyid(ctx), "type", "0"));
        return o.getJSONArray("result");
    }

    /**
     * Seeds a one-seat public activity with chat in the given column and returns its id. The
     * summary is the title followed by 简介.
     */
    private static int addLive(String sid, String title, int column) throws Exception {
        return result(StubServer.post("add_live.php", "sessionid", sid, "title", title,
                "summary", title + "简介", "seat", "1", "type", "0", "interaction", "1", "lid", "" + column)).getInt("id");
    }

    /** Hands the finished child's result back to the screen that started it for a result. */
    private static void back(Activity parent, Activity child) {
        // Fails at once if the child has not finished. The result is then sent with the child's
        // own start intent, so the parent's onActivityResult sees that request's intent.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
    }

    /** A settings screen the form opened: taps the row, then "complete"; the form reads it on resume. */
    private static void choose(ActivityController<? extends Activity> form, int row) throws Exception {
        // Builds the screen the form started last, whatever its class, from the recorded intent.
        Intent intent = shadowOf(form.get()).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        screen.findViewById(row).performClick();
        screen.findViewById(R.id.my_top_store).performClick();
        assertTrue(screen.isFinishing());
        // Pause and resume make the form reread what the screen stored.
        form.pause().resume();
    }

    /**
     * Searches depth-first, checking root itself first. It returns the first view of that type in
     * child order, or null when none is found.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                T found = find(g.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A picture file of that size on the device. */
    private static File picture(String name, int w, int h) throws Exception {
        // Writes a solid-colour PNG of w by h pixels into the app's cache directory and returns
        // the file.
        return StubServer.picture(new File(app().getCacheDir(), name), w, h, 0xff3399cc, Bitmap.CompressFormat.PNG);
    }

    /** A picture the server serves. */
    private static Bitmap download(String url) throws Exception {
        // decodeStream reads the served bytes into a bitmap, or gives null if they are not an
        // image.
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /**
     * Checked exceptions are rethrown as AssertionError, so callers, including waitFor conditions,
     * need no throws clause.
     */
    private static JSONObject activityInfo(String sid, int id) {
        try {
            return result(StubServer.post("activity_info.php", "sessionid", sid, "id", "" + id));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The dynamics screen's "+" menu: opens the screen of that entry. */
    private static <T extends Activity> T add(DynamicManActivity manager, int entry, Class<T> screen) {
        // The add button shows a popup. getLatestPopupWindow finds it so the entry can be tapped,
        // and next builds the screen that entry started.
        manager.findViewById(R.id.my_add_live).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
        return next(manager, screen);
    }

    /**
     * Publishes a text dynamic (type 1) to the activity and returns the sourceid used by
     * action.php for pinning.
     */
    private static int publish(String sid, int activity, String text) throws Exception {
        return result(StubServer.post("publish.php", "sessionid", sid, "id", "" + activity,
                "type", "1", "content", text)).getInt("sourceid");
    }

    /** The server's dynamic list of an activity (page 1). */
    private static JSONObject dynamicList(String sid, int activity) {
        // Returns the result object, which holds the message list and the top (pinned) list.
        try {
            return new JSONObject(StubServer.post("dynamic_list.php", "sessionid", sid, "id", "" + activity))
                    .getJSONObject("result");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A swipe down on the list inside a SwipeRefreshLayout. Its spinner calls the listener when its view
     * animation ends; real view animations advance only as frames are drawn, each at its drawing time
     * (which the window would set): so frames are drawn here.
     */
    private static void swipeDown(ListView list) throws Exception {
        // The list's parent is the SwipeRefreshLayout that takes the drag. The list is set to its
        // top row first, so the drag refreshes instead of scrolling the list.
        View swipe = (View) list.getParent();
        list.setSelection(0);
        layout(swipe);
        View root = swipe.getRootView();
        // View's hidden mAttachInfo and its mDrawingTime are reached by reflection, because the
        // drawing time must be set by hand before each draw.
        Field info = View.class.getDeclaredField("mAttachInfo");
        info.setAccessible(true);
        Object attachInfo = info.get(root);
        Field drawingTime = attachInfo.getClass().getDeclaredField("mDrawingTime");
        drawingTime.setAccessible(true);
        // One bitmap the size of the root is drawn into for every frame. Its pixels are never
        // checked.
        Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // This switch is global, so the finally block turns real animations off again for the
        // other tests.
        ShadowView.setUseRealViewAnimations(true);
        try {
            // The drag spans 0.1 to 0.9 of the swipe layout, far enough down to start the refresh.
            drag(swipe, 0.1f, 0.9f);
            // Twenty frames of 50 ms give one second of animation time. Each frame advances the
            // clock, stamps the new uptime and draws, so the spinner's animation can end and call
            // the listener.
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                drawingTime.setLong(attachInfo, SystemClock.uptimeMillis());
                root.draw(new Canvas(frame));
            }
        } finally {
            ShadowView.setUseRealViewAnimations(false);
        }
    }
}
