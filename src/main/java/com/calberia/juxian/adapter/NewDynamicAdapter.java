/*
 * Binds NewDynamic items into rows showing a name, a position, a date, a round avatar and a photo.
 * Both images are fetched with ImageLoader.loadImage and applied in listeners. Each listener
 * compares the URI that finished loading with the URI stored in its target view's tag, so a
 * recycled row ignores results meant for its earlier item.
 */
package com.calberia.juxian.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.calberia.juxian.R;
import com.calberia.juxian.bean.NewDynamic;
import com.calberia.juxian.util.ImageUtil;
import com.calberia.juxian.view.RoundImageView;

import java.util.List;

public class NewDynamicAdapter extends BaseAdapter {
	private List<NewDynamic> list;
	private Activity mActivity;
	private ImageLoader imageLoader;
	private class ViewHolder {
		TextView mTitle;
		TextView mPosition;
		TextView mDate;
		RoundImageView mAvatar;
		ImageView mPhoto;
	}

	public NewDynamicAdapter(List<NewDynamic> list, Activity activity) {
		this.list = list;
		mActivity = activity;
		imageLoader = ImageLoader.getInstance();
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public NewDynamic getItem(int i) {
		return list.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Ids are the items' hashCodes, not their positions.
		return list.get(i).hashCode();
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		// The holder comes either from a newly inflated row or from the recycled view's tag.
		ViewHolder viewHolder = null;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = View.inflate(mActivity, R.layout.view_list_new_dynamic_item, null);
			viewHolder.mTitle = (TextView) view.findViewById(R.id.live_new_name_tv);
			viewHolder.mPosition = (TextView) view.findViewById(R.id.live_new_position_tv);
			viewHolder.mDate = (TextView) view.findViewById(R.id.live_new_date_tv);
			viewHolder.mAvatar = (RoundImageView) view.findViewById(R.id.new_avatar_iv);
			viewHolder.mPhoto = (ImageView) view.findViewById(R.id.new_photo_iv);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		NewDynamic bean = list.get(i);
		viewHolder.mTitle.setText(bean.getName());
		viewHolder.mPosition.setText(bean.getPosition());
		viewHolder.mDate.setText(bean.getDate());
		final RoundImageView avatarImg = viewHolder.mAvatar;
		// The tag holds the URI this bind expects; a later bind of the recycled row overwrites it,
		// which makes the listener's comparison fail for a stale load.
		avatarImg.setTag(bean.getPhoto());
		// The listener sets the bitmap on the view captured for this bind once loading completes,
		// provided the view is still bound to the same URI.
		imageLoader.loadImage(bean.getPhoto(), ImageUtil.getNormalImageOptions(), new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				// For example, a row rebound from a.jpg to b.jpg has the tag b.jpg, so a late
				// a.jpg result is dropped.
				if (TextUtils.equals(imageUri, (CharSequence) avatarImg.getTag())) {
					avatarImg.setImageBitmap(loadedImage);
				}
			}
		});
		// The photo uses the same getPhoto() URI as the avatar, so both views receive the same
		// bitmap.
		final ImageView photoImg = viewHolder.mPhoto;
		photoImg.setTag(bean.getPhoto());
		imageLoader.loadImage(bean.getPhoto(), ImageUtil.getNormalImageOptions(), new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				// The cast holds because the tag was set to a String above.
				if (TextUtils.equals(imageUri, (CharSequence) photoImg.getTag())) {
					photoImg.setImageBitmap(loadedImage);
				}
			}
		});
		return view;
	}

}
