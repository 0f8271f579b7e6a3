/*
 * A row that shows a SourceVideo's title and photo. The code-built constructor inflates the
 * layout, binds the child views and then fills them. The photo is fetched asynchronously through
 * Universal Image Loader and set on the image view when loading completes.
 */
package com.calberia.juxian.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.calberia.juxian.R;
import com.calberia.juxian.activity.mycenter.MyImageTextActivity;
import com.calberia.juxian.bean.SourceVideo;
import com.calberia.juxian.util.ImageUtil;

public class LoadItemView extends LinearLayout {

	private TextView mTitle;
	private TextView mNumber;
	private TextView mState;
	private CheckBox mDeleteCb;
	private ImageView mImage;
	private VerticalProgressBar mProgress;
	public ProgressBar mProgressBar;
	private MyImageTextActivity mContext;
	private ImageLoader imageLoader;
	public LoadItemView(Context context, SourceVideo sourceVideo) {
		super(context);
		// Casts the context, so this constructor throws ClassCastException unless it gets a
		// MyImageTextActivity.
		mContext = (MyImageTextActivity) context;
		imageLoader = ImageLoader.getInstance();
		inflate(context, R.layout.view_load_item, this);
		initView();
		setSourceVideo(sourceVideo);
	}

	/**
	 * Leaves mContext and imageLoader null and binds no data, which is fine because only the other
	 * constructor calls setSourceVideo.
	 */
	public LoadItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.view_load_item, this);
		initView();
	}

	private void initView() {
		mDeleteCb = (CheckBox) findViewById(R.id.my_image_text_cb);
		mImage = (ImageView) findViewById(R.id.view_my_image_iv);
		mTitle = (TextView) findViewById(R.id.view_my_title_tv);
		mNumber = (TextView) findViewById(R.id.view_my_number_tv);
		mState = (TextView) findViewById(R.id.view_my_state_tv);
		mProgress = (VerticalProgressBar) findViewById(R.id.civ);
	}

	private void setSourceVideo(SourceVideo sourceVideo) {
		// The empty-string concatenation shows a null title as the text "null" instead of
		// throwing.
		mTitle.setText("" + sourceVideo.getTitle());

		// A final local copy lets the anonymous listener reach the image view.
		final ImageView mImg = mImage;
		// loadImage is tied to no view, so the bitmap appears only through this callback; a failed
		// load leaves the image as it was.
		imageLoader.loadImage(sourceVideo.getPhoto(), ImageUtil.getNormalImageOptions(), new SimpleImageLoadingListener() {

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				mImg.setImageBitmap(loadedImage);
			}
		});

	}
}
