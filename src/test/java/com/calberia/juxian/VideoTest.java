/*
 * Robolectric tests drive the app's video screens against a stub server. Each test seeds accounts,
 * columns and videos through direct server posts, then clicks through activities and checks views,
 * toasts, dialogs, the clipboard and the server's own records. The server is started once for the
 * class, and each test starts from a fresh app with its own sign-in. The `video` helper seeds
 * uploads the way the app sends them: a `video_add` record, then numbered parts cut at
 * `Config.partSize`. It can leave out the second part to produce an unfinished upload. Upload
 * progress is observed through the shared observable of `UploadVideoManager`, with the observer
 * registered before the upload it measures.
 */
package com.calberia.juxian;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.calberia.juxian.Manager.UploadVideoManager;
import com.calberia.juxian.activity.dynamic.HomeActivity;
import com.calberia.juxian.activity.dynamic.VideoLoadActivity;
import com.calberia.juxian.activity.livemanager.PreviewActivity;
import com.calberia.juxian.activity.mycenter.MyVideoActivity;
import com.calberia.juxian.activity.mycenter.VideoDetailActivity;
import com.calberia.juxian.activity.other.CommonWebActivity;
import com.calberia.juxian.activity.video.VideoDescActivity;
import com.calberia.juxian.activity.video.VideoEditActivity;
import com.calberia.juxian.activity.video.VideoListActivity;
import com.calberia.juxian.bean.UploadEntity;
import com.calberia.juxian.bean.UploadInfo;
import com.calberia.juxian.fragment.LiveManagerFragment;
import com.calberia.juxian.fragment.PersonnalCenterFragment;
import com.calberia.juxian.fragment.VideoFragment;
import com.calberia.juxian.service.UploadVideoService;
import com.calberia.juxian.util.Config;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import static com.calberia.juxian.Screens.idle;
import static com.calberia.juxian.Screens.layout;
import static com.calberia.juxian.Screens.next;
import static com.calberia.juxian.Screens.pull;
import static com.calberia.juxian.Screens.row;
import static com.calberia.juxian.Screens.rows;
import static com.calberia.juxian.Screens.swipeLeft;
import static com.calberia.juxian.Screens.text;
import static com.calberia.juxian.StubServer.download;
import static com.calberia.juxian.StubServer.multipart;
import static com.calberia.juxian.StubServer.result;
import static com.calberia.juxian.StubServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Videos: the column lists, uploading in parts, details, editing, and my videos. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoTest {

    @BeforeClass
    public static void server() throws Exception {
        // Runs once for the whole class, so every test talks to the same server; each test signs
        // in with a different account so their data stays apart.
        StubServer.start();
    }

    /** Each test is a new app (see StubServer.freshApp). */
    @Before
    public void freshPreferences() throws Exception {
        StubServer.freshApp();
    }

    // ---- columns and a column's videos ----

    @Test
    public void columnOpensItsVideosWithStatesPagingAndSwipeDelete() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Signing in stores the session in the app, and the line below reads it back, so the
        // seeding posts and the screens use the same session.
        StubServer.signIn(ctx, "13800020001", "secret1", "ent-video1");
        String sid = LoginUtils.getUserSession(ctx);
        // Column ids come back in server order; later assertions show `cols[0]` listed as "视频栏目一"
        // and `cols[1]` as "视频栏目二".
        int[] cols = columns(sid);
        // Twenty-one complete videos are one more than the 20 rows the first page shows, so the
        // list has to page.
        for (int i = 1; i <= 21; i++) video(sid, "视频" + i, cols[0], bytes(1000, i), true);
        // The video placed in the other column must not be counted in the first column's "(22)".
        video(sid, "别的栏目", cols[1], bytes(1000, 99), true);
        // A size of `partSize + 10` makes two parts; with `allParts` false the second is skipped,
        // so this upload stays unfinished. Being added last, it is the newest row.
        video(sid, "断了的", cols[0], bytes(Config.partSize + 10, 7), false);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_tab_live_manager).performClick();
        idle();
        LiveManagerFragment.getLiveManagerFragment().getView().findViewById(R.id.tv_manager_video).performClick();
        ListView columnList = VideoFragment.getVideoFragment().getView().findViewById(R.id.live_manager_list_view);
        // Waits for both the adapter and its two column entries, since the list fills from a
        // server reply.
        waitFor(() -> columnList.getAdapter() != null && columnList.getAdapter().getCount() == 2);
        layout(columnList);
        // The count "(22)" is the 21 complete videos plus the unfinished one in the first column.
        assertEquals(Arrays.asList("视频栏目一", "(22)"), Screens.texts(columnList.getChildAt(0)));
        shadowOf(columnList).performItemClick(0);
        // `next` picks up the activity that the item click started from `home`.
        VideoListActivity list = next(home, VideoListActivity.class);
        PullToRefreshListView rows = list.findViewById(R.id.pull_column_list_view);
        // Only the first page of 20 rows is shown before any pull.
        waitFor(() -> rows(rows) == 20);
        Screens.shot(list, "video-list");

        // Rows are newest first: row 0 is the unfinished upload and row 1 is "视频21", the newest
        // complete one.
        View failed = row(rows, 0), done = row(rows, 1);
        assertEquals("回传失败", text(failed, R.id.tv_if_update_live));
        assertEquals(View.VISIBLE, failed.findViewById(R.id.iv_reupload).getVisibility());
        // The re-upload icon must be visible and also have an image, not just an empty visible
        // view.
        assertNotNull(((ImageView) failed.findViewById(R.id.iv_reupload)).getDrawable());
        assertEquals("回传成功", text(done, R.id.tv_if_update_live));
        assertEquals(View.GONE, done.findViewById(R.id.iv_reupload).getVisibility());
        assertEquals("视频21", text(done, R.id.tv_media_name));

        // Pulling with `true` loads the second page, adding the two remaining rows; the oldest
        // video, "视频1", ends up at index 21.
        pull(rows, true);
        waitFor(() -> rows(rows) == 22);
        assertEquals("视频1", text(row(rows, 21), R.id.tv_media_name));

        // The swipe exposes the row's delete control, which then asks for confirmation in a
        // dialog.
        swipeLeft(row(rows, 1));
        row(rows, 1).findViewById(R.id.delete_video).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        waitFor(() -> rows(rows) == 21);
        // Deleting "视频21" moves "视频20" up to index 1. The server's count for the column drops from
        // 22 to 21 as well.
        assertEquals("视频20", text(row(rows, 1), R.id.tv_media_name));
        assertEquals(21, columnNum(sid, cols[0]));
    }

    // ---- uploading a video in parts ----

    @Test
    public void publishFromTheCentreButtonUploadsTheVideoInPartsUntilTheServerHasItAll() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        StubServer.signIn(ctx, "13800020002", "secret2", "ent-video2");
        String sid = LoginUtils.getUserSession(ctx);
        // Two and a half parts of data gives a ceiling of three parts, so the last part is half
        // size.
        byte[] content = bytes(Config.partSize * 2 + Config.partSize / 2, 2);
        File file = file("centre.mp4", content);
        List<Integer> progress = new ArrayList<>();
        // Registered before the upload starts, so no progress report is missed; each report
        // arrives as an Integer.
        UploadVideoManager.getObservable().addObserver((o, arg) -> progress.add((Integer) arg));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The centre button opens a dialog, and its video choice starts the upload form.
        home.findViewById(R.id.home_center_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cover_video).performClick();
        VideoLoadActivity load = next(home, VideoLoadActivity.class);
        pickVideo(load, file);
        ((EditText) load.findViewById(R.id.pic_load_title_et)).setText("三段视频");
        ((EditText) load.findViewById(R.id.pic_load_zhaiyao_et)).setText("两段半那么长");
        Screens.shot(load, "video-load");
        load.findViewById(R.id.pic_load_now_tv).performClick();

        // The form finishing is the sign that publishing was handed off; the server record is read
        // only after that.
        waitFor(load::isFinishing);
        JSONObject mine = myVideos(sid).getJSONObject(0);
        assertEquals("三段视频", mine.getString("title"));
        // The server keeps the phone-side file path it was given, which is what lets an upload be
        // resumed later.
        assertEquals(file.getPath(), mine.getString("path"));
        assertEquals(3, mine.getJSONArray("trunk").length());
        waitFor(() -> progress.size() == 3); // one report per part (they go in parallel, so the order varies)
        // The report of 100 may come from any of the three parts, so only its presence is checked,
        // not its position.
        assertTrue(progress.toString(), progress.contains(100));
        mine = myVideos(sid).getJSONObject(0);
        // State 1 marks a video whose parts have all arrived. Downloading it and comparing bytes
        // shows the parts were joined in order.
        assertEquals(1, mine.getInt("state"));
        assertTrue(Arrays.equals(content, download(mine.getString("url"))));
    }

    // ---- a video's details ----

    @Test
    public void doneVideoOpensDetailsWithPlayerPreviewShareAndDelete() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        StubServer.signIn(ctx, "13800020003", "secret3", "ent-video3");
        String sid = LoginUtils.getUserSession(ctx);
        int[] cols = columns(sid);
        // The extra pair is appended after the defaults in `video`, so "is_publish" appears twice.
        // The preview check at the end relies on the later "0" taking effect.
        video(sid, "未发布的", cols[0], bytes(1000, 31), true, "is_publish", "0");
        // Type "1" appears on the details screen as "付费"; this video is added last, so it becomes
        // row 0.
        int id = video(sid, "详情视频", cols[0], bytes(1000, 32), true, "type", "1", "price", "8");
        // The server record is read before the delete below, so its "url", "urls" and
        // "coverpicture" can be compared with the intents later on.
        JSONObject info = result(StubServer.post("video_info", "sessionid", sid, "id", "" + id));
        VideoListActivity list = openColumn(cols[0], "视频栏目一");
        PullToRefreshListView rows = list.findViewById(R.id.pull_column_list_view);
        waitFor(() -> rows(rows) == 2);

        row(rows, 0).performClick();
        VideoDescActivity desc = next(list, VideoDescActivity.class);
        waitFor(() -> "详情视频".equals(text(desc.getWindow().getDecorView(), R.id.tv_actdes_title)));
        // The player's first child is the cover image, which loads asynchronously, hence the wait
        // for a drawable.
        ImageView cover = (ImageView) ((ViewGroup) desc.findViewById(R.id.video_player)).getChildAt(0);
        waitFor(() -> cover.getDrawable() != null);
        Screens.shot(desc, "video-desc");
        View screen = desc.getWindow().getDecorView();
        // These texts come from the defaults in `video`: position "南门" and a summary of the title
        // plus "简介".
        assertTrue(Screens.texts(screen).containsAll(Arrays.asList("回传成功", "谁可以看 :付费 | ", "所属栏目 ：视频栏目一",
                "地        点 : 南门", "描述 :\n详情视频简介")));
        desc.findViewById(R.id.video_player).performClick();
        // Tapping the player hands the raw video "url" to an external viewer through
        // `ACTION_VIEW`.
        Intent play = shadowOf(desc).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(info.getString("url"), play.getDataString());

        desc.findViewById(R.id.tv_video_cover_pre).performClick();
        Intent preview = shadowOf(desc).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        // Preview gets the "urls" field, not "url"; the share copy below uses "urls" too.
        assertEquals(info.getString("urls"), preview.getStringExtra("url_extra"));
        assertEquals("详情视频简介", preview.getStringExtra("content"));
        assertEquals(info.getString("coverpicture"), preview.getStringExtra("picture"));

        desc.findViewById(R.id.tv_video_cover_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_friend_copy_iv).performClick();
        ClipboardManager clipboard = (ClipboardManager) desc.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(info.getString("urls"), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        desc.findViewById(R.id.tv_video_cover_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        waitFor(desc::isFinishing);
        // The raw reply is parsed instead of going through `result`, because a deleted video
        // yields code 400.
        assertEquals(400, new JSONObject(StubServer.post("video_info", "sessionid", sid, "id", "" + id)).getInt("code"));

        // The list is not reloaded after the delete, so row 1 is still the unpublished video.
        row(rows, 1).performClick();
        VideoDescActivity unpublished = next(list, VideoDescActivity.class);
        waitFor(() -> "未发布的".equals(text(unpublished.getWindow().getDecorView(), R.id.tv_actdes_title)));
        unpublished.findViewById(R.id.tv_video_cover_pre).performClick();
        assertEquals("该视频未发布，无法预览", ShadowToast.getTextOfLatestToast());
        // An unpublished video only shows a toast; no preview activity is started.
        assertEquals(null, shadowOf(unpublished).getNextStartedActivity());
    }

    // ---- editing a video ----

    @Test
    public void editOpensPrefilledSavesAndTheDetailsReload() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        StubServer.signIn(ctx, "13800020004", "secret4", "ent-video4");
        String sid = LoginUtils.getUserSession(ctx);
        int[] cols = columns(sid);
        // Column `cols[1]`, type "2" and command "1234" seed the values the edit form should show:
        // "视频栏目二", "口令" and the password.
        int id = video(sid, "原标题", cols[1], bytes(1000, 41), true, "tag", "旧标签", "type", "2", "command", "1234");
        Intent open = new Intent(ctx, VideoDescActivity.class);
        open.putExtra("id", id);
        open.putExtra("path", "/sdcard/v.mp4");
        // Built directly with the extras the details screen reads, instead of going through a
        // column list.
        VideoDescActivity desc = Robolectric.buildActivity(VideoDescActivity.class, open).setup().get();
        View descScreen = desc.getWindow().getDecorView();
        waitFor(() -> "原标题".equals(text(descScreen, R.id.tv_actdes_title)));

        desc.findViewById(R.id.tv_video_cover_edit).performClick();
        // The edit screen is built from the intent the details screen started, so it gets the same
        // extras.
        Intent editIntent = shadowOf(desc).getNextStartedActivity();
        // Robolectric does not pass results between activities built separately, so the result is
        // handed back by hand below.
        VideoEditActivity edit = Robolectric.buildActivity(VideoEditActivity.class, editIntent).setup().get();
        Screens.shot(edit, "video-edit");
        // Each expected text must appear somewhere on the prefilled form; their order is not
        // checked.
        assertTrue(Screens.texts(edit.getWindow().getDecorView()).containsAll(Arrays.asList("原标题", "原标题简介",
                "南门", "旧标签", "发布", "口令", "视频栏目二", "评论/动态")));
        ((EditText) edit.findViewById(R.id.pic_load_title_et)).setText("新标题");
        ((EditText) edit.findViewById(R.id.pic_load_zhaiyao_et)).setText("新简介");
        edit.findViewById(R.id.pic_load_now_tv).performClick();
        waitFor(edit::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        // Passing back the edit screen's result code and intent is what makes the details screen
        // reload from the server.
        shadowOf(desc).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        waitFor(() -> "新标题".equals(text(descScreen, R.id.tv_actdes_title)));
        assertTrue(Screens.texts(descScreen).containsAll(Arrays.asList("描述 :\n新简介", "谁可以看 :口令 | ",
                "所属栏目 ：视频栏目二")));
        JSONObject info = result(StubServer.post("video_info", "sessionid", sid, "id", "" + id));
        // The command seeded as "1234" survives the save as "password". "interaction" is reported
        // as "1,2" for the options seeded as "3".
        assertEquals("1234", info.getString("password"));
        assertEquals("1,2", info.getString("interaction"));
    }

    // ---- my videos ----

    @Test
    public void myVideosShowStateResumeAFailedUploadAndDeleteTheSelected() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        StubServer.signIn(ctx, "13800020005", "secret5", "ent-video5");
        String sid = LoginUtils.getUserSession(ctx);
        // Column 0 is used because my-videos lists the user's videos regardless of column.
        video(sid, "完成的", 0, bytes(1000, 51), true);
        video(sid, "要删的", 0, bytes(1000, 52), true);
        // Just over two parts: with a partSize of 1000 this gives (2100 + 999) / 1000 = 3 parts,
        // and the second is left out.
        int brokenId = video(sid, "断了的", 0, bytes(Config.partSize * 2 + 100, 53), false);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_tab_personal_center).performClick();
        idle();
        PersonnalCenterFragment.getPersonalCenterFragment().getView().findViewById(R.id.my_video_layout).performClick();
        MyVideoActivity mine = next(home, MyVideoActivity.class);
        PullToRefreshListView rows = mine.findViewById(R.id.live_list_view);
        // Rows are newest first: the unfinished upload, then "要删的", then "完成的".
        waitFor(() -> rows(rows) == 3);
        Screens.shot(mine, "my-videos");
        // Here an unfinished upload reads "正在回传", where the column list shows "回传失败" for the same
        // state.
        assertTrue(Screens.texts(row(rows, 0)).containsAll(Arrays.asList("断了的", "0人观看", "正在回传")));
        assertTrue(Screens.texts(row(rows, 2)).containsAll(Arrays.asList("完成的", "0人观看", "回传成功")));
        assertNotNull(((ImageView) row(rows, 2).findViewById(R.id.view_video_flag)).getDrawable());

        List<Integer> progress = new ArrayList<>();
        // Registered only now, so the list holds nothing but the reports from the resumed upload.
        UploadVideoManager.getObservable().addObserver((o, arg) -> progress.add((Integer) arg));
        row(rows, 0).performClick();
        assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.progress_text).getVisibility());
        // Waits for the report of 100, which marks the upload complete.
        waitFor(() -> progress.contains(100));
        assertEquals(Arrays.asList(100), progress); // only the missing part went
        assertEquals(1, stateOf(sid, brokenId));
        // Pulling with `false` reloads the first page so the row picks up the server's new state.
        pull(rows, false);
        waitFor(() -> "回传成功".equals(text(row(rows, 0), R.id.view_list_upload_success_tv)));
        Screens.shot(mine, "my-videos-resumed");
        assertEquals(View.GONE, row(rows, 0).findViewById(R.id.progress_text).getVisibility());

        // After the top delete control is tapped, a row tap selects that row, here "要删的", instead
        // of opening it.
        mine.findViewById(R.id.my_top_delete).performClick();
        row(rows, 1).performClick();
        mine.findViewById(R.id.my_delete_tv).performClick();
        waitFor(() -> "删除成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, rows(rows));
        assertEquals(2, myVideos(sid).length());
        // After the delete, "完成的" moves up from index 2 to index 1.
        assertEquals("完成的", text(row(rows, 1), R.id.view_my_title_tv));
    }

    @Test
    public void myDoneVideoEditsTitlePriceAndContentOpensItsPageAndCopiesItsLink() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        StubServer.signIn(ctx, "13800020006", "secret6", "ent-video6");
        String sid = LoginUtils.getUserSession(ctx);
        // A price seeded as "5" is shown as "5.0", as the next assertion shows.
        video(sid, "我的视频", 0, bytes(1000, 61), true, "price", "5");
        MyVideoActivity mine = Robolectric.buildActivity(MyVideoActivity.class).setup().get();
        PullToRefreshListView rows = mine.findViewById(R.id.live_list_view);
        waitFor(() -> rows(rows) == 1);
        row(rows, 0).performClick();
        VideoDetailActivity detail = next(mine, VideoDetailActivity.class);
        Screens.shot(detail, "my-video-detail");
        EditText title = detail.findViewById(R.id.video_detail_title_et), price = detail.findViewById(R.id.video_detail_price_et),
                content = detail.findViewById(R.id.video_detail_content_et);
        assertEquals(Arrays.asList("我的视频", "5.0", "我的视频简介"),
                Arrays.asList(title.getText().toString(), price.getText().toString(), content.getText().toString()));

        // Each row gives a title, price and content, then the toast expected for the one field
        // left empty.
        String[][] tries = {{"", "6", "新内容", "标题不能为空"}, {"新标题", "", "新内容", "价格不能为空"},
                {"新标题", "6", "", "内容不能为空"}};
        for (String[] t : tries) {
            // Tapped before every save, just as before the successful one.
            detail.findViewById(R.id.video_edit_rl).performClick();
            title.setText(t[0]);
            price.setText(t[1]);
            content.setText(t[2]);
            detail.findViewById(R.id.video_detail_save_tv).performClick();
            assertEquals(t[3], ShadowToast.getTextOfLatestToast());
        }
        detail.findViewById(R.id.video_edit_rl).performClick();
        title.setText("新标题");
        price.setText("6.5");
        content.setText("新内容");
        detail.findViewById(R.id.video_detail_save_tv).performClick();
        // The save is asynchronous, so this polls the server until the new title is stored.
        waitFor(() -> myVideos(sid).optJSONObject(0).optString("title").equals("新标题"));
        JSONObject saved = myVideos(sid).getJSONObject(0);
        // The price is stored as the number 6.5; a delta of 0 demands an exact match.
        assertEquals(6.5, saved.getDouble("price"), 0);
        assertEquals("新内容", saved.getString("content"));
        // The field shows "6.5" again once the detail screen has reloaded.
        waitFor(() -> "6.5".equals(price.getText().toString()));

        // The publish entry opens the video's "share_url" in the in-app web page; the share dialog
        // copies the same link.
        detail.findViewById(R.id.video_publish_rl).performClick();
        Intent page = shadowOf(detail).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(saved.getString("share_url"), page.getStringExtra("url"));
        detail.findViewById(R.id.video_share_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_friend_copy_iv).performClick();
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(saved.getString("share_url"), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("您已成功复制到粘贴板!", ShadowToast.getTextOfLatestToast());
    }

    // ---- the rules the uploads rest on ----

    @Test
    public void partsAreCutAtPartSizeAndARetrySendsOnlyTheFailedOnes() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        StubServer.signIn(ctx, "13800020007", "secret7", "ent-video7");
        String sid = LoginUtils.getUserSession(ctx);
        int[] cols = columns(sid);
        // Three parts again (two full, one half), with the second left out by `video`.
        byte[] content = bytes(Config.partSize * 2 + Config.partSize / 2, 71);
        int broken = video(sid, "断了的", cols[0], content, false);
        List<Integer> progress = new ArrayList<>();
        UploadVideoManager.getObservable().addObserver((o, arg) -> progress.add((Integer) arg));
        VideoListActivity list = openColumn(cols[0], "视频栏目一");
        PullToRefreshListView rows = list.findViewById(R.id.pull_column_list_view);
        waitFor(() -> rows(rows) == 1);

        row(rows, 0).performClick(); // a tap on the failed row resends what the server lacks
        // The row switches to "正在回传" and shows its progress text as soon as it is tapped.
        assertEquals("正在回传", text(row(rows, 0), R.id.tv_if_update_live));
        assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.progress_text).getVisibility());
        waitFor(() -> progress.contains(100));
        assertEquals(Arrays.asList(100), progress); // one part sent, and it completed the video
        waitFor(() -> "回传成功".equals(text(row(rows, 0), R.id.tv_if_update_live)));
        // The full download matching the original bytes shows that the resent second part filled
        // the gap between parts one and three.
        assertTrue(Arrays.equals(content, download(result(StubServer.post("video_info", "sessionid", sid,
                "id", "" + broken)).getString("url"))));

        // a file of exactly two parts is sent as two
        byte[] two = bytes(Config.partSize * 2, 72);
        // The service is driven directly with its own entity and info, bypassing the form, so only
        // the cutting of parts is under test.
        UploadEntity entity = new UploadEntity();
        entity.setPath(file("two.mp4", two).getPath());
        UploadInfo info = new UploadInfo();
        info.setTitle("两段");
        info.setDate("2026年01月02日 10:00");
        info.setColumnId(cols[1]);
        new UploadVideoService(list, info, new ArrayList<>(Arrays.asList(entity)), null).upload(null, 2);
        // Newest first, so index 0 is the new video once there are two; state 1 means both parts
        // arrived.
        waitFor(() -> myVideos(sid).length() == 2 && myVideos(sid).optJSONObject(0).optInt("state") == 1);
        JSONObject sent = myVideos(sid).getJSONObject(0);
        assertEquals(2, sent.getJSONArray("trunk").length());
        assertTrue(Arrays.equals(two, download(sent.getString("url"))));
    }

    @Test
    public void publishingRefusedByTheServerOrWithTheFileGoneStaysOnTheFormAndSendsNothing() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        StubServer.signIn(ctx, "13800020008", "secret8", "ent-video8");
        // a second login makes the one the app holds expire
        String sid = result(StubServer.post("login.php", "phone", "13800020008",
                "password", StubServer.md5(StubServer.md5("secret8")), "token", "")).getString("sessionid");
        // Created now but picked later, after the first publish attempt.
        File gone = file("gone.mp4", bytes(1000, 81));

        VideoLoadActivity load = Robolectric.buildActivity(VideoLoadActivity.class).setup().get();
        // The first attempt uses a file that still exists, so only the stale session can make it
        // fail.
        pickVideo(load, file("kept.mp4", bytes(1000, 82)));
        ((EditText) load.findViewById(R.id.pic_load_title_et)).setText("发不出去");
        load.findViewById(R.id.pic_load_now_tv).performClick(); // an older login's session
        // The refusal shows up as a toast, so this waits for that exact text.
        waitFor(() -> "登录已过期，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!load.isFinishing());
        // The progress dialog from the attempt must be closed again, and the form must stay open.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());

        // Installs the newer session, so the next attempt can only fail because the file is gone.
        LoginUtils.setUserSession(ctx, sid);
        pickVideo(load, gone);
        // The file exists when it is picked but is gone when publish is tapped.
        assertTrue(gone.delete());
        load.findViewById(R.id.pic_load_now_tv).performClick();
        // The missing file is caught at once with a toast, and nothing reaches the server.
        assertEquals("该视频已不存在!", ShadowToast.getTextOfLatestToast());
        assertTrue(!load.isFinishing());
        assertEquals(0, myVideos(sid).length());
    }

    // ---- helpers: screens ----

    /** The add cell, "from the album", and the system picker handing back the file. */
    private static void pickVideo(VideoLoadActivity load, File file) {
        // Mirrors the screens: the grid's add cell, then the album choice in a dialog, then the
        // picker's result.
        GridView grid = load.findViewById(R.id.videos_grid);
        // Laying out the grid first is what gives it child views to click.
        layout(grid);
        // The add cell is the grid's last child.
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.publish_add_photo_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.album_video_tv).performClick();
        Intent pick = shadowOf(load).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picker's answer is simulated as `RESULT_OK` with a file Uri pointing at the chosen
        // video.
        shadowOf(load).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** A column's video list, started as the video columns page starts it. */
    private static VideoListActivity openColumn(int column, String name) {
        // The list reads the column id from the "code" extra and its title from "name".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoListActivity.class);
        intent.putExtra("code", column);
        intent.putExtra("name", name);
        return Robolectric.buildActivity(VideoListActivity.class, intent).setup().get();
    }

    // ---- helpers: server data ----

    /** The ids of the company's video columns. */
    private static int[] columns(String sid) throws Exception {
        // Type "2" requests the video columns; the ids keep the server's order.
        JSONArray a = new JSONObject(StubServer.post("column_list.php", "sessionid", sid, "type", "2"))
                .getJSONArray("result");
        int[] ids = new int[a.length()];
        for (int i = 0; i < ids.length; i++) ids[i] = a.getJSONObject(i).getInt("id");
        return ids;
    }

    /** The user's own videos (video_list.php), newest first. */
    private static JSONArray myVideos(String sid) {
        try {
            // Only page 1 is read, which is enough for the few videos these tests create.
            return result(StubServer.post("video_list.php", "sessionid", sid, "page", "1")).getJSONArray("list");
        } catch (Exception e) {
            // Checked exceptions are wrapped so this helper can be called inside `waitFor`
            // conditions.
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads the server's state for one video; 1 is the value seen once all parts are in.
     */
    private static int stateOf(String sid, int id) {
        try {
            return result(StubServer.post("video_info", "sessionid", sid, "id", "" + id)).getInt("state");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Re-reads the column list to get one column's "num" count after a change.
     */
    private static int columnNum(String sid, int column) throws Exception {
        JSONArray a = new JSONObject(StubServer.post("column_list.php", "sessionid", sid, "type", "2"))
                .getJSONArray("result");
        for (int i = 0; i < a.length(); i++) {
            if (a.getJSONObject(i).getInt("id") == column) return a.getJSONObject(i).getInt("num");
        }
        // A column id missing from the list fails the test outright.
        throw new AssertionError("no column " + column);
    }

    /** n bytes of a pattern of its seed. */
    private static byte[] bytes(int n, long seed) {
        // The same seed always gives the same bytes, so uploads can be compared byte for byte with
        // downloads.
        byte[] b = new byte[n];
        new Random(seed).nextBytes(b);
        return b;
    }

    /** A video file on the phone. */
    private static File file(String name, byte[] content) throws Exception {
        // Files go in the app's cache directory, and a second call with the same name overwrites
        // the file.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(f.toPath(), content);
        return f;
    }

    /**
     * A video put in as the app does: video_add with its file's path, then its parts by
     * upload_source_video.php, all of them or all but the second; more: other video_add fields.
     */
    private static int video(String sid, String title, int column, byte[] content, boolean allParts, String... more)
            throws Exception {
        // The file name comes from the title's hash, so two videos with the same title in one test
        // would share a file.
        File f = file(title.hashCode() + ".mp4", content);
        // Ceiling division: 2.5 parts gives 3, exactly 2 parts gives 2, and 1000 bytes gives 1
        // when the part size is larger.
        int total = (content.length + Config.partSize - 1) / Config.partSize;
        // Defaults for every `video_add` field; "total" tells the server how many parts to expect.
        List<String> kv = new ArrayList<>(Arrays.asList("sessionid", sid, "title", title, "summary", title + "简介",
                "position", "南门", "path", f.getPath(), "total", "" + total, "options", "3", "column_id", "" + column,
                "is_publish", "1", "type", "0", "price", "", "command", ""));
        // Extra pairs go after the defaults, so a key given in `more` appears a second time.
        kv.addAll(Arrays.asList(more));
        // The returned "sourceid" is the id the parts are sent against and the one `video`
        // returns.
        int id = result(StubServer.post("video_add", kv.toArray(new String[0]))).getInt("sourceid");
        for (int i = 1; i <= total; i++) {
            // Only part 2 is ever skipped, so a one-part video is always sent complete.
            if (!allParts && i == 2) continue;
            // Parts are numbered from 1. Each is a slice of up to `partSize` bytes, and the last
            // one takes the remainder.
            byte[] part = Arrays.copyOfRange(content, (i - 1) * Config.partSize, Math.min(content.length, i * Config.partSize));
            result(multipart("upload_source_video.php", "file", new byte[][]{part}, "sessionid", sid,
                    "sourceid", "" + id, "trunk", "" + i));
        }
        return id;
    }
}
