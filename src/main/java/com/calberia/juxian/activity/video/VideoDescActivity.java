/*
 * Shows the details of one uploaded video and offers preview, edit, share and delete actions for
 * it. It reads the video id and an upload path from the launching intent, fetches the record with
 * an xUtils GET, parses the JSON into a VideoDescBean, and copies its fields into both the views
 * and a set of activity fields. The bean and those fields are the state that the actions share, so
 * every action first checks that videoBean is non-null. Editing starts VideoEditActivity with
 * request code 2, and a result that carries data triggers a fresh load through initData. Deleting
 * sends a second request and finishes the activity when the server answers code 200.
 */
package com.calberia.juxian.activity.video;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.calberia.juxian.Manager.UploadVideoManager;
import com.calberia.juxian.R;
import com.calberia.juxian.activity.livemanager.PreviewActivity;
import com.calberia.juxian.activity.other.BaseFragmentActivity;
import com.calberia.juxian.bean.VideoDescBean;
import com.calberia.juxian.listener.DialogDismissListener;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.DateUtil;
import com.calberia.juxian.util.DialogUtils;
import com.calberia.juxian.util.IconfontUtils;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.LoginUtils;
import com.calberia.juxian.util.ProgressDialogUtils;
import com.calberia.juxian.util.ShareUtils;
import com.calberia.juxian.util.ToastUtils;
import com.calberia.juxian.view.LoadingView;
import com.calberia.juxian.view.ManagerExitDialog;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 视频详情
 */
public class VideoDescActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Kept so that anonymous callbacks and listeners can reach the activity, since inside them
     * this refers to the callback object.
     */
    private VideoDescActivity mActivity=this;
    private TextView topBack;
    private TextView toptitle;
    private TextView title;//标题
    private JCVideoPlayer mVideoPlayer;
    private ImageView ivLogo;
    private TextView column;
    private TextView location;
    private TextView summary;
    private DisplayImageOptions mOptions;
    private ProgressDialog mDialog = null;
    /**
     * Prefix for log tags, and also part of the label handed to CommonUtils.getRequestParameters
     * for both requests.
     */
    private String TAG = "VideoDescActivity-->";

    private TextView tvShare;//分享
    private TextView tvpreview;//预览
    private TextView tvedit;//编辑
    private TextView tvDelete;//删除
    private TextView updateState;
    private TextView tvdate;
    /**
     * Holds interaction_desc2 from the latest successful load, and is passed to the editor under
     * the key "Interaction".
     */
    private String dynamic;//互动描述
    /**
     * Sum of the comma-separated numbers in the interaction field. It is assigned only when that
     * field is non-empty, so otherwise it keeps its previous value, which is 0 before any load.
     */
    private int dynamicsum;//互动总数
    private LoadingView loadingView;

    private ManagerExitDialog managerExitDialog;
    /**
     * From the "id" extra, with default 0. It is sent as "id" in both the load and delete requests
     * and passed on to the editor.
     */
    private int videoId;//视频ID
    private int ifVideo;//是否是视频进来
    /**
     * Null until a load succeeds, and set back to null whenever a response does not parse into a
     * bean. Every action handler tests it before use.
     */
    private VideoDescBean videoBean;

    /**
     * The fields from here to coverpicture are written only by setVideoDescContent, so they
     * reflect the last successful load and become the extras that jumpEditVideo sends.
     */
    private String size;
    private String duration;
    private int isPublish;
    private int columnId;
    private String columnName;
    private String tag;
    private String password;
    private int money;
    private String url;
    private int type;
    private String typeDesc;
    private String position;
    /**
     * Treated as seconds: setVideoDescContent multiplies it by 1000 before formatting, so
     * 1500000000 becomes the string "1500000000000".
     */
    private long date;
    private TextView dateLength;
    private TextView videoSize;
    private int state;
    private String titleName;
    private String content;
    private String coverpicture;

    private MyObserver myObserver;
    private UploadVideoManager observable;
    /**
     * Overwritten in init by getStringExtra, which yields null when the "path" extra is absent. An
     * empty or null path selects the shorter layout in setVideoDescContent.
     */
    private String path = "";
    private TextView tvwatch;
    /**
     * Preview and share address. It is kept separate from url, which is the address the embedded
     * player plays.
     */
    private String urls = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: init must look up the views before setOnListener attaches
        // listeners, and before initData, whose callbacks write into those views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_desc);

        init();
        setOnListener();
        initData();

    }

    private void init() {
        Intent intent = getIntent();
        // Reads the launch extras first, because initData sends videoId and setVideoDescContent
        // branches on path.
        videoId = intent.getIntExtra("id", 0);
        ifVideo = intent.getIntExtra("video", 0);
        path = intent.getStringExtra("path");
        topBack = (TextView) findViewById(R.id.my_top_back);
        topBack.setTypeface(IconfontUtils.getTypeface(mActivity));
        mVideoPlayer = (JCVideoPlayer) findViewById(R.id.video_player);
        toptitle = (TextView) findViewById(R.id.my_top_title);
        title = (TextView) findViewById(R.id.tv_actdes_title);//标题
        updateState = (TextView) findViewById(R.id.tv_videodesc_state);//回传状态
        tvdate = (TextView) findViewById(R.id.tv_actdes_date);//日期
        tvwatch = (TextView) findViewById(R.id.tv_videodes_watch);//谁可以看
        dateLength = (TextView) findViewById(R.id.tv__video_time_long);//视频时长
        videoSize = (TextView) findViewById(R.id.tv_videosize);//视频大小
        column = (TextView) findViewById(R.id.tv_videodes_column);//所属栏目
        location = (TextView) findViewById(R.id.tv_videodes_location);//地点
        summary = (TextView) findViewById(R.id.tv_videodesc_content);//内容
        tvShare = (TextView) findViewById(R.id.tv_video_cover_share);//分享
        tvpreview = (TextView) findViewById(R.id.tv_video_cover_pre);
        tvedit = (TextView) findViewById(R.id.tv_video_cover_edit);
        tvDelete = (TextView) findViewById(R.id.tv_video_cover_delete);
        // The share methods use this loader to fetch the cover bitmap, so it must be assigned
        // before any share action runs.
        mImageLoader = ImageLoader.getInstance();
        loadingView = (LoadingView) findViewById(R.id.video_desc_loading_view);
        // Puts the loading view into its loading state until initData's callback reports success
        // or failure.
        loadingView.loading();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void setOnListener() {
        topBack.setOnClickListener(this);
        tvpreview.setOnClickListener(this);//预览
        tvedit.setOnClickListener(this);//编辑
        tvShare.setOnClickListener(this);
        tvDelete.setOnClickListener(this);//删除
    }

    @Override
    public void onClick(View v) {

        // Dispatches on the clicked view's id. Each action that needs video data guards against a
        // missing bean itself, or through the method it calls.
        switch (v.getId()) {
            case R.id.tv_video_cover_edit://编辑
                jumpEditVideo();
                break;
            case R.id.tv_video_cover_delete://删除
                if (videoBean != null) {
                    // deleteDialog builds a new dialog on every click, so its buttons always act
                    // on the current state.
                    deleteDialog().show();
                } else {
                    ToastUtils.displayToast(mActivity, "该视频不存在");
                }
                break;
            case R.id.tv_video_cover_pre://预览
                // isPublish keeps the value of the last load that succeeded, while a reload that
                // yields no bean leaves videoBean null.
                if (isPublish == 0) {
                    ToastUtils.displayToast(mActivity, "该视频未发布，无法预览");
                } else if (videoBean == null) {
                    ToastUtils.displayToast(mActivity, "该视频不存在");
                } else {
                    // Switches the preview button to its active background before opening
                    // PreviewActivity with the bean's title, preview address, summary and cover.
                    tvpreview.setBackgroundResource(R.drawable.bottom_actinfo_round);
                    PreviewActivity.startActivity(mActivity, videoBean.getTitle(), videoBean.getUrls(), videoBean.getSummary(), videoBean.getCoverpicture());
                }
                break;
            case R.id.tv_video_cover_share:
                showDialog();
                break;
            case R.id.my_top_back:
                finish();
                break;
            default:
                break;
        }
    }


    /**
     * Opens url in an external app through ACTION_VIEW with type video/mp4, and adds an
     * orientation extra with the value 1.
     */
    private void displayVideo() {
        Uri uri = Uri.parse(url);
        Intent it = new Intent(Intent.ACTION_VIEW);
        String type = "video/mp4";
        it.setDataAndType(uri, type);
        it.putExtra("android.intent.extra.screenOrientation", 1);
        // startActivity throws ActivityNotFoundException when no installed app accepts the intent.
        // The catch turns this into a toast instead of a crash.
        try {
            startActivity(it);
        } catch (Exception e) {
            ToastUtils.displayToast(mActivity, "没有默认的播放器");
            e.printStackTrace();
        }
    }

    /**
     * 是否删除列表内容的dialog
     *
     * @return
     */
    private ManagerExitDialog deleteDialog() {
        // Only the positive button leads to deleteVideo; the negative and exit buttons just
        // dismiss. The dialog built here is also stored in managerExitDialog.
        ManagerExitDialog.Builder builder = new ManagerExitDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.manager_video_delete));
        builder.setPositiveButton("确定",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismisses the confirmation before deleteVideo shows its own progress
                        // dialog.
                        dialog.dismiss();
                        deleteVideo();
                    }
                });
        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.setExitButton(new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        managerExitDialog = builder.create(false);
        return managerExitDialog;
    }


    private void showDialog() {

        // Only whichCase 1 is acted on. Its whichEvent goes to sharelive, which maps 1, 2 and 3 to
        // its three share actions and ignores any other value.
        DialogUtils.showShareNavigation(mActivity, new DialogDismissListener() {
            @Override
            public void onDialogEvents(int whichCase, int whichEvent) {
                switch (whichCase) {
                    case 1:
                        sharelive(whichEvent);
                        break;
                    default:
                        break;
                }
            }
        }, 1);
    }

    /**
     * 设置视频显示内容
     *
     * @param videoDescBean
     */
    private void setVideoDescContent(VideoDescBean videoDescBean) {

        // Copies every bean field into the activity fields before touching the views, so that a
        // later jumpEditVideo sends exactly the values of this load.
        titleName = videoDescBean.getTitle();
        state = videoDescBean.getState();
        date = videoDescBean.getDate();
        // date is a long, so date * 1000 is computed as a long before the string concatenation.
        // For example, 1600000000 becomes "1600000000000", which DateUtil then formats.
        String time = DateUtil.getStrTime(date * 1000 + "");
        tvdate.setText(time);
        coverpicture = videoDescBean.getCoverpicture();
        content = videoDescBean.getSummary();
        type = videoDescBean.getType();
        typeDesc = videoDescBean.getType_desc();
        isPublish = videoDescBean.getIs_publish();
        money = videoDescBean.getMoney();
        password = videoDescBean.getPassword();
        position = videoDescBean.getPosition();
        columnId = videoDescBean.getColumn_id();
        columnName = videoDescBean.getColumn_name();
        url = videoDescBean.getUrl();
        tag = videoDescBean.getTag();
        duration = videoDescBean.getDuration();
        size = videoDescBean.getSize();
        urls = videoDescBean.getUrls();

        toptitle.setText(titleName);
        // An unpublished video (is_publish 0) gets the inactive preview background, and onClick
        // refuses the preview for it.
        if (isPublish == 0) {
            tvpreview.setBackgroundResource(R.drawable.bottom_actinfo_normal_round);
        } else {
            tvpreview.setBackgroundResource(R.drawable.bottom_actinfo_round);
        }

        title.setText(titleName);
        // With no upload path, the status is always shown as success and the duration and size are
        // blanked. Otherwise state picks the text and colour: 0 shows in progress, 1 shows
        // success, and any other value, for example 2, shows failure.
        if (CommonUtils.isNull(path)) {//没有回传路径
            updateState.setText("回传成功");
            updateState.setTextColor(getResources().getColor(R.color.manager_live_no));
            tvwatch.setText("谁可以看 :" + typeDesc);
            dateLength.setText("");
            videoSize.setText("");


        } else {//有回传路径，按状态显示
            if (state == 0) {
                updateState.setText("正在回传");
                updateState.setTextColor(getResources().getColor(R.color.manager_live_yes));
            } else if (state == 1) {
                updateState.setText("回传成功");
                updateState.setTextColor(getResources().getColor(R.color.manager_live_no));
            } else {
                updateState.setText("回传失败");
                updateState.setTextColor(getResources().getColor(R.color.manager_live_end));
            }
            // The " | " separators are added only in this branch, where the duration and size
            // texts follow on the same line.
            tvwatch.setText("谁可以看 :" + typeDesc + " | ");
            dateLength.setText("时长 ：" + duration + " | ");
            videoSize.setText("大小 ：" + size);

        }

        column.setText("所属栏目 ：" + columnName);

        location.setText("地        点 : " + position);
        summary.setText("描述 :" + "\n" + content);
        // The player is set up only when url is non-empty. Otherwise a toast reports the missing
        // resource and the player keeps whatever it had.
        if (CommonUtils.isNull(url)) {
            ToastUtils.displayToast(mActivity, "没有该视频资源");
        } else {
            mVideoPlayer.setUp(url, coverpicture, "", false);
        }
        dynamic = videoDescBean.getInteraction_desc2();
        String setInteraction = videoDescBean.getInteraction();
        // Each comma-separated part must be a plain integer, because Integer.parseInt throws
        // NumberFormatException on text such as " 5", and nothing here catches it. For example,
        // "3,5,2" gives a dynamicsum of 10.
        if (!CommonUtils.isNull(setInteraction)) {
            String[] parts = setInteraction.split(",");
            int[] numbers = stringToInt(parts);
            int sum = 0;
            for (int i = 0; i < numbers.length; i++) {
                sum += numbers[i];
            }
            dynamicsum = sum;
        }

        // Sets result code 0, the value of Activity.RESULT_CANCELED, with the column id and name
        // as extras. Because this runs on every load, the caller receives the column from the
        // latest load.
        Intent intent = new Intent();
        intent.putExtra("lid", columnId);//栏目ID
        intent.putExtra("lidname", columnName);//栏目名称
        mActivity.setResult(0, intent);

    }

    /**
     * Does nothing when mDialog is null or not showing, so every share and delete callback can
     * call it unconditionally.
     */
    private void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private ImageLoader mImageLoader;

    /**
     * 获取视频描述的数据
     */
    private void initData() {
        // The connect timeout is 10 seconds.
        RequestParams params = new RequestParams(Constants.URL_VIDEO_UPLOAD_DESC);
        params.setConnectTimeout(10 * 1000);
        // When the user is not logged in, no request is sent and no retry listener is installed,
        // so the loading view stays in its loading state.
        if (!LoginUtils.isLogin(mActivity)) {
            ToastUtils.displayToast(mActivity, "您尚未登录");
        } else {
            String session = LoginUtils.getUserSession(mActivity);
            LoginUtils.getUserToken(mActivity);
            params.addBodyParameter("sessionid", session);//会话id
            params.addBodyParameter("id", videoId + "");//视频ID
            CommonUtils.getRequestParameters(params, TAG + "活动列表");
            x.http().get(params, new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    LogUtils.i(TAG, "请求地址:" + Constants.URL_ACT_DES + "\n请求结果:" + result.toString());
                    // processData returns null both for a non-200 code and for a JSON error. In
                    // either case the bean is cleared and the view shows its failed state.
                    videoBean = processData(result);
                    if (videoBean == null) {
                        loadingView.loadFailed();
                        return;
                    }
                    // Content is filled before loadSuccess, so the view reveals fully populated
                    // fields.
                    setVideoDescContent(videoBean);
                    loadingView.loadSuccess();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    LogUtils.i(TAG, "onError:" + ex.toString());
                    loadingView.loadFailed();
                }

                @Override
                public void onCancelled(CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });
            // Installed on every logged-in call. Tapping the failed view calls initData again,
            // which sends a new request with the same id.
            loadingView.setOnFailedClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initData();//重新请求
                }
            });
        }
    }

    /**
     * 解析视频描述的数据
     */
    private VideoDescBean processData(String result) {
        // Any key missing from "result" makes getString or getInt throw JSONException, and the
        // whole parse then returns null.
        try {
            JSONObject jsonObject = new JSONObject(result);

            // message is read with getString before the code is checked, so a response without it
            // returns null and shows no toast. A missing code makes optInt return 0, which leads
            // to the else branch.
            String message = jsonObject.getString("message");
            int status = jsonObject.optInt("code");
            if (status == 200) {
                JSONObject value = jsonObject.getJSONObject("result");
                // 标题
                String titleStr = value.getString("title");

                //状态
                int stateStr=value.getInt("state");

                //日期
                long dateLong=value.getLong("date");

                //封面
                String coverStr=value.getString("coverpicture");



                String sumStr = value.getString("summary");//简介
                int typeInt = value.getInt("type");
                String type_descStr = value.getString("type_desc");
                int moneyInt = value.getInt("money");
                String passwordStr = value.getString("password");
                String positionStr = value.getString("position");//地点
                int column_idInt = value.getInt("column_id");
                String  column_nameStr=value.getString("column_name");
                //标签
                String tagStr=value.getString("tag");

                String durationStr=value.getString("duration");
                //大小
                String sizeStr=value.getString("size");
                //播放地址
                String urlStr=value.getString("url");
                //发布
                int publish=value.getInt("is_publish");
                //预览路径
                String urlsStr=value.getString("urls");
                //互动数据
                String interaction=value.getString("interaction");
                //互动文字
                String interactiondesc1=value.getString("interaction_desc1");
                String interactiondesc2=value.getString("interaction_desc2");

                // Every parsed value goes into the bean, including tag, money and password, which
                // jumpEditVideo later forwards.
                VideoDescBean videoDescBean = new VideoDescBean();
                videoDescBean.setTitle(titleStr);
                videoDescBean.setState(stateStr);
                videoDescBean.setDate(dateLong);
                videoDescBean.setCoverpicture(coverStr);
                videoDescBean.setSummary(sumStr);
                videoDescBean.setType(typeInt);
                videoDescBean.setType_desc(type_descStr);
                videoDescBean.setMoney(moneyInt);
                videoDescBean.setPassword(passwordStr);
                videoDescBean.setPosition(positionStr);
                videoDescBean.setColumn_id(column_idInt);
                videoDescBean.setColumn_name(column_nameStr);

                videoDescBean.setTag(tagStr);
                videoDescBean.setDuration(durationStr);
                videoDescBean.setSize(sizeStr);
                videoDescBean.setUrl(urlStr);

                videoDescBean.setIs_publish(publish);
                videoDescBean.setUrls(urlsStr);

                videoDescBean.setInteraction_desc1(interactiondesc1);
                videoDescBean.setInteraction(interaction);
                videoDescBean.setInteraction_desc2(interactiondesc2);


                LogUtils.e("详情内容：——————》", titleStr+"  "+stateStr+" "+dateLong+"  "+coverStr+" "+sumStr+"  "+typeInt+" "+type_descStr+"  "+moneyInt+"   "+positionStr);

                return videoDescBean;
            } else {
                // Shows the server's message for any code other than 200. The method then falls
                // through and returns null.
                ToastUtils.displayToast(mActivity, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    //自定义的微信分享dialog
    public void sharelive(int whichEvent) {
        // This single null check covers all three share actions. Event values other than 1, 2 and
        // 3 do nothing.
        if (videoBean == null) {
            ToastUtils.displayToast(mActivity, "该视频不存在");
            return;
        }
        switch (whichEvent) {
            case 1:
                shareToWx();//微信
                break;
            case 2:
                shareToWxCircle();//朋友圈
                break;
            case 3:
                copyLink();//复制链接
                break;

            default:
                break;
        }
    }

    /**
     * 微信分享
     */
    private void shareToWx() {
        // Shows a progress dialog and then loads the cover asynchronously. In the failed, complete
        // and cancelled callbacks alike, it dismisses the dialog and shares with 0 as the first
        // argument. The bitmap is passed only on success and null otherwise, so the share still
        // happens without a cover.
        mDialog = ProgressDialogUtils.creatProgressDialog(mActivity, "正在跳转...", true);
        mImageLoader.loadImage(videoBean.getCoverpicture(), new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                dismissDialog();
                ShareUtils.shareWebPage(0, mActivity, null, videoBean.getUrls(), videoBean.getTitle(), videoBean.getSummary());
                LogUtils.i(TAG + "微信分享", "地址--->" + videoBean.getUrls() + ",标题--->" + videoBean.getTitle() + ",内容--->" + videoBean.getSummary());

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                dismissDialog();
                ShareUtils.shareWebPage(0, mActivity, loadedImage, videoBean.getUrls(), videoBean.getTitle(), videoBean.getSummary());
                LogUtils.i(TAG + "微信分享", "地址--->" + videoBean.getUrls() + ",标题--->" + videoBean.getTitle() + ",内容--->" + videoBean.getSummary());

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                dismissDialog();
                ShareUtils.shareWebPage(0, mActivity, null, videoBean.getUrls(), videoBean.getTitle(), videoBean.getSummary());
                LogUtils.i(TAG + "微信分享", "地址--->" + videoBean.getUrls() + ",标题--->" + videoBean.getTitle() + ",内容--->" + videoBean.getSummary());
            }
        });
    }

    /**
     * 微信朋友圈分享
     */
    private void shareToWxCircle() {
        // Same flow as shareToWx, but with 1 as the first argument to ShareUtils.shareWebPage.
        mDialog = ProgressDialogUtils.creatProgressDialog(mActivity, "正在跳转...", true);
        mImageLoader.loadImage(videoBean.getCoverpicture(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                dismissDialog();
                ShareUtils.shareWebPage(1, mActivity, null, videoBean.getUrls(), videoBean.getTitle(), videoBean.getSummary());
                LogUtils.i(TAG + "微信分享", "地址--->" + videoBean.getUrls() + ",标题--->" + videoBean.getTitle() + ",内容--->" + videoBean.getSummary());
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                dismissDialog();
                ShareUtils.shareWebPage(1, mActivity, loadedImage, videoBean.getUrls(), videoBean.getTitle(), videoBean.getSummary());
                LogUtils.i(TAG + "微信分享", "地址--->" + videoBean.getUrl() + ",标题--->" + videoBean.getTitle() + ",内容--->" + videoBean.getSummary());
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                dismissDialog();
                ShareUtils.shareWebPage(1, mActivity, null, videoBean.getUrls(), videoBean.getTitle(), videoBean.getSummary());
                LogUtils.i(TAG + "微信分享", "地址--->" + videoBean.getUrl() + ",标题--->" + videoBean.getTitle() + ",内容--->" + videoBean.getSummary());
            }
        });
    }

    /**
     * 复制链接
     */
    private void copyLink() {
        LogUtils.i(TAG, "点击了onCopyLink");
        ClipboardManager copy = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies the preview address (urls), not the player address, under the clip label "ju
        // xian".
        ClipData clip = ClipData.newPlainText("ju xian", videoBean.getUrls());
        copy.setPrimaryClip(clip);
        ToastUtils.displayCenterToast(mActivity, "您已成功复制到粘贴板!");

    }

    private void deleteVideo() {
        // The progress dialog created here is closed in onFinished, which runs after both success
        // and error.
        mDialog = ProgressDialogUtils.creatProgressDialog(mActivity, "请稍后...", false);
        RequestParams params = new RequestParams(Constants.URL_DELETE_VIDEO_UPLOAD_DESC);
        if (!LoginUtils.isLogin(mActivity)) {
            ToastUtils.displayToast(mActivity, "您尚未登录");
        } else {
            String session = LoginUtils.getUserSession(mActivity);
            LoginUtils.getUserToken(mActivity);
            params.addBodyParameter("sessionid", session);//会话id
            params.addBodyParameter("id", videoId + "");//视频ID
            // videoBean is non-null here, because the only caller is the confirmation dialog,
            // which onClick opens only when a bean exists.
            params.addBodyParameter("column_id", videoBean.getColumn_id() + "");//所属栏目ID
            CommonUtils.getRequestParameters(params, TAG + "活动列表");
            x.http().get(params, new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    LogUtils.i(TAG, "请求地址:" + Constants.URL_DELETE_VIDEO_UPLOAD_DESC + "\n请求结果:" + result.toString());

                    try {
                        JSONObject jsonobject = new JSONObject(result);
                        String endmessage = jsonobject.getString("message");
                        int statusnew = jsonobject.optInt("code");
                        // On code 200 the activity finishes right after the toast. Any other code
                        // shows the server's message and keeps the screen open.
                        if (statusnew == 200) {
                            ToastUtils.displayToast(mActivity, "删除成功");
                            mActivity.finish();
                        } else {
                            ToastUtils.displayToast(mActivity, endmessage);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    LogUtils.i(TAG, "onError:" + ex.toString());
                    // Uses the application context from x.app(), so the toast does not depend on
                    // this activity still being alive.
                    Toast.makeText(x.app(), "网络连接不可用，请稍后重试", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCancelled(CancelledException cex) {
                }

                @Override
                public void onFinished() {
                    dismissDialog();
                }
            });

        }
    }

    /**
     * Refused while videoBean is null (not loaded yet, or the last reload failed).
     */
    private void jumpEditVideo() {
        if (videoBean == null) {
            ToastUtils.displayToast(mActivity, "该视频不存在");
            return;
        }
        // The extra keys do not always match the field names: money goes as "pay", password as
        // "code" and position as "location". The editor must read these keys.
        Intent intent = new Intent(mActivity, VideoEditActivity.class);
        intent.putExtra("coverpicture", coverpicture);
        intent.putExtra("state", state);
        intent.putExtra("title", titleName);
        intent.putExtra("date", date);
        intent.putExtra("publish", isPublish);
        intent.putExtra("type", type);
        intent.putExtra("type_desc", typeDesc);
        intent.putExtra("column", columnName);
        intent.putExtra("columnid", columnId);
        intent.putExtra("location", position);
        intent.putExtra("tag", tag);
        intent.putExtra("summary", content);
        intent.putExtra("id", videoId);
        intent.putExtra("pay", money);
        intent.putExtra("code", password);

        intent.putExtra("path", path);//编辑回传路径
        //传互动数据过去
        intent.putExtra("Interaction", dynamic);
        intent.putExtra("Interactionid", dynamicsum);//互动总数

        // Request code 2 is the one onActivityResult matches to reload the details.
        startActivityForResult(intent, 2);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked. Any return from the editor that carries data shows the
        // loading state and refetches, while a return without data keeps the current content.
        if (requestCode == 2 && data != null) {
            loadingView.loading();
            initData();
        }

    }


    /**
     * Converts each string with Integer.parseInt without trimming, so ["4","6"] gives [4, 6]. An
     * empty array gives an empty array.
     */
    public int[] stringToInt(String[] arrs) {
        int[] ints = new int[arrs.length];
        for (int i = 0; i < arrs.length; i++) {
            ints[i] = Integer.parseInt(arrs[i]);
        }
        return ints;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * handleMessage only delegates to Handler, so messages sent to this handler have no extra
     * effect.
     */
    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    /**
     * Receives upload progress from an Observable and forwards it to updateProgress. arg must be
     * an Integer, because it is cast and then unboxed.
     */
    class MyObserver implements Observer {
        public MyObserver() {
        }

        @Override
        public void update(Observable o, Object arg) {
            // 收到上传进度
            updateProgress((Integer) arg);
        }
    }

    /**
     * Only a value of exactly 100 reloads the details through initData. Every value, for example
     * 40, is logged.
     */
    public void updateProgress(int data) {
        if (data == 100) {
            initData();
            LogUtils.e("progress == 100---->", "回传成功了");
        }
        LogUtils.e("我的视频详情进度条", data + "");
    }

}
