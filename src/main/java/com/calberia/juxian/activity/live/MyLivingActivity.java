/*
 * Runs one live push session: it reads the stream address, title, resolution, bitrate,
 * orientation, seat list and share data from the intent extras, sets up the streamer with camera
 * preview and tap-to-focus, and starts or stops the stream from a button. Once the stream opens, a
 * timer fetches streamer counters every second to show a fluency percentage and save a debug log.
 * The error listener stops the stream and starts it again after a delay, and it first changes the
 * video encoder when the encoder fails. Each start, each stop and the screen's destruction send a
 * busy or idle status to the server, together with the title and the latest address text from a
 * location client started in onCreate. Other controls switch the camera, torch and beauty filter,
 * pick a resolution or a seat (which replaces the stream address), open share actions, and show or
 * hide a saved watermark logo in onResume.
 */
package com.calberia.juxian.activity.live;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ksyun.media.streamer.capture.camera.CameraTouchHelper;
import com.ksyun.media.streamer.kit.KSYStreamer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.calberia.juxian.R;
import com.calberia.juxian.bean.SeatBean;
import com.calberia.juxian.bean.ShareInfo;
import com.calberia.juxian.listener.DialogDismissListener;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.util.ActivitiesManager;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.DialogUtils;
import com.calberia.juxian.util.JumpManager;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.LoginUtils;
import com.calberia.juxian.util.PreActUtil;
import com.calberia.juxian.util.PrefLogoUtils;
import com.calberia.juxian.util.ProgressDialogUtils;
import com.calberia.juxian.util.ShareDialog;
import com.calberia.juxian.util.ShareUtils;
import com.calberia.juxian.util.ToastUtils;
import com.calberia.juxian.view.CameraHintView;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MyLivingActivity extends Activity implements View.OnClickListener,ShareDialog.ShareListener,ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Alias of this activity, used as the Context for dialogs, toasts and preference calls made
     * from inside anonymous classes.
     */
    private MyLivingActivity mActivity = MyLivingActivity.this;

    private ImageView mCloseBtn = null; // 关闭
    private ImageView btnFlash = null; // 闪光灯
    private ImageView btnSwitchCamera = null; // 切换摄像头
    private ImageView mBeautyIv = null;// 美颜
    private ImageView mShareIv = null;//分享
    private ImageView btnPublish = null; // 开始推流
    private TextView ratio,seat;//分辨率，机位
    private String rtmpUrl = ""; // 推流地址
    private String mDetailName;
    private String mTitle;// 直播标题
    private TextView mTitleTv;
    /**
     * Stays -1 when there are no extras. A value of 0 selects landscape and a 90-degree rotation;
     * any other value selects portrait with no rotation.
     */
    private int mScreenState = -1;//横竖屏状态
    /**
     * True between startStream and stopStream. startPublish reads it to decide whether the publish
     * button starts or stops the stream.
     */
    private boolean mRecording = false;
    private boolean mIsFileRecording = false; // 是否正在录像
    private boolean isFlashOpened = false; // 闪光灯默认关闭
    private boolean isBeautyOpen = false; // 美颜默认关闭
    /**
     * Rebuilt on the timer thread by updateDebugInfo, then saved to a file from the UI thread on
     * each tick.
     */
    private String mDebugInfo = "";
    private static final String TAG = "MyLivingActivity";
    private Handler mMainHandler;
    private KSYStreamer mStreamer;
    private Timer mTimer;
    private Chronometer mChronometer;// 计时器
    private GLSurfaceView mCameraPreviewView;
    private CameraHintView mCameraHintView;
    private ImageView mCloseIv;
    /**
     * Both flags start false and are set to true only in handleEncodeError. Once both are set, the
     * next encoder error picks the compatible software mode.
     */
    private boolean mHWEncoderUnsupported;
    private boolean mSWEncoderUnsupported;
    /**
     * Snapshots of the streamer's counters. updateDebugInfo writes them on the timer thread, and
     * the UI-thread runnable reads them to compute fluency.
     */
    private int droppedFrameCount;
    private int encodedFrames;
    private TextView mDebugInfoTextView;
    private TextView mFluencyTextView;
    private View mVerticalLineView;
    private Activity mLastActivity;

    public void setActivity(Activity activity) {
        mLastActivity = activity;
    }
    /**
     * Extras are read before initViews because initKSYStreamer uses the address, resolution,
     * bitrate and orientation, and initViews hides the seat button when list is null. setListener
     * must come after initViews, because it attaches listeners to the streamer created there. With
     * no extras, id stays 0, resolution 0 (360P), bitrate 0 and screen state -1.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_living);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);     // 防止锁屏
        // 接收跳转过来的状态(推流地址和直播标题)
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The seat list is used later by the seat dialog and showSeat. Rooms of channels and
            // personal lives get none, and their seat button is hidden.
            list = (List<SeatBean>) bundle.getSerializable("list");
            dialogUtils=new DialogUtils(list,mActivity);
            rtmpUrl = bundle.getString("address");// 流地址
            mTitle = bundle.getString("live_title");// 直播标题
            mDetailName = bundle.getString("detail_name");
            // The live id is sent with the status and share requests and is 0 when the key is
            // absent.
            id = bundle.getInt("live_id", 0);
            mScreenState = bundle.getInt("screen_state", 0);// 横竖屏状态
            // The defaults are resolution 2 (540P) and 800. initKSYStreamer splits 800 into 600
            // initial, 800 max and 200 min.
            mVideoResolution = bundle.getInt("video_resolution", 2);// 分辨率
            mVideoBitRate = bundle.getInt("video_bitrate", 800);// 码率
            mShareUrl = bundle.getString("share_url");// 分享地址
            mShareSummary = bundle.getString("share_summary");// 分享内容
            mSharePhoto = bundle.getString("share_photo");// 分享缩略图

        }
        LogUtils.i(TAG, "直播参数：id=" + id + ",mDetailName=" + mDetailName + ",mTitle=" + mTitle + ",流地址=" + rtmpUrl + "，横竖屏参数："
                + mScreenState + "，分辨率：" + mVideoResolution + "，码率：" + mVideoBitRate+",分享地址:"+mShareUrl+",分享内容:"+mShareSummary+",分享缩略图:"+mSharePhoto);
        // 1初始化界面控件
        initViews();
        //2.给页面按钮设置点击监听
        setListener();

        //获取定位信息（为了上传到live接口中）
        startLocation();
    }

    /**
     * 初始化界面控件
     */
    private void initViews() {
        //分辨率
        ratio=(TextView)findViewById(R.id.my_living_ratio_iv);
        seat=(TextView)findViewById(R.id.my_living_machine_iv);
        if (list == null) {// 频道和个人直播没有机位列表
            seat.setVisibility(View.GONE);
        }
        mTitleTv = (TextView) findViewById(R.id.living_title_tv);
        mCloseIv = (ImageView) findViewById(R.id.my_living_close_iv);
        //有详情名称时优先显示
        if (!CommonUtils.isNull(mDetailName)) {
            mTitleTv.setText(mDetailName + "");
        } else {
            mTitleTv.setText(mTitle + "");
        }
        mChronometer = (Chronometer) findViewById(R.id.living_timer);// 计时器
        // startStream sets the base again from recordingTime, so the displayed time counts only
        // streaming time.
        mChronometer.setBase(SystemClock.elapsedRealtime());
        // Each tick shows the time since the base as hours, minutes and seconds.
        mChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // Example: 3725 s since the base gives 3725/3600 = 1, 3725/60%60 = 2 and 3725%60 =
                // 5, shown as 01:02:05. Hours do not wrap, so after 99 hours that field becomes
                // three digits.
                long elapsed = (SystemClock.elapsedRealtime() - chronometer.getBase()) / 1000;
                chronometer.setText(String.format(Locale.getDefault(), "%02d:%02d:%02d",
                        elapsed / 3600, elapsed / 60 % 60, elapsed % 60));
            }
        });
        mCameraHintView = (CameraHintView) findViewById(R.id.camera_hint);
        mCameraPreviewView = (GLSurfaceView) findViewById(R.id.camera_preview);
        mDebugInfoTextView = (TextView) findViewById(R.id.debuginfo);
        mVerticalLineView = findViewById(R.id.a_vertical_line);
        mFluencyTextView = (TextView) findViewById(R.id.living_fluency);
        btnFlash = (ImageView) findViewById(R.id.my_living_flash);
        btnSwitchCamera = (ImageView) findViewById(R.id.my_living_swCam);
        mBeautyIv = (ImageView) findViewById(R.id.my_living_beauty);
        mShareIv=(ImageView)findViewById(R.id.my_living_share_iv);
        btnPublish = (ImageView) findViewById(R.id.my_living_publish);
        mCloseBtn = (ImageView) findViewById(R.id.my_living_close);
        mCloseBtn.setVisibility(View.VISIBLE);
        //金山云推流用的初始化
        initKSYStreamer();
    }

    /**
     * 金山云推流用的初始化
     */
    private void initKSYStreamer() {
        // 创建金山云推流的实例
        mMainHandler = new Handler();
        // setListener, onResume, onPause and onDestroy all use mStreamer without a null check, so
        // it must be created here before they run.
        mStreamer = new KSYStreamer(this);
        // Only a non-empty address starting with "rtmp" is accepted. Otherwise a hint is shown,
        // and the settings below are still applied, including the preview view and
        // tap-to-focus.
        if (!CommonUtils.isNull(rtmpUrl)&&rtmpUrl.startsWith("rtmp")) {
            mStreamer.setUrl(rtmpUrl);// 设置推流地址
        } else {
            ToastUtils.displayCenterToast(mActivity, "请您选择正确的直播地址");
        }
        // 分辨率,可根据网络状况动态设置，并设置相应要码率
        if (mVideoResolution==0) {
            mStreamer.setPreviewResolution(0);//采集的分辨率 360P
            mStreamer.setTargetResolution(640, 360);//设置分辨率
        } else if (mVideoResolution==1) {
            mStreamer.setPreviewResolution(1);// 480P
            mStreamer.setTargetResolution(854, 480);
        } else if (mVideoResolution==2) {
            mStreamer.setPreviewResolution(2);// 540P
            mStreamer.setTargetResolution(960, 540);
        } else {
            mStreamer.setPreviewResolution(3);// 720P
            mStreamer.setTargetResolution(1280, 720);
        }
        mStreamer.setPreviewFps(18);//帧率
        mStreamer.setTargetFps(18);
        int videoBitrate = mVideoBitRate;
        // Example with the default 800: initial 800*3/4 = 600, max 800, min 800/4 = 200. Integer
        // division drops remainders, so 250 gives 187, 250 and 62.
        mStreamer.setVideoKBitrate(videoBitrate * 3 / 4/*initial*/, videoBitrate/*max*/, videoBitrate / 4/*min*/);//设置视频码率，初始码率，最大码率，最小码率
        mStreamer.setAudioSampleRate(44100);// 设置音频采样率
        mStreamer.setAudioKBitrate(48);// 设置音频码率
        mStreamer.setIFrameInterval(1);// 设置视频IFrame帧间隔
        // handleEncodeError starts from this software mode 3 at the first video encoder error.
        mStreamer.setEncodeMethod(3);//视频编码方式,软编
        mStreamer.setVideoEncodeScene(0);//编码场景，设置编码策略选项
        mStreamer.setVideoEncodeProfile(1);//设置视频profile档次
        // Screen state 0 is the landscape case in onResume and gets 90 degrees. Portrait and unset
        // states get 0.
        mStreamer.setRotateDegrees(mScreenState == 0 ? 90 : 0);// 设置横屏竖屏

        // Read only here. onResume uses it to choose between showing the watermark for the current
        // orientation and hiding it.
        checked = PrefLogoUtils.getBoolean(mActivity, "open_logo",false);
        mStreamer.setCameraFacing(0);// 设置后置摄像头
        mStreamer.setDisplayPreview(mCameraPreviewView);// 设置预览界面
        //点击屏幕对焦
        CameraTouchHelper cameraTouchHelper = new CameraTouchHelper();
        cameraTouchHelper.setCameraCapture(mStreamer.getCameraCapture());
        mCameraPreviewView.setOnTouchListener(cameraTouchHelper);
        cameraTouchHelper.setCameraHintView(mCameraHintView);
    }
    boolean checked;
    /**
     * 给页面按钮设置点击监听
     */
    private void setListener() {
        // All nine controls share onClick, which dispatches by view id.
        mCloseBtn.setOnClickListener(this);
        mCloseIv.setOnClickListener(this);
        btnFlash.setOnClickListener(this);
        btnSwitchCamera.setOnClickListener(this);
        mBeautyIv.setOnClickListener(this);
        mShareIv.setOnClickListener(this);
        btnPublish.setOnClickListener(this);
        seat.setOnClickListener(this);
        ratio.setOnClickListener(this);
        //监听信息和错误信息
        mStreamer.setOnInfoListener(mOnInfoListener);//信息
        mStreamer.setOnErrorListener(mOnErrorListener);//错误
    }

    /**
     * Creates one repeating timer that first runs after 100 ms and then every 1000 ms. The null
     * check makes repeated stream-open events reuse it, and onDestroy cancels it. Each tick reads
     * counters on the timer thread, then moves to the UI thread to update views.
     */
    private void beginInfoUploadTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    updateDebugInfo();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The check prevents division by zero before any frame is encoded and
                            // a negative percentage. Example: 1000 encoded and 50 dropped gives
                            // (950*100)/1000 = 95%.
                            if (encodedFrames != 0 && encodedFrames >= droppedFrameCount) {
                                mFluencyTextView.setText("流畅度 " +
                                        (encodedFrames - droppedFrameCount) * 100 / encodedFrames + "%");
                                mVerticalLineView.setVisibility(View.VISIBLE);
                            }
                            // The debug text is saved on every tick, even when the fluency line is
                            // not updated.
                            CommonUtils.saveFile(mDebugInfo);
                        }
                    });
                }
            }, 100, 1000);
        }
    }

    /**
     * 获取推流信息
     */
    private void updateDebugInfo() {
        // Does nothing while the streamer is null. The timestamp uses java.sql.Date, a subclass of
        // java.util.Date that SimpleDateFormat accepts, in the default time zone.
        if (mStreamer != null) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss ");
            Date curDate = new Date(System.currentTimeMillis());
            String formattedTime = formatter.format(curDate);
            mDebugInfo = String.format(Locale.getDefault(),
                    "CurrentTime()=%s " +
                            "\nRtmpHostIP()=%s DroppedFrameCount()=%d " +
                            "\nConnectTime()=%d DnsParseTime()=%d " +
                            "\nUploadedKB()=%d EncodedFrames()=%d " +
                            "\nCurrentKBitrate=%d Version()=%s \n",
                    formattedTime,
                    mStreamer.getRtmpHostIP(), mStreamer.getDroppedFrameCount(),
                    mStreamer.getConnectTime(), mStreamer.getDnsParseTime(),
                    mStreamer.getUploadedKBytes(), mStreamer.getEncodedFrames(),
                    mStreamer.getCurrentUploadKBitrate(), KSYStreamer.getVersion());
            droppedFrameCount = mStreamer.getDroppedFrameCount();
            // The encoded-frame count is narrowed to int for the integer fluency arithmetic on the
            // UI thread.
            encodedFrames = (int) mStreamer.getEncodedFrames();
            LogUtils.e("推流的参数", mDebugInfo);
        }
    }

    /**
     * Code 0 (stream opened) starts the stats timer. Code 1000 (camera ready) applies 50 Hz
     * anti-banding. Code 3001 warns the user about a slow send. The two bandwidth codes only log
     * msg1 divided by 1000.
     */
    private KSYStreamer.OnInfoListener mOnInfoListener = new KSYStreamer.OnInfoListener() {
        @Override
        public void onInfo(int what, int msg1, int msg2) {
            switch (what) {
                case 0:
                    LogUtils.d(TAG, "KSY_STREAMER_OPEN_STREAM_SUCCESS");
                    beginInfoUploadTimer();
                    break;
                case 1000:
                    LogUtils.d(TAG, "KSY_STREAMER_CAMERA_INIT_DONE");
                    setCameraAntiBanding50Hz();
                    break;
                case 3001:
                    LogUtils.d(TAG, "KSY_STREAMER_FRAME_SEND_SLOW " + msg1 + "ms");
                    Toast.makeText(mActivity, "当前网络信号较弱..", Toast.LENGTH_SHORT).show();
                    break;
                case 3002:
                    LogUtils.d(TAG, "BW raise to " + msg1 / 1000 + "kbps");
                    break;
                case 3003:
                    LogUtils.d(TAG, "BW drop to " + msg1 / 1000 + "kpbs");
                    break;
                default:
                    LogUtils.d(TAG, "OnInfo: " + what + " msg1: " + msg1 + " msg2: " + msg2);
                    break;
            }
        }
    };

    /**
     * Each error passes through two switches: the first only logs a name for the code, and the
     * second chooses the recovery.
     */
    private KSYStreamer.OnErrorListener mOnErrorListener = new KSYStreamer.OnErrorListener() {
        @Override
        public void onError(int what, int msg1, int msg2) {
            switch (what) {
                case -1009:
                    LogUtils.d(TAG, "KSY_STREAMER_ERROR_DNS_PARSE_FAILED");
                    break;
                case -1006:
                    LogUtils.d(TAG, "KSY_STREAMER_ERROR_CONNECT_FAILED");
                    break;
                case -1010:
                    LogUtils.d(TAG, "KSY_STREAMER_ERROR_PUBLISH_FAILED");
                    break;
                case -1007:
                    LogUtils.d(TAG, "KSY_STREAMER_ERROR_CONNECT_BREAKED");
                    break;
                case -2004:
                    LogUtils.d(TAG, "KSY_STREAMER_ERROR_AV_ASYNC " + msg1 + "ms");
                    break;
                case -1004:
                    LogUtils.d(TAG, "KSY_STREAMER_VIDEO_ENCODER_ERROR_UNSUPPORTED");
                    break;
                case -1003:
                    LogUtils.d(TAG, "KSY_STREAMER_VIDEO_ENCODER_ERROR_UNKNOWN");
                    break;
                case -1008:
                    LogUtils.d(TAG, "KSY_STREAMER_AUDIO_ENCODER_ERROR_UNSUPPORTED");
                    break;
                case -1011:
                    LogUtils.d(TAG, "KSY_STREAMER_AUDIO_ENCODER_ERROR_UNKNOWN");
                    break;
                case -2001:
                    LogUtils.d(TAG, "KSY_STREAMER_CAMERA_ERROR_UNKNOWN");
                    break;
                case -2002:
                    LogUtils.d(TAG, "KSY_STREAMER_CAMERA_ERROR_START_FAILED");
                    break;
                case -2003:
                    LogUtils.d(TAG, "KSY_STREAMER_AUDIO_RECORDER_ERROR_START_FAILED");
                    break;
                case -2005:
                    LogUtils.d(TAG, "KSY_STREAMER_AUDIO_RECORDER_ERROR_UNKNOWN");
                    break;
                case -2006:
                    LogUtils.d(TAG, "KSY_STREAMER_CAMERA_ERROR_SERVER_DIED");
                    break;
                default:
                    LogUtils.d(TAG, "what=" + what + " msg1=" + msg1 + " msg2=" + msg2);
            }
            // Encoder failures change the encoder and then retry. Network, audio encoder and sync
            // failures stop and retry after 3 s. Camera and audio recorder failures are left
            // alone. A dead camera service restarts the preview after 5 s. Any other code retries
            // like the network group.
            switch (what) {
                case -1003:// 视频编码出错时切换编码方式后重新推流
                case -1004:
                    // No break follows, so after the encoder change control falls into the
                    // stop-and-retry branch, and the next attempt uses the new method.
                    handleEncodeError();
                case -1011:
                case -1008:
                case -2004:
                case -1007:
                case -1009:
                case -1006:
                    // stopStream also clears mRecording and stops the chronometer, so the button
                    // and timer match the retry. The start is posted on mMainHandler, so
                    // removeCallbacksAndMessages in onDestroy drops a pending retry.
                    stopStream();
                    mMainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startStream();
                        }
                    }, 3000);
                    break;
                case -2001:// 摄像头、录音出错不处理
                case -2002:
                case -2003:
                case -2005:
                    break;
                case -2006:// 摄像头服务挂掉后重启预览
                    // The restart goes through the permission check, so missing permissions lead
                    // to a request or a toast rather than a direct start.
                    mStreamer.stopCameraPreview();
                    mMainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startCameraPreviewWithPermCheck();
                        }
                    }, 5000);
                    break;
                default:
                    stopStream();
                    mMainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startStream();
                        }
                    }, 3000);
                    break;
            }
        }
    };

    /**
     * 编码出错时降级：硬编 2，软编 3，兼容软编 1
     */
    private void handleEncodeError() {
        // Example: in software mode 3 a failure marks software unsupported and switches to
        // hardware 2. A later hardware failure marks hardware too, and because both flags are now
        // set, it picks mode 1. Any other current method, including 1, is left unchanged.
        int encodeMethod = mStreamer.getVideoEncodeMethod();
        if (encodeMethod == 2) {
            mHWEncoderUnsupported = true;
            if (mSWEncoderUnsupported) {
                mStreamer.setEncodeMethod(1);
                Log.e(TAG, "Got HW encoder error, switch to SOFTWARE_COMPAT mode");
            } else {
                mStreamer.setEncodeMethod(3);
                Log.e(TAG, "Got HW encoder error, switch to SOFTWARE mode");
            }
        } else if (encodeMethod == 3) {
            mSWEncoderUnsupported = true;
            if (mHWEncoderUnsupported) {
                mStreamer.setEncodeMethod(1);
                Log.e(TAG, "Got SW encoder error, switch to SOFTWARE_COMPAT mode");
            } else {
                mStreamer.setEncodeMethod(2);
                Log.e(TAG, "Got SW encoder error, switch to HARDWARE mode");
            }
        }
    }

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CAMERA_AUDIOREC = 1;
    /**
     * Set to true before the system dialog appears and never cleared, so this instance asks at
     * most once.
     */
    private boolean mPermissionAsked;

    /**
     * Starts the preview only when both CAMERA and RECORD_AUDIO are granted. On API 23 and above
     * it requests them once, plus READ_EXTERNAL_STORAGE, and the preview then starts from
     * onRequestPermissionsResult; the request pauses the screen, so onResume would otherwise ask
     * again after a refusal. Below API 23, or once asked, it only logs and shows a toast.
     */
    private void startCameraPreviewWithPermCheck() {
        int cameraPerm = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int audioPerm = ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        if (cameraPerm != PackageManager.PERMISSION_GRANTED ||
                audioPerm != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !mPermissionAsked) {
                mPermissionAsked = true;
                String[] permissions = {
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                };
                ActivityCompat.requestPermissions(this, permissions,
                        PERMISSION_REQUEST_CAMERA_AUDIOREC);
            } else {
                Log.e(TAG, "No CAMERA or AudioRecord permission, please check");
                Toast.makeText(this, "No CAMERA or AudioRecord permission, please check",
                        Toast.LENGTH_LONG).show();
            }
        } else {
            mStreamer.startCameraPreview();
        }
    }

    /**
     * Called from the camera-ready info event. The parameters are read, changed and written back
     * as one object, and nothing happens when the capture returns none.
     */
    private void setCameraAntiBanding50Hz() {
        Camera.Parameters parameters = mStreamer.getCameraCapture().getCameraParameters();
        if (parameters != null) {
            parameters.setAntibanding(Camera.Parameters.ANTIBANDING_50HZ);
            mStreamer.getCameraCapture().setCameraParameters(parameters);
        }
    }

    /**
     * Milliseconds streamed before the last stop. startStream subtracts it from the base so the
     * chronometer continues from where it paused.
     */
    private long recordingTime = 0;


    // 获取分享信息
    private ShareInfo shareInfo;
    /**
     * showShareLayout creates this dialog on first use and reuses it afterwards.
     */
    private ShareDialog mShareDialog;
    /**
     * These three come from the intent extras, and the share callbacks pass them on directly.
     */
    private String mShareUrl;
    private String mShareSummary;
    private String mSharePhoto;
    /**
     * Progress dialog shown while the share image loads. The failed, complete and cancelled loader
     * outcomes each close it through dismissDialog.
     */
    private ProgressDialog mDialog = null;

    /**
     * 页面跳转和关闭流
     */
    @Override
    public void onClick(View v) {
        // Both close controls finish the screen. The second also pops the activity stack manager,
        // closes the helper's open dialog and opens the home screen first. Finishing leads to
        // onDestroy, which releases the streamer and reports the live as idle.
        switch (v.getId()) {
            case R.id.my_living_close:
                finish();
                break;
            case R.id.my_living_close_iv:

                ActivitiesManager.getInstance().popActivity();
                DialogUtils.closeDialog();
                JumpManager.jumpToHome(mActivity);
                finish();
                break;
            case R.id.my_living_flash: // 闪光灯
                turnFlash();
                break;
            case R.id.my_living_swCam: // 切换摄像头
                switchCamera();
                break;
            case R.id.my_living_beauty: // 美颜
                turnSkinCare();
                break;
            case R.id.my_living_share_iv:
                showShareLayout();
                break;
            case R.id.my_living_publish: // 开始推流
                startPublish();
                break;
            case R.id.my_living_machine_iv: // 机位
                showSeatDialog();
                break;
            case R.id.my_living_ratio_iv: // 分辨率
                showRatioDialog();
                break;
            default:
                break;
        }
    }
    /**
     * Max bitrate of the resolution last chosen in the ratio dialog. Only showRatio sets it,
     * unlike mVideoBitRate, which comes from the intent.
     */
    int mvideoBitrate;
    /**
     * 分辨率
     */
    private void showRatioDialog() {
        // Only event case 1 is handled. showRatio maps event values 1 to 4 to resolutions and any
        // other value to 540P.
        DialogUtils.showRatioDialog(mActivity, new DialogDismissListener() {
            @Override
            public void onDialogEvents(int whichCase, int whichEvent) {
                switch (whichCase) {
                    case 1:
                        showRatio(whichEvent);
                        break;
                    default:
                        break;
                }
            }
        },1);

    }
    /**
     * Each option saves its index under ratioid, sets the capture and target size, and sets a
     * fixed max bitrate with the same 3/4 initial and 1/4 min split as initKSYStreamer. Example:
     * 720P uses 1200, so 900 initial and 300 min. Unknown values save 3 and use the 540P settings.
     */
    private void showRatio(int whichEvent) {
        switch (whichEvent) {
            case 1:
                PreActUtil.setInt(mActivity, "ratioid", 1);
                mStreamer.setPreviewResolution(0);//采集的分辨率 360P
                mStreamer.setTargetResolution(640, 360);//设置分辨率
                mvideoBitrate=500;
                mStreamer.setVideoKBitrate(mvideoBitrate * 3 / 4/*initial*/, mvideoBitrate/*max*/, mvideoBitrate / 4/*min*/);//设置视频码率，初始码率，最大码率，最小码率
                ratio.setText("360P");
                break;
            case 2:
                PreActUtil.setInt(mActivity, "ratioid", 2);
                mStreamer.setPreviewResolution(1);//采集的分辨率 480P
                mStreamer.setTargetResolution(854, 480);//设置分辨率
                mvideoBitrate=800;
                mStreamer.setVideoKBitrate(mvideoBitrate * 3 / 4/*initial*/, mvideoBitrate/*max*/, mvideoBitrate / 4/*min*/);//设置视频码率，初始码率，最大码率，最小码率
                ratio.setText("480P");
                break;
            case 3:
                PreActUtil.setInt(mActivity, "ratioid", 3);
                mStreamer.setPreviewResolution(2);//采集的分辨率 540P
                mStreamer.setTargetResolution(960, 540);//设置分辨率
                mvideoBitrate=1000;
                mStreamer.setVideoKBitrate(mvideoBitrate * 3 / 4/*initial*/, mvideoBitrate/*max*/, mvideoBitrate / 4/*min*/);//设置视频码率，初始码率，最大码率，最小码率
                ratio.setText("540P");
                break;
            case 4:
                PreActUtil.setInt(mActivity, "ratioid", 4);
                mStreamer.setPreviewResolution(3);//采集的分辨率 720P
                mStreamer.setTargetResolution(1280, 720);//设置分辨率
                mvideoBitrate=1200;
                mStreamer.setVideoKBitrate(mvideoBitrate * 3 / 4/*initial*/, mvideoBitrate/*max*/, mvideoBitrate / 4/*min*/);//设置视频码率，初始码率，最大码率，最小码率
                ratio.setText("720P");
                break;
            default:
                PreActUtil.setInt(mActivity, "ratioid", 3);
                mStreamer.setPreviewResolution(2);//采集的分辨率 540P
                mStreamer.setTargetResolution(960, 540);//设置分辨率
                mvideoBitrate=1000;
                mStreamer.setVideoKBitrate(mvideoBitrate * 3 / 4/*initial*/, mvideoBitrate/*max*/, mvideoBitrate / 4/*min*/);//设置视频码率，初始码率，最大码率，最小码率
                ratio.setText("540P");
                break;
        }

    }
    /**
     * Seat entries from the intent, or null for channel and personal lives. Index i holds seat
     * i+1.
     */
    List<SeatBean> list;
    DialogUtils dialogUtils;
    int seatId;
    /**
     * 机位选择
     */
    private void showSeatDialog() { dialogUtils.showSeatDialog(mActivity, new DialogDismissListener() {
        @Override
        public void onDialogEvents(int whichCase, int whichEvent) {
            switch (whichCase) {
                case 1:
                    showSeat(whichEvent);
                    break;
                default:
                    break;
            }
        }
    },1);

    }
    /**
     * Seat n reads list entry n-1. Seats 2 to 4 require more than n-1 entries, while seat 5
     * requires exactly five. The index is saved under seatid and rtmpUrl is replaced before the
     * address check. The streamer address and the button label change only when the address starts
     * with rtmp.
     */
    private void showSeat(int whichEvent) {
        switch (whichEvent) {
            case 1:

                rtmpUrl = list.get(0).getSeat_url(); // 流地址
                PreActUtil.setInt(mActivity, "seatid", 1);
                if (!CommonUtils.isNull(rtmpUrl)&&rtmpUrl.startsWith("rtmp")) {
                    mStreamer.setUrl(rtmpUrl);
                    seat.setText("机位1");
                } else {
                    ToastUtils.displayCenterToast(mActivity, "没有该机位，请您选择正确的直播地址");
                }
                break;
            case 2:
                if (list.size()>1) {
                    rtmpUrl = list.get(1).getSeat_url(); // 流地址
                    PreActUtil.setInt(mActivity, "seatid", 2);
                    if (!CommonUtils.isNull(rtmpUrl)&&rtmpUrl.startsWith("rtmp")) {
                        mStreamer.setUrl(rtmpUrl);
                        seat.setText("机位2");
                    } else {
                        ToastUtils.displayCenterToast(mActivity, "没有该机位，请您选择正确的直播地址");
                    }
                } else {
                    ToastUtils.displayToast(mActivity,"该机位不可用");
                }
                break;
            case 3:
                if (list.size()>2) {
                    rtmpUrl = list.get(2).getSeat_url(); // 流地址
                    PreActUtil.setInt(mActivity, "seatid", 3);
                    if (!CommonUtils.isNull(rtmpUrl)&&rtmpUrl.startsWith("rtmp")) {
                        mStreamer.setUrl(rtmpUrl);
                        seat.setText("机位3");
                    } else {
                        ToastUtils.displayCenterToast(mActivity, "没有该机位，请您选择正确的直播地址");
                    }
                } else {
                    ToastUtils.displayToast(mActivity,"该机位不可用");
                }
                break;
            case 4:
                if (list.size()>3) {
                    rtmpUrl = list.get(3).getSeat_url(); // 流地址
                    PreActUtil.setInt(mActivity, "seatid", 4);
                    if (!CommonUtils.isNull(rtmpUrl)&&rtmpUrl.startsWith("rtmp")) {
                        mStreamer.setUrl(rtmpUrl);
                        seat.setText("机位4");
                    } else {
                        ToastUtils.displayCenterToast(mActivity, "没有该机位，请您选择正确的直播地址");
                    }
                } else {
                    ToastUtils.displayToast(mActivity,"该机位不可用");
                }
                break;
            case 5:

                if (list.size()==5) {
                    rtmpUrl = list.get(4).getSeat_url(); // 流地址
                    PreActUtil.setInt(mActivity, "seatid", 5);
                    if (!CommonUtils.isNull(rtmpUrl)&&rtmpUrl.startsWith("rtmp")) {
                        mStreamer.setUrl(rtmpUrl);
                        seat.setText("机位5");
                    } else {
                        ToastUtils.displayCenterToast(mActivity, "没有该机位，请您选择正确的直播地址");
                    }
                } else {
                    ToastUtils.displayToast(mActivity,"该机位不可用");
                }
                break;
            default:
                rtmpUrl = list.get(0).getSeat_url(); // 流地址
                PreActUtil.setInt(mActivity, "seatid", 1);
                if (!CommonUtils.isNull(rtmpUrl)&&rtmpUrl.startsWith("rtmp")) {
                    mStreamer.setUrl(rtmpUrl);
                    seat.setText("机位"+list.size());
                } else {
                    ToastUtils.displayCenterToast(mActivity, "没有该机位，请您选择正确的直播地址");
                }
                break;
        }

    }
    /**
     * 美颜
     */
    private void turnSkinCare() {
        // Switches between filter id 19 when turning on and 0 when turning off, applied to the GL
        // render, and swaps the icon. isBeautyOpen records which one was set last.
        if (!isBeautyOpen) {
            // 美颜
            mStreamer.getImgTexFilterMgt().setFilter(mStreamer.getGLRender(), 19);
            mBeautyIv.setImageResource(R.mipmap.skin_care);
            isBeautyOpen = true;
        } else {
            // 关闭美颜
            mStreamer.getImgTexFilterMgt().setFilter(mStreamer.getGLRender(), 0);
            mBeautyIv.setImageResource(R.mipmap.skin_ignore);
            isBeautyOpen = false;
        }
    }

    /**
     * 闪光灯
     */
    private void turnFlash() {
        // The torch call and the flag change on every tap, but the icon changes only when the
        // facing value is 0, which is commented as the rear camera.
        int cameraFacing =mStreamer.getCameraFacing();
        LogUtils.i(TAG,"turnFlash当前相机状态:"+cameraFacing);
        if (isFlashOpened) {
            mStreamer.toggleTorch(false);
            if (cameraFacing == 0) {// 后置摄像头
                btnFlash.setBackgroundResource(R.mipmap.flash_off);
            }
            isFlashOpened = false;
        } else {
            mStreamer.toggleTorch(true);
            if (cameraFacing == 0) {// 后置摄像头
                btnFlash.setBackgroundResource(R.mipmap.flash_on);
            }
            isFlashOpened = true;
        }
    }

    /**
     * 开始或停止推流
     */
    private void startPublish() {
        if (mRecording) {
            stopStream();
            updateLiveStatus(0);
        } else {
            startStream();
            // Status 1 is sent when streaming starts, 0 when it stops or the screen closes.
            updateLiveStatus(1);// 往live接口中传入空闲或者忙碌
        }
    }

    /**
     * 切换摄像头
     */
    private void switchCamera() {
        // After a switch the flash icon shows off and the focus hints are cleared. isFlashOpened
        // is not changed here.
        mStreamer.switchCamera();
        //切换后重设变量
        btnFlash.setBackgroundResource(R.mipmap.flash_off);//闪光
        mCameraHintView.hideAll();
    }

    /**
     * 停止推流
     */
    private void stopStream() {
        // mRecording must be cleared before stopChronometer, because its guard stops the clock
        // only when the stream is not recording.
        mStreamer.stopStream();//停止推流
        btnPublish.setImageResource(R.mipmap.start);
        btnPublish.postInvalidate();
        mRecording = false;//bool 值
        stopChronometer();//停止计时器
    }

    /**
     * 开始推流
     */
    private void startStream() {
        mStreamer.startStream();//开始推流
        btnPublish.setImageResource(R.mipmap.stop);
        btnPublish.postInvalidate();
        mRecording = true;//bool 值
        // Example: after 90 s of streaming and a stop, recordingTime is 90000, so the base is set
        // 90 s back and the display continues from 00:01:30.
        mChronometer.setBase(SystemClock.elapsedRealtime() - recordingTime);
        mChronometer.start();
    }

    private void stopChronometer() {
        if (!mRecording && !mIsFileRecording) {
            mChronometer.stop();
            // Saves the streamed time so the next startStream can continue from it.
            recordingTime = SystemClock.elapsedRealtime() - mChronometer.getBase();
        }
    }

    @Override
    protected void onResume() {
        // The preview restart pairs with the stop in onPause. A permission request made here
        // pauses and resumes the screen, and mPermissionAsked keeps that from repeating.
        // Orientation is requested on every resume, and the watermark is shown for it when the
        // saved logo switch is on, otherwise hidden.
        super.onResume();
        startCameraPreviewWithPermCheck();//相机需要权限，采集预览尺寸
        mStreamer.onResume();
        if(mScreenState==0){
            //横屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            if(checked){
                showHorWaterLogo();
            }else{
                mStreamer.hideWaterMarkLogo();
            }

        }else{
            //竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if(checked){
                showVerWaterLogo();
            }else{
                mStreamer.hideWaterMarkLogo();
            }

        }
    }

    /**
     * 添加金山云水印，横屏
     */
    private void showHorWaterLogo() {
        // Positions are fractions of a 672 by 375 landscape reference, as the inline ratios show.
        // The logo width is half its pixel width over 672, and 0 is passed for the height. Saved
        // location 1 to 4 picks a corner, and any other value picks top left.
        String path = PrefLogoUtils.getString(mActivity,"path","");
        String logoPath =  "file://" + path;
        int location = PrefLogoUtils.getInt(mActivity,"location",0);
        int width = getMetrics(mActivity).widthPixels;
         int height=getMetrics(mActivity).heightPixels;
        float density = getMetrics(mActivity).density;
        int densityDpi = getMetrics(mActivity).densityDpi;
       int dpWidth =(int) (width / density);// 屏幕宽度(dp)
       int dpHeight = (int)(height / density);// 屏幕高度(dp)
       Uri uri = Uri.parse(logoPath);
        String pathPhoto = uri.getPath();
        Log.e("图片路径",""+pathPhoto);
        SpannableString spannableString=new SpannableString(pathPhoto);
        BitmapFactory.Options options=new BitmapFactory.Options();
        options.inJustDecodeBounds=true;
        // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight in options and
        // returns null instead of pixels.
        Bitmap bitmap= BitmapFactory.decodeFile(path,options);
        if(bitmap==null){
            Log.e("通过options获取到的bitmap为空","===");
        }
        int pxHeight=options.outHeight;
        int pxWidth=options.outWidth;
        float hourl=(float)pxWidth/(float)pxHeight;//该图片宽度与高度比值
        //像素转化dp
        int hei=(int)(pxHeight/density);
        int wid=(int)(pxWidth/density);
        Log.e("通过Options获取到的图片大小","width:"+wid+"height"+hei);
        float left = 0.029761905f;//距左边 20/672
        float top = 0.026666667f;//距上边 10/375
        float HXP = pxHeight / 2f / 375f;
        float WXP = pxWidth / 2f / 672f;//水印宽度比例
        float w = (float) (221.76 / hourl / 375);
        float h = (float) (123.75 * hourl / 672);
        switch (location) {
            case 1:
                //左上角
                mStreamer.showWaterMarkLogo(logoPath, left, top, WXP, 0, 1);
                break;
            case 2: {
                //右上角
                float l2 = (672 - pxWidth/2 - 20) / 672F;
                float x2 = 0.026666667f;
                float h2 = pxHeight / 2f / 375f;
                mStreamer.showWaterMarkLogo(logoPath, l2, x2, WXP, 0, 1);
                break;
            }
            case 3: {
                //左下角
                float l3 = 0.029761905f;
                // Same logo in a bottom corner: (375 - 50 - 10)/375 = 315/375 = 0.84, which keeps
                // the 10-unit gap of the top corners.
                float x3 = (375 - pxHeight/2 - 10) / 375F;
                float h3 = pxHeight / 2f / 375f;
                mStreamer.showWaterMarkLogo(logoPath, l3, x3, WXP, 0, 1);
                break;
            }
            case 4: {
                //右下角
                float l4 = (672 - pxWidth/2 - 20) / 672F;
                float x4 = (375 - pxHeight/2 - 10) / 375F;
                float h4 = pxHeight / 2f / 375f;
                mStreamer.showWaterMarkLogo(logoPath, l4, x4, WXP, 0, 1);
                break;
            }
            default:
                //左上角
                mStreamer.showWaterMarkLogo(logoPath, left, top, WXP, 0, 1);
                break;
        }
    }
    /**
     * Reads the default display's metrics into a new object on every call. The watermark methods
     * call it four times, once for each value they need.
     */
    public static DisplayMetrics getMetrics(Context context){
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }
    /**
     *
     * 添加金山云水印，竖屏
     */
    private void showVerWaterLogo() {
        // Same approach as the landscape version, but with a 375 by 672 portrait reference:
        // horizontal offsets are over 375, vertical offsets over 672, and both width and height
        // fractions are passed.
        String path = PrefLogoUtils.getString(mActivity,"path","");
        String logoPath =  "file://" + path;
        int location = PrefLogoUtils.getInt(mActivity,"location",0);
        int width = getMetrics(mActivity).widthPixels;
        int height=getMetrics(mActivity).heightPixels;
        float density = getMetrics(mActivity).density;
        int densityDpi = getMetrics(mActivity).densityDpi;
        int dpWidth =(int) (width / density);// 屏幕宽度(dp)
        int dpHeight = (int)(height / density);// 屏幕高度(dp)
        Uri uri = Uri.parse(logoPath);
        String pathPhoto = uri.getPath();
        Log.e("图片路径",""+pathPhoto);
        SpannableString spannableString=new SpannableString(pathPhoto);
        BitmapFactory.Options options=new BitmapFactory.Options();
        options.inJustDecodeBounds=true;

        Bitmap bitmap= BitmapFactory.decodeFile(path,options);
        if(bitmap==null){
            Log.e("通过options获取到的bitmap为空","===");
        }
        int pxHeight=options.outHeight;
        int pxWidth=options.outWidth;
        float hourl=(float)pxWidth/(float)pxHeight;//该图片宽度与高度比值
        //像素转化dp
        int hei=(int)(pxHeight/density);
        int wid=(int)(pxWidth/density);
        Log.e("通过Options获取到的图片大小","width:"+wid+"height"+hei);
        float left = 0.053333335f;//距左边 20/375
        float top = 0.014880952f;//距上边 10/672
        // pxWidth / hourl equals pxHeight, because hourl is width over height, so this is half the
        // logo height over 672. For a 200 by 100 logo the height fraction is 50/672 ≈ 0.074 and
        // the width fraction is 100/375 ≈ 0.267.
        float WXP = pxWidth / hourl / 2f / 672f;//水印高度比例
        float WXPB = pxWidth / 2f / 375f;//水印宽度比例
        float w = (float) (221.76 / hourl / 375);
        float h = (float) (123.75 * hourl / 672);
        switch (location) {
            case 1:
                //左上角
                mStreamer.showWaterMarkLogo(logoPath, left, top, WXPB, WXP, 1);
                break;
            case 2: {
                //右上角
                float l2 = (375 - pxWidth/2 - 20) / 375F;
                float x2 = 0.014880952f;
                float h2 = pxHeight / 2f / 375f;
                mStreamer.showWaterMarkLogo(logoPath, l2, x2, WXPB, WXP, 1);
                break;
            }
            case 3: {
                //左下角
                float l3 = 0.053333335f;
                // For a 200 by 100 logo: (672 - 50 - 10)/672 = 612/672 ≈ 0.911.
                float x3 = (672 - pxHeight/2 - 10) / 672F;
                float h3 = pxHeight / 2f / 375f;
                mStreamer.showWaterMarkLogo(logoPath, l3, x3, WXPB, WXP, 1);
                break;
            }
            case 4: {
                //右下角
                float l4 = (375 - pxWidth/2 - 20) / 375F;
                float x4 = (672 - pxHeight/2 - 10) / 672F;
                float h4 = pxHeight / 2f / 375f;
                mStreamer.showWaterMarkLogo(logoPath, l4, x4, WXPB, WXP, 1);
                break;
            }
            default:
                //左上角
                mStreamer.showWaterMarkLogo(logoPath, left, top, WXPB, WXP, 1);
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume restarts both the streamer and the preview, so the preview is not running while
        // the screen is paused.
        mStreamer.onPause();
        mStreamer.stopCameraPreview();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.i(TAG, "走了onDestroy()");
        // Pending retries and preview restarts are dropped before the streamer is released, and
        // the handler is then set to null. The idle report is sent last and uses only fields and
        // preferences, not the streamer.
        if (mMainHandler != null) {
            mMainHandler.removeCallbacksAndMessages(null);
            mMainHandler = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mLocationClient != null) {
            mLocationClient.unRegisterLocationListener(myListener);
            mLocationClient.stop();
        }
        mStreamer.release();
        updateLiveStatus(0);
    }

    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onBackoffClick();
                break;
        }
        // Only Back is consumed; other keys go to default handling. Back opens the end-live
        // dialog instead of finishing directly.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);// 只拦截back键。
    }

    /**
     * Cancel does nothing. Confirm stops the chronometer, clears mRecording and finishes, leaving
     * the streamer release and the idle report to onDestroy.
     */
    private void onBackoffClick() {
        new AlertDialog.Builder(mActivity)
                .setCancelable(true)
                .setTitle("结束直播?")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                        mChronometer.stop();
                        mRecording = false;
                        mActivity.finish();
                    }
                }).show();
    }
    private int id;
    private int mVideoResolution;//分辨率
    private int mVideoBitRate;//码率
    /**
     * Posts the session, live id, type (1 busy or 0 idle, per the log texts), name and location.
     * The name prefers mDetailName over mTitle, as the title view does. Before the first location
     * callback mLoadLocation is null, and the concatenation sends the text null.
     */
    private void updateLiveStatus(final int type) {
        RequestParams params = new RequestParams(Constants.URL_LIVE_STATUS);
        LoginUtils.getUserToken(mActivity);
        String session = LoginUtils.getUserSession(mActivity);
        params.addBodyParameter("sessionid", session);
        params.addBodyParameter("id", ""+id);
        params.addBodyParameter("type", ""+type);
        if (!CommonUtils.isNull(mDetailName)) {
            params.addBodyParameter("name", mDetailName+"");
            LogUtils.i(TAG,"更改直播状态mDetailName:"+mDetailName);
        } else {
            params.addBodyParameter("name", mTitle+"");
            LogUtils.i(TAG,"更改直播状态mTitle:"+mTitle);
        }
        params.addBodyParameter("position", mLoadLocation+"");//定位获取的地址
        CommonUtils.getRequestParameters(params, TAG + "更改直播状态接口参数：");// 日志中打印请求接口参数
        // Responses are only logged: a JSON status of 200 counts as success and any other as
        // failure. A missing message key throws a JSONException, which is printed. Network errors
        // and cancellations are ignored.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.i(TAG, "请求地址:"
                        + Constants.URL_LIVE_STATUS + "\n请求结果:" + result.toString());
                try {
                    JSONObject root = new JSONObject(result);
                    String message = root.getString("message");
                    int status = root.optInt("status");
                    if (status == 200) {
                        if (type == 0) {

                            LogUtils.i(TAG, "更改直播状态为空闲成功" + "---message：" + message);
                        } else {
                            LogUtils.i(TAG, "更改直播状态为忙碌成功" + "---message：" + message);
                        }
                    } else {
                        if (type == 0) {
                            LogUtils.i(TAG, "更改直播状态为空闲失败" + "---message：" + message);
                        } else {
                            LogUtils.i(TAG, "更改直播状态为忙碌失败" + "---message：" + message);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 获取分享信息
     */
    private void getShareInfoFormServer() {
        // Sends a GET for share data with this live id. On success, processData parses the
        // response and opens the share dialog. Failures are ignored.
        RequestParams params = new RequestParams(Constants.URL_SHARE_INFO);
        params.addBodyParameter("id", "" + id);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.i(TAG, "请求地址:"
                        + Constants.URL_SHARE_INFO + "\n请求结果:" + result.toString());
                processData(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 解析分享页面数据的方法
     */
    private void processData(String json) {
        // Expects a result object at the top level and builds ShareInfo from its JSON text. A
        // missing or non-object result throws a JSONException, which is printed, and no dialog
        // opens.
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject jsonResult = jsonObject.getJSONObject("result");
            shareInfo = ShareInfo.objectFromData(jsonResult.toString());
            showShareLayout();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示分享界面
     */
    private void showShareLayout() {
        // The dialog and its listener are set up once and reused on later taps.
        if (mShareDialog == null) {
            mShareDialog = new ShareDialog(this);
            mShareDialog.setShareListener(this);
        }
        mShareDialog.show();
    }
    private void dismissDialog() {
        // Does nothing when no progress dialog exists or it is already hidden.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
    @Override
    public void onShareWx() {
        // Shows a progress dialog, loads the share image, then shares the page with the image when
        // it loads, or without one on failure or cancellation. The first share argument is 0 here
        // and 1 in onShareWxCircle. Each tap creates a new progress dialog.
        mDialog = ProgressDialogUtils.creatProgressDialog(mActivity, "正在跳转...", true);
        ImageLoader.getInstance().loadImage(mSharePhoto, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                dismissDialog();
                ShareUtils.shareWebPage(0, MyLivingActivity.this, null, mShareUrl, mTitle, mShareSummary);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                dismissDialog();
                ShareUtils.shareWebPage(0, MyLivingActivity.this, bitmap, mShareUrl, mTitle, mShareSummary);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                dismissDialog();
                ShareUtils.shareWebPage(0, MyLivingActivity.this, null, mShareUrl, mTitle, mShareSummary);
            }
        });
    }

    @Override
    public void onShareWxCircle() {
        // Same flow as onShareWx, with 1 as the first share argument.
        mDialog = ProgressDialogUtils.creatProgressDialog(mActivity, "正在跳转...", true);
        ImageLoader.getInstance().loadImage(mSharePhoto, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                dismissDialog();
                ShareUtils.shareWebPage(1, MyLivingActivity.this, null, mShareUrl, mTitle, mShareSummary);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                dismissDialog();
                ShareUtils.shareWebPage(1, MyLivingActivity.this, bitmap, mShareUrl, mTitle, mShareSummary);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                dismissDialog();
                ShareUtils.shareWebPage(1, MyLivingActivity.this, null, mShareUrl, mTitle, mShareSummary);
            }
        });
    }

    @Override
    public void onCopyLink() {
        // Puts mShareUrl on the clipboard as a plain-text clip labelled ju xian.
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("ju xian", mShareUrl);
        cmb.setPrimaryClip(clipData);
        ToastUtils.displayCenterToast(mActivity,"您已成功复制到粘贴板!");
        LogUtils.i(TAG, "点击了onCopyLink--粘贴板内容：" + mShareUrl);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CAMERA_AUDIOREC:
                // Only the first result is checked, which is CAMERA in the request order, so the
                // preview starts without rechecking RECORD_AUDIO. Other request codes are ignored.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mStreamer.startCameraPreview();
                } else {
                    Log.e(TAG, "No CAMERA or AudioRecord permission");
                }
                break;
        }
    }
/**
 * Created in startLocation. onDestroy unregisters myListener and then stops the client.
 */
public LocationClient mLocationClient = null;
    public BDLocationListener myListener = new MyLocationListener();
    /**
     * Latest address text from the listener, null until the first callback. updateLiveStatus reads
     * it.
     */
    private String mLoadLocation;
    private void startLocation() {
        // The listener is registered before initLocation starts the client, so the first fix
        // reaches it.
        mLocationClient = new LocationClient(getApplicationContext());
        //声明LocationClient类
        mLocationClient.registerLocationListener(myListener);
        initLocation();
    }

    private void initLocation() {
        // Requests high-accuracy fixes with addresses in bd09ll coordinates every 1000 ms, so
        // mLoadLocation keeps being replaced until onDestroy stops the client.
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
//设置定位模式：高精度

        option.setCoorType("bd09ll");
//设置返回经纬度坐标类型：百度经纬度坐标

        option.setScanSpan(1000);
//设置发起定位请求的间隔，单位ms

        option.setIsNeedAddress(true);
//设置需要地址信息

        option.setOpenGps(true);
//设置使用gps

        option.setLocationNotify(true);
//设置当gps有效时按照1S/1次频率输出GPS结果

        option.setIsNeedLocationDescribe(true);
//设置需要位置语义化结果

        option.setIsNeedLocationPoiList(true);
//设置需要POI结果

        option.setIgnoreKillProcess(false);
//设置stop的时候是否杀死定位进程

        option.SetIgnoreCacheException(false);
//设置是否收集Crash信息

        option.setEnableSimulateGps(false);
//设置是否需要过滤GPS仿真结果

        mLocationClient.setLocOption(option);
        mLocationClient.start();

    }

    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // GPS and network fixes give city, district and street joined with no separator. The
            // offline, server error, network exception and criteria exception types give the
            // unknown-place text. Any other type leaves the text empty. Each callback overwrites
            // the previous value.
            StringBuffer sb = new StringBuffer(256);
            if (location.getLocType() == BDLocation.TypeGpsLocation){
                sb.append(location.getCity()+location.getDistrict()+location.getStreet());
            } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                sb.append(location.getCity()+location.getDistrict()+location.getStreet());
            } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
                sb.append("未知地点");
            } else if (location.getLocType() == BDLocation.TypeServerError) {
                sb.append("未知地点");
            } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
                sb.append("未知地点");
            } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                sb.append("未知地点");
            }
           mLoadLocation = sb.toString();
        }
    }

}
