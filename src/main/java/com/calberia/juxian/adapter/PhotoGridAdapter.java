/*
 * Feeds a photo grid with one cell for each UploadEntity plus one add cell at the end. getCount
 * reports the list size plus one, and getView builds the last slot from a separate add layout
 * whose button opens the activity's dialog. Every other slot reuses a ViewHolder-tagged cell sized
 * to a quarter of the screen width. That cell shows either a video thumbnail made on the spot or
 * an image loaded through Universal Image Loader. The delete icon reports its entity to the
 * PathListener set by setOnPathListener.
 */
package com.calberia.juxian.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calberia.juxian.R;
import com.calberia.juxian.activity.dynamic.PictureLoadActivity;
import com.calberia.juxian.bean.UploadEntity;

import java.util.ArrayList;

public class PhotoGridAdapter extends BaseAdapter {
	private PictureLoadActivity mActivity;
	private ArrayList<UploadEntity> mPhotoList;
	private BitmapFactory.Options mDecodingOptions;
	private LayoutInflater mInflater;
	private final static String TAG = "PhotoGridAdapter";
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private int mScreenWidth;
	private DisplayImageOptions mOptions;

	private PathListener mListener;

	public PhotoGridAdapter(PictureLoadActivity activity,
							ArrayList<UploadEntity> photoList) {
		mActivity = activity;
		mPhotoList = photoList;
		// The screen width in pixels sets the cell size as a quarter of it, so 1080 px gives 270
		// px cells.
		mScreenWidth = activity.getResources().getDisplayMetrics().widthPixels;
		mDecodingOptions = new BitmapFactory.Options();
		// These decoding options go to the loader below with outWidth set to the quarter width.
		mDecodingOptions.outWidth = mScreenWidth / 4;
		mInflater = LayoutInflater.from(activity);
		// Loading, empty URI and failure all show the same default mipmap. Images are cached in
		// memory and on disk, EXIF orientation is applied, and RGB_565 keeps two bytes per pixel.
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.img_default)
				.showImageForEmptyUri(R.mipmap.img_default)
				.showImageOnFail(R.mipmap.img_default).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.decodingOptions(mDecodingOptions)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		// The extra slot is the add cell, so three photos give four cells; a null list gives no
		// cells at all.
		return mPhotoList == null ? 0 : mPhotoList.size() + 1;
	}

	@Override
	public UploadEntity getItem( int position) {
		// Only positions below the list size have an entity; the add cell at position size has
		// none.
		return mPhotoList == null ? null : mPhotoList.get(position);
	}

	@Override
	public long getItemId( int position) {
		return position;
	}

	@Override
	public View getView( int position,  View convertView, ViewGroup parent) {
		// The add cell is inflated fresh on each call and never gets a ViewHolder tag.
		if(mPhotoList == null || position >= mPhotoList.size()){
			 convertView = mInflater.inflate(R.layout.publish_add_item,parent, false);
			convertView.findViewById(R.id.publish_add_photo_iv).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mActivity.showDialog();
				}
			});
			return convertView;
		}else {
			if (mActivity == null) {
				return null;
			}
			ViewHolder holder = null;
			// A recycled view may be the untagged add cell, so only a view tagged with a
			// ViewHolder is reused; anything else is replaced.
			if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.layout_item_pic_new, parent, false);
				holder.photoImg = (ImageView) convertView
						.findViewById(R.id.image_pic_content);
				holder.deleteImg = (ImageView) convertView
						.findViewById(R.id.image_pic_delete);
				holder.editText = (EditText) convertView
						.findViewById(R.id.et_pic_content);
				// The size caps and layout params together make the photo a square one quarter of
				// the screen wide.
				holder.photoImg.setMaxWidth(mScreenWidth / 4);
				holder.photoImg.setMaxHeight(mScreenWidth / 4);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						mScreenWidth / 4, mScreenWidth / 4);
				holder.photoImg.setLayoutParams(params);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final UploadEntity path = mPhotoList.get(position);


			holder.photoImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
			//视频
			if(path.isVideo()){
				// The video thumbnail is built on the calling thread each time the cell binds,
				// with MICRO_KIND asking for the smallest size.
				Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path.getPath(),
						MediaStore.Images.Thumbnails.MICRO_KIND);
				holder.photoImg.setImageBitmap(bitmap);
			}else{
				mImageLoader.displayImage("file://" + path.getPath(), holder.photoImg, mOptions);
			}
				holder.deleteImg.setVisibility(View.VISIBLE);
			 
			// The listener is replaced on every bind, so a recycled cell reports the entity it now
			// shows.
			holder.deleteImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (null != mListener) {
						mListener.onPathDeleted(path);
					}
				}
			});
			return convertView;
		}
	}

	public void setOnPathListener(PathListener listener) {
		mListener = listener;
	}

	/**
	 * Cached in the cell's tag so reused cells skip the findViewById lookups.
	 */
	private class ViewHolder {
		ImageView photoImg;
		ImageView deleteImg;
		EditText editText;
	}

	public static interface PathListener {
		public void onPathDeleted(UploadEntity path);
		public void onAddPath();
	}
}
