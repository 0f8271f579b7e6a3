/*
 * A ProgressBar that replaces the stock drawing with its own. A translucent dark band rises from
 * the bottom in proportion to progress/max, with optional centred text on top. setProgress and
 * setText both invalidate, so every change redraws.
 */
package com.calberia.juxian.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

/**
 * 竖直进度条：进度从下往上填充，中间显示文字（如上传百分比）
 */
public class VerticalProgressBar extends ProgressBar {

    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * An empty or null text means no label is drawn.
     */
    private String mText = "";

    public VerticalProgressBar(Context context, AttributeSet attrs) {
        // The horizontal style makes the bar determinate, so setProgress takes effect.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        // Black with alpha 0x99, about 60% opaque, so the picture underneath stays visible.
        mFillPaint.setColor(0x99000000);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    public void setText(String text) {
        mText = text;
        invalidate();
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        int max = getMax();
        // Skips the band when max is zero, which avoids dividing by zero.
        if (max > 0) {
            // Example: height 200, progress 30 and max 100 give top = 200 - 60 = 140, so the band
            // covers the bottom 60 px.
            float top = height - height * (float) getProgress() / max;
            canvas.drawRect(0, top, width, height, mFillPaint);
        }
        if (mText != null && mText.length() > 0) {
            float y = height / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
            canvas.drawText(mText, width / 2f, y, mTextPaint);
        }
    }
}
