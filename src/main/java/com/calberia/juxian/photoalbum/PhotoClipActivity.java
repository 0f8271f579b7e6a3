package com.calberia.juxian.photoalbum;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calberia.juxian.R;
import com.calberia.juxian.activity.other.BaseFragmentActivity;
import com.calberia.juxian.photoalbum.util.BitmapUtils;
import com.calberia.juxian.util.IconfontUtils;
import com.calberia.juxian.util.ToastUtils;


/**
 * 图片裁剪：按传入的宽高比("width"/"height"，默认 1:1)在图片中央画出裁剪框，
 * 点完成后裁出框内部分保存为 JPEG，RESULT_OK 并以 "path" 返回
 */
public class PhotoClipActivity extends BaseFragmentActivity implements View.OnClickListener {
    private PhotoClipActivity mActivity = this;
    private TextView back, title, tvOk;
    private ImageView ivPhoto;
    private Bitmap bitmap;
    private int aspectX;
    private int aspectY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_clip);
        init();
    }

    private void init() {
        Intent intent = getIntent();
        String path = intent.getStringExtra("path");
        aspectX = intent.getIntExtra("width", 1);
        aspectY = intent.getIntExtra("height", 1);
        back = (TextView) findViewById(R.id.my_top_back);
        back.setTypeface(IconfontUtils.getTypeface(mActivity));
        title = (TextView) findViewById(R.id.my_top_title);
        title.setText("裁剪");
        tvOk = (TextView) findViewById(R.id.my_top_store);
        tvOk.setVisibility(View.VISIBLE);
        tvOk.setText("完成");
        ivPhoto = (ImageView) findViewById(R.id.clip_image);
        back.setOnClickListener(this);
        tvOk.setOnClickListener(this);

        bitmap = new BitmapUtils(getApplicationContext()).decodeFile(path);
        if (bitmap == null) {
            ToastUtils.displayToast(mActivity, "图片加载失败");
            finish();
            return;
        }
        ivPhoto.setImageBitmap(bitmap);
        FrameLayout layout = (FrameLayout) findViewById(R.id.clip_layout);
        layout.addView(new ClipView(mActivity), ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_top_store:
                clip();
                break;
            case R.id.my_top_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 图片中央、按宽高比能放下的最大区域(图片坐标)
     */
    private Rect getClipRect() {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int clipWidth;
        int clipHeight;
        if (width * aspectY > height * aspectX) {
            clipHeight = height;
            clipWidth = height * aspectX / aspectY;
        } else {
            clipWidth = width;
            clipHeight = width * aspectY / aspectX;
        }
        int left = (width - clipWidth) / 2;
        int top = (height - clipHeight) / 2;
        return new Rect(left, top, left + clipWidth, top + clipHeight);
    }

    private void clip() {
        Rect rect = getClipRect();
        Bitmap clipBitmap = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
        String path = new BitmapUtils(mActivity).saveJpeg(clipBitmap, "clip_");
        if (path == null) {
            ToastUtils.displayToast(mActivity, "裁剪失败");
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("path", path);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 盖在图片上的裁剪框：框外变暗，框线为白色
     */
    private class ClipView extends View {
        private Paint maskPaint;
        private Paint linePaint;

        public ClipView(Context context) {
            super(context);
            maskPaint = new Paint();
            maskPaint.setColor(Color.parseColor("#99000000"));
            linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            linePaint.setColor(Color.WHITE);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(3);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // 把图片坐标的裁剪区换算到屏幕上显示的位置
            RectF frame = new RectF(getClipRect());
            ivPhoto.getImageMatrix().mapRect(frame);
            int width = getWidth();
            int height = getHeight();
            canvas.drawRect(0, 0, width, frame.top, maskPaint);
            canvas.drawRect(0, frame.bottom, width, height, maskPaint);
            canvas.drawRect(0, frame.top, frame.left, frame.bottom, maskPaint);
            canvas.drawRect(frame.right, frame.top, width, frame.bottom, maskPaint);
            canvas.drawRect(frame, linePaint);
        }
    }
}
