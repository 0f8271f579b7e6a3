/*
 * Binds a list of CircleBean posts to ListView rows, picking one of four row layouts per item and
 * wiring each row's praise button to a network toggle. getView asks getItemViewType for a kind,
 * worked out from the bean's type and its usable photo URLs, then passes the recycled view to the
 * matching getViewN. That method builds or reuses a ViewHolder kept in the view's tag and fills it
 * from the bean. A praise tap calls setPraise, which posts to Constants.URL_HOME_ZAN. On a 200
 * reply it writes the new state and count into the bean, and into the views too if the row still
 * shows that bean. Images load through the shared ImageLoader with one option set for avatars and
 * one for content images.
 */
package com.calberia.juxian.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.JZVideoPlayerStandard;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.calberia.juxian.R;
import com.calberia.juxian.activity.dynamic.DymicImageActivity;
import com.calberia.juxian.activity.livemanager.PreviewActivity;
import com.calberia.juxian.bean.CircleBean;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.IconfontUtils;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.LoginUtils;
import com.calberia.juxian.util.ToastUtils;
import com.calberia.juxian.view.PhotoGridView;
import com.calberia.juxian.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Rows are never added or removed here; only the beans inside the list change, in setPraise, and
 * the list itself stays owned by the caller.
 */
public class CircleAdapter extends BaseAdapter {
	/**
	 * Tag string used by the LogUtils calls in this class, including the praise request log.
	 */
	private static final String TAG = "BaseAdapter";
	private Context mContext;
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;
	private List<CircleBean> mData;
	// 显示图片采用的options
	private DisplayImageOptions mOptions;
	private DisplayImageOptions mAvatarOptions;
	private String userToken;
	private String session;


	private int screen_width = 0;
	/**
	 * Stored under the R.id.tv_zan key on the praise views of types 1, 3 and 4; setPraise has its
	 * own action parameter that shadows this field.
	 */
	private int action = 1;
	private int homepraiseNum;
	private boolean isListViewFresh;

	/**
	 * The context must be an Activity: it is cast to reach the WindowManager, so any other Context
	 * throws ClassCastException here. Token and session are read once at construction, while
	 * setPraise reads the session again on each request.
	 */
	public CircleAdapter(List<CircleBean> data,Context context){
		this.mContext = context;
		userToken = LoginUtils.getUserToken(mContext);
		session = LoginUtils.getUserSession(mContext);

		// Width in pixels of the default display at construction time.
		WindowManager manager = ((Activity) this.mContext).getWindowManager();
		DisplayMetrics outMetrics = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(outMetrics);
		this.screen_width = outMetrics.widthPixels;

		mInflater = LayoutInflater.from(mContext);
		mImageLoader = ImageLoader.getInstance();
		// Avatars fall back to R.mipmap.ic_login_default for an empty URI, while loading and on
		// failure. Both option sets cache on disk, decode as RGB_565 (two bytes per pixel) and
		// fade in over 500 ms.
		mAvatarOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.mipmap.ic_login_default)
				.showImageOnLoading(R.mipmap.ic_login_default)
				.showImageOnFail(R.mipmap.ic_login_default).cacheOnDisc(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(500)).build();
		// Content images (photo grid, video thumbnail, live cover) use R.mipmap.nor_pic for the
		// same three fallback cases.
		mOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.mipmap.nor_pic)
				.showImageOnLoading(R.mipmap.nor_pic)
				.showImageOnFail(R.mipmap.nor_pic).cacheOnDisc(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(500)).build();
		// setData runs last, so mData is non-null once the constructor returns.
		setData(data);
	}

	/**
	 * A null list is replaced by an empty ArrayList, giving getCount 0. A non-null list is kept as
	 * the same object, so the caller's later changes show after notifyDataSetChanged.
	 */
	private void setData(List<CircleBean> data) {

		if (data != null) {
			mData = data;
		} else {
			mData = new ArrayList<CircleBean>();
		}

	}

	/**
	 *
	 * 条目类型
	 *
	 */
	private class Type {
		/**
		 * These values match the literals 1 to 4 returned by getItemViewType and switched on in
		 * getView.
		 */
		public static final int TYPE_1 = 1;//图文
		public static final int TYPE_2 = 2;//视频
		public static final int TYPE_3 = 3;//直播
		public static final int TYPE_4 = 4;//图文无图
	}

	@Override
	public int getCount() {
		// The constructor always sets mData, so the null branch is only a guard.
		return mData == null ? 0 : mData.size();
	}
	@Override
	public CircleBean getItem(int position) {
		return mData == null ? null : mData.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when items are inserted or removed.
		return position;
	}
	@Override
	public int getItemViewType(int position) {
		// getPhoto must not return null, or the loop below throws NullPointerException.
		CircleBean circleBean = mData.get(position);

		//得到item的类型 视频，图文。。。。
		int type = circleBean.getType();
		//链接数组
		List<String> photoList = circleBean.getPhoto();//每个类型下都有可能会多张照片
		// Keeps entries that CommonUtils.isNull does not flag and that start with "http". getView1
		// repeats the same filter, so a row typed 1 here always gets a non-empty grid list there.
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < photoList.size(); i++) {
			if(!CommonUtils.isNull(photoList.get(i)) && photoList.get(i).startsWith("http")){
				list.add(photoList.get(i));

			}
		}
		// Worked cases: type 1 with photos ["", an http address] keeps one URL and returns 1. Type
		// 1 with only [""] keeps none and returns 4. Types 2 and 3 return themselves whatever the
		// photos are. Type 7 falls through to the last branch and returns 3.
		LogUtils.e("元素个数",list.size()+"");
		// 图文有图为1，视频为2，直播为3，图文无图为4，其余按3处理
		return
				type == 1 && list.size()>0 ? 1  :
						type == 2 ? 2 :
								type == 3 ? 3  :
										type == 1 && list.size() == 0 ? 4 : 3
				;
	}
	@Override
	public int getViewTypeCount() {
		// ListView requires each view type to lie in 0..getViewTypeCount()-1. The values 1 to 4
		// fit inside 5, and 0 is never returned.
		return 5;
	}

@Override
public View getView(int position, View convertView, ViewGroup parent) {

		// ListView recycles views per view type, so the convertView handed on was built by the
		// same getViewN. That is why each method can cast the tag to its own ViewHolder class.
		int type = getItemViewType(position);
	switch (type) {
	case 1:
		convertView = getView1(position, convertView, parent);
		break;
	case 2:
		convertView = getView2(position, convertView, parent);
		break;
		case 3:
			convertView = getView3(position, convertView, parent);
			break;
		case 4:
			convertView = getView4(position, convertView, parent);
			break;
	// getItemViewType only returns 1 to 4, so this branch is not reached. If it were, it would
	// return convertView unchanged, possibly null.
	default:
		break;
	}
	return convertView;
}
	/**
	 *
	 * ViewHolder模式
	 *
	 */
	private class ViewHolder1 {
		/**
		 * Each holder caches the child views of one inflated row so rebinding skips findViewById;
		 * one holder belongs to one row view, stored as its untyped tag.
		 */
		RoundImageView mAvatar;
		TextView mNickname;
		TextView mPosition;
		TextView mDate;
		TextView mTitle;
		TextView mContent;
		TextView type1LocationTv;
		TextView tvpraise;
		TextView tvpraiseNum;
		TextView tvprewiew;
		TextView tvDesc;

		ImageView mPhoto1;
		PhotoGridView mPhotoGridView;
		PhotoGridView mPhotoGridView4;

	}
	private class ViewHolder2 {
		RoundImageView mAvatar;
		TextView mNickname;
		TextView mPosition;
		TextView mDate;
		TextView mTitle;
		TextView mContent;
		TextView type2LocationTv;
		TextView tvpraise;
		TextView tvpraiseNum;
		TextView tvprewiew;
		TextView tvpreContent;

		TextView tvDesc;

		/**
		 * Video player whose thumbImageView receives the first photo as the thumbnail.
		 */
		JZVideoPlayerStandard player;
	}
	private class ViewHolder3 {
		RoundImageView mAvatar;
		TextView mNickname;
		TextView mPosition;
		TextView mDate;
		TextView mContent;
		TextView type3LocationTv;
		TextView tvpraise;
		TextView tvpraiseNum;
		TextView tvprewiew;
		TextView tvpreContent;
		TextView tvDesc;
		/**
		 * Live cover image; its tag remembers the URL last loaded into it.
		 */
		ImageView cover;
	}

	private class ViewHolder4 {
		RoundImageView mAvatar;
		TextView mNickname;
		TextView mPosition;
		TextView mDate;
		TextView mTitle;
		TextView mContent;
		TextView type1LocationTv;
		TextView tvpraise;
		TextView tvpraiseNum;
		TextView tvprewiew;
		TextView tvDesc;

		/**
		 * The text-only layout still contains these image views, but getView4 hides all three.
		 */
		ImageView mPhoto1;
		PhotoGridView mPhotoGridView;
		PhotoGridView mPhotoGridView4;

	}


	/**
	 * viewholder1
	 * 1.图文（有图）
	 * @return
	 */

private View getView1(final int position, View convertView,
			ViewGroup parent) {

	//获得改个item的所有bean
	final CircleBean circleBean = mData.get(position);
	//是否已点赞
	final int enjoyNuber = circleBean.getEnjoy();
	final List<String> photoList = circleBean.getPhoto();

	ViewHolder1 holder1;
	if (convertView == null) {
		holder1 = new ViewHolder1();

		// Inflating with a null parent drops the root element's layout_ attributes, and the
		// ListView supplies default layout parameters instead.
		convertView = mInflater.inflate(R.layout.view_circle_photo_item, null);

		holder1.mAvatar = (RoundImageView) convertView
				.findViewById(R.id.circle_video_avatar_rv);
		holder1.mNickname = (TextView) convertView
				.findViewById(R.id.circle_photo_nickname_tv);
		holder1.mPosition = (TextView) convertView
				.findViewById(R.id.circle_photo_position_tv);
		holder1.mDate = (TextView) convertView
				.findViewById(R.id.circle_photo_date_tv);
		holder1.mTitle = (TextView) convertView
				.findViewById(R.id.circle_photo_title_tv);
		holder1.mContent = (TextView) convertView
				.findViewById(R.id.circle_photo_content_tv);
		holder1.mPhoto1 = (ImageView) convertView
				.findViewById(R.id.circle_photo1_iv);
		holder1.mPhotoGridView = (PhotoGridView) convertView
				.findViewById(R.id.circle_photo_grid_view);
		holder1.mPhotoGridView4 = (PhotoGridView) convertView
				.findViewById(R.id.circle_photo_grid_view4);
		holder1.type1LocationTv = (TextView) convertView.findViewById(R.id.type1_location_tv);

		holder1.tvpraise = (TextView) convertView
				.findViewById(R.id.tv_zan);
		holder1.tvpraise.setTypeface(IconfontUtils.getTypefaceHome(mContext));
		// This keyed tag lives in a separate slot from the untyped tag that is set to the bean on
		// every bind, so neither overwrites the other.
		holder1.tvpraise.setTag(R.id.tv_zan, action);

		holder1.tvprewiew = (TextView) convertView
				.findViewById(R.id.tv_preview);
		holder1.tvprewiew.setTypeface(IconfontUtils.getTypefaceHome(mContext));
		holder1.tvDesc = (TextView) convertView
				.findViewById(R.id.tv_desc_coantent);

		holder1.tvpraiseNum = (TextView) convertView
				.findViewById(R.id.tv_zan_content);

		// The holder becomes the untyped tag of the row root and is read back when ListView passes
		// this view in again.
		convertView.setTag(holder1);
	} else {
		holder1 = (ViewHolder1) convertView.getTag();
	}
	// Everything from here runs on every bind, new or recycled. Each view must be set for every
	// bean, or a recycled row keeps the previous post's values.
	holder1.type1LocationTv.setTypeface(IconfontUtils.getTypeface(mContext));
	holder1.mNickname.setText(circleBean.getNickname());

	// Shows the bean's number field, which setPraise overwrites with the server's count after a
	// successful toggle.
	holder1.tvpraiseNum.setText(circleBean.getNumber()+"");
	//根据不同状态，确定点赞图标颜色
	if(circleBean.getEnjoy() == 0){
		//没点赞
		holder1.tvpraise.setText(mContext.getString(R.string.home_me_praise));
		holder1.tvpraise.setTypeface(IconfontUtils.getTypefaceHome(mContext));
		// Both branches set the same typeface and color; only the glyph string differs between
		// enjoy 0 (home_me_praise) and any other value (home_me_no_praise).
		holder1.tvpraise.setTextColor(IconfontUtils.getColor(mContext,R.color.theme_color));
	}else{
		//点赞了
		holder1.tvpraise.setText(mContext.getString(R.string.home_me_no_praise));
		holder1.tvpraise.setTypeface(IconfontUtils.getTypefaceHome(mContext));
		holder1.tvpraise.setTextColor(IconfontUtils.getColor(mContext,R.color.theme_color));
	}

	// Final copy so the anonymous listener can reach the holder's views.
	final ViewHolder1 holder = holder1;
	// Re-tagging the praise view with the current bean on each bind is how setPraise later tells
	// whether this view still shows the bean it was tapped for.
	holder1.tvpraise.setTag(circleBean);
	holder1.tvpraise.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {


			// The action comes from the bean's enjoy value at tap time. enjoy only changes when a
			// request succeeds, so each tap sends the opposite of the last confirmed state.
			if (circleBean.getEnjoy() == 0) {//点赞
				setPraise(1, circleBean.getSourceid(), circleBean.getType(), holder.tvpraise, circleBean.getNumber(), position, holder.tvpraiseNum);
			} else {//取消点赞
				setPraise(0, circleBean.getSourceid(), circleBean.getType(), holder.tvpraise, circleBean.getNumber(), position, holder.tvpraiseNum);
			}
		}
	});
	// Two bean values joined by "|". Values A and B give "A|B", and a null field appears as the
	// text null through string concatenation.
	holder1.tvDesc.setText(circleBean.getIs_publish()+"|"+circleBean.getInteraction_desc2());


	String userPosition = circleBean.getPosition();
	// Any position that CommonUtils.isNull flags shows the fixed text 未知地点.
	if (CommonUtils.isNull(userPosition)) {
		holder1.mPosition.setText("未知地点");
	} else {
		holder1.mPosition.setText(userPosition + "");
	}
	holder1.mDate.setText(circleBean.getDate());
	holder1.mTitle.setText(circleBean.getTitle());
	holder1.mContent.setText(circleBean.getContent());

	// Here the avatar is requested on every bind, with no tag comparison.
	mImageLoader.displayImage(circleBean.getAvatar(),
			holder1.mAvatar, mAvatarOptions);
	// Of the three image areas, only the three-column grid is shown for type 1.
	holder1.mPhoto1.setVisibility(View.GONE);
	holder1.mPhotoGridView.setVisibility(View.VISIBLE);
	holder1.mPhotoGridView4.setVisibility(View.GONE);
	holder1.mPhotoGridView.setNumColumns(3);


	// type 1 is only chosen when this same filter keeps at least one URL, so the list handed to
	// the grid is never empty here.
	List<String> imageList = new ArrayList<String>();

	// 只保留非空的 http 图片地址
	for (int i = 0; i < circleBean.getPhoto().size() ; i++) {
			if(!CommonUtils.isNull(circleBean.getPhoto().get(i)) && circleBean.getPhoto().get(i).startsWith("http")){
				imageList.add(circleBean.getPhoto().get(i));

			}
			}

	// A new grid adapter is built on each bind, so a recycled grid always shows the current bean's
	// photos.
	CirclePhotoGridAdapter adapter = new CirclePhotoGridAdapter(
			mContext, imageList,circleBean);
	holder1.mPhotoGridView.setAdapter(adapter);

	final String url = circleBean.getUrl();
	final int id = mData.get(position).getSourceid();
	final int type = mData.get(position).getType();
	//点击整个item进入互动详情
	convertView.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			LogUtils.e(TAG,"点击viewHolder1");
			// The whole row and the preview icon both open DymicImageActivity with the bean's
			// sourceid as the int extra "id".
			Intent intent = new Intent(mContext, DymicImageActivity.class);
			intent.putExtra("id", circleBean.getSourceid());
			mContext.startActivity(intent);
		}
	});
	holder1.tvprewiew.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, DymicImageActivity.class);
			intent.putExtra("id", circleBean.getSourceid());
			mContext.startActivity(intent);
		}
	});

	return convertView;
}

	/**
	 * viewholder2
	 * 2.视频
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return
	 */

	private View getView2(int position, View convertView,
			ViewGroup parent) {

		//获得改个item的所有bean
		final CircleBean circleBean = mData.get(position);
		int enjoyNuber = circleBean.getEnjoy();
		// Final copy of position so the praise listener can capture it.
		final int posi = position;
		ViewHolder2 holder2;
		if (convertView == null) {
			holder2 = new ViewHolder2();

			// New video rows inflate view_circle_video_item, again with no parent.
			convertView = mInflater.inflate(R.layout.view_circle_video_item, null);

			holder2.mAvatar = (RoundImageView) convertView
					.findViewById(R.id.circle_video_avatar_rv);
			holder2.mNickname = (TextView) convertView
					.findViewById(R.id.circle_video_nickname_tv);
			holder2.mPosition = (TextView) convertView
					.findViewById(R.id.circle_video_position_tv);
			holder2.mDate = (TextView) convertView
					.findViewById(R.id.circle_video_date_tv);
			holder2.mTitle = (TextView) convertView
					.findViewById(R.id.circle_video_title_tv);
			holder2.mContent = (TextView) convertView
					.findViewById(R.id.circle_video_content_tv);
			holder2.player = (JZVideoPlayerStandard) convertView.findViewById(R.id.video_player);
			holder2.type2LocationTv = (TextView) convertView.findViewById(R.id.type2_location_tv);

			holder2.tvpraise = (TextView) convertView
					.findViewById(R.id.tv_zan);
			holder2.tvpraise.setTypeface(IconfontUtils.getTypefaceHome(mContext));

			holder2.tvprewiew = (TextView) convertView
					.findViewById(R.id.tv_preview);
			holder2.tvprewiew.setTypeface(IconfontUtils.getTypefaceHome(mContext));

			holder2.tvDesc = (TextView) convertView
					.findViewById(R.id.tv_desc_coantent);

			holder2.tvpraiseNum = (TextView) convertView
					.findViewById(R.id.tv_zan_content);
			// tvpreContent exists only in the video and live holders; in video rows it opens the
			// same external player as the preview icon.
			holder2.tvpreContent= (TextView) convertView
					.findViewById(R.id.tv_preview_content);

			convertView.setTag(holder2);
		} else {
			holder2 = (ViewHolder2) convertView.getTag();
		}
		holder2.type2LocationTv.setTypeface(IconfontUtils.getTypeface(mContext));
		holder2.mNickname.setText(circleBean.getNickname());

		// The count and glyph follow the same rules as in getView1.
		holder2.tvpraiseNum.setText(circleBean.getNumber()+"");
		if(circleBean.getEnjoy() == 0){
			//没点赞
			holder2.tvpraise.setText(mContext.getString(R.string.home_me_praise));
			holder2.tvpraise.setTypeface(IconfontUtils.getTypefaceHome(mContext));
			holder2.tvpraise.setTextColor(IconfontUtils.getColor(mContext,R.color.theme_color));
		}else{
			//点赞了
			holder2.tvpraise.setText(mContext.getString(R.string.home_me_no_praise));
			holder2.tvpraise.setTypeface(IconfontUtils.getTypefaceHome(mContext));
			holder2.tvpraise.setTextColor(IconfontUtils.getColor(mContext,R.color.theme_color));
		}

		final ViewHolder2 holder = holder2;
		holder2.tvpraise.setTag(circleBean);
		holder2.tvpraise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {


				if (circleBean.getEnjoy()== 0) {//点赞
					setPraise(1, circleBean.getSourceid(), circleBean.getType(), holder.tvpraise, circleBean.getNumber(), posi, holder.tvpraiseNum);
				} else {//取消点赞
					setPraise(0, circleBean.getSourceid(), circleBean.getType(), holder.tvpraise, circleBean.getNumber(), posi, holder.tvpraiseNum);
				}
			}
		});
		// Three values joined as "A|B|C": is_publish, is_public, then interaction_desc2.
		holder2.tvDesc.setText(circleBean.getIs_publish()+"|"+circleBean.getIs_public()+"|"+circleBean.getInteraction_desc2());//描述


		String userPosition = circleBean.getPosition();
		if (CommonUtils.isNull(userPosition)) {
			holder2.mPosition.setText("未知地点");
		} else {
			holder2.mPosition.setText(userPosition + "");
		}

		holder2.mDate.setText(circleBean.getDate());
		holder2.mTitle.setText(circleBean.getTitle());
		holder2.mContent.setText(circleBean.getContent());


		// getAvatar must be non-null because equals is called on it. The load is skipped only when
		// the avatar view's tag already equals the URL.
		if(!circleBean.getAvatar().equals(holder2.mAvatar.getTag())){
			mImageLoader.displayImage(circleBean.getAvatar(),
					holder2.mAvatar, mAvatarOptions);
		}

		final String url = circleBean.getUrl();
		final int id = mData.get(position).getSourceid();
		final int type = mData.get(position).getType();
		// The player is set up with the post URL, list layout and an empty title on every bind, so
		// a recycled player is pointed at the current post.
		holder2.player.setUp(url
				, JZVideoPlayerStandard.SCREEN_LAYOUT_LIST, "");
		// Video posts need at least one photo entry, or get(0) throws IndexOutOfBoundsException.
		// An empty first entry passes a null URI, so the loader shows the empty-URI image of
		// mOptions, and the tag is cleared.
		if(CommonUtils.isNull(circleBean.getPhoto().get(0))){
			mImageLoader.displayImage(null, holder2.player.thumbImageView, mOptions);
			holder2.player.setTag(null);
		}else if(!circleBean.getPhoto().get(0).equals(holder2.player.getTag())){
			mImageLoader.displayImage(circleBean.getPhoto().get(0),
					holder2.player.thumbImageView, mOptions);//重进的时候保证图片一致
			holder2.player.setTag(circleBean.getPhoto().get(0));
		}

		holder2.tvprewiew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the video URL in another app as video/mp4, with the screen-orientation
				// extra set to 1. If no activity handles it, startActivity throws
				// ActivityNotFoundException, which is caught and shown as a toast.
				Uri uri = Uri.parse(url);
				Intent it = new Intent(Intent.ACTION_VIEW);
				it.setDataAndType(uri, "video/mp4");
				it.putExtra("android.intent.extra.screenOrientation", 1);
				try {
					mContext.startActivity(it);
				} catch (Exception e) {
					ToastUtils.displayToast(mContext, "没有默认的播放器");
					e.printStackTrace();
				}
			}
		});

		holder2.tvpreContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Same external-player launch as the preview icon.
				Uri uri = Uri.parse(url);
				Intent it = new Intent(Intent.ACTION_VIEW);
				it.setDataAndType(uri, "video/mp4");
				it.putExtra("android.intent.extra.screenOrientation", 1);
				try {
					mContext.startActivity(it);
				} catch (Exception e) {
					ToastUtils.displayToast(mContext, "没有默认的播放器");
					e.printStackTrace();
				}
			}
		});

		return convertView;
	}

	/**
	 * viewholder3
	 * 3.直播
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return
	 */
	private View getView3(final int position, View convertView,
						  ViewGroup parent) {

		//获得改个item的所有bean
		final CircleBean circleBean = mData.get(position);
		int enjoyNuber = circleBean.getEnjoy();
		// Final copy of position for the praise listener and the cover log lines.
		final int posi = position;

		ViewHolder3 holder3;
		if (convertView == null) {
			holder3 = new ViewHolder3();

			convertView = mInflater.inflate(R.layout.view_circle_live_item, null);

			holder3.mAvatar = (RoundImageView) convertView
					.findViewById(R.id.circle_video_avatar_rv);
			holder3.mNickname = (TextView) convertView
					.findViewById(R.id.circle_live_nickname_tv);
			holder3.mPosition = (TextView) convertView
					.findViewById(R.id.circle_live_position_tv);
			holder3.mDate = (TextView) convertView
					.findViewById(R.id.circle_live_date_tv);
			holder3.mContent = (TextView) convertView
					.findViewById(R.id.circle_live_content_tv);
			holder3.type3LocationTv = (TextView) convertView.findViewById(R.id.type3_location_tv);
			holder3.cover = (ImageView) convertView
					.findViewById(R.id.iv_live_cover);

			holder3.tvpraise = (TextView) convertView
					.findViewById(R.id.tv_zan);
			holder3.tvpraise.setTypeface(IconfontUtils.getTypefaceHome(mContext));
			holder3.tvpraise.setTag(R.id.tv_zan, action);
			holder3.tvprewiew = (TextView) convertView
					.findViewById(R.id.tv_preview);
			holder3.tvprewiew.setTypeface(IconfontUtils.getTypefaceHome(mContext));
			holder3.tvpreContent = (TextView) convertView
					.findViewById(R.id.tv_preview_content);

			holder3.tvDesc = (TextView) convertView
					.findViewById(R.id.tv_desc_coantent);

			holder3.tvpraiseNum = (TextView) convertView
					.findViewById(R.id.tv_zan_content);

			convertView.setTag(holder3);
		} else {
			holder3 = (ViewHolder3) convertView.getTag();
		}
		holder3.type3LocationTv.setTypeface(IconfontUtils.getTypeface(mContext));
		holder3.mNickname.setText(circleBean.getNickname());

		holder3.tvpraiseNum.setText(circleBean.getNumber()+"");

		if(circleBean.getEnjoy() == 0){
			//没点赞
			holder3.tvpraise.setText(mContext.getString(R.string.home_me_praise));
			holder3.tvpraise.setTypeface(IconfontUtils.getTypefaceHome(mContext));
			holder3.tvpraise.setTextColor(IconfontUtils.getColor(mContext,R.color.theme_color));
		}else{
			//点赞了
			holder3.tvpraise.setText(mContext.getString(R.string.home_me_no_praise));
			holder3.tvpraise.setTypeface(IconfontUtils.getTypefaceHome(mContext));
			holder3.tvpraise.setTextColor(IconfontUtils.getColor(mContext,R.color.theme_color));
		}

		final ViewHolder3 holder = holder3;
		holder3.tvpraise.setTag(circleBean);
		holder3.tvpraise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {


				if (circleBean.getEnjoy()== 0) {//点赞
					setPraise(1, circleBean.getSourceid(), circleBean.getType(), holder.tvpraise, circleBean.getNumber(), posi, holder.tvpraiseNum);
				} else {//取消点赞
					setPraise(0, circleBean.getSourceid(), circleBean.getType(), holder.tvpraise, circleBean.getNumber(), posi, holder.tvpraiseNum);
				}
			}
		});
		// Live description: is_public, then the seat count followed by 机位, then interaction_desc2.
		// A seat of 2 gives "A|2机位|B".
		holder3.tvDesc.setText(circleBean.getIs_public()+"|"+circleBean.getSeat()+"机位"+"|"+circleBean.getInteraction_desc2());

		String userPosition = circleBean.getPosition();
		if (CommonUtils.isNull(userPosition)) {
			holder3.mPosition.setText("未知地点");
		} else {
			holder3.mPosition.setText(userPosition + "");
		}

		holder3.mDate.setText(circleBean.getDate());
		// Prefixing "" turns a null content into the text null instead of passing null to setText.
		holder3.mContent.setText(""+circleBean.getContent());

		final String url = circleBean.getUrl();
		// Here the tag is set after the load, so rebinding a row with the same avatar URL skips
		// the loader. getAvatar must be non-null for equals.
		if(!circleBean.getAvatar().equals(holder3.mAvatar.getTag())){
			//图像重复会闪烁

			mImageLoader.displayImage(circleBean.getAvatar(),
					holder3.mAvatar, mAvatarOptions);
			holder3.mAvatar.setTag(circleBean.getAvatar());

		}
		// Live posts need at least one photo entry. A missing or empty first entry shows the
		// bundled water_logo and clears the tag, so a later real cover is never mistaken for one
		// already loaded.
		if(circleBean.getPhoto().get(0) == null || CommonUtils.isNull(circleBean.getPhoto().get(0)) ){
			holder3.cover.setImageResource(R.mipmap.water_logo);
			holder3.cover.setTag(null);
		}else{
			// A matching tag means this exact cover is already in the view, so only a log line is
			// written.
			if(circleBean.getPhoto().get(0).equals(holder3.cover.getTag())){//当列表需要重新加载的时候，防止替换重复加载替换效果不明显
				LogUtils.e(TAG,"已经保存了"+posi);
			}else{
				//把图设置进去
				mImageLoader.displayImage(circleBean.getPhoto().get(0),
						holder3.cover, mOptions);
				holder3.cover.setTag(circleBean.getPhoto().get(0));
				LogUtils.e(TAG,"正在保存"+posi);
			}
		}

		//点击整个item进入内容详情
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row click passes PreviewActivity the fixed title 内容详情, the stream URL, the
				// content text and the first photo.
				PreviewActivity.startActivity(mContext, "内容详情", url,
						circleBean.getContent(), circleBean
								.getPhoto().get(0));
			}
		});
		return convertView;
	}

	/**
	 * viewholder4
	 * 4.图文无图
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return
	 */

	private View getView4(int position, View convertView,
					   ViewGroup parent) {

		//获得改个item的所有bean
		final CircleBean circleBean = mData.get(position);
		//是否已点赞
		final int enjoyNuber = circleBean.getEnjoy();
		final List<String> photoList = circleBean.getPhoto();

		ViewHolder4 holder4;
		if (convertView == null) {
			holder4 = new ViewHolder4();

			// New text-only rows inflate view_circle_photo_text_item, whose ids match the photo
			// layout.
			convertView = mInflater.inflate(R.layout.view_circle_photo_text_item, null);

			holder4.mAvatar = (RoundImageView) convertView
					.findViewById(R.id.circle_video_avatar_rv);
			holder4.mNickname = (TextView) convertView
					.findViewById(R.id.circle_photo_nickname_tv);
			holder4.mPosition = (TextView) convertView
					.findViewById(R.id.circle_photo_position_tv);
			holder4.mDate = (TextView) convertView
					.findViewById(R.id.circle_photo_date_tv);
			holder4.mTitle = (TextView) convertView
					.findViewById(R.id.circle_photo_title_tv);
			holder4.mContent = (TextView) convertView
					.findViewById(R.id.circle_photo_content_tv);
			holder4.mPhoto1 = (ImageView) convertView
					.findViewById(R.id.circle_photo1_iv);
			holder4.mPhotoGridView = (PhotoGridView) convertView
					.findViewById(R.id.circle_photo_grid_view);
			holder4.mPhotoGridView4 = (PhotoGridView) convertView
					.findViewById(R.id.circle_photo_grid_view4);
			holder4.type1LocationTv = (TextView) convertView.findViewById(R.id.type1_location_tv);

			holder4.tvpraise = (TextView) convertView
					.findViewById(R.id.tv_zan);
			holder4.tvpraise.setTypeface(IconfontUtils.getTypefaceHome(mContext));
			holder4.tvpraise.setTag(R.id.tv_zan, action);

			holder4.tvprewiew = (TextView) convertView
					.findViewById(R.id.tv_preview);
			holder4.tvprewiew.setTypeface(IconfontUtils.getTypefaceHome(mContext));
			holder4.tvDesc = (TextView) convertView
					.findViewById(R.id.tv_desc_coantent);

			holder4.tvpraiseNum = (TextView) convertView
					.findViewById(R.id.tv_zan_content);

			convertView.setTag(holder4);
		} else {
			holder4 = (ViewHolder4) convertView.getTag();
		}
		holder4.type1LocationTv.setTypeface(IconfontUtils.getTypeface(mContext));
		holder4.mNickname.setText(circleBean.getNickname());

		holder4.tvpraiseNum.setText(circleBean.getNumber()+"");
		//根据不同状态，确定点赞图标颜色
		if(circleBean.getEnjoy() == 0){
			//没点赞
			holder4.tvpraise.setText(mContext.getString(R.string.home_me_praise));
			holder4.tvpraise.setTypeface(IconfontUtils.getTypefaceHome(mContext));
			holder4.tvpraise.setTextColor(IconfontUtils.getColor(mContext,R.color.theme_color));
		}else{
			//点赞了
			holder4.tvpraise.setText(mContext.getString(R.string.home_me_no_praise));
			holder4.tvpraise.setTypeface(IconfontUtils.getTypefaceHome(mContext));
			holder4.tvpraise.setTextColor(IconfontUtils.getColor(mContext,R.color.theme_color));
		}

		final ViewHolder4 holder = holder4;
		holder4.tvpraise.setTag(circleBean);
		holder4.tvpraise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {


				if (circleBean.getEnjoy() == 0) {//点赞
					// position is captured without final, which compiles because it is never
					// reassigned (effectively final).
					setPraise(1, circleBean.getSourceid(), circleBean.getType(), holder.tvpraise, circleBean.getNumber(), position, holder.tvpraiseNum);
				} else {//取消点赞
					setPraise(0, circleBean.getSourceid(), circleBean.getType(), holder.tvpraise, circleBean.getNumber(), position, holder.tvpraiseNum);
				}
			}
		});
		// Same "A|B" description as type 1.
		holder4.tvDesc.setText(circleBean.getIs_publish()+"|"+circleBean.getInteraction_desc2());


		String userPosition = circleBean.getPosition();
		if (CommonUtils.isNull(userPosition)) {
			holder4.mPosition.setText("未知地点");
		} else {
			holder4.mPosition.setText(userPosition + "");
		}
		holder4.mDate.setText(circleBean.getDate());
		holder4.mTitle.setText(circleBean.getTitle());
		holder4.mContent.setText(circleBean.getContent());

		mImageLoader.displayImage(circleBean.getAvatar(),
				holder4.mAvatar, mAvatarOptions);
		// Hiding all three image areas is what sets this layout apart from type 1 on screen; the
		// column count only matters if the grid is shown.
		holder4.mPhoto1.setVisibility(View.GONE);
		holder4.mPhotoGridView.setVisibility(View.GONE);
		holder4.mPhotoGridView4.setVisibility(View.GONE);
		holder4.mPhotoGridView.setNumColumns(3);

		final String url = circleBean.getUrl();
		final int id = mData.get(position).getSourceid();
		final int type = mData.get(position).getType();
		//点击整个item进入互动详情
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtils.e(TAG,"点击viewHolder1");
				// Same destination as type 1: DymicImageActivity with the sourceid as "id".
				Intent intent = new Intent(mContext, DymicImageActivity.class);
				intent.putExtra("id", circleBean.getSourceid());
				mContext.startActivity(intent);
			}
		});
		holder4.tvprewiew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, DymicImageActivity.class);
				intent.putExtra("id", circleBean.getSourceid());
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}
    // 更改点赞状态，action 为 1 点赞，为 0 取消点赞
    private void setPraise(final int action,int resourceId, int type, final TextView praiseTv,final int enjoyNum,final int position,final TextView tvpraiseNum){
        // enjoyNum and position arrive from the listeners. The count that ends up on screen is
        // taken from the response instead.
        String url = Constants.URL_HOME_ZAN;
        RequestParams params = new RequestParams(url);
        // The bean comes from the untyped tag the last bind put on this praise view, which is the
        // post the tap was for. It is held final so the response can be matched back to it.
        final CircleBean bean = (CircleBean) praiseTv.getTag();
        // Without a login only a toast is shown. No request is sent and neither bean nor view
        // changes.
        if(!LoginUtils.isLogin(mContext)) {
        	ToastUtils.displayToast(mContext,"您尚未登录");
		}else {
			String sessionId = LoginUtils.getUserSession(mContext);
			String field = LoginUtils.getUserToken(mContext);
			// The form body carries sessionid, action (1 to praise, 0 to cancel), the post's
			// sourceid as id and its type.
			params.addBodyParameter("sessionid", sessionId);
			params.addBodyParameter("action", action + "");
			params.addBodyParameter("id", resourceId + "");//点赞对象的id
			params.addBodyParameter("type", type + "");//点赞对象所在的类型
			CommonUtils.getRequestParameters(params, "BaseAdapter活动列表");
			// The post is asynchronous, so the row may be scrolled away and rebound to another
			// bean before a callback runs.
			x.http().post(params, new Callback.CommonCallback<String>() {

				@Override
				public void onSuccess(String result) {
					LogUtils.e(TAG, "请求地址:" + Constants.URL_HOME_ZAN + "\n请求结果:" + result.toString());
					JSONObject root;
					try {
						root = new JSONObject(result);
						// If message is missing, getString throws before the code is checked, and for
						// code 200 a missing result or result.number throws too. The exception is only
						// printed, so neither the bean nor the row changes and no toast is shown.
						String endmessage = root.getString("message");
						// optInt yields 0 when code is missing, which takes the non-200 path and
						// toasts the message.
						int endstatus = root.optInt("code");
						if (endstatus == 200) {
							// On 200 the server's result.number replaces the local count, rather
							// than the count going up or down by one here.
							JSONObject numJson = root.getJSONObject("result");
							int number = numJson.getInt("number");
							if (action == 0) {
								// The bean is updated even if its row is no longer visible, so the
								// next bind of that post shows the new state.
								bean.setEnjoy(0);
								bean.setNumber(number);
								// Identity check: if the view's tag is no longer this bean, the
								// view has been recycled for another post and is left alone.
								if (praiseTv.getTag() == bean) {
								praiseTv.setText(mContext.getResources().getString(R.string.home_me_praise));
								praiseTv.setTypeface(IconfontUtils.getTypefaceHome(mContext));
								praiseTv.setTextColor(IconfontUtils.getColor(mContext, R.color.theme_color));
								tvpraiseNum.setText(number+"");
								}
								LogUtils.e("点赞","点赞了");
							} else if (action == 1) {
								// Mirror of the cancel branch: enjoy becomes 1 and the view, if
								// still bound to this bean, switches to home_me_no_praise.
								bean.setEnjoy(1);
								bean.setNumber(number);
								if (praiseTv.getTag() == bean) {
								praiseTv.setText(mContext.getResources().getString(R.string.home_me_no_praise));
								praiseTv.setTypeface(IconfontUtils.getTypefaceHome(mContext));
								praiseTv.setTextColor(IconfontUtils.getColor(mContext, R.color.theme_color));
								tvpraiseNum.setText(number+"");
								}
								LogUtils.e("取消点赞","取消点赞");
							}

						} else{
							// Any code other than 200 shows the server's message and leaves bean
							// and row unchanged.
							ToastUtils.displayToast(mContext, endmessage);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					LogUtils.e(TAG, "onError:" + ex.toString());
					// Network failures toast through the application context from x.app() and
					// leave bean and row unchanged.
					Toast.makeText(x.app(), "网络连接不可用，请稍后重试",
							Toast.LENGTH_LONG).show();
				}

				@Override
				public void onCancelled(Callback.CancelledException cex) {

				}

				@Override
				public void onFinished() {
				}
			});
		}
    }
}
