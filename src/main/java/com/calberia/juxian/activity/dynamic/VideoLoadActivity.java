/*
 * Collects one video and its event details (title, time, location, tags and summary) and hands
 * them to UploadVideoService. Options chosen on other screens, namely interaction components, who
 * can watch and the column, are read back from PreCreateLiveUtil preferences in onResume. The
 * publish switch comes back through onActivityResult instead. The grid adapter calls back to add
 * or delete the single entry in mPathList, and a Baidu LocationClient fills the location field as
 * fixes arrive. A valid submit clears those preferences and returns the chosen column as the
 * activity result.
 */
package com.calberia.juxian.activity.dynamic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.calberia.juxian.R;
import com.calberia.juxian.activity.livemsg.ColumnActivity;
import com.calberia.juxian.activity.livemsg.InteractActivity;
import com.calberia.juxian.activity.livemsg.PublicActivity;
import com.calberia.juxian.activity.other.BaseFragmentActivity;
import com.calberia.juxian.adapter.VideoGridAdapter;
import com.calberia.juxian.bean.UploadEntity;
import com.calberia.juxian.bean.UploadInfo;
import com.calberia.juxian.listener.DialogDismissListener;
import com.calberia.juxian.service.UploadVideoService;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.ConstantValues;
import com.calberia.juxian.util.DateTimePickDialogUtil;
import com.calberia.juxian.util.DialogUtils;
import com.calberia.juxian.util.IconfontUtils;
import com.calberia.juxian.util.JumpManager;
import com.calberia.juxian.util.PreCreateLiveUtil;
import com.calberia.juxian.util.ToastUtils;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * description: 视频上线
 */
public class VideoLoadActivity extends BaseFragmentActivity implements View.OnClickListener, DialogDismissListener, VideoGridAdapter.PathListener {
    private String TAG = "VideoLoadActivity-->";
    private Context mContext = this;
    private VideoLoadActivity mActivity = this;
    private GridView mVideoGrid;
    private VideoGridAdapter mAdapter;
    private TextView mBackIv, mTitleTv;
    private TextView mLoadTime;
    private EditText mLoadTitle, mLoadLabel, mdigest;
    private TextView mLoadLocation, mUpLoadTv;
    /**
     * These field initializers run once at construction, so the default time shown is the moment
     * the activity was created.
     */
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
    /**
     * java.sql.Date extends java.util.Date and keeps the full millisecond value, so the HH:mm part
     * still formats correctly.
     */
    Date curDate = new Date(System.currentTimeMillis());
    String currentDateTime = formatter.format(curDate);
    /**
     * Also the starting value of the date-time picker on every tap, not the last picked time,
     * because it is never updated.
     */
    private String initStartDateTime = currentDateTime; // 初始化开始时间
    private Bitmap bitmap;
    private static final int CHOOSE_VIDEO_CASE = 1;
    /**
     * Request code for PublicActivity, whose result carries the publish flag.
     */
    private static final int IS_PUBLIUC = 3;
    private ArrayList<UploadEntity> mPathList;
    private RelativeLayout rlhighFunction;
    private ImageView ivfunction;
    /**
     * Whether the advanced options panel is expanded; flipped on each tap of its header.
     */
    private boolean ischecked = false;
    private LinearLayout llhigh, ll_dynamic, llpublic, llwatch, llcolumn;
    private TextView tvpublic, tvWatch, tvColumn, tvDynamic;
    private String sLoadTitle, sLoadTime, sLoadLocation, sLoadLabel, sDigest;
    private boolean isPublic = true;  //是否发布
    /**
     * Sent as publicId: 1 means publish and 0 means do not publish, kept in step with isPublic.
     */
    private int publicId = 1;
    private int columnID;
    private String columnName = "";
    private UploadInfo uploadInfo;
    private int interactID;
    private int type;  //谁可以看 0 公开 1 付费 2 口令
    private String payNum = "";
    private String commandCode = "";
    /**
     * Column received from the launching screen and seeded into the preferences in initViews, so
     * setMessage shows it as the current column.
     */
    private int columnId; //跳转进入的栏目id
    private String columnname;//栏目名称
    /**
     * Passed unchanged to UploadVideoService.upload; it is 0 when the extra is absent.
     */
    private int jumpOritation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_load);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        initViews();
        setListeners();
    }

    private void initViews() {
        Intent intent = getIntent();
        jumpOritation = intent.getIntExtra("jump", 0);
        columnname = intent.getStringExtra("name");
        columnId = intent.getIntExtra("lidid", 0);
        // Written before the first onResume, so setMessage reads this column back straight away.
        PreCreateLiveUtil.setInt(mActivity, "columnid", columnId);
        PreCreateLiveUtil.setString(mActivity, "columnname", columnname);
        mVideoGrid = (GridView) findViewById(R.id.videos_grid);
        // Holds at most one entry, because handleVideoBack clears it before adding.
        mPathList = new ArrayList<UploadEntity>();
        mAdapter = new VideoGridAdapter(mActivity, mPathList);
        mAdapter.setOnPathListener(this);
        mVideoGrid.setAdapter(mAdapter);

        mBackIv = (TextView) findViewById(R.id.top_back_iv);
        mBackIv.setTypeface(IconfontUtils.getTypeface(mActivity));
        mTitleTv = (TextView) findViewById(R.id.top_title);
        mTitleTv.setText("视频上线");
        mdigest = (EditText) findViewById(R.id.pic_load_zhaiyao_et);
        mLoadTitle = (EditText) findViewById(R.id.pic_load_title_et);
        mLoadTime = (TextView) findViewById(R.id.pic_load_time_et);
        mLoadTime.setText(initStartDateTime);
        mLoadLocation = (TextView) findViewById(R.id.pic_load_location_et);
        mLoadLabel = (EditText) findViewById(R.id.pic_load_label_et);
        mUpLoadTv = (TextView) findViewById(R.id.pic_load_now_tv);
        TextView locationIcon = (TextView) findViewById(R.id.location_icon_tv);
        locationIcon.setTypeface(IconfontUtils.getTypeface(mContext));
        ll_dynamic = (LinearLayout) findViewById(R.id.live_interact);
        rlhighFunction = (RelativeLayout) findViewById(R.id.rl_high);
        ivfunction = (ImageView) findViewById(R.id.high_cb);
        ivfunction.setImageResource(R.mipmap.high_below);
        llhigh = (LinearLayout) findViewById(R.id.ll_high_open);

        llpublic = (LinearLayout) findViewById(R.id.live_textpic_public);
        llwatch = (LinearLayout) findViewById(R.id.live_who_can_see);
        llcolumn = (LinearLayout) findViewById(R.id.live_column);

        tvpublic = (TextView) findViewById(R.id.tv_mach);
        tvpublic.setText("发布");
        tvWatch = (TextView) findViewById(R.id.tv_whowatch);
        tvWatch.setText("公开");
        tvColumn = (TextView) findViewById(R.id.tv_column);
        tvDynamic = (TextView) findViewById(R.id.tv_interact);
        // Started last, so the listener's first fix finds mLoadLocation already bound.
        startLocation();
    }

    @Override
    public void onBackPressed() {
        // Clears the stored interaction, watch and column choices, so the next screen that reads
        // them starts from their defaults.
        PreCreateLiveUtil.clear(mActivity);
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and again each time a child options screen returns, so the labels
        // and IDs reflect what those screens stored.
        setMessage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The client was started in initViews; stopping it ends the periodic location requests.
        mLocationClient.stop();
    }

    private void setListeners() {
        mBackIv.setOnClickListener(this);
        mUpLoadTv.setOnClickListener(this);
        rlhighFunction.setOnClickListener(this);
        llpublic.setOnClickListener(this);
        llwatch.setOnClickListener(this);
        llcolumn.setOnClickListener(this);
        ll_dynamic.setOnClickListener(this);
        //点击事件日期控件
        mLoadTime.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A new picker is built on each tap, always seeded with the creation time, and is
                // given mLoadTime as its target view.
                DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
                        VideoLoadActivity.this, initStartDateTime);
                dateTimePicKDialog.dateTimePicKDialog(mLoadTime);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //高级功能
            case R.id.rl_high:
                // Each tap flips between expanded and collapsed and swaps the arrow icon to match.
                ischecked = !ischecked;
                if (ischecked) {
                    llhigh.setVisibility(View.VISIBLE);
                    ivfunction.setImageResource(R.mipmap.high);
                } else {
                    llhigh.setVisibility(View.GONE);
                    ivfunction.setImageResource(R.mipmap.high_below);
                }
                break;
            case R.id.live_who_can_see:
                JumpManager.jumpToLiveWatch(mActivity);
                break;
            case R.id.live_interact:
                Intent intent = new Intent(mActivity, InteractActivity.class);
                // 1 表示视频的互动组件
                intent.putExtra("inter", 1);
                startActivity(intent);
                break;
            case R.id.live_column:
                Intent columnintent = new Intent(mActivity, ColumnActivity.class);
                // 2 表示视频栏目
                columnintent.putExtra("type", 2);
                startActivity(columnintent);
                break;
            case R.id.live_textpic_public:
                Intent pubintent = new Intent(mActivity, PublicActivity.class);
                // The current choice goes along so the screen can show it; the answer returns
                // under IS_PUBLIUC.
                pubintent.putExtra("ispublic", isPublic);
                pubintent.putExtra("content", 2);
                startActivityForResult(pubintent, IS_PUBLIUC);
                break;
            case R.id.pic_load_now_tv:
                // validateLoadAll also builds uploadInfo, so it must run before the service is
                // created.
                if (validateLoadAll()) {
                    // UploadVideoService 自己创建并关闭"开始回传..."的进度框，这里不用传
                    new UploadVideoService(mContext, uploadInfo, mPathList, bitmap).upload(null, jumpOritation);
                }
                break;
            case R.id.top_back_iv:
                // Same clearing as the back key, so both ways out discard the stored options.
                PreCreateLiveUtil.clear(mActivity);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds the interaction, watch and column fields from preferences. For example, chat and
     * reward set with dynamic unset gives interactID 5 and the label 评论/打赏.
     */
    private void setMessage() {
        boolean ischat = PreCreateLiveUtil.getBoolean(mActivity, "chat", false);
        boolean isdynamic = PreCreateLiveUtil.getBoolean(mActivity, "dynamic", false);
        boolean isreward = PreCreateLiveUtil.getBoolean(mActivity, "reward", false);
        // 互动组件按位相加：评论 1，动态 2，打赏 4；都未选时默认评论
        if (ischat & !isdynamic & !isreward) {
            tvDynamic.setText("评论");
            interactID = 1;
        } else if (ischat & isdynamic & !isreward) {
            tvDynamic.setText("评论/动态");
            interactID = 3;
        } else if (isreward & ischat & isdynamic) {
            interactID = 7;
            tvDynamic.setText("评论/动态/打赏");
        } else if (isreward & ischat & !isdynamic) {
            interactID = 5;
            tvDynamic.setText("评论/打赏");
        } else if (isreward & !ischat & isdynamic) {
            interactID = 6;
            tvDynamic.setText("动态/打赏");
        } else if (!isreward & !ischat & isdynamic) {
            interactID = 2;
            tvDynamic.setText("动态");
        } else if (isreward & !ischat & !isdynamic) {
            interactID = 4;
            tvDynamic.setText("打赏");
        } else {
            interactID = 1;
            tvDynamic.setText("评论");
        }
        // 谁可以看：0 公开，1 付费，2 口令
        String watch = PreCreateLiveUtil.getString(mActivity, "watch", "");
        switch (watch) {
            case "付费":
                type = 1;
                // Only the branch matching the chosen type reads its extra value.
                payNum = PreCreateLiveUtil.getString(mActivity, "pay", "");
                tvWatch.setText("付费");
                break;
            case "口令":
                type = 2;
                commandCode = PreCreateLiveUtil.getString(mActivity, "command", "");
                tvWatch.setText("口令");
                break;
            // An unset or unknown value lands here; payNum and commandCode keep whatever they held
            // before.
            default:
                type = 0;
                tvWatch.setText("公开");
                break;
        }
        columnID = PreCreateLiveUtil.getInt(mActivity, "columnid", 0);
        columnName = PreCreateLiveUtil.getString(mActivity, "columnname", "");
        // An empty name resets the ID to 0 and sends 我的栏目 as the name, while the label keeps
        // whatever text it already had.
        if (columnName.equals("")) {
            columnName = "我的栏目";
            columnID = 0;
        } else {
            tvColumn.setText(columnName);
        }
    }

    //选择视频
    public void showDialog() {
        // The choice comes back through onDialogEvents with whichCase equal to CHOOSE_VIDEO_CASE.
        DialogUtils.showSingleVideoDialog(this, this, CHOOSE_VIDEO_CASE);
    }

    @Override
    public void onDialogEvents(int whichCase, int whichEvent) {
        switch (whichCase) {
            case CHOOSE_VIDEO_CASE:
                handleChooseVideoDialog(whichEvent);
                break;
            default:
                break;
        }
    }

    // 5 本地视频，6 录像
    private void handleChooseVideoDialog(int whichEvent) {
        switch (whichEvent) {
            case ConstantValues.FROM_ALBUM_VIDEO_EVENT_ID:
                pickVideo();
                break;
            case ConstantValues.TAKE_VIDEO_EVENT_ID:
                launchVideo();
                break;
            default:
                break;
        }
    }

    // 选择本地视频
    private void pickVideo() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, ConstantValues.LAUNCH_ALBUM_VIDEO_CODE);
    }

    // 录像
    private void launchVideo() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        startActivityForResult(intent, ConstantValues.LAUNCH_VIDEO_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or camera may return no Intent, and then nothing changes, including
        // the publish flag.
        if (data != null) {
            switch (requestCode) {
                // 相册和录像都在 data 里带回视频的 Uri
                case ConstantValues.LAUNCH_VIDEO_CODE:
                case ConstantValues.LAUNCH_ALBUM_VIDEO_CODE:
                    if (resultCode == RESULT_OK) {
                        handleVideoBack(data);
                    }
                    break;
                case IS_PUBLIUC:
                    // A missing extra keeps the default true, which means publish.
                    isPublic = data.getBooleanExtra("public", true);
                    if (!isPublic) {
                        tvpublic.setText("不发布");
                        publicId = 0;
                    } else {
                        tvpublic.setText("发布");
                        publicId = 1;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 只上传一个视频，新选的视频替换之前的
     */
    private void handleVideoBack(Intent data) {
        // Resolves the content Uri to a file path; a null path, or one that is not a regular file,
        // is rejected.
        String videoPath = PictureLoadActivity.getRealFilePath(mContext, data.getData());
        if (CommonUtils.isNull(videoPath) || !new File(videoPath).isFile()) {
            ToastUtils.displayToast(mContext, "请选择本地视频");
            return;
        }
        File file = new File(videoPath);
        UploadEntity entity = new UploadEntity();
        entity.setVideo(true);
        entity.setPath(videoPath);
        entity.setFileName(file.getName());
        entity.setFileSize(file.length());
        entity.setFileDate(file.lastModified());
        // Replacing instead of appending keeps the list at a single video.
        mPathList.clear();
        mPathList.add(entity);
        // Handed to UploadVideoService along with the list; it is null if no frame could be
        // decoded.
        bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPathDeleted(UploadEntity path) {
        mPathList.remove(path);
        // The thumbnail belongs to the removed video, so it is dropped along with it.
        bitmap = null;
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAddPath() {
        showDialog();
    }

    //校验并组装上传数据
    private boolean validateLoadAll() {
        // Built fresh on every attempt, and all text fields are read before any check, so each
        // check works on the same snapshot.
        uploadInfo = new UploadInfo();
        sLoadTitle = mLoadTitle.getText().toString().trim();
        sLoadTime = mLoadTime.getText().toString().trim();
        sLoadLocation = mLoadLocation.getText().toString().trim();
        sLoadLabel = mLoadLabel.getText().toString().trim();
        sDigest = mdigest.getText().toString().trim();
        if (mPathList.size() == 0) {
            ToastUtils.displayToast(mActivity, "请添加一个视频");
            return false;
        }
        // 选好后被删掉的视频传不了（UploadVideoService 只收存在的文件）
        if (!new File(mPathList.get(0).getPath()).isFile()) {
            ToastUtils.displayCenterToast(mActivity, "该视频已不存在!");
            return false;
        }
        if (CommonUtils.isNull(sLoadTitle)) {
            ToastUtils.displayToast(mActivity, "事件标题不能为空");
            mLoadTitle.requestFocus();
            return false;
        }
        if (CommonUtils.isNull(sLoadTime)) {
            ToastUtils.displayToast(mActivity, "发生时间不能为空");
            return false;
        }
        if (CommonUtils.isNull(sLoadLocation)) {
            // Location is optional. A blank field, such as after a failed fix that only set the
            // hint, is sent as 未知.
            sLoadLocation = "未知";
        }
        uploadInfo.setTitle(sLoadTitle);
        uploadInfo.setDate(sLoadTime);
        uploadInfo.setPosition(sLoadLocation);
        uploadInfo.setTag(sLoadLabel);
        // 视频的描述作为 summary 上传
        uploadInfo.setContent(sDigest);
        uploadInfo.setColumnId(columnID);
        uploadInfo.setPublicId(publicId);
        uploadInfo.setColumnName(columnName);
        uploadInfo.setOptions(interactID);
        uploadInfo.setType(type);
        uploadInfo.setPayNum(payNum);
        uploadInfo.setCode(commandCode);
        // This is the same list instance that onClick also passes to the service constructor.
        uploadInfo.setList(mPathList);

        // 返回栏目给视频列表页
        PreCreateLiveUtil.clear(mActivity);
        Intent intent2 = new Intent();
        intent2.putExtra("lid", columnID);
        intent2.putExtra("lidname", columnName);
        // Set before onClick starts the upload, so the result is the same whether or not the
        // upload later succeeds.
        this.setResult(3, intent2);
        return true;
    }

    /**
     * Created in startLocation and stopped in onDestroy.
     */
    public LocationClient mLocationClient = null;
    public BDLocationListener myListener = new MyLocationListener();

    private void startLocation() {
        //声明LocationClient类
        mLocationClient = new LocationClient(getApplicationContext());
        //注册监听函数
        mLocationClient.registerLocationListener(myListener);
        initLocation();
    }

    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式为高精度
        option.setCoorType("bd09ll");//返回百度经纬度坐标
        // Requests repeat every 1000 ms, so the location field can be rewritten while the user is
        // editing it.
        option.setScanSpan(1000);//设置发起定位请求的间隔，单位ms
        option.setIsNeedAddress(true);//需要地址信息
        option.setOpenGps(true);//使用gps
        option.setLocationNotify(true);
        option.setIsNeedLocationDescribe(true);//需要位置语义化结果
        option.setIsNeedLocationPoiList(true);//需要POI结果
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);
        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }

    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Three fix types build the address as city + district + street, the error types give
            // a message, and any other type leaves the buffer empty.
            StringBuffer sb = new StringBuffer(256);
            if (location.getLocType() == BDLocation.TypeGpsLocation) {
                //GPS定位结果
                sb.append(location.getCity() + location.getDistrict() + location.getStreet());
            } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                //网络定位结果
                sb.append(location.getCity() + location.getDistrict() + location.getStreet());
            } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
                //离线定位结果
                sb.append(location.getCity() + location.getDistrict() + location.getStreet());
            } else if (location.getLocType() == BDLocation.TypeServerError) {
                sb.append("服务端网络定位失败");
            } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
                sb.append("网络不同导致定位失败，请检查网络是否通畅");
            } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                sb.append("无法获取有效定位依据导致定位失败");
            }
            if (CommonUtils.isLocated(location)) {
                // A successful fix overwrites whatever is in the field, including text the user
                // typed.
                mLoadLocation.setText(sb.toString());
            } else {
                // 定位失败时只作为提示显示，不作为位置上传
                mLoadLocation.setHint(sb.toString());
            }
        }
    }
}
