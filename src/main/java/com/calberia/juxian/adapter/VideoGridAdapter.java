/*
 * Feeds a video grid with one cell for each UploadEntity plus one trailing slot. All cells share
 * one ViewHolder-tagged layout. Bound slots show a thumbnail made synchronously and a delete icon
 * that reports the entity to the PathListener. The last slot hides the video part, leaving the add
 * button, and every add button opens the activity's dialog.
 */
package com.calberia.juxian.adapter;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calberia.juxian.R;
import com.calberia.juxian.activity.dynamic.VideoLoadActivity;
import com.calberia.juxian.bean.UploadEntity;

import java.util.ArrayList;

public class VideoGridAdapter extends BaseAdapter {
	private VideoLoadActivity mActivity;
	private ArrayList<UploadEntity> mPhotoList;
	private LayoutInflater mInflater;
	private final static String TAG = "VideoGridAdapter";

	private PathListener mListener;

	public VideoGridAdapter(VideoLoadActivity activity,
							ArrayList<UploadEntity> photoList) {
		mActivity = activity;
		mPhotoList = photoList;
		mInflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		// The extra slot shows only the add button, so two videos give three cells.
		return mPhotoList == null ? 0 : mPhotoList.size() + 1;
	}

	@Override
	public UploadEntity getItem( int position) {
		// Entities exist only below the list size; the last slot has none.
		return mPhotoList == null ? null : mPhotoList.get(position);
	}

	@Override
	public long getItemId( int position) {
		return position;
	}

	@Override
	public View getView( int position,  View convertView, ViewGroup parent) {
		if (mActivity == null) {
			return null;
		}
		ViewHolder holder = null;
		// Every cell uses the same layout, so any recycled view already carries a ViewHolder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.publish_video_grid_item, parent, false);
			holder.videoLayout = (RelativeLayout) convertView.findViewById(R.id.my_video_display);
			holder.photoImg = (ImageView) convertView.findViewById(R.id.video_img);
			holder.deleteImg = (ImageView) convertView.findViewById(R.id.delete_img);
			holder.addImg = (ImageView) convertView.findViewById(R.id.publish_add_photo_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// the extra last slot only offers the add button
		if (position < mPhotoList.size()) {
		final UploadEntity path = mPhotoList.get(position);

			// Set visible explicitly because a recycled cell may have been the last slot with this
			// layout hidden.
			holder.videoLayout.setVisibility(View.VISIBLE);
			// MICRO_KIND requests the smallest thumbnail, decoded on the calling thread at every
			// bind.
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path.getPath(),
					MediaStore.Images.Thumbnails.MICRO_KIND);
			holder.photoImg.setImageBitmap(bitmap);
			// The listener is replaced on every bind, so a recycled cell deletes the entity it now
			// shows.
			holder.deleteImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (null != mListener) {
						mListener.onPathDeleted(path);
					}
				}
			});
		} else {
			// Hiding the video part leaves the add button, whose listener below is set on every
			// cell, not only the last.
			holder.videoLayout.setVisibility(View.GONE);
		}

		//添加

		holder.addImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.showDialog();
			}
		});

		return convertView;
	}

	public void setOnPathListener(PathListener listener) {
		mListener = listener;
	}

	private class ViewHolder {
		ImageView photoImg;
		ImageView deleteImg;
		ImageView addImg;
		RelativeLayout videoLayout;
	}

	public static interface PathListener {
		public void onPathDeleted(UploadEntity path);
		public void onAddPath();
	}
}
