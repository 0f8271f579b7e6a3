/*
 * Edits an existing video's details: onCreate fills the form from the detail screen's intent
 * extras and seeds PreCreateLiveUtil with column, interaction and viewing values that the column,
 * interaction and watch screens can change. Each onResume runs setMessage, which reads those
 * shared values back into the fields that are sent. The publish choice instead comes back through
 * onActivityResult. Saving validates the form, then posts all fields with the user's session; on
 * code 200 it returns RESULT_OK and finishes. onDestroy clears the shared values and stops
 * location updates started from the location icon.
 */
package com.calberia.juxian.activity.video;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calberia.juxian.R;
import com.calberia.juxian.activity.livemsg.ColumnActivity;
import com.calberia.juxian.activity.livemsg.InteractActivity;
import com.calberia.juxian.activity.livemsg.PublicActivity;
import com.calberia.juxian.activity.other.BaseFragmentActivity;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.DateTimePickDialogUtil;
import com.calberia.juxian.util.IconfontUtils;
import com.calberia.juxian.util.JumpManager;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.LoginUtils;
import com.calberia.juxian.util.PreCreateLiveUtil;
import com.calberia.juxian.util.ProgressDialogUtils;
import com.calberia.juxian.util.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 编辑视频：修改标题、时间、地点、标签、描述、栏目、是否发布、谁可以看、互动组件，保存到 video_edit
 */
public class VideoEditActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Prefix for log tags and for the request label passed to CommonUtils.
     */
    private String TAG = "VideoEditActivity-->";
    /**
     * This field and mActivity both refer to this activity and are used interchangeably as its
     * context.
     */
    private Context mContext = VideoEditActivity.this;
    private VideoEditActivity mActivity = VideoEditActivity.this;

    private TextView mBackIv;
    private TextView mTitleTv;
    private ProgressDialog mDialog;
    private ImageView ivCover;
    private EditText mLoadTitle;
    private TextView mLoadTime;
    private TextView mUpLoadTv;
    private EditText mLoadLabel;
    private TextView mLoadLocation;
    private EditText mdigest;
    private TextView locationIcon;

    private RelativeLayout rlhighFunction;
    private ImageView ivfunction;
    private LinearLayout llhigh;
    private LinearLayout llpublic;
    private LinearLayout llwatch;
    private LinearLayout llcolumn;
    private LinearLayout ll_dynamic;
    private TextView tvpublic;
    private TextView tvWatch;
    private TextView tvColumn;
    private TextView tvDynamic;

    /**
     * Request code for PublicActivity; onActivityResult only reacts to results carrying it.
     */
    private static final int IS_PUBLIUC = 3;

    private String title;
    private String sLoadTime;
    private String location;
    private String tag;
    private String content;
    private String typeDesc;
    private String dynamic;
    private String coverpicture;
    private String columnName = "";
    private String commandCode = "";
    /**
     * Sent as the price field; set from the shared pay value only when setMessage sees the paid
     * option, otherwise it stays empty.
     */
    private String payNum = "";
    private int columnID;
    private int videoId;
    /**
     * Recomputed in setMessage on each resume from the shared watch value, so the extra read in
     * initVideoContent is replaced before any save.
     */
    private int type;
    private int money;
    /**
     * Interaction bitmask; setMessage rebuilds it from the three shared flags on each resume and
     * falls back to 1 when no flag is set.
     */
    private int interactID;
    /**
     * publicId and isPublic mirror each other, with 0 and false meaning unpublished; both are set
     * from the publish extra and from PublicActivity's result.
     */
    private int publicId = 1;
    private boolean isPublic = true;
    /**
     * Tracks whether the advanced block is collapsed; only onClick flips it.
     */
    private boolean ischecked = false;
    /**
     * 与 dataChange 解析的格式一致
     */
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
    /**
     * Captured once when the activity is built, so the date picker opens on that moment rather
     * than on the video's stored date.
     */
    private String initStartDateTime = formatter.format(new Date(System.currentTimeMillis()));
    /**
     * Created by startLocation on the first tap of the location icon and registered with
     * myListener only then.
     */
    public LocationClient mLocationClient = null;
    public BDLocationListener myListener = new MyLocationListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_edit);
        // ADJUST_PAN moves the window so the focused field stays visible above the keyboard
        // instead of resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // initViews must run first because initVideoContent and setListeners use the views it
        // looks up.
        initViews();
        initVideoContent();
        setListeners();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        mBackIv = (TextView) findViewById(R.id.top_back_iv);
        mBackIv.setTypeface(IconfontUtils.getTypeface(mActivity));
        mTitleTv = (TextView) findViewById(R.id.top_title);
        mTitleTv.setText("编辑视频");
        ivCover = (ImageView) findViewById(R.id.video_edit_cover);
        mdigest = (EditText) findViewById(R.id.pic_load_zhaiyao_et);
        mLoadTitle = (EditText) findViewById(R.id.pic_load_title_et);
        mLoadTime = (TextView) findViewById(R.id.pic_load_time_et);
        mLoadLocation = (TextView) findViewById(R.id.pic_load_location_et);
        mLoadLabel = (EditText) findViewById(R.id.pic_load_label_et);
        mUpLoadTv = (TextView) findViewById(R.id.pic_load_now_tv);
        locationIcon = (TextView) findViewById(R.id.location_icon_tv);
        locationIcon.setTypeface(IconfontUtils.getTypeface(mContext));

        ll_dynamic = (LinearLayout) findViewById(R.id.live_interact);
        rlhighFunction = (RelativeLayout) findViewById(R.id.rl_high);
        ivfunction = (ImageView) findViewById(R.id.high_cb);
        ivfunction.setImageResource(R.mipmap.high);
        llhigh = (LinearLayout) findViewById(R.id.ll_high_open);
        llpublic = (LinearLayout) findViewById(R.id.live_textpic_public);
        llwatch = (LinearLayout) findViewById(R.id.live_who_can_see);
        llcolumn = (LinearLayout) findViewById(R.id.live_column);
        tvpublic = (TextView) findViewById(R.id.tv_mach);
        tvWatch = (TextView) findViewById(R.id.tv_whowatch);
        tvColumn = (TextView) findViewById(R.id.tv_column);
        tvDynamic = (TextView) findViewById(R.id.tv_interact);
    }

    /**
     * 用视频详情页传来的数据填充界面，栏目、互动、谁可以看存进 PreCreateLiveUtil 供选择页修改
     */
    private void initVideoContent() {
        // Missing int extras become 0, so a video without a publish extra shows as unpublished
        // even though publicId starts at 1; missing strings stay null.
        Intent intent = getIntent();
        coverpicture = intent.getStringExtra("coverpicture");
        title = intent.getStringExtra("title");
        publicId = intent.getIntExtra("publish", 0);
        type = intent.getIntExtra("type", 0);
        typeDesc = intent.getStringExtra("type_desc");
        columnName = intent.getStringExtra("column");
        columnID = intent.getIntExtra("columnid", 0);
        location = intent.getStringExtra("location");
        tag = intent.getStringExtra("tag");
        content = intent.getStringExtra("summary");
        videoId = intent.getIntExtra("id", 0);
        money = intent.getIntExtra("pay", 0);
        commandCode = intent.getStringExtra("code");
        dynamic = intent.getStringExtra("Interaction");
        interactID = intent.getIntExtra("Interactionid", 0);

        // 服务器的日期单位是秒
        long date = intent.getLongExtra("date", 1);
        // Multiplying by 1000L keeps the product in long range, e.g. 1500000000 seconds becomes
        // 1500000000000 ms, and the result uses the same pattern dataChange parses back.
        sLoadTime = formatter.format(new Date(date * 1000L));
        mLoadTime.setText(sLoadTime);
        mLoadTitle.setText(title);
        mLoadLocation.setText(location);
        mLoadLabel.setText(tag);
        mdigest.setText(content);
        tvColumn.setText(columnName);
        ImageLoader.getInstance().displayImage(coverpicture, ivCover);

        // setMessage, run in onResume right after onCreate, reads columnid and columnname back
        // from this store and overwrites columnID and columnName, so the seeded values decide what
        // is sent.
        PreCreateLiveUtil.setInt(mActivity, "columnid", columnID);
        PreCreateLiveUtil.setString(mActivity, "columnname", columnName);

        // Only 0 means unpublished; any other publish value is shown as published.
        if (publicId == 0) {
            tvpublic.setText("不发布");
            isPublic = false;
        } else {
            tvpublic.setText("发布");
            isPublic = true;
        }

        // 互动组件按位相加：评论 1，动态 2，打赏 4
        switch (interactID) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                PreCreateLiveUtil.setBoolean(mActivity, "chat", (interactID & 1) != 0);
                PreCreateLiveUtil.setBoolean(mActivity, "dynamic", (interactID & 2) != 0);
                PreCreateLiveUtil.setBoolean(mActivity, "reward", (interactID & 4) != 0);
                break;
            default:
                tvDynamic.setText(dynamic);
                break;
        }
        // money and commandCode are each written under two keys; setMessage reads back only pay
        // and command. A money of 0 is stored as the text 0.
        PreCreateLiveUtil.setString(mActivity, "watch", typeDesc);
        PreCreateLiveUtil.setString(mActivity, "pay", money + "");
        PreCreateLiveUtil.setString(mActivity, "moneynum", money + "");
        PreCreateLiveUtil.setString(mActivity, "command", commandCode);
        PreCreateLiveUtil.setString(mActivity, "commandcodenum", commandCode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setMessage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the shared store here means the next screen using it starts without this
        // video's values; stop() ends the repeating location requests begun in startLocation.
        PreCreateLiveUtil.clear(mActivity);
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
    }

    private void setListeners() {
        mBackIv.setOnClickListener(this);
        mUpLoadTv.setOnClickListener(this);
        rlhighFunction.setOnClickListener(this);
        llpublic.setOnClickListener(this);
        llwatch.setOnClickListener(this);
        llcolumn.setOnClickListener(this);
        ll_dynamic.setOnClickListener(this);
        locationIcon.setOnClickListener(this);
        // The picker is given mLoadTime as its target; validateLoadAll later reads whatever text
        // that view holds, which dataChange must be able to parse.
        mLoadTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
                        mActivity, initStartDateTime);
                dateTimePicKDialog.dateTimePicKDialog(mLoadTime);
            }
        });
    }

    /**
     * Guards against a dialog that was never created before the first save, and against one
     * already closed.
     */
    private void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_high:
                // 高级功能默认展开，第一次点击收起
                ischecked = !ischecked;
                if (ischecked) {
                    llhigh.setVisibility(View.GONE);
                    ivfunction.setImageResource(R.mipmap.high_below);
                } else {
                    llhigh.setVisibility(View.VISIBLE);
                    ivfunction.setImageResource(R.mipmap.high);
                }
                break;
            case R.id.live_who_can_see:
                // These three screens are started without a request code, so this activity sees
                // their changes only through the shared values setMessage reads on the next
                // onResume.
                JumpManager.jumpToLiveWatch(mActivity);
                break;
            case R.id.live_interact:
                Intent intent = new Intent(mActivity, InteractActivity.class);
                intent.putExtra("inter", 1);
                startActivity(intent);
                break;
            case R.id.live_column:
                Intent columnintent = new Intent(mActivity, ColumnActivity.class);
                columnintent.putExtra("type", 2);
                startActivity(columnintent);
                break;
            // 选择发布方式
            case R.id.live_textpic_public:
                Intent pubintent = new Intent(mActivity, PublicActivity.class);
                // Passes the current publish state to the chooser; the answer comes back under
                // request code IS_PUBLIUC.
                pubintent.putExtra("ispublic", isPublic);
                pubintent.putExtra("content", 2);
                startActivityForResult(pubintent, IS_PUBLIUC);
                break;
            case R.id.location_icon_tv:
                startLocation();
                break;
            // 完成编辑
            case R.id.pic_load_now_tv:
                // The request is sent only after validation has copied the trimmed field values
                // into the fields the request reads.
                if (validateLoadAll()) {
                    upLoadVideoAllMessage();
                }
                break;
            case R.id.top_back_iv:
                finish();
                break;
            default:
                break;
        }
    }

    private void setMessage() {
        // Maps the three flags to interactID and a label, e.g. chat and reward without dynamic
        // gives 5; with no flag set it falls back to 1, so options is always 1 to 7 once this has
        // run.
        boolean ischat = PreCreateLiveUtil.getBoolean(mActivity, "chat", false);
        boolean isdynamic = PreCreateLiveUtil.getBoolean(mActivity, "dynamic", false);
        boolean isreward = PreCreateLiveUtil.getBoolean(mActivity, "reward", false);
        // The non-short-circuit & gives the same result as && here because every operand is a
        // plain local boolean.
        if (ischat & !isdynamic & !isreward) {
            tvDynamic.setText("评论");
            interactID = 1;
        } else if (ischat & isdynamic & !isreward) {
            tvDynamic.setText("评论/动态");
            interactID = 3;
        } else if (ischat & isdynamic & isreward) {
            interactID = 7;
            tvDynamic.setText("评论/动态/打赏");
        } else if (ischat & !isdynamic & isreward) {
            interactID = 5;
            tvDynamic.setText("评论/打赏");
        } else if (!ischat & isdynamic & isreward) {
            interactID = 6;
            tvDynamic.setText("动态/打赏");
        } else if (!ischat & isdynamic & !isreward) {
            interactID = 2;
            tvDynamic.setText("动态");
        } else if (!ischat & !isdynamic & isreward) {
            interactID = 4;
            tvDynamic.setText("打赏");
        } else {
            interactID = 1;
            tvDynamic.setText("评论");
        }
        // 谁可以看：0 公开，1 付费，2 口令
        String watch = PreCreateLiveUtil.getString(mActivity, "watch", "");
        // Any value other than the two labels, including the empty default, means public, and
        // payNum and commandCode then keep their earlier values.
        switch (watch) {
            case "付费":
                type = 1;
                payNum = PreCreateLiveUtil.getString(mActivity, "pay", "");
                tvWatch.setText("付费");
                break;
            case "口令":
                type = 2;
                commandCode = PreCreateLiveUtil.getString(mActivity, "command", "");
                tvWatch.setText("口令");
                break;
            default:
                type = 0;
                tvWatch.setText("公开");
                break;
        }
        // An empty column name resets the id to 0 and sets the placeholder only in memory, leaving
        // tvColumn's text unchanged.
        columnID = PreCreateLiveUtil.getInt(mActivity, "columnid", 0);
        columnName = PreCreateLiveUtil.getString(mActivity, "columnname", "");
        if (columnName.equals("")) {
            columnName = "我的栏目";
            columnID = 0;
        } else {
            tvColumn.setText(columnName);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data keeps the current publish state; a result whose data lacks the
        // extra counts as published.
        if (data != null && requestCode == IS_PUBLIUC) {
            isPublic = data.getBooleanExtra("public", true);
            if (!isPublic) {
                tvpublic.setText("不发布");
                publicId = 0;
            } else {
                tvpublic.setText("发布");
                publicId = 1;
            }
        }
    }

    /**
     * 读取界面内容，标题和时间不能为空
     */
    private boolean validateLoadAll() {
        // Copies the trimmed text into the fields upLoadVideoAllMessage sends, so it has to run
        // right before each save.
        title = mLoadTitle.getText().toString().trim();
        sLoadTime = mLoadTime.getText().toString().trim();
        location = mLoadLocation.getText().toString().trim();
        tag = mLoadLabel.getText().toString().trim();
        content = mdigest.getText().toString().trim();
        if (CommonUtils.isNull(title)) {
            ToastUtils.displayToast(mActivity, "事件标题不能为空");
            mLoadTitle.requestFocus();
            return false;
        }
        if (CommonUtils.isNull(sLoadTime)) {
            ToastUtils.displayToast(mActivity, "发生时间不能为空");
            return false;
        }
        // An empty location is not an error; the fixed fallback text is sent instead.
        if (CommonUtils.isNull(location)) {
            location = "定位失败";
        }
        return true;
    }

    /**
     * 保存修改
     */
    private void upLoadVideoAllMessage() {
        // onFinished in the callback below dismisses this dialog.
        mDialog = ProgressDialogUtils.creatProgressDialog(mActivity, "正在修改...", false);
        RequestParams params = new RequestParams(Constants.URL_DELETE_VIDEO_UPLOAD_EDIT);
        String session = LoginUtils.getUserSession(mContext);
        params.addBodyParameter("sessionid", session);
        params.addBodyParameter("id", videoId + "");
        params.addBodyParameter("title", title);
        params.addBodyParameter("position", location);
        params.addBodyParameter("summary", content);
        params.addBodyParameter("tag", tag);
        // Converts the displayed time back to Unix seconds, the same unit the date extra used.
        params.addBodyParameter("date", dataChange(sLoadTime) + "");
        params.addBodyParameter("column_id", columnID + "");
        params.addBodyParameter("is_publish", publicId + "");
        params.addBodyParameter("options", interactID + "");
        params.addBodyParameter("type", type + "");
        // payNum is empty unless setMessage saw the paid option; commandCode starts from the code
        // extra and is replaced by the shared command value when the passphrase option is chosen.
        params.addBodyParameter("price", payNum);
        params.addBodyParameter("command", commandCode);
        CommonUtils.getRequestParameters(params, TAG + "视频编辑");
        x.http().post(params, new Callback.CommonCallback<String>() {
            // Holds the parsed response code, -1 until a response has been parsed.
            private int status = -1;
            private String message;

            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "视频编辑请求地址:" + Constants.URL_DELETE_VIDEO_UPLOAD_EDIT + "\n请求结果:" + result);
                try {
                    JSONObject root = new JSONObject(result);
                    message = root.getString("message");
                    // optInt yields 0 for a missing code, which takes the failure branch, while a
                    // missing message makes getString throw and lands in the catch.
                    status = root.optInt("code");
                    if (status == 200) {
                        LogUtils.i(TAG, "视频信息编辑成功");
                        ToastUtils.displayToast(mActivity, "修改成功");
                        // 详情页收到非空的 data 就重新加载
                        Intent intent = new Intent();
                        intent.putExtra("edit", 2);
                        // The result has to be set before finish so the calling screen receives
                        // it.
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        ToastUtils.displayToast(mActivity, message);
                        LogUtils.i(TAG, "视频信息编辑错误" + message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.displayToast(mActivity, "修改失败，请稍后重试");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.i(TAG, "视频编辑onError");
                Toast.makeText(x.app(), "网络连接不可用，请稍后重试", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                LogUtils.i(TAG, "视频编辑onCancelled");
            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancellation, so the progress dialog is closed on
                // every path.
                dismissDialog();
            }
        });
    }

    /**
     * "yyyy年MM月dd日 HH:mm" 转成秒，解析失败返回 null
     */
    public String dataChange(String time) {
        // A new formatter per call with Locale.CHINA; integer division drops the milliseconds,
        // e.g. 1500000000999 ms becomes 1500000000.
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA);
        String times = null;
        try {
            Date date = sdr.parse(time);
            times = String.valueOf(date.getTime() / 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return times;
    }

    private void startLocation() {
        // The client and its listener are set up only on the first tap; later taps reapply the
        // options and start it again.
        if (mLocationClient == null) {
            mLocationClient = new LocationClient(getApplicationContext());
            mLocationClient.registerLocationListener(myListener);
        }
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 高精度定位模式
        option.setCoorType("bd09ll"); // 返回的定位结果坐标系
        option.setScanSpan(1000);// 发起定位请求的间隔
        option.setIsNeedAddress(true);// 需要地址信息
        option.setOpenGps(true);// 使用gps
        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }

    /**
     * 定位回调：GPS 和网络定位成功时写入地点
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Other result types leave the location text as it is; on success city, district and
            // street are joined with no separator.
            if (location.getLocType() == BDLocation.TypeGpsLocation
                    || location.getLocType() == BDLocation.TypeNetWorkLocation) {
                mLoadLocation.setText(location.getCity() + location.getDistrict() + location.getStreet());
            }
        }
    }
}
