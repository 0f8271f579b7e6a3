/*
 * Binds PhotoBean items into rows, each with an image and an editable caption. Each row's EditText
 * carries its position in a tag. A TextWatcher added once per row view reads that tag on every
 * change and writes the text back into the bean, so edits land on the right item even as rows are
 * recycled. The image is loaded from a URL when the source starts with "http" and from a local
 * file otherwise, and video_logo is shown for an empty source on an item with a non-zero id. Taps
 * on the image and the delete button go to the PathListener.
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
import com.calberia.juxian.activity.pictext.PicTextEditActivity;
import com.calberia.juxian.bean.PhotoBean;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.ToastUtils;

import java.util.List;

public class PhotoEditTextAdapter extends BaseAdapter {
	private static final String TAG = "PhotoEditTextAdapter";

	private LayoutInflater mInflater;
	private List<PhotoBean> mPhotoList;
	private PathListener mListener;

	private PicTextEditActivity mActivity;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * The position of the caption touched most recently (on ACTION_UP), or -1 before any touch.
	 */
	private Integer index = -1;

	private DisplayImageOptions mOptions;

	private int mScreenWidth;// 屏幕宽度

	private BitmapFactory.Options mDecodingOptions;

	public PhotoEditTextAdapter(PicTextEditActivity context, List<PhotoBean> data) {
		this.mActivity = context;
		this.mPhotoList = data;

		mScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
		mDecodingOptions = new BitmapFactory.Options();
		// Decoding width is a quarter of the screen width, for example 270 on a 1080-pixel screen.
		mDecodingOptions.outWidth = mScreenWidth / 4;
		// The loading, empty and failure images are all video_logo; SimpleBitmapDisplayer sets the
		// bitmap without animation.
		mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.video_logo)
				.showImageForEmptyUri(R.mipmap.video_logo).showImageOnFail(R.mipmap.video_logo).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).decodingOptions(mDecodingOptions)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new SimpleBitmapDisplayer()).build();// 构建完成

	}

	@Override
	public int getCount() {
		return mPhotoList.size();
	}

	@Override
	public PhotoBean getItem(int position) {
		return mPhotoList == null ? null : mPhotoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.layout_item_pic_new, parent, false);
			viewHolder.photoImg = (ImageView) convertView.findViewById(R.id.image_pic_content);
			// Set when the row view is created and again when it is recycled. The image branches
			// below load an image only when the bound source equals this tag.
			viewHolder.photoImg.setTag(mPhotoList.get(position).getSource());//单拎出一个做判断tag
			viewHolder.editText = (EditText) convertView.findViewById(R.id.et_pic_content);
			viewHolder.deleteImg = (ImageView) convertView.findViewById(R.id.image_pic_delete);
			// The position tag is refreshed on each rebind, so the watcher and touch listener
			// created once here always see the current position.
			viewHolder.editText.setTag(position);
			viewHolder.editText.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						index = (Integer) v.getTag();
					}
					// Returning false lets the EditText still handle the touch, so focus and
					// cursor placement work as usual.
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
					LogUtils.e("输入框字符", "" + s.toString());

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					if (s != null) {
						// The position is read from the tag when the text changes, not captured
						// when the watcher is created, because the row can be recycled to another
						// item.
						int position = (Integer) mHolder.editText.getTag();
						mPhotoList.get(position).setContent(s.toString());
					}
				}
			};

			viewHolder.editText.addTextChangedListener(new MyTextWatcher(viewHolder));

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			viewHolder.photoImg.setTag(mPhotoList.get(position).getSource());
			// The position tag must be updated before setText below, since setText fires the
			// watcher, which reads this tag.
			viewHolder.editText.setTag(position);
		}

		final PhotoBean uploadPath = mPhotoList.get(position);
		String picContent = uploadPath.getContent();
		final String imagePath = uploadPath.getSource();
		Log.e("图片的内容", position + "   " + picContent);


		if (imagePath != null && !(CommonUtils.isNull(imagePath)) && imagePath.startsWith("http") && uploadPath.getSource().equals(viewHolder.photoImg.getTag()) ) {//网络图片
			mImageLoader.displayImage(imagePath, viewHolder.photoImg, mOptions);
			Log.e("图片的地址", position + "   " + uploadPath.getSource());
		} else if (imagePath != null && !(CommonUtils.isNull(imagePath)) && !imagePath.startsWith("http") && uploadPath.getSource().equals(viewHolder.photoImg.getTag()) ) {//本地图片路径
			mImageLoader.displayImage("file://" + imagePath, viewHolder.photoImg, mOptions);
		} else if (CommonUtils.isNull(imagePath) && mPhotoList.get(position).getId() != 0) {
			viewHolder.photoImg.setImageResource(R.mipmap.video_logo);
		}

		// setText fires the row's TextWatcher, which writes the same content back to the bean at
		// the tagged position; when the content is null or empty, an empty string is written.
		if (picContent != null && !(CommonUtils.isNull(picContent))) {
			viewHolder.editText.setText(picContent);
		} else {
			viewHolder.editText.setText("");
		}

		// Both click listeners are replaced on every bind and capture this position and bean.
		viewHolder.photoImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtils.e("资源的问题", mPhotoList.get(position).getSource());
				// Only items with id 0 are passed on for image replacement; for any other item a
				// toast is shown instead.
				if (mListener != null && mPhotoList.get(position).getId() == 0) {//本地图片才可以替换
					mListener.onAddPath(position, uploadPath);
				} else {
					ToastUtils.displayToast(mActivity, "已上传图文只能修改文字");
				}

			}
		});

		viewHolder.deleteImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					// Passes the bean id, which is 0 for items whose image can be replaced, so the
					// listener can tell them apart from the rest.
					mListener.onPathDeleted(position, uploadPath.getId());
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
		EditText editText;
		ImageView deleteImg;
	}

	/**
	 * Callbacks that carry the row position; onAddPath also receives the bean whose image is to be
	 * replaced.
	 */
	public interface PathListener {
		void onAddPath(int position, PhotoBean path);

		void onPathDeleted(int position, int id);
	}

}
