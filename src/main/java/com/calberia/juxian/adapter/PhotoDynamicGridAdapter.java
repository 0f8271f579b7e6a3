package com.calberia.juxian.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore.Images.Thumbnails;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calberia.juxian.R;
import com.calberia.juxian.activity.livemanager.PicTextActivity;
import com.calberia.juxian.bean.UploadEntity;

import java.util.ArrayList;

public class PhotoDynamicGridAdapter extends BaseAdapter {
	private static final String TAG = "PhotoGridAdapter";

	private ArrayList<UploadEntity> mPhotoList;
	private PathListener mListener;
	private LayoutInflater mInflater;
	/**
	 * These decoding options are shared by every display call; outWidth is set to a third of the
	 * screen width.
	 */
	private BitmapFactory.Options mDecodingOptions;
	private PicTextActivity mActivity;
	private ImageLoader mImageLoader = ImageLoader.getInstance();

	private DisplayImageOptions mOptions;

	private int mScreenWidth;// 屏幕宽度

	public PhotoDynamicGridAdapter(PicTextActivity context, ArrayList<UploadEntity> data) {
		this.mActivity = context;
		this.mPhotoList = data;

		mScreenWidth = context.getResources().getDisplayMetrics().widthPixels;

		mDecodingOptions = new BitmapFactory.Options();
		mDecodingOptions.outWidth = mScreenWidth / 3;

		mInflater = LayoutInflater.from(context);
		// The loading, empty-URI and failure images are all nor_pic; bitmaps are cached in memory
		// and on disk and decoded as RGB_565, which uses two bytes per pixel.
		mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.nor_pic)
				.showImageForEmptyUri(R.mipmap.nor_pic).showImageOnFail(R.mipmap.nor_pic).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).decodingOptions(mDecodingOptions)
				.bitmapConfig(Bitmap.Config.RGB_565).build();// 构建完成

	}

	@Override
	public int getCount() {
		// For example, a null or empty list gives 1 (the add tile only), two entries give 3, three
		// give 3, and four give 5.
		int count = 0;
		if (mPhotoList == null || mPhotoList.size() == 0) {
			count = 1;
		} else if (mPhotoList.size() != 3) {
			count = mPhotoList.size()+1;
		} else {
			count =  mPhotoList.size();
		}
		return count;
	}

	@Override
	public UploadEntity getItem(int position) {
		// Valid only for positions below the list size; the add tile has no entry.
		return mPhotoList == null ? null : mPhotoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// Positions below the list size are entry cells; every other position, including the whole
		// grid when the list is null, takes the add-tile branch.
		if (mPhotoList != null && position < mPhotoList.size()) {
			if (mActivity != null) {

				ViewHolder holder;

				// The tag check matters because add-tile views carry no ViewHolder tag, so a
				// recycled add tile is never reused as an entry cell.
				if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
					holder = new ViewHolder();
					convertView = mInflater.inflate(R.layout.dynamic_photo_grid_item, parent, false);

					holder.photoImg = (ImageView) convertView.findViewById(R.id.photo_img);
					holder.deleteImg = (ImageView) convertView.findViewById(R.id.delete_img);
					holder.videoFlagImg = (ImageView) convertView.findViewById(R.id.video_flag_img);

					// Each cell is a square one third of the screen width wide, for example 360 by
					// 360 on a 1080-pixel screen.
					holder.photoImg.setMaxWidth(mScreenWidth / 3);
					holder.photoImg.setMaxHeight(mScreenWidth / 3);
					holder.photoImg.setLayoutParams(new RelativeLayout.LayoutParams(mScreenWidth / 3, mScreenWidth / 3));

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				final UploadEntity path = mPhotoList.get(position);

				holder.photoImg.setScaleType(ImageView.ScaleType.CENTER_CROP);

				if (path.isVideo()) {
					// The video thumbnail is built on the calling thread from the file at
					// getPath(), each time the cell is bound.
					Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path.getPath(),
							Thumbnails.MICRO_KIND);
					holder.photoImg.setImageBitmap(bitmap);

					holder.videoFlagImg.setVisibility(View.VISIBLE);
				} else {
					mImageLoader.displayImage("file://" + path.getPath(), holder.photoImg, mOptions);

					holder.videoFlagImg.setVisibility(View.GONE);
				}
				holder.deleteImg.setVisibility(View.VISIBLE);
				// The listener captures this bind's entry, so a reused cell reports the entry it
				// shows now; the deletion itself is left to the listener.
				holder.deleteImg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mListener != null) {
							mListener.onPathDeleted(path);
						}
					}
				});
				view = convertView;
			}
		} else {


			// The add tile is inflated anew on every call and never reuses convertView.
			convertView = mInflater.inflate(R.layout.dynamic_add_item, parent, false);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.publish_add_photo_iv);

			if (mPhotoList != null && mPhotoList.size() == 3) {
				imageView.setVisibility(View.GONE);
			}

			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mActivity.showDialog();
				}
			});
			view = convertView;

		}

		return view;
	}

	public void setOnPathListener(PathListener listener) {
		mListener = listener;
	}

	private class ViewHolder {
		ImageView photoImg;
		ImageView deleteImg;
		ImageView videoFlagImg;
	}

	/**
	 * Callbacks for cell actions; the grid calls onPathDeleted with the entry whose delete button
	 * was tapped.
	 */
	public interface PathListener {
		void onAddPath();

		void onPathDeleted(UploadEntity path);
	}

}
