package com.calberia.juxian.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.calberia.juxian.photoalbum.util.BitmapUtils;
import com.calberia.juxian.util.LogUtils;

import java.io.IOException;
import java.util.List;

/**
 * 相机帮助类：打开/释放后置摄像头，拍照后按 MaskSurfaceView 的扫描框裁剪并保存为 JPEG
 */
public class CameraHelper {
    private static final String TAG = "CameraHelper";
    private static CameraHelper helper;
    private Camera camera;
    private MaskSurfaceView surfaceView;
    /**
     * 摄像头画面相对竖屏需要旋转的角度
     */
    private int rotation = 90;
    /**
     * 扫描框距离顶部的高度，与 MaskSurfaceView 画框时的计算一致
     */
    private int maskTop;

    private CameraHelper() {
    }

    public static synchronized CameraHelper getInstance() {
        if (helper == null) {
            helper = new CameraHelper();
        }
        return helper;
    }

    public void setMaskSurfaceView(MaskSurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    /**
     * 打开相机并开始预览，每次 surface 改变都会重新打开
     */
    public void openCamera(SurfaceHolder holder, int width, int height, int screenWidth, int screenHeight) {
        releaseCamera();
        maskTop = (int) ((float) (screenHeight * 60) / (float) 640);
        try {
            camera = Camera.open();
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, info);
            rotation = info.orientation;
            camera.setDisplayOrientation(rotation);
            Camera.Parameters parameters = camera.getParameters();
            // 竖屏时预览尺寸的宽高与 surface 相反
            Camera.Size previewSize = getBestSize(parameters.getSupportedPreviewSizes(), height, width);
            if (previewSize != null) {
                parameters.setPreviewSize(previewSize.width, previewSize.height);
            }
            parameters.setPictureFormat(android.graphics.ImageFormat.JPEG);
            camera.setParameters(parameters);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            LogUtils.e(TAG, "打开相机失败" + e.toString());
            releaseCamera();
        } catch (RuntimeException e) {
            LogUtils.e(TAG, "打开相机失败" + e.toString());
            releaseCamera();
        }
    }

    public void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * 拍照，裁剪出扫描框里的部分，保存后通过回调交回文件路径
     */
    public void takePicture(final OnCaptureCallback callback) {
        if (camera == null) {
            callback.onCapture(false, null);
            return;
        }
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                String path = savePicture(data);
                callback.onCapture(path != null, path);
            }
        });
    }

    private String savePicture(byte[] data) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            return null;
        }
        // 旋转成竖屏看到的方向
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // {扫描框宽, 扫描框高, surface宽, surface高}，按比例换算到照片上
        int[] size = surfaceView.getMaskSize();
        float scaleX = (float) rotated.getWidth() / size[2];
        float scaleY = (float) rotated.getHeight() / size[3];
        int left = 0;
        int top = (int) (maskTop * scaleY);
        int cropWidth = Math.min((int) (size[0] * scaleX), rotated.getWidth());
        int cropHeight = Math.min((int) (size[1] * scaleY), rotated.getHeight() - top);
        Bitmap cropped = Bitmap.createBitmap(rotated, left, top, cropWidth, cropHeight);

        return new BitmapUtils(surfaceView.getContext()).saveJpeg(cropped, "");
    }

    /**
     * 选出与 surface 比例最接近的预览尺寸
     */
    private Camera.Size getBestSize(List<Camera.Size> sizes, int width, int height) {
        if (sizes == null) {
            return null;
        }
        float ratio = (float) width / height;
        Camera.Size best = null;
        float diff = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            float d = Math.abs((float) size.width / size.height - ratio);
            if (d < diff) {
                diff = d;
                best = size;
            }
        }
        return best;
    }

    /**
     * 拍照回调：success 为 false 时 path 为 null
     */
    public interface OnCaptureCallback {
        void onCapture(boolean success, String path);
    }
}
