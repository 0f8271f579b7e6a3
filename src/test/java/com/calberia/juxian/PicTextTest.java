/*
 * Exercises the picture-text feature end to end under Robolectric, using StubServer as the
 * backend. It covers a column's paged list with swipe-delete, creating an item whose pictures
 * upload in UploadPhotoService, the details screen (picture preview, share link, preview page,
 * delete), editing through UploadEditPhotoService, and the user's own list with batch delete. Most
 * tests seed data by posting straight to the server with the add and upload helpers, then drive
 * screens with clicks. Results between separately built activities are handed over by hand with
 * receiveResult, and services are run with startService. Upload states become visible because
 * holdUploads holds upload_text_image.php requests behind a latch through the process-wide
 * ProxySelector, which the @After method restores along with the location properties.
 */
package com.calberia.juxian;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.calberia.juxian.activity.dynamic.HomeActivity;
import com.calberia.juxian.activity.dynamic.ImagePreviewActivity;
import com.calberia.juxian.activity.dynamic.PictureLoadActivity;
import com.calberia.juxian.activity.livemanager.PreviewActivity;
import com.calberia.juxian.activity.mycenter.MyImageTextActivity;
import com.calberia.juxian.activity.livemsg.InteractActivity;
import com.calberia.juxian.activity.pictext.PicTextDescActivity;
import com.calberia.juxian.activity.pictext.PicTextEditActivity;
import com.calberia.juxian.activity.pictext.PicTextListActivity;
import com.calberia.juxian.fragment.LiveManagerFragment;
import com.calberia.juxian.fragment.PicTextFragment;
import com.calberia.juxian.service.UploadEditPhotoService;
import com.calberia.juxian.service.UploadPhotoService;
import com.calberia.juxian.util.LoginUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static com.calberia.juxian.Screens.idle;
import static com.calberia.juxian.Screens.layout;
import static com.calberia.juxian.Screens.next;
import static com.calberia.juxian.Screens.pull;
import static com.calberia.juxian.Screens.row;
import static com.calberia.juxian.Screens.rows;
import static com.calberia.juxian.Screens.swipeLeft;
import static com.calberia.juxian.Screens.text;
import static com.calberia.juxian.Screens.type;
import static com.calberia.juxian.StubServer.multipart;
import static com.calberia.juxian.StubServer.png;
import static com.calberia.juxian.StubServer.result;
import static com.calberia.juxian.StubServer.send;
import static com.calberia.juxian.StubServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Picture-text items: a column's list, create with upload, details, edit, mine. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicTextTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    private static final ProxySelector DIRECT = ProxySelector.getDefault();

    @After
    public void directNetworkAndNoLocation() {
        ProxySelector.setDefault(DIRECT);
        // Clears the city, district and street properties the publish test sets for the form's
        // location, so no later test sees them.
        for (String part : new String[]{"city", "district", "street"}) System.clearProperty("juxian." + part);
    }

    /** Each test is a new app (see StubServer.freshApp). */
    @Before
    public void freshApp() throws Exception {
        StubServer.freshApp();
    }

    // ---- a column's list ----

    @Test
    public void columnListShowsStatesPagesAndSwipeDeletes() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        StubServer.signIn(ctx, "13800010001", "secret1", "ent-pictext1");
        String sid = LoginUtils.getUserSession(ctx);
        // The id of the company's first picture-text column, which the list screen later opens.
        int column = columns(sid).getJSONObject(0).getInt("id");
        // Twenty published text-only items, 图文1 added first. With the two added next the column
        // holds 22. The list shows newest first, 20 per page, so page one runs from 没传完的 down to
        // 图文3.
        for (int i = 1; i <= 20; i++) add(sid, column, "图文" + i, 1);
        // This item's picture is uploaded, so its row should read 回传成功.
        upload(sid, add(sid, column, "传完的", 1, "/sdcard/a.png"), png(40, 30));
        // This item's picture is never uploaded, so its row is expected to read 回传失败 while still
        // published.
        add(sid, column, "没传完的", 1, "/sdcard/b.png");

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_tab_live_manager).performClick();
        idle();
        LiveManagerFragment.getLiveManagerFragment().getView().findViewById(R.id.tv_manager_text).performClick();
        idle();
        ListView columns = PicTextFragment.getPicTextFragment().getView().findViewById(R.id.live_manager_list_view);
        // The company is expected to have two picture-text columns.
        waitFor(() -> columns.getAdapter() != null && columns.getAdapter().getCount() == 2);
        // A ListView only has child views after a layout pass, and getChildAt below needs them.
        layout(columns);
        // The first column shows its name and its item count, 22.
        assertEquals(Arrays.asList("图文栏目一", "(22)"), Screens.texts(columns.getChildAt(0)));
        columns.performItemClick(columns.getChildAt(0), 0, 0);

        PicTextListActivity list = next(home, PicTextListActivity.class);
        PullToRefreshListView rows = list.findViewById(R.id.pull_column_list_view);
        // The first page is exactly 20 rows: the two newest items and then 图文20 down to 图文3.
        waitFor(() -> rows(rows) == 20);
        Screens.shot(list, "pictext-list");
        assertTrue(Screens.texts(row(rows, 0)).containsAll(Arrays.asList("没传完的", "回传失败", "已发布")));
        assertTrue(Screens.texts(row(rows, 1)).containsAll(Arrays.asList("传完的", "回传成功", "已发布|1")));
        assertTrue(Screens.texts(row(rows, 19)).contains("图文3"));

        // A pull with true is expected to fetch page two, adding 图文2 and 图文1 for 22 rows.
        pull(rows, true);
        waitFor(() -> rows(rows) == 22);
        assertTrue(Screens.texts(row(rows, 21)).contains("图文1"));

        View first = row(rows, 0);
        swipeLeft(first);
        // The swipe must have scrolled the row's layout sideways to reveal its delete button.
        assertTrue(first.findViewById(R.id.swip_layout).getScrollX() > 0);
        first.findViewById(R.id.delete_video).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_sure).performClick();
        // After the confirm, the row leaves the list: 21 remain, and 传完的 moves up to row 0.
        waitFor(() -> rows(rows) == 21);
        assertTrue(Screens.texts(row(rows, 0)).contains("传完的"));
        // The server's first page must no longer hold the deleted item, so the removal is not just
        // local.
        assertFalse(new JSONObject(StubServer.post("image_text_list", "sessionid", sid, "id", "" + column,
                "page", "1")).getJSONArray("result").toString().contains("没传完的"));
    }

    // ---- create with upload ----

    @Test
    public void publishAddsTheItemAndTheListRowGoesFromUploadingToDone() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        StubServer.signIn(ctx, "13800010002", "secret2", "ent-pictext2");
        String sid = LoginUtils.getUserSession(ctx);
        // The second column, named 图文栏目二 in the intent below.
        int column = columns(sid).getJSONObject(1).getInt("id");
        // The form's location field is asserted to be these three values joined, so they are set
        // before the form opens.
        System.setProperty("juxian.city", "杭州市");
        System.setProperty("juxian.district", "西湖区");
        System.setProperty("juxian.street", "文三路");
        PicTextListActivity list = Robolectric.buildActivity(PicTextListActivity.class,
                new Intent(ctx, PicTextListActivity.class).putExtra("code", column).putExtra("name", "图文栏目二"))
                .setup().get();
        PullToRefreshListView rows = list.findViewById(R.id.pull_column_list_view);
        // An empty column shows the 暂无图文 placeholder. Waiting for it makes sure the first load has
        // finished before anything is published.
        waitFor(() -> Screens.texts(rows).contains("暂无图文"));

        list.findViewById(R.id.my_add_live).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        // The form is kept as a controller, not only an activity, so it can be paused and resumed
        // around InteractActivity.
        ActivityController<PictureLoadActivity> controller = Robolectric.buildActivity(PictureLoadActivity.class, open).setup();
        PictureLoadActivity form = controller.get();
        idle();
        assertEquals("杭州市西湖区文三路", text(form, R.id.pic_load_location_et));
        assertEquals("图文栏目二", text(form, R.id.tv_column));
        type(form, R.id.pic_load_title_et, "新的图文");
        type(form, R.id.pic_load_zhaiyao_et, "摘要一句");
        type(form, R.id.pic_load_label_et, "标签甲");
        ((EditText) photoRow(form, 0).findViewById(R.id.et_pic_content)).setText("第一张图");
        // Fills row 0's picture through the camera flow with a 64×48 image, the width checked on
        // the server later.
        takePicture(form, photoRow(form, 0), png(64, 48));
        form.findViewById(R.id.live_interact).performClick();
        ActivityController<InteractActivity> interact = Robolectric.buildActivity(InteractActivity.class,
                shadowOf(form).getNextStartedActivity()).setup();
        // Ticks one interaction option and saves. Afterwards the form should read 评论/动态 and the
        // server should store interaction 1,2.
        interact.get().findViewById(R.id.rl_dynamic).performClick();
        interact.get().findViewById(R.id.my_top_store).performClick();
        assertTrue(interact.get().isFinishing());
        // Pause the form, tear down InteractActivity, then resume the form. This follows the
        // device's lifecycle order, so the form's resume runs after the choice was saved.
        controller.pause();
        interact.pause().stop().destroy();
        controller.resume();
        assertEquals("评论/动态", text(form, R.id.tv_interact));
        // The default time shown in the form is kept so it can be compared with the date the
        // server stores.
        String time = text(form, R.id.pic_load_time_et);

        // Uploads are held from here on, so the new row can be seen while it is still uploading.
        CountDownLatch slowNetwork = holdUploads();
        form.findViewById(R.id.pic_load_now_tv).performClick();
        // The form only asks the system to start the service; the test runs the service itself.
        startService(UploadPhotoService.class);
        waitFor(form::isFinishing);
        // Delivers the form's result to the list as the system would; the list needs it to show
        // the new row.
        shadowOf(list).receiveResult(open, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        waitFor(() -> rows(rows) == 1);
        // With the picture request held, the new row must read 正在回传.
        assertTrue(Screens.texts(row(rows, 0)).containsAll(Arrays.asList("新的图文", "正在回传")));
        Screens.shot(list, "pictext-uploading");

        slowNetwork.countDown();
        // Once the latch is released, the row must reach 回传成功 and 已发布|1.
        waitFor(() -> Screens.texts(row(rows, 0)).containsAll(Arrays.asList("回传成功", "已发布|1")));
        // The progress circle is hidden once the upload is done.
        assertEquals(View.GONE, row(rows, 0).findViewById(R.id.civ).getVisibility());
        JSONObject item = new JSONObject(StubServer.post("image_text_info", "sessionid", sid, "id",
                "" + new JSONObject(StubServer.post("image_text_list", "sessionid", sid, "id", "" + column))
                        .getJSONArray("result").getJSONObject(0).getInt("id"))).getJSONObject("result");
        // The server keeps every form field as sent. state is 1 here after 回传成功, while the
        // refused-picture test expects 2.
        assertEquals(Arrays.asList("新的图文", "摘要一句", "杭州市西湖区文三路", "标签甲", "" + column, "1", "1,2", "1"),
                Arrays.asList(item.getString("title"), item.getString("summary"), item.getString("position"),
                        item.getString("tag"), item.getString("column_id"), item.getString("is_publish"),
                        item.getString("interaction"), item.getString("state")));
        // The form shows minutes and the server stores seconds since the epoch. Parsing the shown
        // text and dividing its milliseconds by 1000 must equal the stored date exactly, so the
        // form must send the shown minute with zero seconds.
        assertEquals(new SimpleDateFormat("yyyy年MM月dd日 HH:mm").parse(time).getTime() / 1000, item.getLong("date"));
        JSONObject photo = item.getJSONArray("photos").getJSONObject(0);
        assertEquals("第一张图", photo.getString("content"));
        assertEquals(64, photo.getInt("width"));
        // The picture's source must be an address on the local server, which proves the upload
        // reached it.
        assertTrue(photo.getString("source").startsWith("http://127.0.0.1"));

        // a second upload in the same session shows its own progress from the start
        CountDownLatch slowAgain = publishHeld(list, "第二条图文", png(32, 32));
        waitFor(() -> rows(rows) == 2 && Screens.texts(row(rows, 0)).contains("正在回传"));
        assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.civ).getVisibility());
        // The second upload is held too, so its progress must start at 0% rather than show the
        // first upload's finished state.
        assertEquals("0%", text(row(rows, 0), R.id.progress_text));
        slowAgain.countDown();
        waitFor(() -> Screens.texts(row(rows, 0)).contains("回传成功"));
    }

    @Test
    public void aPictureTheServerRefusesLeavesTheRowFailed() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        StubServer.signIn(ctx, "13800010003", "secret3", "ent-pictext3");
        String sid = LoginUtils.getUserSession(ctx);
        int column = columns(sid).getJSONObject(0).getInt("id");
        PicTextListActivity list = Robolectric.buildActivity(PicTextListActivity.class,
                new Intent(ctx, PicTextListActivity.class).putExtra("code", column).putExtra("name", "图文栏目一"))
                .setup().get();
        PullToRefreshListView rows = list.findViewById(R.id.pull_column_list_view);
        // The picture bytes are plain text, not an image, so the server is expected to refuse them
        // with the message 不是图片.
        CountDownLatch slowNetwork = publishHeld(list, "坏图", "not a picture".getBytes("UTF-8"));
        waitFor(() -> rows(rows) == 1 && Screens.texts(row(rows, 0)).contains("正在回传"));
        slowNetwork.countDown();
        waitFor(() -> Screens.texts(row(rows, 0)).contains("回传失败"));
        assertEquals("不是图片", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, row(rows, 0).findViewById(R.id.civ).getVisibility());
        // A failed row swaps the progress circle for a re-upload icon.
        assertNotNull(((ImageView) row(rows, 0).findViewById(R.id.iv_reupload)).getDrawable());
        int id = new JSONObject(StubServer.post("image_text_list", "sessionid", sid, "id", "" + column))
                .getJSONArray("result").getJSONObject(0).getInt("id");
        // The server records the refused upload as state 2.
        assertEquals(2, new JSONObject(StubServer.post("image_text_info", "sessionid", sid, "id", "" + id))
                .getJSONObject("result").getInt("state"));
    }

    @Test
    public void formFromTheCentreButtonRefusesABlankRowNoRowAndNoTitle() throws Exception {
        StubServer.signIn(RuntimeEnvironment.getApplication(), "13800010004", "secret4", "ent-pictext4");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_center_btn).performClick();
        // The centre dialog's cover_pic choice opens the picture-text form.
        ShadowDialog.getLatestDialog().findViewById(R.id.cover_pic).performClick();
        PictureLoadActivity form = next(home, PictureLoadActivity.class);

        // A fresh form starts with one empty row, so the first refusal is for that blank row.
        form.findViewById(R.id.pic_load_now_tv).performClick();
        assertEquals("请在空白编辑框输入内容", ShadowToast.getTextOfLatestToast());
        // Adding a row is refused too while the existing row is still blank.
        form.findViewById(R.id.tv_add_pic).performClick();
        assertEquals("请在空白编辑框内添加内容", ShadowToast.getTextOfLatestToast());
        photoRow(form, 0).findViewById(R.id.image_pic_delete).performClick();
        form.findViewById(R.id.pic_load_now_tv).performClick();
        // With its only row deleted, the form refuses to publish anything.
        assertEquals("请至少添加一条图文信息", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.tv_add_pic).performClick();
        ((EditText) photoRow(form, 0).findViewById(R.id.et_pic_content)).setText("只有文字");
        form.findViewById(R.id.pic_load_now_tv).performClick();
        // A row with a caption but no title is refused for the missing title.
        assertEquals("事件标题不能为空", ShadowToast.getTextOfLatestToast());
        // None of the refusals may have asked for the upload service.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        // titled, but sent with a session that a second login made expire: its dialog closes, the form stays
        StubServer.post("login.php", "phone", "13800010004", "password", StubServer.md5(StubServer.md5("secret4")), "token", "");
        type(form, R.id.pic_load_title_et, "过期的");
        form.findViewById(R.id.pic_load_now_tv).performClick();
        // The service still runs, and it sends the item with the expired session.
        startService(UploadPhotoService.class);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(!form.isFinishing());
    }

    // ---- details ----

    @Test
    public void detailsShowTheItemOpenAPictureCopyTheLinkPreviewAndDelete() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        StubServer.signIn(ctx, "13800010005", "secret5", "ent-pictext5");
        String sid = LoginUtils.getUserSession(ctx);
        int column = columns(sid).getJSONObject(0).getInt("id");
        // Three rows: a picture, a caption-only row, and a second picture, captioned 详情图1 to 详情图3.
        JSONObject added = add(sid, column, "详情", 1, "/sdcard/a.png", "", "/sdcard/b.png");
        // Only the two non-empty paths get pictures, uploaded in row order.
        upload(sid, added, png(40, 30), png(20, 20));
        PicTextListActivity list = Robolectric.buildActivity(PicTextListActivity.class,
                new Intent(ctx, PicTextListActivity.class).putExtra("code", column).putExtra("name", "图文栏目一"))
                .setup().get();
        PullToRefreshListView rows = list.findViewById(R.id.pull_column_list_view);
        waitFor(() -> rows(rows) == 1);
        row(rows, 0).findViewById(R.id.swip_layout).performClick();

        PicTextDescActivity desc = next(list, PicTextDescActivity.class);
        ListView photos = desc.findViewById(R.id.list_desc);
        // The details list is expected to hold five entries for this three-row item.
        waitFor(() -> photos.getAdapter().getCount() == 5);
        layout(photos);
        Screens.shot(desc, "pictext-desc");
        assertTrue(Screens.texts(photos).containsAll(Arrays.asList("详情", "回传成功", "发布", "所属栏目 ：图文栏目一",
                "地        点 : 南门", "详情摘要", "详情图1", "详情图2", "详情图3")));
        // Child 2 is the caption-only row, so it has no picture view; child 3 holds the second
        // picture.
        assertEquals(null, photos.getChildAt(2).findViewById(R.id.iv_desc_pic));

        photos.getChildAt(3).findViewById(R.id.iv_desc_pic).performClick();
        Intent picture = shadowOf(desc).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), picture.getComponent().getClassName());
        // The preview opens at index 1 of the item's two pictures, because the caption-only row is
        // not counted.
        assertEquals(1, picture.getIntExtra("position_extra", -1));
        assertEquals(2, ((List<?>) picture.getSerializableExtra("selected_path_extra")).size());
        Robolectric.buildActivity(ImagePreviewActivity.class, picture).setup();

        // StubServer.start() also returns the API base address. The expected share link is that
        // address with its API path swapped for /page/, followed by the item's sourceid.
        String page = StubServer.start().replace("/api/v2.3/", "/page/") + added.getInt("sourceid");
        desc.findViewById(R.id.tv_video_cover_share).performClick();
        // The share dialog's copy button must put exactly that link on the clipboard.
        ShadowDialog.getLatestDialog().findViewById(R.id.share_friend_copy_iv).performClick();
        ClipboardManager clip = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(page, clip.getPrimaryClip().getItemAt(0).getText().toString());

        desc.findViewById(R.id.tv_video_cover_pre).performClick();
        Intent preview = shadowOf(desc).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(page, preview.getStringExtra("url_extra"));
        assertEquals("详情摘要", preview.getStringExtra("content"));
        // The preview is given an empty picture string for this item.
        assertEquals("", preview.getStringExtra("picture"));
        Robolectric.buildActivity(PreviewActivity.class, preview).setup();

        desc.findViewById(R.id.tv_video_cover_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        // A confirmed delete is expected to close the details screen, and the server's list for
        // the column must then be empty.
        waitFor(desc::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, new JSONObject(StubServer.post("image_text_list", "sessionid", sid, "id", "" + column))
                .getJSONArray("result").length());
    }

    @Test
    public void anUnpublishedItemIsNotPreviewed() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        StubServer.signIn(ctx, "13800010006", "secret6", "ent-pictext6");
        // An unpublished item (0) in column 0 with one caption-only row. Its sourceid is the id
        // the details screen takes.
        int id = add(LoginUtils.getUserSession(ctx), 0, "草稿", 0, "").getInt("sourceid");
        PicTextDescActivity desc = Robolectric.buildActivity(PicTextDescActivity.class,
                new Intent(ctx, PicTextDescActivity.class).putExtra("id", id)).setup().get();
        // The title appearing shows the item has loaded before preview is tried.
        waitFor(() -> "草稿".equals(text(desc, R.id.my_top_title)));
        desc.findViewById(R.id.tv_video_cover_pre).performClick();
        assertEquals("该视频未发布，无法预览", ShadowToast.getTextOfLatestToast());
        // No preview screen may be started for an unpublished item.
        assertEquals(null, shadowOf(desc).getNextStartedActivity());
    }

    // ---- edit ----

    @Test
    public void editChangesTextsDeletesASavedPictureAddsANewOneAndTheDetailsReload() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        StubServer.signIn(ctx, "13800010007", "secret7", "ent-pictext7");
        String sid = LoginUtils.getUserSession(ctx);
        int column = columns(sid).getJSONObject(0).getInt("id");
        // One picture row and one caption-only row, which the details list shows as four entries.
        JSONObject added = add(sid, column, "编辑", 1, "/sdcard/a.png", "");
        upload(sid, added, png(40, 30));
        PicTextDescActivity desc = Robolectric.buildActivity(PicTextDescActivity.class,
                new Intent(ctx, PicTextDescActivity.class).putExtra("id", added.getInt("sourceid"))).setup().get();
        ListView details = desc.findViewById(R.id.list_desc);
        waitFor(() -> details.getAdapter().getCount() == 4);
        desc.findViewById(R.id.tv_video_cover_edit).performClick();
        Intent open = shadowOf(desc).getNextStartedActivity();
        PicTextEditActivity edit = Robolectric.buildActivity(PicTextEditActivity.class, open).setup().get();
        // The edit form must open filled with the saved title, summary, position and column name.
        assertEquals(Arrays.asList("编辑", "编辑摘要", "南门", "图文栏目一"), Arrays.asList(text(edit, R.id.pic_load_title_et),
                text(edit, R.id.pic_load_zhaiyao_et), text(edit, R.id.pic_load_location_et), text(edit, R.id.tv_column)));
        // Row 1 is the caption-only row, captioned 编辑图2.
        assertEquals("编辑图2", text(photoRow(edit, 1), R.id.et_pic_content));

        type(edit, R.id.pic_load_title_et, "改过的");
        type(edit, R.id.pic_load_zhaiyao_et, "新摘要");
        ((EditText) photoRow(edit, 1).findViewById(R.id.et_pic_content)).setText("改过的字");
        // Deleting a saved picture needs a confirmation, and a 删除成功 toast is expected before the
        // form is saved.
        photoRow(edit, 0).findViewById(R.id.image_pic_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // After that deletion the caption row is row 0, so the new row added here is row 1.
        edit.findViewById(R.id.tv_add_pic).performClick();
        // A 30×60 picture, so its width of 30 can be told apart on the server from the deleted
        // 40-wide one.
        takePicture(edit, photoRow(edit, 1), png(30, 60));
        ((EditText) photoRow(edit, 1).findViewById(R.id.et_pic_content)).setText("新图");
        edit.findViewById(R.id.pic_load_now_tv).performClick();
        startService(UploadEditPhotoService.class);
        // The looper is idled 100 ms at a time, because in Robolectric delayed main-thread work
        // only runs when the looper's clock is moved forward.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return edit.isFinishing();
        });

        // Hands the edit result back to the details screen, which should then reload.
        shadowOf(desc).receiveResult(open, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        waitFor(() -> "改过的".equals(text(desc, R.id.my_top_title)));
        layout(details);
        // Still four entries: one picture row was deleted and one was added.
        assertEquals(4, details.getAdapter().getCount());
        List<String> shown = Screens.texts(details);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("改过的", "新摘要", "改过的字", "新图")));
        assertFalse(shown.contains("编辑图1"));
        assertEquals(null, details.getChildAt(1).findViewById(R.id.iv_desc_pic)); // header, text row, picture row
        // The second row shown is the new picture.
        assertTrue(details.getChildAt(2).findViewById(R.id.iv_desc_pic) != null);
        JSONObject picture = new JSONObject(StubServer.post("image_text_info", "sessionid", sid, "id",
                added.getString("sourceid"))).getJSONObject("result").getJSONArray("photos").getJSONObject(1);
        // Photo index 1 on the server is the added picture, so its width is 30.
        assertEquals(30, picture.getInt("width"));
    }

    @Test
    public void aFailedEditKeepsTheSavedPicturesSoARowWithOnlyAPictureLetsTheFormClose() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        StubServer.signIn(ctx, "13800010010", "secret10", "ent-pictext10");
        String sid = LoginUtils.getUserSession(ctx);
        // Two picture rows, both uploaded, so the form opens with two saved pictures.
        JSONObject added = add(sid, columns(sid).getJSONObject(0).getInt("id"), "留图", 1, "/sdcard/a.png", "/sdcard/b.png");
        // Both pictures are uploaded so the edit form opens with two saved pictures.
        upload(sid, added, png(40, 30), png(40, 30));
        PicTextDescActivity desc = Robolectric.buildActivity(PicTextDescActivity.class,
                new Intent(ctx, PicTextDescActivity.class).putExtra("id", added.getInt("sourceid"))).setup().get();
        waitFor(() -> ((ListView) desc.findViewById(R.id.list_desc)).getAdapter().getCount() == 4);
        desc.findViewById(R.id.tv_video_cover_edit).performClick();
        // Row 0's caption is cleared below, leaving that row with only its saved picture.
        PicTextEditActivity edit = Robolectric.buildActivity(PicTextEditActivity.class,
                shadowOf(desc).getNextStartedActivity()).setup().get();
        ((EditText) photoRow(edit, 0).findViewById(R.id.et_pic_content)).setText("");

        // sent with a session that a second login made expire: the save fails and the form stays
        StubServer.post("login.php", "phone", "13800010010", "password", StubServer.md5(StubServer.md5("secret10")), "token", "");
        // The service sends the edit with the expired session, so the save is refused.
        edit.findViewById(R.id.pic_load_now_tv).performClick();
        startService(UploadEditPhotoService.class);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // After the refused save, the back button must still finish the form, even though row 0
        // now has only a picture.
        edit.findViewById(R.id.top_back_iv).performClick();
        assertTrue(edit.isFinishing());
    }

    // ---- mine ----

    @Test
    public void mineShowsMyItemsTheRunningUploadToDonePagesAndDeletesSomeThenAll() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // The colleague joins the same company code as the user signed in below. Their item must
        // not appear in the user's own list and must survive select-all.
        StubServer.register("13800010009", "secret9", "ent-pictext8");
        String colleague = new JSONObject(StubServer.post("login.php", "phone", "13800010009",
                "password", StubServer.md5(StubServer.md5("secret9")), "token", "")).getJSONObject("result").getString("sessionid");
        add(colleague, 0, "同事的", 1, "");
        StubServer.signIn(ctx, "13800010008", "secret8", "ent-pictext8");
        String sid = LoginUtils.getUserSession(ctx);
        // Ten items of the user's own, 我的1 added first.
        for (int i = 1; i <= 10; i++) add(sid, 0, "我的" + i, 1, "");

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_center_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cover_pic).performClick();
        PictureLoadActivity form = next(home, PictureLoadActivity.class);
        type(form, R.id.pic_load_title_et, "上传中的");
        takePicture(form, photoRow(form, 0), png(50, 50));
        // The held upload keeps this eleventh item in its uploading state while the user's own
        // list is opened.
        CountDownLatch slowNetwork = holdUploads();
        form.findViewById(R.id.pic_load_now_tv).performClick();
        startService(UploadPhotoService.class);
        waitFor(form::isFinishing);

        home.findViewById(R.id.home_tab_personal_center).performClick();
        idle();
        home.findViewById(R.id.my_image_text_layout).performClick();
        MyImageTextActivity mine = next(home, MyImageTextActivity.class);
        PullToRefreshListView rows = mine.findViewById(R.id.live_list_view);
        // The first page holds 10 of the user's 11 items, newest first: the uploading one and then
        // 我的10 down to 我的2.
        waitFor(() -> rows(rows) == 10);
        assertTrue(Screens.texts(row(rows, 0)).containsAll(Arrays.asList("上传中的", "正在回传")));
        // While uploading, the row shows its progress text.
        assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.progress_text).getVisibility());
        Screens.shot(mine, "pictext-mine-uploading");
        slowNetwork.countDown();
        waitFor(() -> Screens.texts(row(rows, 0)).contains("回传成功"));
        assertEquals(View.GONE, row(rows, 0).findViewById(R.id.progress_text).getVisibility());
        assertEquals(View.GONE, row(rows, 0).findViewById(R.id.civ).getVisibility());

        pull(rows, true);
        // Page two adds 我的1, for 11 rows.
        waitFor(() -> rows(rows) == 11);
        assertTrue(Screens.texts(row(rows, 10)).contains("我的1"));

        // The top delete button enters selection mode, in which clicking a row selects it.
        mine.findViewById(R.id.my_top_delete).performClick();
        // Selects rows 1 and 2, which are 我的10 and 我的9.
        row(rows, 1).performClick();
        row(rows, 2).performClick();
        mine.findViewById(R.id.my_delete_tv).performClick();
        waitFor(() -> "删除成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(9, rows(rows));
        assertFalse(Screens.texts(rows).contains("我的10"));
        // The server now lists 11 − 2 = 9 of the user's items.
        assertEquals(9, myTotal(sid));

        mine.findViewById(R.id.my_top_delete).performClick();
        // Select-all followed by delete must remove every one of the user's items, leaving the
        // colleague's single item.
        mine.findViewById(R.id.my_select_all_tv).performClick();
        mine.findViewById(R.id.my_delete_tv).performClick();
        waitFor(() -> myTotal(sid) == 0);
        assertEquals(0, rows(rows));
        assertEquals(1, myTotal(colleague));
    }

    /** How many picture-texts the server lists as the user's own. */
    private static int myTotal(String sid) {
        // A failed request or a missing field fails the test as an AssertionError.
        try {
            return new JSONObject(StubServer.post("my_photo_list.php", "sessionid", sid)).getJSONObject("result").getInt("total");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    // ---- helpers: screens ----

    /** Row i of a form's picture-and-caption list. */
    private static View photoRow(android.app.Activity form, int i) {
        ListView photos = form.findViewById(R.id.photos_grid);
        // Lays out the list first, because getChildAt only sees attached child views.
        layout(photos);
        // getChildAt counts from the first visible row, so i matches the row number only while the
        // list starts at its top.
        return photos.getChildAt(i);
    }

    /**
     * Publishes an item with that title and one picture from the list's "+" form, with the picture uploads held
     * (see holdUploads), and hands the form's result back to the list; returns the latch that releases them.
     */
    private static CountDownLatch publishHeld(PicTextListActivity list, String title, byte[] picture) throws Exception {
        list.findViewById(R.id.my_add_live).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        PictureLoadActivity form = Robolectric.buildActivity(PictureLoadActivity.class, open).setup().get();
        type(form, R.id.pic_load_title_et, title);
        takePicture(form, photoRow(form, 0), picture);
        // The hold is installed before publish is clicked, so the service's upload request is
        // caught by it.
        CountDownLatch gate = holdUploads();
        form.findViewById(R.id.pic_load_now_tv).performClick();
        startService(UploadPhotoService.class);
        waitFor(form::isFinishing);
        // The form's result goes back to the list through the intent that opened the form, as in
        // the app.
        shadowOf(list).receiveResult(open, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        return gate;
    }

    /** Puts a picture into a form's row through the camera (the picture dialog's second choice). */
    private static void takePicture(android.app.Activity form, View row, byte[] picture) throws Exception {
        // The manifest's target (34); Robolectric reports 24 here, and below 30 Android hands a camera's file
        // address to the system's media scanner, which Robolectric does not have.
        form.getApplicationInfo().targetSdkVersion = 34;
        // External storage is reported as mounted before the camera choice is made.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        row.findViewById(R.id.image_pic_content).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.take_picute_tv).performClick();
        Intent camera = shadowOf(form).getNextStartedActivity();
        // The dialog's second choice must start the system camera.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The app names the file the camera should write into.
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writing the bytes into that file does what the camera would do.
        Files.write(new File(out.getPath()).toPath(), picture);
        // The result intent is empty because the picture is read from the output file, not from
        // the result.
        shadowOf(form).receiveResult(camera, android.app.Activity.RESULT_OK, new Intent());
        // Lets the main looper run whatever the result triggered, so the row shows the picture
        // before the caller goes on.
        idle();
    }

    /** Runs the service the app last asked the system to start, as the system does. */
    private static <T extends android.app.Service> T startService(Class<T> service) {
        // The shadow returns the oldest service start not yet taken, so each call pairs with one
        // start request.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Fails if the start request is for a different service than the caller expects.
        assertEquals(service.getName(), intent.getComponent().getClassName());
        // Creates the service and delivers one onStartCommand with flags 0 and startId 1, as the
        // system would once.
        return Robolectric.buildService(service, intent).create().startCommand(0, 1).get();
    }

    /**
     * A slow network for the picture uploads: the app's upload_text_image.php requests wait before
     * connecting until the latch is released.
     */
    private static CountDownLatch holdUploads() {
        CountDownLatch gate = new CountDownLatch(1);
        // Installed as the JVM-wide default, so every connection that asks the default selector
        // goes through select. Only upload_text_image.php requests block there.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (uri.getPath().endsWith("upload_text_image.php")) {
                    try {
                        // The wait is bounded at 15 seconds, so a test that never counts down does
                        // not hang. The request then proceeds either way.
                        gate.await(15, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag that await cleared, so the interruption is
                        // not lost.
                        Thread.currentThread().interrupt();
                    }
                }
                // Every URI ends up with the original selector's answer, so only the timing of a
                // connection changes, never its route.
                return DIRECT.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
                // Failure reports go to the original selector, the one that chose the route.
                DIRECT.connectFailed(uri, sa, e);
            }
        });
        return gate;
    }

    // ---- helpers: server ----

    /** The company's picture-text columns. */
    private static JSONArray columns(String sid) throws Exception {
        return new JSONObject(StubServer.post("column_list.php", "sessionid", sid, "id", "0", "type", "3"))
                .getJSONArray("result");
    }

    /**
     * A picture-text put in as the app does (image_text_add): a row per path ("" = a caption only), captions
     * TITLE图1, TITLE图2 ...; its reply {sourceid, pics}.
     */
    private static JSONObject add(String sid, int column, String title, int publish, String... paths) throws Exception {
        JSONArray photos = new JSONArray();
        // Each path becomes one photo entry; an empty path gives a row with a caption and no
        // picture.
        for (int i = 0; i < paths.length; i++) photos.put(new JSONObject().put("photo", paths[i]).put("summary", title + "图" + (i + 1)));
        // The summary TITLE摘要 and the position 南门 are fixed here; the details and edit tests
        // assert both.
        JSONObject add = new JSONObject().put("sessionid", sid).put("title", title).put("summary", title + "摘要")
                .put("position", "南门").put("tag", "").put("is_publish", publish).put("column_id", column)
                .put("type", 1).put("photos", photos);
        // The item is sent as a JSON body, the same form the app uses for image_text_add.
        return result(send("image_text_add", "application/json", add.toString().getBytes("UTF-8")));
    }

    /** The pictures of an added item as upload_text_image.php takes them. */
    private static void upload(String sid, JSONObject added, byte[]... pictures) throws Exception {
        // file[] carries the pictures in order, and the sourceid and pics values from the add
        // reply tie them to the item's rows.
        result(multipart("upload_text_image.php", "file[]", pictures, "sessionid", sid,
                "sourceid", added.getString("sourceid"), "pics", added.getString("pics")));
    }
}
