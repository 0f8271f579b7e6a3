/*
 * Collects the settings for a new live broadcast and submits them to the server. The title,
 * introduction, start time and cover image are entered on this screen. The other options (camera
 * positions, who can watch, interaction, short video, booking, column) are read from keys in the
 * PreCreateLiveUtil store on every resume, turned into numeric codes in fields, and shown in rows
 * that open further screens. When a cover path is set, confirming runs CompressImageTask, then
 * uploadPic, then createLive; otherwise it calls createLive directly. A successful create stores
 * the returned id and moves on to ActDescActivity; the back arrow, the back key and a successful
 * create each clear the PreCreateLiveUtil store.
 */
package com.calberia.juxian.activity.livemsg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calberia.juxian.R;
import com.calberia.juxian.activity.live.ResolutionActivity;
import com.calberia.juxian.activity.livemanager.ActDescActivity;
import com.calberia.juxian.activity.other.BaseFragmentActivity;
import com.calberia.juxian.bean.ActLiveBean;
import com.calberia.juxian.camera.RectCameraActivity;
import com.calberia.juxian.listener.DialogDismissListener;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.photoalbum.PhotoClipActivity;
import com.calberia.juxian.photoalbum.util.BitmapUtils;
import com.calberia.juxian.photoalbum.util.PhotoUtil;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.DateTimePickDialogUtil;
import com.calberia.juxian.util.DialogUtils;
import com.calberia.juxian.util.IconfontUtils;
import com.calberia.juxian.util.JumpManager;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.LoginUtils;
import com.calberia.juxian.util.PreActUtil;
import com.calberia.juxian.util.PreCreateLiveUtil;
import com.calberia.juxian.util.ProgressDialogUtils;
import com.calberia.juxian.util.ToastUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 创建直播活动设置
 */
public class CreateLiveSetActivity extends BaseFragmentActivity implements
        View.OnClickListener,DialogDismissListener{
    /**
     * CHOOSE_PICTURE_CASE is the case number that showDialog hands to the picture dialog, and
     * onDialogEvents matches it. RESOLUTION_CODE is the request code for ResolutionActivity,
     * compared in onActivityResult.
     */
    private static final int CHOOSE_PICTURE_CASE = 1;
    private final static int RESOLUTION_CODE = 3;
    private static String TAG = "CreateLiveSetActivity";
    private ImageView ivshowLogo,ivhigh;
    private TextView titleBack;
    private TextView resolutionTv,creatSetSure,setEdit;
    private ImageView ivSetLogo;
    private LinearLayout llHighOpen;
    private TextView mTitleTv;

    /**
     * Self reference used as the Activity or Context inside anonymous callbacks and the AsyncTask,
     * where a plain this would refer to the inner object instead.
     */
    CreateLiveSetActivity mActivity = this;
    /**
     * Open state of the expandable advanced panel. Each click on rlHigh flips it, then sets the
     * panel's visibility and arrow icon to match. It starts false, and init sets the collapsed
     * icon to agree.
     */
    boolean ischeck = false;
    /**
     * Progress dialog shown only while the create request runs. It is replaced on each createLive
     * call and closed through dismissDialog.
     */
    private ProgressDialog mDialog = null;
    private LinearLayout ll_opentime,ll_column,ll_machine,ll_watch,ll_resolution,
            ll_dynamic,ll_showvideo,ll_appoint;
    private TextView tvColumn,tvOpentime,tvMachine,tvWatch,tvDynamic,tvShortVideo,tvAppoint;
    /**
     * These three initialisers run once, when the activity object is constructed. The default
     * start time is therefore the moment the screen was created, formatted with the device's
     * default locale in the same pattern that dataChange parses.
     */
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
    Date curDate = new Date(System.currentTimeMillis()); // 获取当前时间
    String currentDateTime = formatter.format(curDate);// 获取时间
    private DisplayImageOptions mOptions;
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    /**
     * 开始时间
     */
    private String initStartDateTime = currentDateTime;
    private RelativeLayout rlHigh;
    private Context mContext = this;
    private PhotoUtil photoUtil;
    private View view;
    private String codeStr,payNumStr,awardStr;
    String columnName,columnName2;
    /**
     * Column id from the launching intent, or 0 when the extra is absent. onCreate copies it into
     * the store only when a column name was also passed.
     */
    int lidid;
    /**
     * commandCode is set only in the 口令 branch of showLiveMsg and payNum only in the 付费 branch.
     * Both start empty and are sent as password and money with every create request.
     */
    String commandCode  ="";
    String payNum = "";
            //机位
    int machineID,quality;
    /**
     * Last id returned by ResolutionActivity, passed back as resid when that screen is reopened.
     * It stays 0 until the first result arrives.
     */
    private int resolution;
            //观看方式
    int type;
            //互动
    int interactID;
            //直播间短视频
    int videoID;
            //预约
    int appointID;
            //作品id
    int actId ;
    /**
     * Sent as lid with the create request and handed back to the caller as lid. It is forced to 0
     * when no column name is stored.
     */
    int columnID;
    /**
     * mName, mContent and mOpentime are refreshed by validateCreate before each create.
     * mPicturePath is the cover chosen through the crop or camera result; while it is empty,
     * creation skips compression and upload.
     */
    private String mName,mContent,mOpentime,mPicturePath,picturePath;
    private EditText activityName, activityContent;
    private Uri picUri;
    /**
     * Written on the background thread by CompressImageTask and read by uploadPic. uploadPic runs
     * on the main thread from onPostExecute, so the write is complete before the read.
     */
    private String mUploadPath = "";
    /**
     * URL taken from a successful upload response and sent as photo. It stays empty when no upload
     * ran or the upload did not return status 200.
     */
    String urlpictrue = "";
    /**
     * init must run before setListener, because the listeners attach to views that init looks up.
     * The column passed in the intent is written to the store here, before the first onResume
     * calls showLiveMsg. That way it appears on first display and survives later resumes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_live_set);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        init();
        setListener();
        Intent intent = getIntent();
        columnName2 = intent.getStringExtra("name");
        lidid = intent.getIntExtra("lidid",0);
        if (columnName2!=null){
            PreCreateLiveUtil.setString(mActivity,"columnname",columnName2);
            PreCreateLiveUtil.setInt(mActivity,"columnid",lidid);
        }
    }

    /**
     * Closes only the dialog created in createLive. It is called from that request's onFinished,
     * so the dialog closes after success, error or cancellation alike.
     */
    private void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Rereads every store-backed option each time the screen returns to the front. Choices saved
     * to the store while away from this screen therefore show up without any result being passed
     * back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        showLiveMsg();
    }


    /**
     * Besides finding views, init sets the defaults: the start time is now, the resolution is 540P
     * with quality 3, and the advanced panel icon is collapsed.
     */
    private void init() {
        photoUtil = new PhotoUtil(mActivity);
        ivhigh = (ImageView) findViewById(R.id.high_cb);
        ivshowLogo = (ImageView) findViewById(R.id.iv_live_show_logo);
        rlHigh = (RelativeLayout) findViewById(R.id.rl_high);
        llHighOpen = (LinearLayout) findViewById(R.id.ll_high_open);
        ivSetLogo = (ImageView) findViewById(R.id.iv_set_logo);
        titleBack = (TextView) findViewById(R.id.my_top_back);
        titleBack.setTypeface(IconfontUtils.getTypeface(mActivity));
        mTitleTv = (TextView) findViewById(R.id.my_top_title);
        mTitleTv.setText(R.string.creat_live);
        //活动名称
        activityName = (EditText) findViewById(R.id.create_living_input_title_tv);
        activityName.requestFocus();
        //活动介绍
        activityContent = (EditText) findViewById(R.id.one_living_introduced_cb);
        // 开课时间
        ll_opentime = (LinearLayout) findViewById(R.id.live_open_time);
        // 机位选择
        ll_machine = (LinearLayout) findViewById(R.id.live_mach_check);
        // 谁可看
        ll_watch = (LinearLayout) findViewById(R.id.live_who_can_see);
        // 互动
        ll_dynamic =(LinearLayout) findViewById(R.id.live_interact);
        //直播间短视频
        ll_showvideo = (LinearLayout) findViewById(R.id.live_short_video);
        //预约
        ll_appoint = (LinearLayout) findViewById(R.id.live_boking);
        ll_column = (LinearLayout) findViewById(R.id.live_column);
        //分辨率
        ll_resolution = (LinearLayout) findViewById(R.id.live_resolution);

        // 预约内容
        tvAppoint = (TextView) findViewById(R.id.tv_boking);
        // openTime
        tvOpentime = (TextView) findViewById(R.id.tv_opentime);
        tvOpentime.setText(initStartDateTime);
        //栏目选择
        tvColumn = (TextView) findViewById(R.id.tv_column);
        // 互动
        tvDynamic = (TextView) findViewById(R.id.tv_interact);
        // 机位
        tvMachine = (TextView) findViewById(R.id.tv_mach);
        // 直播间短视频
        tvShortVideo = (TextView) findViewById(R.id.tv_video);
        // 谁可看
        tvWatch = (TextView) findViewById(R.id.tv_whowatch);
        //分辨率
        resolutionTv = (TextView) findViewById(R.id.tv_resolution);
        // The label and quality must stay in step. onActivityResult sets both together for each
        // resolution id.
        resolutionTv.setText("540P");
        quality = 3;
        creatSetSure = (TextView) findViewById(R.id.live_set_sure);
        setEdit = (TextView) findViewById(R.id.live_set_edit);

        view = findViewById(R.id.view);
        // Created here but never shown; the create flow uses mDialog instead.
        progressDialog = new ProgressDialog(mActivity);
        ivhigh.setImageResource(R.mipmap.high_below);

    }

    private void setListener() {
        rlHigh.setOnClickListener(this);

        ivSetLogo.setOnClickListener(this);
        titleBack.setOnClickListener(this);
        ll_opentime.setOnClickListener(this);
        ll_machine.setOnClickListener(this);
        ll_watch.setOnClickListener(this);
        ll_dynamic.setOnClickListener(this);
        ll_showvideo.setOnClickListener(this);
        ll_appoint.setOnClickListener(this);
        ll_column.setOnClickListener(this);
        ll_resolution.setOnClickListener(this);
        creatSetSure.setOnClickListener(this);
    }

    /**
     * Routes each row click to its action. The interaction screen is opened with extra inter set
     * to 2. The resolution screen is started for a result and receives the currently chosen id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //设置首页图
            case R.id.iv_set_logo:
                showDialog();
                break;

            case R.id.rl_high:
                ischeck = !ischeck;
                if (ischeck){
                    llHighOpen.setVisibility(View.VISIBLE);
                    ivhigh.setImageResource(R.mipmap.high);
                }else{
                    llHighOpen.setVisibility(View.GONE);
                    ivhigh.setImageResource(R.mipmap.high_below);
                }
                break;
            //开课时间
            case R.id.live_open_time:
                showDatePicker();
                break;
            //机位
            case R.id.live_mach_check:
                JumpManager.jumpToMachine(mActivity);
                break;
            //分辨率
            case R.id.live_resolution:
                Intent reintent = new Intent(mActivity,ResolutionActivity.class);
                reintent.putExtra("resid",resolution);
                startActivityForResult(reintent,RESOLUTION_CODE);
                break;
            //谁可观看
            case R.id.live_who_can_see:
                JumpManager.jumpToLiveWatch(mActivity);
                break;
            //互动
            case R.id.live_interact:
                Intent intent = new Intent(mActivity, InteractActivity.class);
                intent.putExtra("inter",2);
                startActivity(intent);
                break;
            //直播间短视频
            case R.id.live_short_video:
                JumpManager.jumpToShowVideo(mActivity);
                break;
            //直播预约
            case R.id.live_boking:
                JumpManager.jumpToAppoint(mActivity);
                break;
            //添加到栏目
            case R.id.live_column:
                JumpManager.jumpToColumn(mActivity);
                break;
            //确定
            case R.id.live_set_sure:
                //先上传图片在接口请求
                if (!CommonUtils.isNull(mPicturePath)) {
                    // With a cover path set, the create request waits: the image is compressed in
                    // the background, then uploaded, and uploadPic's onFinished calls createLive.
                    new CompressImageTask().execute();
                }else{
                    // Without a cover, the request is sent at once and photo carries urlpictrue,
                    // which is empty unless an earlier upload filled it.
                    createLive();
                }
                break;
            //返回键
            case R.id.my_top_back:
                // Leaving without creating clears the stored options, so the next create screen
                // starts from the defaults in showLiveMsg.
                PreCreateLiveUtil.clear(mActivity);
                finish();
                break;

        }
    }

    /**
     * The hardware back key clears the store the same way the title bar back arrow does.
     */
    @Override
    public void onBackPressed() {
        PreCreateLiveUtil.clear(mActivity);
        super.onBackPressed();
    }

    /**
     * tvOpentime is handed to the picker along with the initial time string. Whatever text that
     * view holds when confirming is what validateCreate reads as mOpentime and what dataChange
     * parses.
     */
    private void showDatePicker() {
        DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
                mActivity, initStartDateTime);
        dateTimePicKDialog.dateTimePicKDialog(tvOpentime);
    }
    /**
     * 将"yyyy年MM月dd日 HH:mm"格式的时间转为10位秒级时间戳字符串
     *
     * @param time
     * @return 解析失败时为null
     */
    public String dataChange(String time) {
        // The pattern must match the field-level formatter, or parsing throws and null is
        // returned. Locale.CHINA keeps the parse independent of the device locale.
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy年MM月dd日 HH:mm",
                Locale.CHINA);
        String times = null;
        try {
            Date date = sdr.parse(time);
            long l = date.getTime();
            // Divides the millisecond value by 1000; e.g. 1500000000000 ms gives "1500000000".
            times = String.valueOf(l / 1000);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return times;
    }

    //显示实时信息
    private void showLiveMsg(){
        //机位
        machineID = PreCreateLiveUtil.getInt(mActivity,"machine",1);
        // Labels only ids 1 to 5; any other stored id is shown as 1机位.
        switch (machineID){
            case 1:
               tvMachine.setText("1机位");
                break;
            case 2:
                tvMachine.setText("2机位");
                break;
            case 3:
                tvMachine.setText("3机位");
                break;
            case 4:
                tvMachine.setText("4机位");
                break;
            case 5:
                tvMachine.setText("5机位");
                break;
                default:
                    tvMachine.setText("1机位");
                    break;
        }
        // The resolution row and its divider view appear only when more than one camera position
        // is chosen. This matches createLive, which sends quality 0 for a single position.
        if(machineID !=1){
            ll_resolution.setVisibility(View.VISIBLE);
            view.setVisibility(View.VISIBLE);
        }else{
            ll_resolution.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
        }
        //观看方式
        String wWatch = PreCreateLiveUtil.getString(mActivity,"watch","");
        // Maps the stored label to type: 公开 is 0, 付费 is 1 and 口令 is 2. An empty or unknown label
        // falls back to 公开. For 付费, an empty stored amount gives payNum "0".
        switch (wWatch){
            case "公开":
                type = 0;
                tvWatch.setText("公开");
                break;
            case "口令":
                type = 2;
                tvWatch.setText("口令");
                commandCode = PreCreateLiveUtil.getString(mActivity,"command","");
                break;
            case "付费":
                type = 1;
                String pay = PreCreateLiveUtil.getString(mActivity,"pay","");
                tvWatch.setText("付费");
                if (!pay.equals("")){
                    payNum = pay;
                }else {
                    payNum = "0";
                }
                break;
            case "":
                type = 0;
                tvWatch.setText("公开");
                break;
            default:
                type = 0;
                tvWatch.setText("公开");
                break;
        }
        //互动
        boolean ischat = PreCreateLiveUtil.getBoolean(mActivity,"chat",false);
        boolean isdynamic = PreCreateLiveUtil.getBoolean(mActivity,"dynamic",false);
        boolean isreward = PreCreateLiveUtil.getBoolean(mActivity,"reward",false);
        // interactID is a bit sum: chat is 1, dynamic is 2 and reward is 4. For example, chat and
        // reward without dynamic gives 1 + 4 = 5. When all three are false, the final else shows
        // 聊天 with 1, the same as chat alone. The non-short-circuit & on booleans gives the same
        // truth values as &&.
        if (ischat&isdynamic&isreward){
            tvDynamic.setText("聊天/动态/打赏");
            interactID = 7;
        }else if (ischat&isdynamic&!isreward){
            tvDynamic.setText("聊天/动态");
            interactID = 3;
        }else if (ischat&!isdynamic&isreward){
            tvDynamic.setText("聊天/打赏");
            interactID = 5;
        }else if (!ischat&isdynamic&isreward){
            tvDynamic.setText("动态/打赏");
            interactID = 6;
        }else if (isdynamic&!isreward&!ischat){
            tvDynamic.setText("动态");
            interactID = 2;
        } else if (isreward&!isdynamic&!ischat){
            tvDynamic.setText("打赏");
            interactID = 4;
        }else if (ischat&!isdynamic&!isreward){
            tvDynamic.setText("聊天");
            interactID = 1;
        }else{
            tvDynamic.setText("聊天");
            interactID = 1;
        }

        //直播间短视频
        String videoStr  = PreCreateLiveUtil.getString(mActivity,"isvideo","");
        // Only the exact text 开启 gives videoID 1. An empty value shows 关闭 with 0, and any other
        // text is displayed as is with 0.
        if (videoStr.equals("")){
           tvShortVideo.setText("关闭");
            videoID = 0;
        }else{
            tvShortVideo.setText(videoStr);
            if (videoStr.equals("开启")){
                videoID = 1;
            }else{
                videoID = 0;
            }
        }
        //预约
        String appointStr = PreCreateLiveUtil.getString(mActivity,"isopen","");
        // Same rule as the short video setting: only 开启 gives appointID 1, and an empty value
        // shows 关闭.
        if (appointStr.equals("")){
            tvAppoint.setText("关闭");
            appointID = 0;
        }else{
            if (appointStr.equals("开启")){
                appointID = 1;
            }else{
                appointID = 0;
            }
            tvAppoint.setText(appointStr);

        }

        //栏目
        columnID  = PreCreateLiveUtil.getInt(mActivity,"columnid",0);
        columnName =  PreCreateLiveUtil.getString(mActivity,"columnname","");
        // With no stored name, the id is forced to 0 and columnName becomes 我的栏目, which
        // jumpActdesc returns to the caller. tvColumn is not written in this case, so it keeps its
        // current text.
        if (columnName.equals("")){
           columnName = "我的栏目";
            columnID = 0;
        }else{
            tvColumn.setText(columnName);

        }

    }
    private ProgressDialog progressDialog;

    /**
     * 上传图片
     */
    private void uploadPic() {
        // The multipart file part is added only when mUploadPath is set. The response is judged by
        // its status key; on 200, result.url goes into urlpictrue, and any other status toasts the
        // server message.
        RequestParams params = new RequestParams(Constants.URL_FILE_UPLOAD);
        if (mUploadPath != "") {
            params.setMultipart(true);
            params.addBodyParameter("file", new File(mUploadPath), null);
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            private int code = -1;
            private String message;

            @Override
            public void onSuccess(String result) {
                if (result == null) {
                    ToastUtils.displayToast(mActivity, "提交失败，请重试");
                } else {
                    LogUtils.e(TAG, "请求地址:"
                            + Constants.URL_FILE_UPLOAD + "\n" + "请求结果:"
                            + result.toString());
                    try {
                        JSONObject root = new JSONObject(result);
                        message = root.getString("message");
                        code = root.getInt("status");
                        if (code == 200) {
                            JSONObject jsonResult = root
                                    .getJSONObject("result");
                            urlpictrue = jsonResult.getString("url");
                        } else {
                            ToastUtils.displayCenterToast(mActivity, message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(x.app(), "网络连接不可用，请稍后重试",
                        Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "取消网络请求", Toast.LENGTH_LONG)
                        .show();
            }

            // onFinished runs after success, error or cancellation, so createLive always follows
            // an upload attempt. If the upload failed, photo is sent with whatever urlpictrue
            // already held.
            @Override
            public void onFinished() {
                createLive();
            }
        });
    }

    /**
     * Does nothing when validateCreate fails, and no dialog is shown in that case. Otherwise the
     * dialog opens before the POST and closes in its onFinished.
     */
    private void createLive() {
        if (validateCreate()) {
            mDialog = ProgressDialogUtils.creatProgressDialog(
                    mActivity, "正在创建...", true);
            RequestParams params = new RequestParams(Constants.URL_CREATE_LIVE);
            String userSession = LoginUtils.getUserSession(mActivity);
            int companyId = LoginUtils.getUserCompanyid(mActivity);
            params.addBodyParameter("sessionid", userSession);
            params.addBodyParameter("title", mName);
            params.addBodyParameter("summary", mContent);
            params.addBodyParameter("id", ""+companyId);//媒体id
            dataChange(mOpentime);
            // start is the time in whole seconds from dataChange. If parsing failed, concatenation
            // with null sends the text null.
            params.addBodyParameter("start", "" + dataChange(mOpentime));
            params.addBodyParameter("photo",urlpictrue);
            // A single position sends quality 0 and more positions send the chosen quality. A
            // machineID below 1 adds no quality parameter at all.
            if (machineID ==1){
                params.addBodyParameter("quality", "0");
            }else if (machineID > 1){
                params.addBodyParameter("quality", "" + quality);
            }
            params.addBodyParameter("password",""+ commandCode);
            params.addBodyParameter("money",""+payNum);
            params.addBodyParameter("seat", ""+machineID);
            params.addBodyParameter("type", "" + type);
            params.addBodyParameter("interaction", "" + interactID);
            params.addBodyParameter("display","" + videoID);
            params.addBodyParameter("subscribe", "" + appointID);
            params.addBodyParameter("lid", "" + columnID);
            CommonUtils.getRequestParameters(params, TAG + "创建个人直播");
            x.http().post(params, new Callback.CommonCallback<String>() {
                private int code = -1;
                private String message;

                @Override
                public void onSuccess(String result) {
                    if (result == null) {
                        ToastUtils.displayToast(mActivity, "提交失败，请重试");
                    } else {
                        LogUtils.e(TAG, "请求地址:" + Constants.URL_CREATE_LIVE
                                + "\n" + "请求结果:" + result.toString());
                        try {
                            JSONObject root = new JSONObject(result);
                            message = root.getString("message");
                            // This response is checked through its code key, while the upload
                            // response uses status. The server message is toasted for every parsed
                            // response, including a success after jumpActdesc has run.
                            code = root.getInt("code");
                            if (code == 200) {
                                JSONObject jsonResult = root
                                        .getJSONObject("result");
                                actId = jsonResult.getInt("id");
                                jumpActdesc();
                            }
                            ToastUtils.displayCenterToast(mActivity, message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Toast.makeText(x.app(), "网络连接不可用，请稍后重试",
                            Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    Toast.makeText(x.app(), "取消网络请求", Toast.LENGTH_LONG)
                            .show();
                }

                @Override
                public void onFinished() {
                    dismissDialog();
                }
            });
        }
    }

    private void getDataFromAct(){
    }

    /**
     * GET request to URL_ACT_LIVE with id 0 and the user session. The result string goes to
     * processData, and errors or cancellation are ignored silently.
     */
    private void getDataFromActList(){
        RequestParams params = new RequestParams(Constants.URL_ACT_LIVE);
        String userSession = LoginUtils.getUserSession(mActivity);
        params.addBodyParameter("sessionid", userSession);
        params.addBodyParameter("id","0");
        CommonUtils.getRequestParameters(params,TAG+"请求参数：");
        x.http().get(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.i(TAG,"请求地址："+Constants.URL_ACT_LIVE+"\n请求结果："+result.toString());
                processData(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 解析返回来的数据
     *
     * @param str
     */
    private void processData(String str) {
        // The result array is read before the status check, so a response without that array ends
        // in the catch without any toast. optInt gives 0 when code is missing. On 200 the array is
        // parsed into ActLiveBean objects, with an early return when the list is null or empty.
        try {
            JSONObject root = new JSONObject(str);
            String message = root.getString("message");
            int status = root.optInt("code");
            JSONArray jsonArray = root.getJSONArray("result");
            LogUtils.i(TAG,"resultArray:"+jsonArray.length());
            if (status == 200) {
                ArrayList<ActLiveBean> list = (ArrayList<ActLiveBean>) ActLiveBean.arrayActLiveBeanFromData(jsonArray.toString());
                if (list == null || list.isEmpty()) {
                    return;
                }

            } else {
                ToastUtils.displayToast(mActivity, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The name is checked first, then the introduction. The first empty field gets a toast and
     * focus, and the start time is not checked. mName, mContent and mOpentime are refreshed even
     * when the check fails.
     */
    private boolean validateCreate() {
        mName = activityName.getText().toString();
        mContent = activityContent.getText().toString();
        mOpentime = tvOpentime.getText().toString().trim();
        boolean result = false;
        if (CommonUtils.isNull(mName)) {
            ToastUtils.displayToast(mActivity, "请您输入活动名称");
            activityName.requestFocus();
        } else if (CommonUtils.isNull(mContent)) {
            ToastUtils.displayToast(mActivity, "请您输入活动介绍");
            activityContent.requestFocus();
        } else {
            result = true;
        }
        return result;
    }

    /**
     * 图片选取方式弹框
     *
     * @param _aChoice
     */
    private void handleChoosePictureDialog(int _aChoice) {
        // Event numbers come from the picture dialog through onDialogEvents: 1 opens the gallery,
        // 2 opens the camera, and anything else is ignored.
        switch (_aChoice) {
            case 1:
                pickPicture();
                break;
            case 2:
                launchCamera();
                break;
            default:
                break;
        }
    }

    /**
     * Uses request code 0. onActivityResult turns the picked item into a file path and sends it to
     * the clip screen.
     */
    private void pickPicture() {
        Intent toGallery = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(toGallery, 0);
    }

    /**
     * Uses request code 1, and RectCameraActivity is started with type 1. handleCameraBack does
     * not check resultCode; only a null data or a missing path stops it.
     */
    private void launchCamera() {
        Intent toCamera = new Intent(mActivity,
                RectCameraActivity.class);
        toCamera.putExtra("type", 1);
        startActivityForResult(toCamera, 1);
    }

    /**
     * Asks the system crop activity for a 16:9 crop with 360 by 200 output in JPEG. The result is
     * written back to the same uri and the activity is started with request code 3.
     */
    private void startPhotoZoom(Uri uri2) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri2, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        // outputX,outputY 是剪裁图片的宽高
        // aspectX,aspectY 是宽高的比例
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("aspectX", 16);
        intent.putExtra("aspectY", 9);
        intent.putExtra("outputX", 360);
        intent.putExtra("outputY", 200);
        intent.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri2);
        System.out.println("22================");
        startActivityForResult(intent, 3);
    }

    /**
     * Dispatches on the request code: 0 sends a gallery pick to the clip screen, 1 handles the
     * camera, 2 takes the clipped path as the cover and previews it, and RESOLUTION_CODE updates
     * the resolution label and quality.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                String path = photoUtil.getCameraPath(data);
                com.calberia.juxian.photoalbum.util.LogUtils.d("相相册选中路径  = " + path);
                startClipActivity(path);
            }

        } else if (1 == requestCode) {
            handleCameraBack(data);
        } else if (2 == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                com.calberia.juxian.photoalbum.util.LogUtils.d("裁剪返回  = ");
                String path = data.getStringExtra("path");
                mPicturePath = path;
                BitmapUtils bitmapUtils = new BitmapUtils(getApplicationContext());
                Bitmap bitmap = bitmapUtils.decodeFile(path);
                ivshowLogo.setImageBitmap(bitmap);
            }
        } else if (RESOLUTION_CODE==requestCode){
            // 03 is an octal literal equal to 3, so a missing extra selects 540P. Ids outside 1 to
            // 4 update resolution but leave the label and quality unchanged.
            resolution = data.getIntExtra("resid",03);
            switch (resolution){
                case 1:
                    resolutionTv.setText("360P");
                    quality = 1;
                    break;
                case 2:
                    resolutionTv.setText("480P");
                    quality = 2;
                    break;
                case 3:
                    resolutionTv.setText("540P");
                    quality = 3;
                    break;
                case 4:
                    resolutionTv.setText("720P");
                    quality = 4;
                    break;
            }
        }
    }

    // 启动图片裁剪页面
    public void startClipActivity(String portraitPath) {
        // The clip page is asked for a 16:9 ratio, the same ratio CompressImageTask uses for its
        // target height. Its result comes back under request code 2.
        Intent clipIntent = new Intent(this, PhotoClipActivity.class);
        int aspectX = 16;
        int aspectY = 9;
        clipIntent.putExtra("width", aspectX);
        clipIntent.putExtra("height", aspectY);
        clipIntent.putExtra("path", portraitPath);
        startActivityForResult(clipIntent, 2);
    }


    /**
     * The 1 passed here is the case number returned in onDialogEvents, where it matches
     * CHOOSE_PICTURE_CASE.
     */
    public void showDialog() {
        DialogUtils.showSinglePictureDialog(this, this,
                1);
    }

    @Override
    public void onDialogEvents(int whichCase, int whichEvent) {
        switch (whichCase) {
            case CHOOSE_PICTURE_CASE:
                handleChoosePictureDialog(whichEvent);
                break;
            default:
                break;
        }
    }

    /**
     * Resolves the content uri to a file path through the DATA column, then opens the crop. Any
     * exception, such as a null cursor, results in a toast asking for a local photo.
     */
    private void handleAlbumBack(Intent data) {
        try {
            picUri = data.getData();
            String[] filePathColumns = {MediaStore.Images.Media.DATA};
            Cursor c = mContext.getContentResolver()
                    .query(picUri, filePathColumns, null, null, null);
            c.moveToFirst();
            int columnIndex = c.getColumnIndex(filePathColumns[0]);
            picturePath = c.getString(columnIndex);
            startPhotoZoom(picUri);
        } catch (Exception e) {
            ToastUtils.displayToast(mContext, "请选择本地照片");
        }

    }

    /**
     * Sets the returned path as the cover and previews it with a full-size decode. It then
     * broadcasts MEDIA_SCANNER_SCAN_FILE for that file so the media store indexes the new picture.
     */
    private void handleCameraBack(Intent data) {
        if (data != null) {
            picturePath = data.getStringExtra("path");
            if (picturePath == null) {
                ToastUtils.displayToast(mActivity, "未选择图片");
            } else {
                mPicturePath=picturePath;
                ivshowLogo.setImageBitmap(BitmapFactory.decodeFile(picturePath));
                Uri uri = Uri.fromFile(new File(picturePath));
                Intent intent_add = new Intent();
                intent_add.setAction("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                intent_add.setData(uri);
                mContext.sendBroadcast(intent_add);
            }
        }
    }

    /**
     * Reads the default display's metrics through WindowManager. CompressImageTask uses the width
     * as its target.
     */
    public static DisplayMetrics getMetrics(Context context){
        DisplayMetrics outMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics;
    }
    /**
     * Runs CommonUtils.onCompressImage off the main thread. The target width is the screen width
     * and the height is width times 9 divided by 16 in integer math; for example, 1080 gives 9720
     * / 16 = 607. doInBackground always returns true, so onPostExecute always starts the upload.
     */
    private class CompressImageTask extends
            AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            //获取屏幕宽高
            int mScreenWidth = getMetrics(mActivity).widthPixels;
            int mScreenHeight = mScreenWidth*9 / 16;
            String newPath = CommonUtils.onCompressImage(mPicturePath,
                    mScreenWidth, mScreenHeight, 280);
            mUploadPath = newPath;
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                uploadPic();
            }
        }
    }

    /**
     * Repeats the name and introduction checks. On a pass, it stores actId under id in PreActUtil,
     * opens ActDescActivity with extra id set to 1, and clears the create store. It then returns
     * result code 3 with lid and lidname to the caller and finishes.
     */
    private void jumpActdesc(){
        Intent intent = new Intent(mActivity, ActDescActivity.class);
        String tvColumnStr = tvColumn.getText().toString();
        String tvAppointStr = tvAppoint.getText().toString();
        String tvShortVideoStr = tvShortVideo.getText().toString();
        String tvDynamicStr =tvDynamic.getText().toString();
        String tvWatchStr = tvWatch.getText().toString();
        String tvMachineStr = tvMachine.getText().toString();
        String tvOpentimeStr = tvOpentime.getText().toString();
        String juTitle = activityName.getText().toString();
        String juContent = activityContent.getText().toString();
        String juLogo = mPicturePath;
        if (CommonUtils.isNull(juTitle)) {
            ToastUtils.displayToast(mActivity, "请您输入活动名称");
            activityName.requestFocus();
        } else if (CommonUtils.isNull(juContent)) {
            ToastUtils.displayToast(mActivity, "请您输入活动介绍");
            activityContent.requestFocus();
        } else{
        PreActUtil.setInt(mActivity,"id",actId);
        intent.putExtra("id",1);
        startActivity(intent);
            PreCreateLiveUtil.clear(mActivity);
            Intent intent2 = new Intent();
            intent2.putExtra("lid",columnID);
            intent2.putExtra("lidname",columnName);
            setResult(3,intent2);
            finish();
        }
    }
}
