/*
 * Shows the signed-in user's profile screen and routes taps on its rows to other screens.
 * initViews first fills the name and avatar from locally stored login data. initData then asks the
 * server for the user's info and overwrites both with the reply. onCreate runs initViews, initData
 * and setListeners in that order, and onResume calls initData again, so the request is sent once
 * more each time the screen returns to the front.
 */
package com.calberia.juxian.activity.mycenter;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.calberia.juxian.R;
import com.calberia.juxian.activity.other.BaseFragmentActivity;
import com.calberia.juxian.activity.other.CommonWebActivity;
import com.calberia.juxian.bean.UserBean;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.IconfontUtils;
import com.calberia.juxian.util.ImageUtil;
import com.calberia.juxian.util.JumpManager;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.LoginUtils;
import com.calberia.juxian.util.ToastUtils;
import com.calberia.juxian.view.RoundImageView;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class PersonalCenterActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	
	/**
	 * Holds the activity as a Context for use inside anonymous callbacks, where "this" would mean
	 * the callback object.
	 */
	private PersonalCenterActivity mActivity = this;
	private RoundImageView mAvatarIv;  //头像
	private TextView mNameTv; //名字
	private TextView mBackIv; //返回箭头
	private TextView mTitleTv;
	private ImageView mDeleteIv; //删除箭头
	private View mCenter; //个人中心
	private View mLive; //我的直播
	private View mSet; //设置
	private View mHelpCenter; //帮助中心
	private View mImage; //我的发布
	private View mVideo; //我的视频
	private String TAG = "PersonalCenterActivity";
	private ImageLoader imageLoader;
	/**
	 * Both fields are set only when LoginUtils reports a login, and stay null otherwise.
	 */
	private String userAvatar;
	private String username;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_center);
		// initViews must come first because initData's callback and setListeners use the view
		// fields it assigns.
		initViews();
		initData();
		setListeners();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also follows onCreate on first launch, so the first display sends two user-info
		// requests, and each reply refreshes the views.
		initData();
	}


	private void initViews() {
		//实例化异步加载图片的类
		imageLoader = ImageLoader.getInstance();
		mBackIv = (TextView) findViewById(R.id.my_top_back);
		// The icon font makes the back TextView draw an arrow glyph instead of plain letters.
		mBackIv.setTypeface(IconfontUtils.getTypeface(mActivity));
		mTitleTv = (TextView) findViewById(R.id.my_top_title);
		mDeleteIv = (ImageView) findViewById(R.id.my_top_delete);
		mAvatarIv = (RoundImageView) findViewById(R.id.center_avatar_iv);
		mNameTv = (TextView) findViewById(R.id.center_name_tv);
		TextView myImageLiveTv = (TextView) findViewById(R.id.my_image_live_tv);
		myImageLiveTv.setTypeface(IconfontUtils.getTypeface(mActivity));
		TextView myImageVideoTv = (TextView) findViewById(R.id.my_image_video_tv);
		myImageVideoTv.setTypeface(IconfontUtils.getTypeface(mActivity));
		TextView myImageTextTv = (TextView) findViewById(R.id.my_image_text_icon_tv);
		myImageTextTv.setTypeface(IconfontUtils.getTypeface(mActivity));
		TextView myImageSetTv = (TextView) findViewById(R.id.my_image_set_tv);
		myImageSetTv.setTypeface(IconfontUtils.getTypeface(mActivity));
		myImageSetTv.setTextColor(IconfontUtils.getColor(mActivity,R.color.app_bg));
		
		mCenter = findViewById(R.id.my_user_center);
		mImage = findViewById(R.id.my_image_text_layout);
		mVideo = findViewById(R.id.my_video_layout);
		mLive = findViewById(R.id.my_live_layout);
		mSet = findViewById(R.id.my_set_layout);
		mHelpCenter = findViewById(R.id.my_help_layout);
		mHelpCenter.setVisibility(View.VISIBLE);
		mTitleTv.setText(R.string.my_top_title);
		boolean login = LoginUtils.isLogin(mActivity);
		if (login) {//读取本地保存的个人信息
			 userAvatar = LoginUtils.getUserAvatar(mActivity);
			 username = LoginUtils.getUsername(mActivity);
		}

		// If no one is logged in, username is null, so the name view is blanked rather than set to
		// null.
		mNameTv.setText(username == null ? "" : username);
		// The avatar is fetched only when CommonUtils.isNull reports a value, so the layout's
		// default image stays otherwise.
		if (!CommonUtils.isNull(userAvatar)) {
			imageLoader.displayImage(userAvatar,mAvatarIv,ImageUtil.getNormalImageOptions());
		}

	}
	
	/**
	 * 获取个人信息
	 * 请求方式：GET
	 * 参数 sessionid：用户登录时所获取的sessionid
	 */
	private void initData() {
		String url= Constants.URL_USER_INFO;
		RequestParams params = new RequestParams(url);
		String usersession = LoginUtils.getUserSession(mActivity);
		// The session id goes in as a body parameter even though the request is a GET.
		params.addBodyParameter("sessionid",usersession);
		x.http().get(params,new org.xutils.common.Callback.CommonCallback<String>() {
			private String message;
			// Starts at -1 so a reply that was never parsed is not read as success.
			private int status = -1;
			@Override
			public void onSuccess(String result) {
				LogUtils.i(TAG,"请求地址:"+ Constants.URL_USER_INFO+"\n"+"请求结果:"+result);
				// A null body counts as a failure and only shows a toast, leaving the locally
				// loaded name and avatar in place.
				if(result == null ){
					ToastUtils.displayToast(mActivity,"获取个人信息失败");
					LogUtils.i(TAG,"获取个人信息失败");
				}else{
					//进行解析数据
					try {
						JSONObject root = new JSONObject(result.toString());
						// getString throws if "message" is missing, which lands in the catch below
						// and shows nothing to the user.
						message = root.getString("message");
						// optInt gives 0 when "status" is absent, so such a reply goes to the else
						// branch and toasts the message.
						status = root.optInt("status");
						if(status == 200){
							JSONObject resultString = root.getJSONObject("result");
							UserBean userBean = UserBean.objectFromData(resultString.toString());
							String avatar = userBean.getAvatar();

							// This local variable shadows the field, so the field keeps the
							// locally stored name.
							String username = userBean.getNickname();
							mNameTv.setText("" + username);

							// An empty avatar from the server resets the view to the bundled
							// default picture.
							if (CommonUtils.isNull(avatar)) {
								mAvatarIv.setImageResource(R.mipmap.my_user_pic);
							} else {
								// The bitmap is loaded first and then set on the view in the
								// listener, rather than bound directly with displayImage.
								imageLoader.loadImage(avatar,ImageUtil.getNormalImageOptions(),new SimpleImageLoadingListener() {
									@Override
									public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
										super.onLoadingComplete(imageUri, view, loadedImage);
										mAvatarIv.setImageBitmap(loadedImage);
									}
								});
							}

						}else{
							ToastUtils.displayToast(mActivity,message);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
			}
			@Override
			public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
			}
			@Override
			public void onFinished() {
			}
		});

	}

	private void setListeners() {
		mBackIv.setOnClickListener(this);
		mCenter.setOnClickListener(this);
		mImage.setOnClickListener(this);
		mVideo.setOnClickListener(this);
		mLive.setOnClickListener(this);
		mSet.setOnClickListener(this);
		mHelpCenter.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each row id in setListeners maps to one case, and any other id falls through with no
		// effect.
		switch (v.getId()) {
		case R.id.my_user_center: //个人中心
			JumpManager.jumpToAccount(this);
			break;
		case R.id.my_live_layout: //我的直播
			JumpManager.jumpToMyLive(this);
			break;
		case R.id.my_video_layout: //我的视频
			JumpManager.jumpToMyVideo(this);
			break;
		case R.id.my_image_text_layout://我的发布
			JumpManager.jumpToMyImageText(this);
			break;
		case R.id.my_help_layout: //帮助中心
			// The help page opens in the shared web activity under a fixed title.
			CommonWebActivity.startActivity(mActivity,"帮助中心", "http://app.example/h5/question.html");
			break;
		case R.id.my_set_layout: //设置
			JumpManager.jumpToSetting(this);
			break;
		case R.id.my_top_back:
			finish();
			break;

		}
	}

}
