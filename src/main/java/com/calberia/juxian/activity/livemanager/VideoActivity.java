/*
 * Lets the user write text and attach one video, then sends both to an activity's dynamic feed
 * through UploadVideoService.uploadDynamicVideo. Upload progress arrives through an Observer
 * registered on the shared UploadDynamicVideoManager observable. A value of 100 closes the
 * progress dialog and finishes the screen after one second; 0 closes the dialog and shows a
 * failure toast. Picking, recording or deleting the video updates videoPath and bitmap, and
 * initDisplay redraws the add and delete controls from them.
 */
package com.calberia.juxian.activity.livemanager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calberia.juxian.Manager.UploadDynamicVideoManager;
import com.calberia.juxian.R;
import com.calberia.juxian.activity.dynamic.PictureLoadActivity;
import com.calberia.juxian.activity.other.BaseFragmentActivity;
import com.calberia.juxian.bean.UploadEntity;
import com.calberia.juxian.bean.UploadInfo;
import com.calberia.juxian.listener.DialogDismissListener;
import com.calberia.juxian.service.UploadVideoService;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.ConstantValues;
import com.calberia.juxian.util.DialogUtils;
import com.calberia.juxian.util.IconfontUtils;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.LoginUtils;
import com.calberia.juxian.util.ProgressDialogUtils;
import com.calberia.juxian.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**我的视频动态界面：文字 + 一段视频，发布到活动的动态里*/
public class VideoActivity extends BaseFragmentActivity implements View.OnClickListener, DialogDismissListener {
    private String TAG = "VideoActivity-->";
    private Context mContext = this;
    private VideoActivity mActivity = this;
    private TextView back, title, tvsend;
    private ProgressDialog progressDialog;
    private static final int CHOOSE_VIDEO_CASE = 1;
    private EditText etContent;
    private RelativeLayout rlVideoAdd;
    private ImageView ivVideo;
    private TextView tvAdd, tvDelete;
    private String sLoadContent;
    private String videoPath;
    private Bitmap bitmap;
    /**
     * Target activity id taken from the intent extra "id"; it is 0 when the extra is absent.
     */
    private int actId;
    private UploadInfo uploadInfo;
    /**
     * Kept so the observer can be removed on a later send or in onDestroy.
     */
    private UploadDynamicVideoManager observable;
    private MyObserver myObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_up);
        init();
        setListener();
    }

    private void init() {
        actId = getIntent().getIntExtra("id", 0);
        back = (TextView) findViewById(R.id.my_top_back);
        back.setTypeface(IconfontUtils.getTypeface(mActivity));
        tvsend = (TextView) findViewById(R.id.my_top_store);
        title = (TextView) findViewById(R.id.my_top_title);
        title.setText("视频");
        tvsend.setVisibility(View.VISIBLE);
        tvsend.setText("发送");
        etContent = (EditText) findViewById(R.id.et_video_content);
        rlVideoAdd = (RelativeLayout) findViewById(R.id.rl_video_add);
        ivVideo = (ImageView) findViewById(R.id.iv_video_thumb);
        tvAdd = (TextView) findViewById(R.id.tv_video_add);
        tvDelete = (TextView) findViewById(R.id.tv_video_delete);
    }

    private void setListener() {
        back.setOnClickListener(this);
        tvsend.setOnClickListener(this);
        rlVideoAdd.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_top_store:
                if (validateLoadAll()) {
                    // The dialog stays open until updateProgress receives 100 or 0.
                    progressDialog = ProgressDialogUtils.creatProgressDialog(mActivity, "正在上传...", false);
                    // UploadVideoService 从这里读取要发布到的活动id
                    LoginUtils.setcolumnId(mActivity, actId);
                    ArrayList<UploadEntity> list = new ArrayList<>();
                    // Only the video flag and path are set here, unlike VideoLoadActivity, which
                    // also fills in the name, size and date.
                    UploadEntity entity = new UploadEntity();
                    entity.setVideo(true);
                    entity.setPath(videoPath);
                    list.add(entity);
                    new UploadVideoService(mContext, uploadInfo, list, bitmap).uploadDynamicVideo();
                    //调用观察者模式实时刷新进度条
                    if (observable != null && myObserver != null) {
                        observable.deleteObserver(myObserver);
                    }
                    observable = UploadDynamicVideoManager.getObservable();
                    myObserver = new MyObserver();
                    observable.addObserver(myObserver);
                }
                break;
            case R.id.rl_video_add:
                showDialog();
                break;
            case R.id.tv_video_delete:
                // Clearing the path makes validateLoadAll reject sending until a new video is
                // chosen.
                videoPath = null;
                bitmap = null;
                initDisplay();
                break;
            case R.id.my_top_back:
                finish();
                break;
            default:
                break;
        }
    }

    public void showDialog() {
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

    private void pickVideo() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, ConstantValues.LAUNCH_ALBUM_VIDEO_CODE);
    }

    private void launchVideo() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        startActivityForResult(intent, ConstantValues.LAUNCH_VIDEO_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 相册和录像都在 data 里带回视频的 Uri
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case ConstantValues.LAUNCH_VIDEO_CODE:
                case ConstantValues.LAUNCH_ALBUM_VIDEO_CODE:
                    handleVideoBack(data);
                    break;
                default:
                    break;
            }
        }
    }

    private void handleVideoBack(Intent data) {
        String path = PictureLoadActivity.getRealFilePath(mContext, data.getData());
        if (CommonUtils.isNull(path) || !new File(path).isFile()) {
            ToastUtils.displayToast(mContext, "请选择本地视频");
            return;
        }
        // Assigned only after the file check, so a bad pick keeps the previous video.
        videoPath = path;
        bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
        initDisplay();
    }

    private void initDisplay() {
        // The layout is driven by videoPath alone: empty shows the add prompt, and set shows the
        // thumbnail and the delete button.
        if (CommonUtils.isNull(videoPath)) {
            ivVideo.setImageBitmap(null);
            tvAdd.setVisibility(View.VISIBLE);
            tvDelete.setVisibility(View.GONE);
        } else {
            // bitmap may be null if no thumbnail could be made, which leaves the image blank while
            // the delete control still shows.
            ivVideo.setImageBitmap(bitmap);
            tvAdd.setVisibility(View.GONE);
            tvDelete.setVisibility(View.VISIBLE);
        }
    }

    //验证发布内容
    private boolean validateLoadAll() {
        uploadInfo = new UploadInfo();
        sLoadContent = etContent.getText().toString().trim();
        // The text may be empty; only the video is required.
        if (CommonUtils.isNull(videoPath)) {
            ToastUtils.displayToast(mActivity, "请添加视频");
            return false;
        }
        uploadInfo.setContent(sLoadContent);
        uploadInfo.setId(actId);
        return true;
    }

    private void dissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void updateProgress(int data) {
        // Values other than 100 and 0 are only logged; for example, 45 keeps the dialog open.
        if (data == 100) {
            // 上传完成一秒后关闭加载框并退出
            new MyHandler().sendEmptyMessageDelayed(0, 1000);
        } else if (data == 0) {
            dissDialog();
            ToastUtils.displayToast(mActivity, "上传失败");
        }
        LogUtils.i(TAG + "视频动态进度条", data + "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering keeps the shared observable from calling into this destroyed screen on
        // later notifications.
        if (observable != null) {
            observable.deleteObserver(myObserver);
        }
    }

    //接受上传进度
    class MyObserver implements Observer {
        @Override
        public void update(Observable observable, Object data) {
            // The cast is unconditional, so every notification must carry an Integer percentage.
            updateProgress((Integer) data);
        }
    }

    //处理完成加载进度返回
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Any message, whatever its what value, closes the dialog and ends the screen.
            super.handleMessage(msg);
            dissDialog();
            finish();
        }
    }
}
