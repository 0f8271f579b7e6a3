/*
 * Backs a list where each photo carries a caption EditText that writes into its UploadEntity's
 * content as the user types. Each cell's position lives in its EditText's tag and is reset on
 * every bind. The one TextWatcher and touch listener attached when the cell is created therefore
 * always act on the row now shown. index records the row whose EditText last received a touch-up.
 * Taps on the photo and the delete icon go to the PathListener along with their position.
 */
package com.calberia.juxian.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.tencent.mm.opensdk.utils.Log;
import com.calberia.juxian.R;
import com.calberia.juxian.activity.dynamic.PictureLoadActivity;
import com.calberia.juxian.bean.UploadEntity;
import com.calberia.juxian.util.CommonUtils;

import java.util.ArrayList;

public class PhotoTextAdapter extends BaseAdapter {
	private PictureLoadActivity mActivity;
	private ArrayList<UploadEntity> mPhotoList;
	private BitmapFactory.Options mDecodingOptions;
	private LayoutInflater mInflater;
	private final static String TAG = "PhotoGridAdapter";
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private int mScreenWidth;
	private DisplayImageOptions mOptions;
	/**
	 * Stays -1 until an EditText gets ACTION_UP, then holds that row's position.
	 */
	private Integer index = -1;
	private PathListener mListener;


	public PhotoTextAdapter(PictureLoadActivity activity,
							ArrayList<UploadEntity> photoList) {
		mActivity = activity;
		mPhotoList = photoList;
		mScreenWidth = activity.getResources().getDisplayMetrics().widthPixels;
		mDecodingOptions = new BitmapFactory.Options();
		// This is a quarter of the screen width, for example 270 for a 1080 px screen, passed to
		// the loader through the decoding options.
		mDecodingOptions.outWidth = mScreenWidth / 4;
		// Every placeholder case shows pic_load, and SimpleBitmapDisplayer sets the finished
		// bitmap without animation.
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.pic_load)
				.showImageForEmptyUri(R.mipmap.pic_load)
				.showImageOnFail(R.mipmap.pic_load).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.decodingOptions(mDecodingOptions)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer())
				.build();
	}

	@Override
	public int getCount() {
		// There is one row per entity and no trailing add row, unlike the grid adapters.
		return mPhotoList.size() ;
	}

	@Override
	public UploadEntity getItem(int position) {
		return mPhotoList == null ? null : mPhotoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Listeners are added only when a cell is created; adding them on each bind would stack
		// watchers on recycled EditTexts.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.layout_item_pic_new, parent, false);
			viewHolder.photoImg = (ImageView) convertView.findViewById(R.id.image_pic_content);
			viewHolder.editText = (EditText) convertView.findViewById(R.id.et_pic_content);
			viewHolder.deleteImg = (ImageView) convertView.findViewById(R.id.image_pic_delete);
			/**
			 * 给每个EditText设置监听器
			 */
			viewHolder.editText.setTag(Integer.valueOf(position));
			// It returns false, so the EditText still handles the touch for focus and cursor
			// placement.
			viewHolder.editText.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP){
						// The tag is read when the touch happens, so it reflects whatever position
						// the cell was last bound to.
						int position = (Integer) v.getTag();
						//设置当前选择中的哪一个Edittext的抬起事件
						index = position;
					}
					return false;
				}
			});
			class MyTextWatcher implements TextWatcher {

				private ViewHolder mHolder;

				public MyTextWatcher(ViewHolder holder) {
					mHolder = holder;
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					if (s != null) {
						// The position comes from the tag, not from the captured position, because
						// one watcher serves every row this cell is later bound to.
						int position = (Integer) mHolder.editText.getTag();
						UploadEntity uploadEntity = mPhotoList.get(position);
						uploadEntity.setContent(s.toString());
					}
				}
			}
			viewHolder.editText.addTextChangedListener(new MyTextWatcher(viewHolder));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			// Retagging on reuse makes typing in a recycled cell write to the new row's entity
			// instead of the first row it showed.
			viewHolder.editText.setTag(position);
		}
		final UploadEntity uploadPath = mPhotoList.get(position);
		String picContent = uploadPath.getContent();
		String imagePath = uploadPath.getPath();
		Log.e("图片的地址",position+"   "+imagePath);
		Log.e("图片的内容",position+"   "+picContent);

		// The image loads only when the path passes both checks; otherwise the placeholder is set
		// directly so a recycled cell drops its old picture.
		if(imagePath != null &&!CommonUtils.isNull(imagePath)){
			mImageLoader.displayImage("file://" + imagePath, viewHolder.photoImg, mOptions);
		}else {
			viewHolder.photoImg.setImageResource(R.mipmap.pic_load);
		}
		//设置字符
		if(picContent != null && !CommonUtils.isNull(picContent)){
		// setText fires afterTextChanged, which writes the same text back into the entity at the
		// tag's position; the tag is already current, so the right row is touched.
		viewHolder.editText.setText(picContent);
		}else {
			// An empty content shows a blank field, and the watcher then stores "" as that
			// entity's content.
			viewHolder.editText.setText("");
		}

		// Click listeners are recreated on each bind so they capture this row's final position and
		// entity.
		viewHolder.photoImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onAddPath(position, uploadPath);
				}
			}
		});
		viewHolder.deleteImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onPathDeleted(position);
				}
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
		EditText editText;
	}

	public static interface PathListener {
		public void onPathDeleted(int position);
		public void onAddPath(int position,UploadEntity uploadPath);
	}
}
