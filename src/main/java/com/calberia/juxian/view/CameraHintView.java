/*
 * Draws touch feedback over a camera preview: an outlined green rectangle where focus was
 * requested, and a centred zoom label such as "x2.5". Each hint is cleared HINT_DURATION after its
 * last update. startFocus and updateZoomRatio each store their hint, cancel that hint's pending
 * hide runnable and post it again, so a burst of calls keeps the hint up instead of letting an
 * early timer remove it. onDraw paints whichever hints are non-null. hideAll cancels both timers
 * and clears both hints at once.
 */
package com.calberia.juxian.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.ksyun.media.streamer.capture.camera.ICameraHintView;

import java.util.Locale;

/**
 * 直播预览上的触摸提示：点击对焦的方框、双指缩放的倍数，显示一秒后消失
 */
public class CameraHintView extends View implements ICameraHintView {

    /**
     * Milliseconds a hint stays on screen after its most recent update.
     */
    private static final long HINT_DURATION = 1000;

    private final Paint mFocusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mZoomPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Rect mFocusRect;
    private String mZoomText;

    /**
     * Posted on the view's handler; it clears only the focus box, so the zoom label keeps its own
     * timer.
     */
    private final Runnable mHideFocus = new Runnable() {
        @Override
        public void run() {
            mFocusRect = null;
            invalidate();
        }
    };

    private final Runnable mHideZoom = new Runnable() {
        @Override
        public void run() {
            mZoomText = null;
            invalidate();
        }
    };

    public CameraHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mFocusPaint.setStyle(Paint.Style.STROKE);
        mFocusPaint.setStrokeWidth(2 * density);
        mFocusPaint.setColor(Color.GREEN);
        mZoomPaint.setColor(Color.WHITE);
        mZoomPaint.setTextAlign(Paint.Align.CENTER);
        mZoomPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24,
                getResources().getDisplayMetrics()));
    }

    @Override
    public void startFocus(Rect rect) {
        // Copies the rectangle, so later changes to the caller's Rect don't move the box that is
        // drawn.
        mFocusRect = new Rect(rect);
        // Drops the earlier hide before posting a new one. Without this, the first tap's timer
        // would clear a box drawn by a later tap well before a full second had passed.
        removeCallbacks(mHideFocus);
        postDelayed(mHideFocus, HINT_DURATION);
        invalidate();
    }

    @Override
    public void updateZoomRatio(float ratio) {
        // A ratio of 2.0 formats as "x2.0". With the default locale, the decimal separator may be
        // a comma on some devices.
        mZoomText = String.format(Locale.getDefault(), "x%.1f", ratio);
        removeCallbacks(mHideZoom);
        postDelayed(mHideZoom, HINT_DURATION);
        invalidate();
    }

    /**
     * 隐藏全部提示（如切换摄像头后）
     */
    public void hideAll() {
        removeCallbacks(mHideFocus);
        removeCallbacks(mHideZoom);
        mFocusRect = null;
        mZoomText = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mFocusRect != null) {
            canvas.drawRect(mFocusRect, mFocusPaint);
        }
        if (mZoomText != null) {
            // Computes the baseline that puts the text's vertical centre at the view's centre.
            // Ascent is negative and descent positive; for example, height 400 with ascent -20 and
            // descent 5 gives y = 200 + 7.5 = 207.5.
            float y = getHeight() / 2f - (mZoomPaint.descent() + mZoomPaint.ascent()) / 2f;
            canvas.drawText(mZoomText, getWidth() / 2f, y, mZoomPaint);
        }
    }
}
