/*
 * Stand-in for the KSYun live streamer SDK (not served in a version with these members);
 * touch handling of the camera preview: a tap focuses there, a pinch zooms, both shown on the hint view.
 */
package com.ksyun.media.streamer.capture.camera;

import android.graphics.Rect;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;

import com.ksyun.media.streamer.capture.CameraCapture;

import java.util.Collections;
import java.util.List;

public class CameraTouchHelper implements View.OnTouchListener {

    /** 没有相机参数时允许的最大倍数. */
    private static final float DEFAULT_MAX_ZOOM = 4f;

    private CameraCapture mCameraCapture;
    private ICameraHintView mCameraHintView;
    private ScaleGestureDetector mScaleDetector;
    private float mZoomRatio = 1f;
    private boolean mScaled;
    private float mDownX;
    private float mDownY;

    public void setCameraCapture(CameraCapture cameraCapture) {
        mCameraCapture = cameraCapture;
    }

    public void setCameraHintView(ICameraHintView cameraHintView) {
        mCameraHintView = cameraHintView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mScaleDetector == null) {
            mScaleDetector = new ScaleGestureDetector(v.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    mScaled = true;
                    zoom(mZoomRatio * detector.getScaleFactor());
                    return true;
                }
            });
        }
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mScaled = false;
                break;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                if (!mScaled && Math.abs(event.getX() - mDownX) < slop && Math.abs(event.getY() - mDownY) < slop) {
                    focus(v, (int) event.getX(), (int) event.getY());
                }
                break;
        }
        return true;
    }

    /**
     * 以点击处为中心、边长为预览短边1/5的区域对焦
     */
    private void focus(View v, int x, int y) {
        int half = Math.min(v.getWidth(), v.getHeight()) / 10;
        int left = Math.max(0, Math.min(x - half, v.getWidth() - 2 * half));
        int top = Math.max(0, Math.min(y - half, v.getHeight() - 2 * half));
        Rect rect = new Rect(left, top, left + 2 * half, top + 2 * half);
        Camera.Parameters parameters = mCameraCapture == null ? null : mCameraCapture.getCameraParameters();
        if (parameters != null && parameters.getMaxNumFocusAreas() > 0 && v.getWidth() > 0 && v.getHeight() > 0) {
            // Camera areas use -1000..1000 over the whole preview.
            Rect area = new Rect(rect.left * 2000 / v.getWidth() - 1000, rect.top * 2000 / v.getHeight() - 1000,
                    rect.right * 2000 / v.getWidth() - 1000, rect.bottom * 2000 / v.getHeight() - 1000);
            List<Camera.Area> areas = Collections.singletonList(new Camera.Area(area, 1000));
            parameters.setFocusAreas(areas);
            // In this stub, CameraCapture only stores the parameters it is given, so the focus
            // area reaches no camera; the SDK's capture applies them to the opened camera.
            mCameraCapture.setCameraParameters(parameters);
        }
        if (mCameraHintView != null) {
            mCameraHintView.startFocus(rect);
        }
    }

    /**
     * 缩放到 ratio 倍（1 到相机支持的最大倍数之间）
     */
    private void zoom(float ratio) {
        Camera.Parameters parameters = mCameraCapture == null ? null : mCameraCapture.getCameraParameters();
        boolean zoomSupported = parameters != null && parameters.isZoomSupported();
        // The stub CameraCapture has no parameters until a caller sets some, so a pinch here is
        // clamped to DEFAULT_MAX_ZOOM and only the hint view sees the new ratio.
        float maxRatio = zoomSupported
                ? parameters.getZoomRatios().get(parameters.getMaxZoom()) / 100f : DEFAULT_MAX_ZOOM;
        mZoomRatio = Math.max(1f, Math.min(ratio, maxRatio));
        if (zoomSupported) {
            // Zoom ratios are in hundredths; the largest step not above the wanted ratio is used.
            List<Integer> ratios = parameters.getZoomRatios();
            int zoom = 0;
            while (zoom < parameters.getMaxZoom() && ratios.get(zoom + 1) <= mZoomRatio * 100) {
                zoom++;
            }
            parameters.setZoom(zoom);
            mCameraCapture.setCameraParameters(parameters);
        }
        if (mCameraHintView != null) {
            mCameraHintView.updateZoomRatio(mZoomRatio);
        }
    }
}
