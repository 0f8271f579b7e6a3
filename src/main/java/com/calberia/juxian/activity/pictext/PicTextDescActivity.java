/*
 * Shows one image-text entry loaded from the server and offers edit, delete, preview and share
 * actions for it. onCreate binds the views, wires the click listeners and calls initData.
 * initData's GET response is parsed by processData into an ImageTextBean. On success
 * setImageTextDescContent fills the list header and rebuilds MyImagetextAdapter with the entry's
 * photos; a null result puts the LoadingView into its failed state, where a tap retries. The
 * imageBean field stays null until a load succeeds, and the edit, delete, preview and share paths
 * check it before acting; returning from the editor with data, or updateProgress receiving 100,
 * reloads everything.
 */
package com.calberia.juxian.activity.pictext;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.calberia.juxian.R;
import com.calberia.juxian.activity.dynamic.ImagePreviewActivity;
import com.calberia.juxian.activity.livemanager.PreviewActivity;
import com.calberia.juxian.activity.other.BaseFragmentActivity;
import com.calberia.juxian.bean.ImageTextBean;
import com.calberia.juxian.bean.PhotoBean;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class PicTextDescActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Self reference used by the inner listeners and the adapter as the Context, and for finish
     * and setResult.
     */
    private PicTextDescActivity mActivity = this;
    /**
     * Progress dialog shared by the share and delete flows; each flow replaces it, and
     * dismissDialog closes whichever one is current.
     */
    private ProgressDialog mDialog = null;
    private String TAG = "PicTextDescActivity-->";
    /**
     * Entry id from the launching intent's "id" extra, 0 when absent; sent with the load and
     * delete requests and passed on to the editor.
     */
    private int imageId;
    private PicTextDescActivity.MyImagetextAdapter mAdapter;
    private ListView descListview;
    private List<PhotoBean> imaglist;
    /**
     * Parsed entry, null until a load succeeds; each edit, preview, delete and share path checks
     * it before using it.
     */
    private ImageTextBean imageBean;
    private String path = "";
    private String urls = "";
    private String titleName;
    private String columnName;
    private int columnId;
    private String url;
    private String content;
    private TextView title;
    private TextView updateState;
    private TextView tvdate;
    private TextView tvwatch;
    private TextView dateLength;
    private TextView videoSize;
    private TextView column;
    private TextView location;
    private TextView summary;
    private TextView topBack;
    private TextView tvShare;
    private TextView tvpreview;
    private TextView tvedit;
    private TextView tvDelete;
    /**
     * This field and the ones after it are copies of bean values, written by
     * setImageTextDescContent and forwarded as extras by jumpEditVideo.
     */
    private int state;
    private long date;
    private String tag;
    /**
     * 1 means published; it stays 0 until the first successful load, so preview reports the entry
     * as unpublished before data arrives.
     */
    private int isPublish;
    private String position;
    private String size;
    private int ifVideo;
    private View headView;
    private View footView;
    private TextView toptitle;
    private String duration;
    private String coverpicture;
    private String dynamic;
    /**
     * Sum of the comma-separated interaction numbers, so "1,2,3" gives 6; it keeps its previous
     * value when the interaction string is empty.
     */
    private int dynamicsum;
    private int money;
    private int type;
    private String typeDesc;
    private String password;
    private LoadingView loadingView;
    /**
     * Holds the most recently built delete dialog.
     */
    private ManagerExitDialog managerExitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_text_list_desc);
        // init must run first because setOnListener attaches to the views it finds, and initData's
        // callbacks write into those views.
        init();
        setOnListener();
        initData();

    }
    private void init() {
        // Reads the launch extras; "video" and "path" are stored in fields.
        Intent intent=getIntent();
        imageId = intent.getIntExtra("id",0);
        ifVideo = intent.getIntExtra("video",0);
        path = intent.getStringExtra("path");
        topBack = (TextView) findViewById(R.id.my_top_back);
        topBack.setTypeface(IconfontUtils.getTypeface(mActivity));
        toptitle = (TextView) findViewById(R.id.my_top_title);
        loadingView = (LoadingView) findViewById(R.id.video_desc_loading_view);
        // The loading state stays until the request callback reports success or failure.
        loadingView.loading();
        headView = LayoutInflater.from(mActivity).inflate(R.layout.layout_desc_head, null);
        footView = LayoutInflater.from(mActivity).inflate(R.layout.layout_desc_foot, null);
        title = (TextView) headView.findViewById(R.id.tv_actdes_title);
        updateState = (TextView) headView.findViewById(R.id.tv_videodesc_state);
        tvdate = (TextView) headView.findViewById(R.id.tv_actdes_date);
        tvwatch = (TextView) headView.findViewById(R.id.tv_videodes_watch);
        dateLength = (TextView) headView.findViewById(R.id.tv__video_time_long);
        videoSize = (TextView) headView.findViewById(R.id.tv_videosize);
        column = (TextView) headView.findViewById(R.id.tv_videodes_column);
        location = (TextView) headView.findViewById(R.id.tv_videodes_location);
        summary = (TextView) headView.findViewById(R.id.tv_videodesc_content);
        tvShare = (TextView) footView.findViewById(R.id.tv_video_cover_share);
        tvpreview = (TextView) footView.findViewById(R.id.tv_video_cover_pre);
        tvedit = (TextView) footView.findViewById(R.id.tv_video_cover_edit);
        tvDelete = (TextView) footView.findViewById(R.id.tv_video_cover_delete);
        descListview = (ListView) findViewById(R.id.list_desc);
        // Header and footer are added before the first setAdapter call; platform versions before
        // API 19 require this order for addHeaderView.
        descListview.addHeaderView(headView);
        descListview.addFooterView(footView);
        // Starts with a null photo list, which the adapter turns into an empty one, so the header
        // and footer show while loading; setImageTextDescContent later swaps in a filled adapter.
        mAdapter = new MyImagetextAdapter(null,mActivity);
        descListview.setAdapter(mAdapter);
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    private void setOnListener() {
        topBack.setOnClickListener(this);
        tvpreview.setOnClickListener(this);
        tvedit.setOnClickListener(this);
        tvShare.setOnClickListener(this);
        tvDelete.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Dispatches the footer buttons and the back arrow; the header views have no click
        // handling here.
        switch (v.getId()){
            case R.id.tv_video_cover_edit:
                jumpEditVideo();
                break;
            case R.id.tv_video_cover_delete:
                // A delete confirmation only makes sense once an entry has loaded.
                if (imageBean!=null) {
                    deleteDialog().show();
                }else {
                    ToastUtils.displayToast(mActivity,"该视频不存在");
                }
                break;
            case R.id.tv_video_cover_pre:
                // The publish flag is checked before the null bean, so before any load the
                // unpublished message wins.
                if (isPublish==0){
                    ToastUtils.displayToast(mActivity,"该视频未发布，无法预览");
                }else if (imageBean == null) {
                    ToastUtils.displayToast(mActivity, "该视频不存在");
                }else {
                    // Resets the button to its active background before opening the preview.
                    tvpreview.setBackgroundResource(R.drawable.bottom_actinfo_round);
                    // Preview gets the bean's title, url and summary, plus an empty fourth
                    // argument.
                    PreviewActivity.startActivity(mActivity,imageBean.getTitle(),imageBean.getUrl(),imageBean.getSummary(),"");
                }

                break;
            case R.id.tv_video_cover_share:
                showDialog();
                break;
            case R.id.my_top_back:
                finish();
                break;
        }
    }
    /**
     * Builds a new dialog on every call. The positive button dismisses and then runs deleteVideo;
     * the negative and exit buttons only dismiss.
     */
    private ManagerExitDialog deleteDialog() {
        ManagerExitDialog.Builder builder = new ManagerExitDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.manager_image_delete));
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteVideo();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setExitButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        managerExitDialog = builder.create(false);
        return managerExitDialog;
    }
    private void showDialog() {
        // Only whichCase 1 reaches sharelive, which receives the chosen event number; other cases
        // are ignored.
        DialogUtils.showShareNavigation(mActivity,new DialogDismissListener() {
            @Override
            public void onDialogEvents(int whichCase, int whichEvent) {
                switch (whichCase) {
                    case 1:

                        sharelive(whichEvent);
                }
            }
        },1);

    }

    /**
     * Copies the bean into fields and header views, rebuilds the adapter with the photos, and sets
     * the activity result. It runs again on every reload, so the views always show the latest
     * response.
     */
    private void setImageTextDescContent(ImageTextBean imagetextBean) {
        titleName =imagetextBean.getTitle();
        state = imagetextBean.getState();
        date = imagetextBean.getDate();
        // The server date is multiplied by 1000 and passed as a string, so 1000 becomes "1000000"
        // before DateUtil formats it.
        String time = DateUtil.getStrTime(date*1000L + "");
        tvdate.setText(time);
        content =imagetextBean.getSummary();
        isPublish = imagetextBean.getIs_publish();
        position = imagetextBean.getPosition();
        columnId = imagetextBean.getColumn_id();
        columnName = imagetextBean.getColumn_name();
        url=imagetextBean.getUrl();
        tag=imagetextBean.getTag();
        urls =imagetextBean.getUrls();
        imaglist = imagetextBean.getPhotos();

        toptitle.setText(titleName);
        // The preview button gets its dimmed background when unpublished and its active one when
        // published, matching the check in onClick.
        if (isPublish==0){
            tvpreview.setBackgroundResource(R.drawable.bottom_actinfo_normal_round);
        }else {
            tvpreview.setBackgroundResource(R.drawable.bottom_actinfo_round);
        }

        title.setText(titleName);
        // State 0 and 1 each get their own label and colour; any other value, including negatives,
        // falls into the last branch.
        if (state == 0) {
            updateState.setText("正在回传");
            updateState.setTextColor(this.getResources().getColor(R.color.manager_live_yes));
        } else if (state == 1) {
            updateState.setText("回传成功");
            updateState.setTextColor(getResources().getColor(R.color.manager_live_no));
        } else {
            updateState.setText("回传失败");
            updateState.setTextColor(getResources().getColor(R.color.manager_live_end));
        }
        tvwatch.setText("谁可以看 :公开 | ");
        // Only 1 counts as published here; every other value shows the not-published label.
        if (isPublish == 1) {
            videoSize.setText("发布");
        } else {
            videoSize.setText("不发布");
        }

        column.setText("所属栏目 ：" +columnName);
        location.setText("地        点 : " + position);
        summary.setText(content);

        dynamic = imagetextBean.getInteraction_desc2();
        String setInteraction = imagetextBean.getInteraction();
        // Splits on commas and sums the parts. Integer.parseInt throws NumberFormatException for
        // any non-numeric part, including one with a space such as " 2", and nothing here catches
        // it.
        if (!CommonUtils.isNull(setInteraction)) {
            String[] parts = setInteraction.split(",");
            int[] values=stringToInt(parts);
            int sum=0;
            for (int i = 0; i < values.length; i++) {
               sum+=values[i];
            }
            dynamicsum =sum;
        }
        // A fresh adapter is needed because the photo-only list used for previews is built in the
        // adapter's constructor.
        mAdapter = new PicTextDescActivity.MyImagetextAdapter(imaglist,mActivity);
        descListview.setAdapter(mAdapter);
        // Reports the entry's column id and name back to the caller with result code 0, the value
        // of RESULT_CANCELED; each successful load overwrites the previous result.
        Intent intent=new Intent();
        intent.putExtra("lid",columnId);
        intent.putExtra("lidname",columnName);
        mActivity.setResult(0,intent);
    }


    /**
     * 取消进度条
     */
    private void dismissDialog() {
        // Does nothing when no dialog was created or it has already closed.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * 获取图文信息
     */
    private void initData() {
        // Loads the entry with a 10 second connect timeout; called from onCreate, the retry tap,
        // onActivityResult and updateProgress.
        RequestParams params = new RequestParams(Constants.URL_PIC_IMAGE_DESC);
        params.setConnectTimeout(10000);
        // When logged out, only a toast is shown; the loading view stays in its loading state and
        // no retry listener is set.
        if (!LoginUtils.isLogin(mActivity)) {
            ToastUtils.displayToast(mActivity, "您尚未登录");
        } else {
            String session = LoginUtils.getUserSession(mActivity);
            LoginUtils.getUserToken(mActivity);

            params.addBodyParameter("sessionid",session);
            // The id is sent as text, so 0 becomes "0" when no extra was given.
            params.addBodyParameter("id",""+imageId);

            CommonUtils.getRequestParameters(params, TAG+"活动列表");
            x.http().get(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            LogUtils.e(TAG,"请求地址:" + Constants.URL_PIC_IMAGE_DESC + "\n请求结果:" + result.toString());
                            // processData returns null both for a non-200 code and for any missing
                            // or mistyped field, and both cases show the failed state.
                            imageBean = processData(result);
                            if (imageBean == null) {
                                loadingView.loadFailed();
                                return;
                            }
                            setImageTextDescContent(imageBean);
                            loadingView.loadSuccess();

                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            LogUtils.e(TAG,"onError:" + ex.toString());
                            // Network errors show the failed state, whose click listener set below
                            // starts a new load.
                            loadingView.loadFailed();
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {
                        }

                        @Override
                        public void onFinished() {
                        }
                    }

            );
            // The retry listener is set again on every logged-in call; each tap calls initData
            // again.
            loadingView.setOnFailedClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initData();
                }
            });
        }

    }
    //解析获取到的JSON数据
    private ImageTextBean processData(String data) {
        try {
            JSONObject root = new JSONObject(data);
            String message = root.getString("message");
            int status = root.optInt("code");
            if (status == 200) {
                JSONObject jsonResult = root.getJSONObject("result");
                String titleStr = jsonResult.getString("title");
                int stateStr = jsonResult.getInt("state");
                long dateLong = jsonResult.getLong("date");
                String sumStr = jsonResult.getString("summary");
                String positionStr = jsonResult.getString("position");
                int column_idInt = jsonResult.getInt("column_id");
                String column_nameStr = jsonResult.getString("column_name");
                String tagStr=jsonResult.getString("tag");
                String urlStr = jsonResult.getString("url");
                int publish=jsonResult.getInt("is_publish");
                String interaction =jsonResult.getString("interaction");
                String interactiondesc1=jsonResult.getString("interaction_desc1");
                String interactiondesc2=jsonResult.getString("interaction_desc2");
                JSONArray jsonArray = jsonResult.getJSONArray("photos");
                List<PhotoBean> list=new ArrayList<>();
                // Each photo needs id, source, content, title, width and height; one missing key
                // discards the whole entry.
                for (int i=0; i<jsonArray.length(); i++){
                    JSONObject photoJson=jsonArray.getJSONObject(i);
                    int id= photoJson.getInt("id");
                    String photo=photoJson.getString("source");
                    String content=photoJson.getString("content");
                    String title=photoJson.getString("title");
                    int width=photoJson.getInt("width");
                    int height=photoJson.getInt("height");
                    PhotoBean bean=new PhotoBean();
                    bean.setId(id);
                    bean.setContent(content);
                    bean.setSource(photo);
                    bean.setTitle(title);
                    bean.setWidth(width);
                    bean.setHeight(height);
                    list.add(bean);
                }
                ImageTextBean bean=new ImageTextBean();
                bean.setTitle(titleStr);
                bean.setState(stateStr);
                bean.setDate(dateLong);
                bean.setSummary(sumStr);
                bean.setPosition(positionStr);
                bean.setColumn_id(column_idInt);
                bean.setColumn_name(column_nameStr);
                bean.setTag(tagStr);
                bean.setUrl(urlStr);
                bean.setIs_publish(publish);
                bean.setInteraction_desc1(interactiondesc1);
                bean.setInteraction(interaction);
                bean.setInteraction_desc2(interactiondesc2);
                bean.setPhotos(list);
                LogUtils.e("详情内容：——————》",titleStr+"  "+stateStr+" "+dateLong+"   "+sumStr+"         "+positionStr);
                return  bean;
            }
            // For a non-200 code, for example {"code":500,"message":"x"}, the server's message "x"
            // is shown and null is returned.
            ToastUtils.displayToast(mActivity, message);
        } catch (JSONException e) {

            e.printStackTrace();
        }
        return null;
    }
    /**
     * 分享
     */
    public void sharelive(int whichEvent) {
        // Event 1 calls shareToWx, 2 calls shareToWxCircle and 3 calls copyLink; other values do
        // nothing once the bean check passes.
        if (imageBean == null) {
            ToastUtils.displayToast(mActivity, "该视频不存在");
            return;
        }
        switch (whichEvent) {
            case 1:
                shareToWx();
                break;
            case 2:
                shareToWxCircle();
                break;
            case 3:
                copyLink();
                break;
        }
    }

    /**
     * 分享到微信
     */
    private void shareToWx() {
        // Opens a progress dialog, then shares from whichever loader callback fires. Only
        // onLoadingComplete passes the bitmap; the failed and cancelled paths pass null. All three
        // close the dialog first. The first shareWebPage argument is 0 here and 1 in
        // shareToWxCircle.
        mDialog = ProgressDialogUtils.creatProgressDialog(mActivity, "正在跳转...", true);
        ImageLoader.getInstance().loadImage("",
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        dismissDialog();
                        ShareUtils.shareWebPage(0, mActivity, null, imageBean.getUrl(), imageBean.getTitle(), imageBean.getSummary());
                        LogUtils.i(TAG + "微信分享", "地址--->" + imageBean.getUrls() + ",标题--->" + imageBean.getTitle() +",内容--->"+ imageBean.getSummary());
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        dismissDialog();
                        ShareUtils.shareWebPage(0, mActivity, loadedImage, imageBean.getUrl(), imageBean.getTitle(), imageBean.getSummary());
                        LogUtils.i(TAG + "微信分享", "地址--->" + imageBean.getUrls() + ",标题--->" + imageBean.getTitle() +",内容--->"+ imageBean.getSummary());
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        dismissDialog();
                        ShareUtils.shareWebPage(0, mActivity, null, imageBean.getUrl(), imageBean.getTitle(), imageBean.getSummary());
                        LogUtils.i(TAG + "微信分享", "地址--->" + imageBean.getUrls() + ",标题--->" + imageBean.getTitle() +",内容--->"+ imageBean.getSummary());
                    }
                });
    }

    /**
     * 分享到微信朋友圈
     */
    private void shareToWxCircle() {
        // Same flow as shareToWx, except that shareWebPage gets 1 as its first argument.
        mDialog = ProgressDialogUtils.creatProgressDialog(mActivity, "正在跳转...", true);
        ImageLoader.getInstance().loadImage("",
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        dismissDialog();
                        ShareUtils.shareWebPage(1, mActivity, null, imageBean.getUrl(), imageBean.getTitle(), imageBean.getSummary());
                        LogUtils.i(TAG + "微信分享", "地址--->" + imageBean.getUrls() + ",标题--->" + imageBean.getTitle() +",内容--->"+ imageBean.getSummary());
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        dismissDialog();
                        ShareUtils.shareWebPage(1, mActivity, loadedImage, imageBean.getUrl(), imageBean.getTitle(), imageBean.getSummary());
                        LogUtils.i(TAG + "微信分享", "地址--->" + imageBean.getUrl() + ",标题--->" + imageBean.getTitle() +",内容--->"+ imageBean.getSummary());
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        dismissDialog();
                        ShareUtils.shareWebPage(1, mActivity, null, imageBean.getUrl(), imageBean.getTitle(), imageBean.getSummary());
                        LogUtils.i(TAG + "微信分享", "地址--->" + imageBean.getUrl() + ",标题--->" + imageBean.getTitle() +",内容--->"+ imageBean.getSummary());
                    }
                });
    }
    /**
     * 拷贝分享地址
     */
    private void copyLink() {
        // Only sharelive calls this, after its null check, so imageBean is set here; the url goes
        // into the clipboard under the label "ju xian".
        LogUtils.i(TAG, "点击了onCopyLink");
        ClipboardManager copy;
        copy = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("ju xian", imageBean.getUrl());
        copy.setPrimaryClip(clip);
        ToastUtils.displayCenterToast(mActivity, "您已成功复制到粘贴板!");
    }

    /**
     * 删除图文
     */
    private void deleteVideo() {
        // The progress dialog opens before the login check, so both branches close it: the
        // logged-out branch directly and the request branch in onFinished.
        mDialog = ProgressDialogUtils.creatProgressDialog(mActivity, "请稍后...", false);
        RequestParams params = new RequestParams(Constants.URL_PIC_IMAGE_DELETE_LIST);

        if (!LoginUtils.isLogin(mActivity)) {
            ToastUtils.displayToast(mActivity, "您尚未登录");
            dismissDialog();
        } else {
            String session = LoginUtils.getUserSession(mActivity);
            LoginUtils.getUserToken(mActivity);
            params.addBodyParameter("sessionid",session);
            params.addBodyParameter("id",""+imageId);
            // The column id comes from the loaded bean, which the delete button checks before
            // showing the dialog that leads here.
            params.addBodyParameter("column_id",""+imageBean.getColumn_id());
            CommonUtils.getRequestParameters(params, TAG+"活动列表");
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtils.i(TAG, "请求地址:" + Constants.URL_DELETE_VIDEO_UPLOAD_DESC + "\n请求结果:" + result.toString());
                    try {
                        JSONObject root = new JSONObject(result);
                        String endmessage = root.getString("message");
                        int endstatus = root.optInt("code");
                        // Code 200 closes this screen; any other code shows the server's message
                        // and keeps it open.
                        if (endstatus == 200) {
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
                    // Uses the application context from x.app() for the long error toast.
                    Toast.makeText(x.app(), "网络连接不可用，请稍后重试", Toast.LENGTH_LONG).show();
                }
                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }
                @Override
                public void onFinished() {
                    // Runs after success, error or cancel, so the dialog closes on every outcome.
                    dismissDialog();
                }
            });
        }

    }
    private void jumpEditVideo() {
        // Edit needs the loaded bean for its photo list.
        if (imageBean == null) {
            ToastUtils.displayToast(mActivity, "该视频不存在");
            return;
        }
        Intent intent=new Intent(mActivity,PicTextEditActivity.class);
        // The list comes from processData, which builds an ArrayList, so the Serializable cast
        // below holds for entries loaded here.
        List<PhotoBean> list =imageBean.getPhotos();
        intent.putExtra("state",state);
        intent.putExtra("title",titleName);
        intent.putExtra("date",date);
        intent.putExtra("publish",isPublish);
        intent.putExtra("column",columnName);
        intent.putExtra("columnid",columnId);
        intent.putExtra("location",position);
        intent.putExtra("tag",tag);
        intent.putExtra("summary",content);
        intent.putExtra("id",imageId);
        intent.putExtra("Interaction",dynamic);
        intent.putExtra("Interactionid",dynamicsum);
        intent.putExtra("photos",(Serializable)list);
        LogUtils.e("图文的列表",list.toString());
        // Request code 2 is the one onActivityResult checks before reloading.
        startActivityForResult(intent,2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads whenever the editor returns data, whatever the result code; returning without
        // data leaves the screen as it was.
        if (requestCode==2){
            if (data!=null){
                loadingView.loading();
                initData();
            }
        }
    }

    /**
     * Parses each string as a decimal int; an empty array gives an empty result, and any
     * non-numeric element throws NumberFormatException.
     */
    public int[] stringToInt(String[] arrs){
        int[] ints = new int[arrs.length];
        for(int i=0; i < arrs.length; i++){
            ints[i] = Integer.parseInt(arrs[i]);
        }
        return ints;
    }

    /**
     * Each progress value is logged, and only exactly 100 triggers a reload of the entry.
     */
    public void updateProgress(int data) {
        if (data==100) {
            initData();
            LogUtils.e("progress == 100---->", "回传成功了");
        }

        LogUtils.e("我的视频详情进度条","" +data);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    }
    // 观察者
    class MyObserver implements Observer {
        public MyObserver() {

        }

        @Override
        public void update(Observable observable, Object data) {

            // The cast requires an Integer payload: any other type throws ClassCastException, and
            // null throws NullPointerException when it is unboxed.
            updateProgress((Integer) data);
        }
    }

    /**
     * Renders each PhotoBean as a row. Entries with a source get the image layout, and the rest
     * get the text-only layout.
     */
    class MyImagetextAdapter extends BaseAdapter {
        private List<PhotoBean> list;// 要展示的列表
        private PicTextDescActivity mContext;
        private ImageLoader mImageLoader=ImageLoader.getInstance();
        /**
         * Index into newPhotolist for the preview screen; it persists between clicks, so an
         * unmatched click reuses the previous value.
         */
        private int selectID=0;
        private int mScreenWidth;
        private BitmapFactory.Options mDecodingOptions;
        private DisplayImageOptions mOptions;
        /**
         * Only the photos with a source, in list order, handed to the preview. For list [text, A,
         * B] it holds [A, B], so tapping B at row 2 gives index 1.
         */
        private List<PhotoBean> newPhotolist;

        public MyImagetextAdapter(List<PhotoBean> imagelist, PicTextDescActivity activity) {
            // A null list becomes an empty one, so getCount is 0 and the list shows only the
            // header and footer.
            if (imagelist!=null){
                this.list=imagelist;
            }else {
                this.list=new ArrayList<>();
            }
            this.mContext=activity;
            newPhotolist = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                // Keeps a photo only when its source is non-null and passes CommonUtils.isNull.
                if (list.get(i).getSource()!=null&&!CommonUtils.isNull(list.get(i).getSource())){
                    newPhotolist.add(list.get(i));
                }
            }

            // The screen width is cached once and caps image sizes in showImageSize.
            mScreenWidth = mActivity.getResources().getDisplayMetrics().widthPixels;
            mDecodingOptions = new BitmapFactory.Options();
            mDecodingOptions.outWidth = mScreenWidth;
            // Loading, empty-uri and failure states all show the same placeholder; images are
            // cached in memory and on disk and decoded as RGB_565.
            mOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.nor_pic) // resource or drawable
                    .showImageForEmptyUri(R.mipmap.nor_pic) // resource or drawable
                    .showImageOnFail(R.mipmap.nor_pic) // resource or drawable
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new SimpleBitmapDisplayer())
                    .build();
        }

        @Override
        public int getCount() {
            int count=0;
            if (list!=null){
                count=list.size();
            }
            return count;
        }

        @Override
        public PhotoBean getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            PhotoBean photoBean = list.get(position);

            String image = photoBean.getSource();

            return (image == null || image.equals("")) ? Type.TYPE_1 : Type.TYPE_2;
        }

        @Override
        public int getViewTypeCount() {

            // ListView needs every type value to lie between 0 and this count minus 1; the values
            // 1 and 2 fit under 3, and slot 0 is never returned.
            return 3;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);

            // TYPE_2 rows (with image) go to getView1 and TYPE_1 rows (text only) go to getView2.
            switch (type) {

                case Type.TYPE_2:

                    convertView = getView1(position, convertView, parent);

                    break;
                case Type.TYPE_1:

                    convertView = getView2(position, convertView, parent);
                    break;


            }

            return convertView;
        }

       public View getView1(final int position, View convertView, ViewGroup parent){
            PicTextDescActivity.MyImagetextAdapter.ViewHolder viewHolder=null;
            // ListView only hands back a convertView made for the same view type, so the tag cast
            // below matches the holder created here.
            if (convertView == null) {
                viewHolder = new PicTextDescActivity.MyImagetextAdapter.ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_item_pic_desc, null);
                viewHolder.image = (ImageView) convertView.findViewById(R.id.iv_desc_pic);
                viewHolder.content = (TextView) convertView.findViewById(R.id.tv_pic_content);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (PicTextDescActivity.MyImagetextAdapter.ViewHolder) convertView.getTag();
            }

            PhotoBean photoBean = list.get(position);
           // Sizes and loads the image before the caption is set.
           showImageSize(position,viewHolder.image);
            viewHolder.content.setText(photoBean.getContent());

            // The listener is replaced on every bind, so it always captures the row's current
            // position.
            viewHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Matches by source string; if several photos share a source, the last match's
                    // index wins.
                    for (int i = 0; i < newPhotolist.size(); i++) {
                        if (list.get(position).getSource().equals(newPhotolist.get(i).getSource())){

                            selectID=i;
                        }
                    }
                    Intent intent = new Intent(mActivity, ImagePreviewActivity.class);
                    // Passes the whole photo-only list, with the tapped photo's id and its index
                    // in that list.
                    intent.putExtra("selected_path_extra", (Serializable) newPhotolist);
                    intent.putExtra("id", list.get(position).getId());
                    intent.putExtra("position_extra", selectID);
                    startActivity(intent);
                }
            });

            return convertView;
        }

        /**
         * 设置图片显示的大小
         * @param position 当前条目位置
         * @param image    要设置的ImageView
         */
        private void showImageSize(int position, ImageView image) {
            // Shows the photo at double its reported size, scaled down to the screen width when it
            // would not fit.
            ViewGroup.LayoutParams para = image.getLayoutParams();

            LogUtils.e(TAG,"layout height0: " + para.height);
            LogUtils.e(TAG,"layout width0: " + para.width);
            // Example: 300x200 doubles to 600x400, which fits on a 1080 px screen as is; 800x600
            // doubles to 1600x1200 and becomes 1080 wide and (int)(1080*0.75) = 810 high.
            int width = list.get(position).getWidth()*2;
            int height = list.get(position).getHeight()*2;
            float ratio=height/(float)width;
            /*
             * 放大两倍后的宽度超过屏幕宽度时，按屏幕宽度等比缩放
             * 否则使用放大两倍后的尺寸
             */
            if (width>mScreenWidth){
                para.width=mScreenWidth;
                para.height= (int) (mScreenWidth*ratio);

            }else {
                // A reported width of 0 takes this branch, leaving the view 0 wide and with double
                // the reported height.
                para.width=width;
                para.height=height;
            }
            image.setLayoutParams(para);
            // CENTER_CROP fills the computed box, cropping the image when its own aspect ratio
            // differs from the reported one.
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mImageLoader.displayImage(list.get(position).getSource(), image, mOptions);
        }

        /**
         * Text-only row: inflates or reuses the text layout and shows the photo's content.
         */
        public View getView2(int position, View convertView, ViewGroup parent){
            PicTextDescActivity.MyImagetextAdapter.ViewHolder2 viewHolder2=null;
            if (convertView == null) {
                viewHolder2 = new PicTextDescActivity.MyImagetextAdapter.ViewHolder2();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_item_text, null);
                viewHolder2.content = (TextView) convertView.findViewById(R.id.tv_pic_content);
                convertView.setTag(viewHolder2);
            } else {
                viewHolder2 = (PicTextDescActivity.MyImagetextAdapter.ViewHolder2) convertView.getTag();
            }

            PhotoBean photoBean = list.get(position);

            viewHolder2.content.setText(photoBean.getContent());

            return convertView;
        }

        class ViewHolder {
            private ImageView image;
            private TextView content;

        }
        class ViewHolder2 {
            private TextView content;

        }
        /**
         * 条目类型：TYPE_1 纯文字，TYPE_2 带图片
         */

        private class Type
        {
            /**
             * View type values returned by getItemViewType.
             */
            public static final int TYPE_1 = 1, TYPE_2 = 2;
        }

    }

}
