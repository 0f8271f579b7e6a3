/*
 * Binds SourceBean rows into a list of the user's image-text items, showing a title, a status
 * label, a delete checkbox and an image that ImageLoader loads in the background. getView fills a
 * row holder from the bean at the given position. For position 0, while UploadPhotoService runs,
 * it also registers a MyReceiver that listens for the "com.calberia.juxian.service" broadcast and
 * updates that row's progress bar. Only one receiver is kept at a time: the old one is
 * unregistered before a new one is registered, and it is dropped when its holder is bound to
 * another row.
 */
package com.calberia.juxian.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.calberia.juxian.R;
import com.calberia.juxian.activity.mycenter.MyImageTextActivity;
import com.calberia.juxian.bean.SourceBean;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.ImageUtil;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.view.VerticalProgressBar;

import java.util.HashMap;
import java.util.List;

public class ImageTextAdapter extends BaseAdapter {
	private MyImageTextActivity activity;
	private List<SourceBean> list;
	private ImageLoader imageLoader;


	private class ViewHolder {
		CheckBox mDeleteCb;
		ImageView mImage;
		TextView mTitle;
		TextView mNumber;
		TextView mState;
		VerticalProgressBar mProgress;

	}

	private HashMap<Integer, View> mView;
	/**
	 * The receiver currently registered, or null; it is replaced on each position-0 bind while the
	 * upload service runs.
	 */
	private MyReceiver myReceiver;
	/**
	 * Holds the holder from the latest getView call; MyReceiver keeps the holder of the row it
	 * was registered for.
	 */
	ViewHolder viewHolder = null;
	public HashMap<Integer, Integer> visiblecheck;
	public HashMap<Integer, Boolean> ischeck;

	/**
	 * Replaces the backing list without notifying, so the list view redraws only after
	 * notifyDataSetChanged is called.
	 */
	public void setChecks(List<SourceBean> list2) {
		this.list = list2;
	}


	/**
	 * The activity is the Context used to inflate rows, check the service, and register and
	 * unregister the receiver.
	 */
	public ImageTextAdapter(List<SourceBean> list, MyImageTextActivity activity) {
		this.list = list;
		this.activity = activity;
		imageLoader = ImageLoader.getInstance();

		mView = new HashMap<Integer, View>();
		visiblecheck = new HashMap<Integer, Integer>();
		ischeck = new HashMap<Integer, Boolean>();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public SourceBean getItem(int i) {
		return list.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Ids are the bean's hashCode, not its position.
		return list.get(i).hashCode();
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {

		// A null view means there is no row to recycle; otherwise the holder stored in the tag is
		// reused, so findViewById runs once per row view.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = View.inflate(activity, R.layout.view_list_my_image_text_item, null);
			viewHolder.mDeleteCb = (CheckBox) view.findViewById(R.id.my_image_text_cb);
			viewHolder.mImage = (ImageView) view.findViewById(R.id.view_my_image_iv);
			viewHolder.mTitle = (TextView) view.findViewById(R.id.view_my_title_tv);
			viewHolder.mNumber = (TextView) view.findViewById(R.id.view_my_number_tv);
			viewHolder.mState = (TextView) view.findViewById(R.id.view_my_state_tv);
			viewHolder.mProgress = (VerticalProgressBar) view.findViewById(R.id.civ);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		final SourceBean bean = list.get(i);
		viewHolder.mTitle.setText(bean.getTitle() + "");
		int state = bean.getState();
		// Codes 0 to 7 each get a fixed label; for any other code mState is not set in this bind.
		if (state == 0) {
			viewHolder.mState.setText("未审核");
		} else if (state == 1) {
			viewHolder.mState.setText("已审核");
		} else if (state == 2) {
			viewHolder.mState.setText("未通过审核");
		} else if (state == 3) {
			viewHolder.mState.setText("已采用");
		} else if (state == 4) {
			viewHolder.mState.setText("直播中");
		} else if (state == 5) {
			viewHolder.mState.setText("直播结束");
		} else if (state == 6) {
			viewHolder.mState.setText("上传中");
		} else if (state == 7) {
			viewHolder.mState.setText("上传失败");
		}


		// A hidden checkbox is made INVISIBLE rather than GONE, so the row keeps its space for it.
		if (bean.isCheckBoxVisible()) {
			viewHolder.mDeleteCb.setVisibility(View.VISIBLE);
		} else {
			viewHolder.mDeleteCb.setVisibility(View.INVISIBLE);
			viewHolder.mDeleteCb.setChecked(false);

		}
		// The checked state always follows bean.isChecked(), which overrides the unchecked reset
		// above, so a hidden box can still end up checked.
		if (bean.isChecked()) {
			viewHolder.mDeleteCb.setChecked(true);
		} else {
			viewHolder.mDeleteCb.setChecked(false);
		}
		int id = bean.getId();

		// The progress bar shows only for position 0, and only while UploadPhotoService is
		// running. Each such bind replaces the registered MyReceiver with one keyed to that row's bean id.
		boolean isServiceWork = CommonUtils.isServiceWork(activity, "com.calberia.juxian.service.UploadPhotoService");
		if (i == 0 && isServiceWork) {
			viewHolder.mProgress.setVisibility(View.VISIBLE);
			// Unregistering first keeps a single receiver active; binding position 0 twice leaves
			// only the second receiver registered.
			if (myReceiver != null) {
				activity.unregisterReceiver(myReceiver);
			}
			myReceiver = new MyReceiver(id);
			// The receiver writes into this holder, so if the row view is recycled for another
			// position, the branch below unregisters it.
			myReceiver.mHolder = viewHolder;
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.calberia.juxian.service");
			CommonUtils.registerReceiver(activity, myReceiver, filter);
		} else {
			viewHolder.mProgress.setVisibility(View.GONE);
			// A holder that is rebound to another position, or shown while the service is stopped,
			// releases the receiver tied to it; a receiver bound to a different holder stays
			// registered.
			if (myReceiver != null && myReceiver.mHolder == viewHolder) {
				activity.unregisterReceiver(myReceiver);
				myReceiver = null;
			}
		}

		final ImageView mImg = viewHolder.mImage;
		mImg.setTag(bean);
		// loadImage is not tied to a view, so the listener puts the bitmap into the ImageView
		// captured for this bind, if that view still shows this bean.
		imageLoader.loadImage(bean.getPhoto(), ImageUtil.getNormalImageOptions(), new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				if (mImg.getTag() == bean) {
					mImg.setImageBitmap(loadedImage);
				}
			}
		});
		return view;
	}


	/**
	 * The last id read from a broadcast; MyReceiver.onReceive writes it and all receiver instances
	 * share it.
	 */
	int uploadId;

	// 自定义广播接收器
	class MyReceiver extends BroadcastReceiver {
		/**
		 * The bean id of the row this receiver was created for; broadcasts carrying any other id
		 * hide the bar.
		 */
		private int mId;
		ViewHolder mHolder;

		public MyReceiver(int id) {
			super();
			mId = id;
		}

		// 重写onReceive方法
		@Override
		public void onReceive(Context context, Intent intent) {
			// mHolder is read at delivery time, so the update goes to whatever row that holder
			// shows at that moment.
			ViewHolder viewHolder = mHolder;
			Bundle bundle = intent.getExtras();
			// getInt returns 0 when a key is absent, so a broadcast without "id" matches only a
			// bean whose id is 0.
			int progress = bundle.getInt("progress");

			uploadId = bundle.getInt("id");
			// For example, mId 12 with extras id 12 and progress 40 shows the bar at 40 with the
			// text "40%"; id 13 hides the bar.
			if (uploadId == mId) {
				viewHolder.mProgress.setVisibility(View.VISIBLE);
				viewHolder.mProgress.setProgress(progress);
				viewHolder.mProgress.setText(progress + "%");
			} else {
				viewHolder.mProgress.setVisibility(View.GONE);
			}
			LogUtils.i("成功吧进度条", progress + "");
			// At 100 the bar is hidden even for a matching id, right after it was set to 100
			// above.
			if (progress == 100) {
				viewHolder.mProgress.setVisibility(View.GONE);
			}

		}

	}


}
