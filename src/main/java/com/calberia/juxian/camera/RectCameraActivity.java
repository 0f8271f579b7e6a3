package com.calberia.juxian.camera;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.calberia.juxian.R;
import com.calberia.juxian.activity.other.BaseFragmentActivity;
import com.calberia.juxian.util.ToastUtils;

/**
 * 带扫描框的拍照界面：type 0 为正方形(头像)，1 为 16:9(封面)；
 * 拍到的照片按框裁剪后以 "path" 返回
 */
public class RectCameraActivity extends BaseFragmentActivity implements View.OnClickListener {
    private RectCameraActivity mActivity = this;
    private MaskSurfaceView surfaceView;
    private TextView tvCancel;
    private TextView tvTake;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_rect_camera);
        init();
    }

    private void init() {
        int type = getIntent().getIntExtra("type", 0);
        surfaceView = (MaskSurfaceView) findViewById(R.id.rect_camera_surface);
        tvCancel = (TextView) findViewById(R.id.rect_camera_cancel);
        tvTake = (TextView) findViewById(R.id.rect_camera_take);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        // 1: 16:9 的封面框，其余为正方形头像框
        if (type == 1) {
            surfaceView.setMaskSize(screenWidth, screenWidth * 9 / 16);
        } else {
            surfaceView.setMaskSize(screenWidth, screenWidth);
        }
        tvCancel.setOnClickListener(this);
        tvTake.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rect_camera_take:
                tvTake.setEnabled(false);
                CameraHelper.getInstance().takePicture(new CameraHelper.OnCaptureCallback() {
                    @Override
                    public void onCapture(boolean success, String path) {
                        if (success) {
                            Intent intent = new Intent();
                            intent.putExtra("path", path);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            ToastUtils.displayToast(mActivity, "拍照失败");
                            tvTake.setEnabled(true);
                        }
                    }
                });
                break;
            case R.id.rect_camera_cancel:
                finish();
                break;
            default:
                break;
        }
    }
}
