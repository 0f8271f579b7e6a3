/*
 * Drives the home screen and the pages reached from it against the local stub server. Each test
 * signs in its own phone number under its own company name. It then seeds content through the same
 * endpoints the app posts to, builds HomeActivity, and waits for lists to fill before checking
 * rows, started intents and dialogs. The helpers at the end create server records (picture-texts,
 * videos, lives, device positions), reset cached login preferences and register a WeChat package
 * so share and invite flows can start their intents. Native graphics mode keeps real pixels in
 * decoded bitmaps, which sameColour and the screenshots read.
 */
package com.calberia.juxian;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.view.View;
import android.widget.ListView;

import com.calberia.juxian.activity.dynamic.DialogActivity;
import com.calberia.juxian.activity.dynamic.DymicImageActivity;
import com.calberia.juxian.activity.dynamic.HomeActivity;
import com.calberia.juxian.activity.dynamic.ImagePreviewActivity;
import com.calberia.juxian.activity.dynamic.PublicUseActivity;
import com.calberia.juxian.activity.livemanager.PreviewActivity;
import com.calberia.juxian.activity.mycenter.AccountActivity;
import com.calberia.juxian.activity.mycenter.MyImageTextActivity;
import com.calberia.juxian.activity.mycenter.MyLiveActivity;
import com.calberia.juxian.activity.mycenter.MyVideoActivity;
import com.calberia.juxian.activity.mycenter.SettingActivity;
import com.calberia.juxian.activity.other.CommonWebActivity;
import com.calberia.juxian.fragment.BigPhotoFragment;
import com.calberia.juxian.fragment.CircleFragment;
import com.calberia.juxian.fragment.PersonnalCenterFragment;
import com.calberia.juxian.fragment.WorkGroupFragment;
import com.calberia.juxian.util.LoginUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import static com.calberia.juxian.Screens.idle;
import static com.calberia.juxian.Screens.layout;
import static com.calberia.juxian.Screens.next;
import static com.calberia.juxian.Screens.pull;
import static com.calberia.juxian.Screens.row;
import static com.calberia.juxian.Screens.rows;
import static com.calberia.juxian.Screens.text;
import static com.calberia.juxian.StubServer.download;
import static com.calberia.juxian.StubServer.multipart;
import static com.calberia.juxian.StubServer.png;
import static com.calberia.juxian.StubServer.result;
import static com.calberia.juxian.StubServer.send;
import static com.calberia.juxian.StubServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tabs (dynamic feed, work group, me), the update prompt and the pages they open. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTabsTest {
    /** The date (Unix seconds) the test items are made with. */
    private static final long DATE = 1700000000L;

    @BeforeClass
    public static void server() throws Exception {
        // Every test talks to the stub server started here.
        StubServer.start();
    }

    // ---- the dynamic feed ----

    @Test
    public void feedShowsCompanyItemsTenAPagePullUpLoadsMorePullDownReloads() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        StubServer.signIn(ctx, "13200000001", "secret1", "ent-feed1");
        String sid = LoginUtils.getUserSession(ctx);
        // The first picture-text has two pictures and is created before the rest, so it is the
        // oldest published item and sorts last.
        picText(sid, "图文有图", "两张图", "南门", 1, png(60, 40), png(40, 60));
        // With the nine below there are ten picture-texts, plus a video and a live: 12 published
        // items, one full page of ten and a second page of two.
        for (int i = 1; i <= 9; i++) picText(sid, "图文" + i, "摘要" + i, "", 1);
        // is_publish is 0, so this item must never appear in the feed.
        picText(sid, "不发布的", "", "", 0);
        video(sid, "视频一", new byte[]{1, 2, 3});
        live(sid, "直播一");
        StubServer.register("13200000002", "secret2", "ent-feed1-other");

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        PullToRefreshListView feed = feedList();
        // Ten rows is one page; the two oldest items stay back for the next page.
        waitFor(() -> rows(feed) == 10);
        Screens.shot(home, "feed");
        // newest first: the live, the video, then the picture-texts; the unpublished one is not there
        assertTrue(row(feed, 0).findViewById(R.id.iv_live_cover) != null);
        assertTrue(row(feed, 1).findViewById(R.id.video_player) != null);
        assertTrue(Screens.texts(row(feed, 1)).contains("视频一"));
        assertTrue(Screens.texts(row(feed, 2)).contains("图文9"));

        // Pulling up asks for page 2.
        pull(feed, true);
        // 12 = 10 + 2. The two-picture item, the oldest, lands last at index 11.
        waitFor(() -> rows(feed) == 12);
        View withPictures = row(feed, 11);
        assertTrue(Screens.texts(withPictures).containsAll(java.util.Arrays.asList("图文有图", "两张图", "南门")));
        assertEquals(View.VISIBLE, withPictures.findViewById(R.id.circle_photo_grid_view).getVisibility());
        // The grid shows one cell per uploaded picture.
        assertEquals(2, ((android.widget.AbsListView) withPictures.findViewById(R.id.circle_photo_grid_view)).getCount());

        picText(sid, "刚发的", "", "", 1);
        // Pulling down reloads from page 1: back to ten rows, with the newest item first.
        pull(feed, false);
        waitFor(() -> rows(feed) == 10 && Screens.texts(row(feed, 0)).contains("刚发的"));
    }

    @Test
    public void emptyFeedShowsEmptyViewAndPullUpPastTheLastPageKeepsTheRows() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        StubServer.signIn(ctx, "13200000003", "secret3", "ent-feed-empty");
        Robolectric.buildActivity(HomeActivity.class).setup();
        PullToRefreshListView feed = feedList();
        // With no items the list itself is hidden.
        waitFor(() -> feed.getRefreshableView().getVisibility() == View.GONE);
        View empty = feed.getRefreshableView().getEmptyView();
        // The empty view is attached to the pull-to-refresh container itself.
        assertEquals(feed, empty.getParent());
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertTrue(Screens.texts(empty).contains("暂无数据"));

        String sid = LoginUtils.getUserSession(ctx);
        picText(sid, "第一条", "", "", 1);
        pull(feed, false);
        waitFor(() -> rows(feed) == 1);
        assertEquals(View.VISIBLE, feed.getRefreshableView().getVisibility());
        assertEquals(View.GONE, empty.getVisibility());

        pull(feed, true); // page 2 is empty
        // A new empty view object signals that the empty page-2 reply was handled. The one row
        // must remain and the list must stay visible.
        waitFor(() -> feed.getRefreshableView().getEmptyView() != empty);
        assertEquals(1, rows(feed));
        assertEquals(View.VISIBLE, feed.getRefreshableView().getVisibility());
        assertEquals(View.GONE, feed.getRefreshableView().getEmptyView().getVisibility());
    }

    // ---- like and unlike ----

    @Test
    public void likeAndUnlikeFollowTheServersCountAndNeedALogin() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        StubServer.register("13200000011", "secret11", "ent-feed-like");
        // Logs the other member in directly to get their session id. The password is MD5 applied
        // twice, as the app sends it.
        String other = result(StubServer.post("login.php", "phone", "13200000011",
                "password", StubServer.md5(StubServer.md5("secret11")), "token", "")).getString("sessionid");
        StubServer.signIn(ctx, "13200000012", "secret12", "ent-feed-like");
        int id = picText(other, "被赞的", "", "", 1);
        // The other member likes the item first, so the count starts at 1 while the viewer has not
        // liked it.
        result(StubServer.post("enjoy", "sessionid", other, "action", "1", "id", "" + id, "type", "1"));

        Robolectric.buildActivity(HomeActivity.class).setup();
        PullToRefreshListView feed = feedList();
        waitFor(() -> rows(feed) == 1);
        android.widget.TextView zan = (android.widget.TextView) row(feed, 0).findViewById(R.id.tv_zan);
        android.widget.TextView count = (android.widget.TextView) row(feed, 0).findViewById(R.id.tv_zan_content);
        // After liking, the button shows home_me_no_praise, and before liking home_me_praise. The
        // assertions follow what the screen shows.
        String liked = ctx.getString(R.string.home_me_no_praise), notLiked = ctx.getString(R.string.home_me_praise);
        assertEquals(notLiked, zan.getText().toString());
        assertEquals("1", count.getText().toString());

        zan.performClick();
        // The count follows the server's reply: 1 becomes 2 after the like and returns to 1 after
        // the unlike.
        waitFor(() -> "2".equals(count.getText().toString()));
        assertEquals(liked, zan.getText().toString());
        zan.performClick();
        waitFor(() -> "1".equals(count.getText().toString()));
        assertEquals(notLiked, zan.getText().toString());

        // When logged out, a tap only shows a toast.
        LoginUtils.setLogin(ctx, false);
        zan.performClick();
        assertEquals("您尚未登录", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The sleep and idle give any request time to come back; count and label must still be
        // unchanged.
        Thread.sleep(300);
        idle();
        assertEquals("1", count.getText().toString());
        assertEquals(notLiked, zan.getText().toString());
    }

    // ---- opening an item ----

    @Test
    public void openingItemsShowsDetailPicturesLivePageAndVideoPlayer() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        StubServer.signIn(ctx, "13200000021", "secret21", "ent-feed-open");
        String sid = LoginUtils.getUserSession(ctx);
        picText(sid, "三张图的图文", "图文摘要", "北门", 1, png(60, 40), png(40, 60), png(50, 50));
        // The bytes need not be a real video; they are only compared after downloading.
        byte[] movie = "not really a movie".getBytes("UTF-8");
        video(sid, "视频二", movie);
        live(sid, "直播二");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        PullToRefreshListView feed = feedList();
        waitFor(() -> rows(feed) == 3);

        // a live row opens its page in PreviewActivity
        row(feed, 0).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), open.getComponent().getClassName());
        // url_extra carries the live's page URL. Downloading it and finding the summary proves it
        // is this live's page.
        String page = open.getStringExtra("url_extra");
        assertTrue(new String(download(page), "UTF-8").contains("直播二简介"));
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, open).setup().get();
        assertEquals(page, shadowOf((WebView) preview.findViewById(R.id.web_view)).getLastLoadedUrl());

        // a video row hands the video's url to the system player
        row(feed, 1).findViewById(R.id.tv_preview).performClick();
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/mp4", play.getType());
        // The player's data URI downloads the same bytes that were uploaded.
        assertEquals(new String(movie, "UTF-8"), new String(download(play.getDataString()), "UTF-8"));

        // a photo of a picture-text row opens the detail: title, summary, date, pictures and captions
        View pictures = row(feed, 2).findViewById(R.id.circle_photo_grid_view);
        ((android.view.ViewGroup) pictures).getChildAt(1).performClick();
        DymicImageActivity dymic = next(home, DymicImageActivity.class);
        View screen = dymic.getWindow().getDecorView();
        waitFor(() -> Screens.texts(screen).contains("三张图的图文"));
        ListView list = (ListView) dymic.findViewById(R.id.list_text_image);
        // Rows minus headers equals the number of pictures.
        assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount());
        // Forces a layout so rows exist before the screenshot and text reads.
        layout(list);
        Screens.shot(dymic, "picture-text-detail");
        assertTrue(Screens.texts(screen).containsAll(java.util.Arrays.asList("图文摘要",
                new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA).format(new Date(DATE * 1000)),
                "三张图的图文图1", "三张图的图文图2")));

        // tapping the second picture pages through the three at the second
        list.getChildAt(2).findViewById(R.id.iv_desc_pic).performClick();
        ImagePreviewActivity pager = next(dymic, ImagePreviewActivity.class);
        ViewPager vp = (ViewPager) pager.findViewById(R.id.view_pager);
        assertEquals(3, vp.getAdapter().getCount());
        // Index 1 is the second picture, the one that was tapped.
        assertEquals(1, vp.getCurrentItem());
        idle();
        int bigPhotos = 0;
        for (android.support.v4.app.Fragment f : pager.getSupportFragmentManager().getFragments()) {
            if (f instanceof BigPhotoFragment && f.getView().findViewById(R.id.big_photo_iv) != null) bigPhotos++;
        }
        assertEquals(3, bigPhotos); // the tapped one and its neighbours on both sides

        // swiped to the third and turned, the pager stays on the third
        vp.setCurrentItem(2);
        android.os.Bundle turnedState = new android.os.Bundle();
        // Saves state as on a rotation, then rebuilds the activity from that state.
        pager.onSaveInstanceState(turnedState);
        ImagePreviewActivity turned = Robolectric.buildActivity(ImagePreviewActivity.class, pager.getIntent())
                .setup(turnedState).get();
        assertEquals(2, ((ViewPager) turned.findViewById(R.id.view_pager)).getCurrentItem());

        // an item without pictures is shared to the moments without one
        int bare = picText(sid, "无图的图文", "无图摘要", "", 1);
        DymicImageActivity plain = Robolectric.buildActivity(DymicImageActivity.class,
                new Intent(ctx, DymicImageActivity.class).putExtra("id", bare)).setup().get();
        waitFor(() -> Screens.texts(plain.getWindow().getDecorView()).contains("无图的图文"));
        // In this activity the top-bar button with id my_top_delete opens the share dialog.
        plain.findViewById(R.id.my_top_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_friend_circle_iv).performClick();
        idle();
        // The dialog closes after sharing even though the item has no picture.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    // ---- the update prompt ----

    @Test
    public void newerVersionOpensUpdatePromptThatDownloadsTheBuildOrCloses() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        byte[] apk = "the newer build".getBytes("UTF-8");
        // Uploads the build so the stub serves it at a URL.
        String apkUrl = result(multipart("file_upload.php", "file", new byte[][]{apk})).getString("url");
        // These properties make the stub report a newer version and its download URL. They are
        // cleared in finally, so later tests see no update even if the wait throws.
        System.setProperty("stub.version", "9.9.9");
        System.setProperty("stub.version_url", apkUrl);
        HomeActivity home;
        try {
            StubServer.signIn(ctx, "13200000031", "secret31", "ent-feed-update");
            home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            // A started activity means the version check has returned and the prompt was launched.
            waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        } finally {
            System.clearProperty("stub.version");
            System.clearProperty("stub.version_url");
        }
        Intent prompt = shadowOf(home).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), prompt.getComponent().getClassName());

        // Each button is tried on a separate activity built from the same prompt intent.
        DialogActivity later = Robolectric.buildActivity(DialogActivity.class, prompt).setup().get();
        assertTrue(Screens.texts(later.getWindow().getDecorView()).contains("最新版本：V9.9.9"));
        later.findViewById(R.id.dialog_later_tv).performClick();
        assertTrue(later.isFinishing());

        DialogActivity update = Robolectric.buildActivity(DialogActivity.class, prompt).setup().get();
        update.findViewById(R.id.dialog_update_tv).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The activity finishes once the download completes, with its progress text left at 100%.
        waitFor(update::isFinishing);
        assertEquals("正在下载 100%", text(update, R.id.dialog_progress_tv));
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme()); // from the app's own folder, not shared storage
        try (java.io.InputStream in = ctx.getContentResolver().openInputStream(install.getData())) {
            // A Scanner with the \A delimiter reads the whole stream as one token.
            assertEquals(new String(apk, "UTF-8"), new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    // ---- the work group ----

    @Test
    public void workGroupPagesMembersMarksTheAdminCallsAndInvites() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Eleven members (41 to 51), plus the signed-in 52, make 12 members: a page of ten and a
        // second page of two.
        for (int i = 41; i <= 51; i++) StubServer.register("132000000" + i, "secret" + i, "ent-feed-group");
        // start returns the base API URL; the avatar image is served on the same host.
        String avatar = StubServer.start().replace("/api/v2.3/", "/img/admin-avatar.png");
        // Logs member 41 in and sets its avatar. Member 41 is later expected as the first row,
        // marked admin.
        result(StubServer.post("userinfo_modify.php", "avatar", avatar, "sessionid", result(StubServer.post(
                "login.php", "phone", "13200000041", "password", StubServer.md5(StubServer.md5("secret41")),
                "token", "")).getString("sessionid")));
        StubServer.signIn(ctx, "13200000052", "secret52", "ent-feed-group");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_tab_work_group).performClick();
        idle();
        PullToRefreshListView group = (PullToRefreshListView) WorkGroupFragment.getWorkGroupFragment().getView()
                .findViewById(R.id.circle_list_view);
        waitFor(() -> rows(group) == 10);
        Screens.shot(home, "work-group");
        View admin = row(group, 0);
        assertTrue(Screens.texts(admin).contains("13200000041"));
        assertEquals(View.VISIBLE, admin.findViewById(R.id.tv_admin).getVisibility());
        assertEquals(View.GONE, row(group, 1).findViewById(R.id.tv_admin).getVisibility());
        // Reads the source image's pixel at (48, 48) to compare with the centre of the avatar once
        // it is decoded.
        int colour = ImageIO.read(new URL(avatar)).getRGB(48, 48);
        waitFor(() -> sameColour(colour, ((android.widget.ImageView) row(group, 0).findViewById(R.id.circle_photo_avatar_rv))
                .getDrawable()));

        pull(group, true);
        waitFor(() -> rows(group) == 12);
        // The invite entry shows on the last row after the final page.
        assertEquals(View.VISIBLE, row(group, 11).findViewById(R.id.view_invite).getVisibility());

        // call a member: confirm, then the dial intent
        row(group, 1).findViewById(R.id.iv_call).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // Nothing may be started before the call is confirmed.
        assertEquals(null, shadowOf(home).peekNextStartedActivity());
        confirm.findViewById(R.id.dialog_sure).performClick();
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13200000042", call.getDataString());
        assertTrue(java.util.Arrays.asList(home.getPackageManager().getPackageInfo(home.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions)
                .contains(android.Manifest.permission.CALL_PHONE)); // a device calls only with it

        // invite: the company's invitation page goes to WeChat
        installWeChat();
        row(group, 11).findViewById(R.id.view_invite).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        String sent = extras(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The shared text must carry the invitation link path and the company name.
        assertTrue(sent, sent.contains("/invite/") && sent.contains("邀请你加入企业 ent-feed-group"));
    }

    // ---- me ----

    @Test
    public void meShowsTheUserOpensItsMenuPagesAndInvitesToTheCompany() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        StubServer.signIn(ctx, "13200000061", "secret61", "ent-feed-me");
        result(StubServer.post("userinfo_modify.php", "sessionid", LoginUtils.getUserSession(ctx), "nickname", "小六"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Clears activities started while home was being set up, so each click below is matched to
        // its own intent.
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.home_tab_personal_center).performClick();
        idle();
        View me = PersonnalCenterFragment.getPersonalCenterFragment().getView();
        waitFor(() -> "小六".equals(text(me, R.id.center_name_tv)));
        Screens.shot(home, "me");

        // rows and pages are parallel arrays: tapping rows[i] must start pages[i].
        int[] rows = {R.id.my_user_center, R.id.my_live_layout, R.id.my_video_layout, R.id.my_image_text_layout,
                R.id.my_set_layout, R.id.my_help_layout};
        Class<?>[] pages = {AccountActivity.class, MyLiveActivity.class, MyVideoActivity.class,
                MyImageTextActivity.class, SettingActivity.class, CommonWebActivity.class};
        for (int i = 0; i < rows.length; i++) {
            me.findViewById(rows[i]).performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(pages[i].getName(), next.getComponent().getClassName());
            // The help row also passes a title and the help page URL.
            if (rows[i] == R.id.my_help_layout) {
                assertEquals("帮助中心", next.getStringExtra("title"));
                assertTrue(next.getStringExtra("url").endsWith("/h5/question.html"));
            }
        }

        installWeChat();
        me.findViewById(R.id.ll_invite).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_friend_iv).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        String sent = extras(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(sent, sent.contains("/invite/") && sent.contains("小六 邀请你加入企业 ent-feed-me"));
    }

    // ---- the company's photo positions ----

    @Test
    public void publicUseShowsTheCompanyAndItsPhotoPositions() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        forgetLoginPrefs(); // LoginUtils keeps the preferences of the first app it met (an earlier test's)
        StubServer.signIn(ctx, "13200000071", "secret71", "ent-feed-pos-other");
        // A device of a different company, which must not appear in this company's list.
        position(LoginUtils.getUserSession(ctx), "other-1", "别处");
        forgetLoginPrefs();
        StubServer.signIn(ctx, "13200000072", "secret72", "ent-feed-pos");
        String sid = LoginUtils.getUserSession(ctx);
        position(sid, "imei-1", "东门");
        position(sid, "imei-2", "北门");
        // The same imei reported again replaces its earlier place, so two positions are expected,
        // not three.
        position(sid, "imei-1", "南门"); // the device moved

        // as in a new process where this screen is the first to read the login
        forgetLoginPrefs();
        Intent open = new Intent(ctx, PublicUseActivity.class).putExtra("kump_id", R.id.tv_location);
        PublicUseActivity activity = Robolectric.buildActivity(PublicUseActivity.class, open).setup().get();
        ListView positions = (ListView) activity.findViewById(R.id.location_list_view);
        waitFor(() -> positions.getAdapter() != null);
        layout(positions);
        Screens.shot(activity, "positions");
        List<String> texts = Screens.texts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("企业 ent-feed-pos"));
        // Only this company's two devices are listed.
        assertEquals(2, positions.getAdapter().getCount());
        assertTrue(texts.containsAll(java.util.Arrays.asList("南门", "北门")));
    }

    // ---- helpers ----

    /** A device of the company reports where it is, as MyLocationService does. */
    private static void position(String sid, String imei, String name) throws Exception {
        StubServer.post("add_position.php", "sessionid", sid, "imei", imei, "model", "m", "location", name,
                "latitude", "31.2", "longitude", "121.4");
    }

    private static void forgetLoginPrefs() throws Exception {
        // Reflection sets LoginUtils' static prefs to null, so the next read fetches preferences
        // from the current application.
        java.lang.reflect.Field prefs = LoginUtils.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(null, null);
    }

    /** WeChat on the device: its package with the signature the WeChat SDK checks for. */
    private static void installWeChat() throws Exception {
        // Reads the signature the WeChat SDK compares against, then registers a package carrying
        // it, so the SDK sees WeChat as installed.
        java.lang.reflect.Field f = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
                .getDeclaredField("WX_APP_SIGNATURE");
        f.setAccessible(true);
        android.content.pm.PackageInfo wechat = new android.content.pm.PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new android.content.pm.Signature[]{new android.content.pm.Signature((String) f.get(null))};
        wechat.applicationInfo = new android.content.pm.ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }

    /** Whether the drawable is a picture whose centre has that colour (within what RGB_565 keeps). */
    private static boolean sameColour(int rgb, android.graphics.drawable.Drawable d) {
        // A drawable that is not a bitmap, such as a placeholder, counts as not yet loaded.
        if (!(d instanceof android.graphics.drawable.BitmapDrawable)) return false;
        android.graphics.Bitmap b = ((android.graphics.drawable.BitmapDrawable) d).getBitmap();
        int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        // Compares blue, green and red (shifts 0, 8 and 16) and ignores alpha. A tolerance of 8
        // covers RGB_565 dropping the low 2 or 3 bits of each channel, which changes a value by at
        // most 7.
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs((p >> shift & 0xff) - (rgb >> shift & 0xff)) > 8) return false;
        }
        return true;
    }

    /** The extras of what was sent, as text. */
    private static String extras(Intent sent) {
        // The component comes first, then one key=value line per extra, so failed assertions print
        // everything that was sent.
        StringBuilder b = new StringBuilder(String.valueOf(sent.getComponent()));
        for (String key : sent.getExtras().keySet()) b.append('\n').append(key).append('=').append(sent.getExtras().get(key));
        return b.toString();
    }

    private static PullToRefreshListView feedList() {
        // The feed list inside the fragment held by CircleFragment's static getter.
        return (PullToRefreshListView) CircleFragment.getCircleFragment().getView().findViewById(R.id.circle_list_view);
    }

    /** A picture-text put in as the app does: image_text_add, then the pictures by upload_text_image.php. */
    private static int picText(String sid, String title, String summary, String position, int publish,
                               byte[]... pictures) throws Exception {
        JSONArray photos = new JSONArray();
        for (int i = 0; i < pictures.length; i++) {
            // Each photo entry gets a local path and a caption such as "title图1". The picture
            // bytes themselves follow in the upload step.
            photos.put(new JSONObject().put("photo", "/sdcard/p" + i + ".png").put("summary", title + "图" + (i + 1)));
        }
        JSONObject add = new JSONObject().put("sessionid", sid).put("title", title).put("summary", summary)
                .put("position", position).put("tag", "").put("date", "" + DATE).put("is_publish", publish).put("column_id", 0)
                .put("type", 3).put("photos", photos);
        // send posts the JSON as the request body; the reply gives the sourceid and the pics
        // value.
        JSONObject r = result(send("image_text_add", "application/json", add.toString().getBytes("UTF-8")));
        if (pictures.length > 0) {
            // Passes the pics value from the add reply back with the upload, so the files are tied
            // to the photo entries just created. Skipped when there are no pictures.
            result(multipart("upload_text_image.php", "file[]", pictures, "sessionid", sid,
                    "sourceid", "" + r.getInt("sourceid"), "pics", r.getString("pics")));
        }
        return r.getInt("sourceid");
    }

    /** A video put in as the app does: video_add, then its one part by upload_source_video.php. */
    private static int video(String sid, String title, byte[] content) throws Exception {
        // Parses the raw reply instead of going through result, and reads sourceid from its result
        // object. total is 1 and the single upload below is sent with trunk 1.
        int id = new JSONObject(StubServer.post("video_add", "sessionid", sid, "title", title, "summary", title + "简介",
                "position", "", "total", "1", "options", "1", "is_publish", "1", "type", "0"))
                .getJSONObject("result").getInt("sourceid");
        result(multipart("upload_source_video.php", "file", new byte[][]{content}, "sessionid", sid,
                "sourceid", "" + id, "trunk", "1"));
        return id;
    }

    /**
     * Creates a live through add_live.php and returns the id from its reply.
     */
    private static int live(String sid, String title) throws Exception {
        return result(StubServer.post("add_live.php", "sessionid", sid, "title", title, "summary", title + "简介",
                "seat", "2", "type", "0", "interaction", "3")).getInt("id");
    }
}
