/*
 * Stand-in for the KSYun live streamer SDK (not served in a version with these members);
 * a camera/encoder/RTMP device without camera, encoder or network: keeps its settings, reports
 * camera-ready (1000) and stream-opened (0) through the main looper, and counts what it would send.
 */
package com.ksyun.media.streamer.kit;

import android.content.Context;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.ksyun.media.streamer.capture.CameraCapture;
import com.ksyun.media.streamer.filter.imgtex.ImgTexFilterMgt;
import com.ksyun.media.streamer.util.gles.GLRender;

public class KSYStreamer {

    /** 推流已打开. */
    private static final int INFO_OPEN_STREAM_SUCCESS = 0;
    /** 相机已就绪. */
    private static final int INFO_CAMERA_INIT_DONE = 1000;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final CameraCapture mCameraCapture = new CameraCapture();
    private final GLRender mGLRender = new GLRender();
    private final ImgTexFilterMgt mImgTexFilterMgt = new ImgTexFilterMgt();
    private OnInfoListener mOnInfoListener;
    private OnErrorListener mOnErrorListener;

    private String mUrl;
    private int mPreviewResolution;
    private int mTargetWidth;
    private int mTargetHeight;
    private float mPreviewFps;
    private float mTargetFps;
    private int mInitVideoKBitrate;
    private int mMaxVideoKBitrate;
    private int mMinVideoKBitrate;
    private int mAudioSampleRate;
    private int mAudioKBitrate;
    private float mIFrameInterval;
    private int mEncodeMethod;
    private int mVideoEncodeScene;
    private int mVideoEncodeProfile;
    private int mRotateDegrees;
    private int mCameraFacing;
    private boolean mTorchOn;
    private String mWaterMarkLogoPath;
    private float[] mWaterMarkLogoRect;

    private boolean mPreviewing;
    private boolean mStreaming;
    private boolean mPaused;
    /** 已经"发送"的时长（毫秒），不含当前这一段. */
    private long mSentMs;
    /** 当前发送段的开始时间，没有在发送时为-1. */
    private long mSendStart = -1;

    /**
     * The context is ignored here, whereas the SDK's streamer uses it to set up the camera and
     * encoders.
     */
    public KSYStreamer(Context context) {
    }

    /**
     * A fixed string, not an SDK version number.
     */
    public static String getVersion() {
        return "stand-in";
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setPreviewResolution(int resolution) {
        mPreviewResolution = resolution;
    }

    public void setTargetResolution(int width, int height) {
        mTargetWidth = width;
        mTargetHeight = height;
    }

    public int getTargetWidth() {
        return mTargetWidth;
    }

    public void setPreviewFps(float fps) {
        mPreviewFps = fps;
    }

    public void setTargetFps(float fps) {
        mTargetFps = fps;
    }

    public void setVideoKBitrate(int initVideoKBitrate, int maxVideoKBitrate, int minVideoKBitrate) {
        mInitVideoKBitrate = initVideoKBitrate;
        mMaxVideoKBitrate = maxVideoKBitrate;
        mMinVideoKBitrate = minVideoKBitrate;
    }

    public void setAudioSampleRate(int sampleRate) {
        mAudioSampleRate = sampleRate;
    }

    public void setAudioKBitrate(int kBitrate) {
        mAudioKBitrate = kBitrate;
    }

    public void setIFrameInterval(float interval) {
        mIFrameInterval = interval;
    }

    public void setEncodeMethod(int encodeMethod) {
        mEncodeMethod = encodeMethod;
    }

    public int getVideoEncodeMethod() {
        return mEncodeMethod;
    }

    public void setVideoEncodeScene(int scene) {
        mVideoEncodeScene = scene;
    }

    public void setVideoEncodeProfile(int profile) {
        mVideoEncodeProfile = profile;
    }

    public void setRotateDegrees(int degrees) {
        mRotateDegrees = degrees;
    }

    /** 0 后置，1 前置. */
    public void setCameraFacing(int facing) {
        mCameraFacing = facing;
    }

    public int getCameraFacing() {
        return mCameraFacing;
    }

    /**
     * Only hands the view to the stub GLRender, which stores it; nothing is ever drawn on it.
     */
    public void setDisplayPreview(GLSurfaceView previewView) {
        mGLRender.init(previewView);
    }

    public CameraCapture getCameraCapture() {
        return mCameraCapture;
    }

    public GLRender getGLRender() {
        return mGLRender;
    }

    public ImgTexFilterMgt getImgTexFilterMgt() {
        return mImgTexFilterMgt;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    /** The listener the app registered: a test reports an encoder or network error through it. */
    public OnErrorListener getOnErrorListener() {
        return mOnErrorListener;
    }

    /**
     * No camera is opened; the call only sets the flag and posts 1000 to the main looper. A second
     * call while previewing posts nothing.
     */
    public void startCameraPreview() {
        if (!mPreviewing) {
            mPreviewing = true;
            postInfo(INFO_CAMERA_INIT_DONE);
        }
    }

    public void stopCameraPreview() {
        mPreviewing = false;
    }

    public boolean isPreviewing() {
        return mPreviewing;
    }

    /**
     * 切换前后摄像头，闪光灯随之关闭
     */
    public void switchCamera() {
        // Flips the stored facing at once; the SDK reopens the other camera instead.
        mCameraFacing = mCameraFacing == 0 ? 1 : 0;
        mTorchOn = false;
    }

    /**
     * 开关闪光灯，只有后置摄像头有闪光灯
     */
    public boolean toggleTorch(boolean open) {
        if (open && mCameraFacing != 0) {
            return false;
        }
        mTorchOn = open;
        return true;
    }

    public boolean isTorchOn() {
        return mTorchOn;
    }

    /**
     * 开始推流：打开成功后在主线程报告 0
     */
    public boolean startStream() {
        if (mStreaming) {
            return false;
        }
        mStreaming = true;
        updateSending();
        postInfo(INFO_OPEN_STREAM_SUCCESS);
        return true;
    }

    public boolean stopStream() {
        if (!mStreaming) {
            return false;
        }
        mStreaming = false;
        updateSending();
        return true;
    }

    public boolean isStreaming() {
        return mStreaming;
    }

    /** 回到前台，继续发送画面. */
    public void onResume() {
        mPaused = false;
        updateSending();
    }

    /** 进入后台，暂停发送画面. */
    public void onPause() {
        mPaused = true;
        updateSending();
    }

    public void release() {
        stopStream();
        stopCameraPreview();
        mOnInfoListener = null;
        mOnErrorListener = null;
        mMainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 水印，位置和大小是画面宽高的比例
     */
    public void showWaterMarkLogo(String path, float x, float y, float w, float h, float alpha) {
        mWaterMarkLogoPath = path;
        mWaterMarkLogoRect = new float[]{x, y, w, h, alpha};
    }

    public void hideWaterMarkLogo() {
        mWaterMarkLogoPath = null;
        mWaterMarkLogoRect = null;
    }

    public String getWaterMarkLogoPath() {
        return mWaterMarkLogoPath;
    }

    /** x, y, w, h, alpha as given to showWaterMarkLogo. */
    public float[] getWaterMarkLogoRect() {
        return mWaterMarkLogoRect;
    }

    /** 推流地址的主机. */
    public String getRtmpHostIP() {
        return mUrl == null ? "" : Uri.parse(mUrl).getHost();
    }

    /** 没有编码器，不会丢帧. */
    public int getDroppedFrameCount() {
        return 0;
    }

    /** 连接不花时间. */
    public int getConnectTime() {
        return 0;
    }

    public int getDnsParseTime() {
        return 0;
    }

    /** 按目标帧率算出已"编码"的帧数. */
    public long getEncodedFrames() {
        return (long) (sentMs() * mTargetFps / 1000);
    }

    /** 按视频初始码率加音频码率算出已"上传"的KB. */
    public int getUploadedKBytes() {
        return (int) (sentMs() * (mInitVideoKBitrate + mAudioKBitrate) / 8 / 1000);
    }

    /**
     * Stays at the initial video bitrate plus the audio bitrate while sending. The max and min
     * given to setVideoKBitrate are stored but never used.
     */
    public int getCurrentUploadKBitrate() {
        return mSendStart >= 0 ? mInitVideoKBitrate + mAudioKBitrate : 0;
    }

    /**
     * 推流中且在前台时才算在发送
     */
    private void updateSending() {
        boolean sending = mStreaming && !mPaused;
        if (sending && mSendStart < 0) {
            mSendStart = SystemClock.elapsedRealtime();
        } else if (!sending && mSendStart >= 0) {
            mSentMs += SystemClock.elapsedRealtime() - mSendStart;
            mSendStart = -1;
        }
    }

    private long sentMs() {
        return mSentMs + (mSendStart >= 0 ? SystemClock.elapsedRealtime() - mSendStart : 0);
    }

    private void postInfo(final int what) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnInfoListener != null) {
                    mOnInfoListener.onInfo(what, 0, 0);
                }
            }
        });
    }

    public interface OnInfoListener {
        void onInfo(int what, int msg1, int msg2);
    }

    public interface OnErrorListener {
        void onError(int what, int msg1, int msg2);
    }
}
