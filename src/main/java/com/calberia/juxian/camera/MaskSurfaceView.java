/*
 * Stacks a camera preview surface under a view that draws a framed mask region. When the surface
 * is sized, its callbacks store the surface width and height and pass them with the screen size to
 * the CameraHelper singleton to open the camera. When the surface is destroyed, they release it.
 * The constructor registers this view with CameraHelper before any surface exists. The overlay
 * draws nothing until setMaskSize gives a non-zero size that fits inside the surface. getMaskSize
 * reports the mask and surface sizes as they are at the moment of the call.
 */
package com.calberia.juxian.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class MaskSurfaceView extends FrameLayout {

    private MaskView imageView;
    private int width;
    private int height;
    private MSurfaceView surfaceView;
    /**
     * 扫描框的宽度
     */
    private int maskWidth;
    /**
     * 扫描框的高度
     */
    private int maskHeight;
    /**
     * 屏幕的宽高
     */
    private int screenHeight;
    private int screenWidth;

    public MaskSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new MSurfaceView(context);
        imageView = new MaskView(context);
        // -1 is MATCH_PARENT for both width and height. The preview is added first because later
        // children draw on top, which keeps the mask above the camera image.
        addView(surfaceView, -1, -1);
        addView(imageView, -1, -1);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // The screen size is read once here, so a later rotation does not update it.
        screenHeight = display.getHeight();
        screenWidth = display.getWidth();
        CameraHelper.getInstance().setMaskSurfaceView(this);
    }

    private class MaskView extends View {
        private Paint linePaint;
        private Paint rectPaint;


        public MaskView(Context context) {
            super(context);
            linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            linePaint.setColor(Color.BLUE);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(0);
            linePaint.setAlpha(20);
            rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            rectPaint.setColor(Color.BLACK);
            rectPaint.setStyle(Paint.Style.FILL);
            rectPaint.setAlpha(250);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // width and height stay 0 until surfaceChanged runs, so any non-zero mask is skipped
            // until then. A mask of 0 by 0 counts as unset.
            if ((maskHeight == 0 && maskWidth == 0) || maskHeight > height || maskWidth > width) {
                return;
            }
            // Worked example: with screenHeight 1280, dy is 1280 * 60 / 640 = 120 pixels.
            int dy = (int) ((float) (screenHeight * 60) / (float) 640);//避开标题栏距离top多高
            //四角颜色
            canvas.drawRect(0, 0, maskWidth, dy, rectPaint);
            // The first rectangle is an opaque band above the mask and the second runs from its
            // bottom edge to the screen bottom, both only maskWidth wide. The third rectangle is a
            // faint hairline outline of the mask, drawn with stroke width 0.
            canvas.drawRect(0, maskHeight + dy, maskWidth, screenHeight, rectPaint);
            canvas.drawRect(0, dy, maskWidth, maskHeight + dy, linePaint);
            super.onDraw(canvas);
        }
    }

    public void setMaskSize(int maskWidth, int maskHeight) {
        this.maskHeight = maskHeight;
        this.maskWidth = maskWidth;
    }

    public SurfaceHolder getHolder() {
        return surfaceView.getHolder();
    }

    public int[] getMaskSize() {
        return new MaskSize().size;
    }

    private class MaskSize {
        private int[] size;

        private MaskSize() {
            // The array is copied at construction, so the order is mask width, mask height,
            // surface width, surface height.
            size = new int[]{maskWidth, maskHeight, width, height};
        }
    }

    private class MSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
        SurfaceHolder holder;

        public MSurfaceView(Context context) {
            super(context);
            holder = getHolder();
            holder.setFormat(PixelFormat.TRANSPARENT);
            // Earlier Android versions need the push-buffer type for a camera preview; later
            // versions set it automatically.
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            holder.addCallback(this);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {

        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // The surface size is stored before the camera opens, so that onDraw and getMaskSize
            // see the current size. Every size change passes the new size to openCamera again.
            MaskSurfaceView.this.width = width;
            MaskSurfaceView.this.height = height;
            CameraHelper.getInstance().openCamera(holder, MaskSurfaceView.this.width,
                    MaskSurfaceView.this.height, screenWidth, screenHeight);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            CameraHelper.getInstance().releaseCamera();
        }
    }

}
