/*
 * A three-state load indicator. loading() shows the animated drawable and tip and disables clicks.
 * loadSuccess() hides the view and stops any running animation. loadFailed() stops the animation,
 * shows the failure image and text, and makes the whole view clickable through the listener given
 * to setOnFailedClickListener.
 */
package com.calberia.juxian.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calberia.juxian.R;

/**
 * 加载布局
 */
public class LoadingView extends LinearLayout {
	private ImageView mLoadingIv;
	private TextView mLoadingTv;
	/**
	 * Held here and attached only when loadFailed runs.
	 */
	private OnClickListener mOnclClickListener;

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	@SuppressLint("NewApi")
	public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		// Inflating with this as root attaches the layout and returns this view, so the lookups
		// search its children.
		View loadingView = LayoutInflater.from(context).inflate(R.layout.loading_view, this);
		mLoadingIv = (ImageView) loadingView.findViewById(R.id.loading_iv);
		mLoadingTv = (TextView) loadingView.findViewById(R.id.loading_tip_tv);
	}

	/**
	 * 加载中
	 */
	public void loading() {
		setVisibility(View.VISIBLE);
		mLoadingIv.setImageResource(R.drawable.loading);
		// The cast needs R.drawable.loading to be an AnimationDrawable, or it throws
		// ClassCastException.
		AnimationDrawable animationDrawable = (AnimationDrawable) this.mLoadingIv.getDrawable();
		animationDrawable.start();
		mLoadingTv.setText(R.string.loading_tip_loading);
		// Clears any retry listener so taps during loading do nothing.
		setOnClickListener(null);
	}

	/**
	 * 加载成功
	 */
	public void loadSuccess() {
		setVisibility(View.GONE);
		setOnClickListener(null);
		Drawable drawable = mLoadingIv.getDrawable();
		// The current drawable may be null or not animated, such as the static image loadFailed
		// sets, so it is checked before stopping.
		if (drawable != null && drawable instanceof AnimationDrawable) {
			AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
			if (animationDrawable.isRunning()) {
				animationDrawable.stop();
			}
		}
	}

	/**
	 * 加载失败
	 */
	public void loadFailed() {
		setVisibility(View.VISIBLE);
		// A listener set after this call is not attached until the next loadFailed.
		setOnClickListener(mOnclClickListener);
		Drawable drawable = mLoadingIv.getDrawable();
		if (drawable != null && drawable instanceof AnimationDrawable) {
			AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
			if (animationDrawable.isRunning()) {
				animationDrawable.stop();
			}
		}
		// The animation is stopped before its drawable is replaced.
		mLoadingIv.setImageResource(R.mipmap.loading_fail);
		mLoadingTv.setText(R.string.loading_tip_failed);
	}

	/**
	 * 单击失败事件
	 * 
	 * @param onclClickListener
	 */
	public void setOnFailedClickListener(OnClickListener onclClickListener) {
		mOnclClickListener = onclClickListener;
	}
}
