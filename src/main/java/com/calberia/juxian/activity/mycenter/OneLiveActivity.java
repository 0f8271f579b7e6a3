/*
 * Shows one created live session from the "createLive" extra: its title, viewer count and income,
 * plus either a clarity picker with share and start controls or, when the session state is 1, a
 * single replay entry. Clicks go through onClick to sharing, link copying, starting the streaming
 * screen or a finish-live confirmation dialog. The checked clarity button is read only when
 * streaming starts, and becomes the resolution index and bitrate passed to MyLivingActivity.
 * Confirming the finish dialog switches to the replay layout and posts a close request, with
 * mDialog shared by the share and close paths.
 */
package com.calberia.juxian.activity.mycenter;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.calberia.juxian.R;
import com.calberia.juxian.activity.live.MyLivingActivity;
import com.calberia.juxian.activity.other.BaseFragmentActivity;
import com.calberia.juxian.activity.other.CommonWebActivity;
import com.calberia.juxian.bean.MyLive;
import com.calberia.juxian.listener.DialogDismissListener;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.DialogUtils;
import com.calberia.juxian.util.IconfontUtils;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.LoginUtils;
import com.calberia.juxian.util.ProgressDialogUtils;
import com.calberia.juxian.util.ShareUtils;
import com.calberia.juxian.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Acts as its own click, checked-change and dialog-dismiss listener, so every handled view and the
 * finish dialog call back into this one instance.
 */
public class OneLiveActivity extends BaseFragmentActivity implements
		View.OnClickListener, DialogDismissListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Holds the progress dialog opened last by a share or by the close request, so the
	 * asynchronous callbacks can dismiss it through dismissDialog.
	 */
	private ProgressDialog mDialog = null;
	private OneLiveActivity mActivity = OneLiveActivity.this;
	private static final String TAG = "OneLiveActivity";
	private TextView mTopBackIv, mTopTitle, mTopCancel;
	private TextView mOneLiveSeeNumberTv, mOneLiveIncomeTv;
	private RadioButton mLiveClarityRb360, mLiveClarityRb480, mLiveClarityRb540,
			mLiveClarityRb720;
	private TextView mLiveClarityInstructions;
	private ImageView mShareFriendIv, mShareFriendCircleIv;
	private RelativeLayout mShareFriendRl, mShareFriendCircleRl,
			mShareFriendCopyRl;
	private TextView mShareFriendCopyIv, mOneLiveFinishTv, mOneLiveEnterTv;
	private LinearLayout mLiveClarityLayout;
	// 再次查看
	private TextView mSeeLiveAgainTv;
	private LinearLayout mBottomLayout;

	// 直播对象
	private MyLive mCreateLive = null;

	/* 选定的分辨率 */
	private int videoResolution;
	/* 选定的视频目标码率 */
	private int videoBitRate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_one_live);

		// 直播对象
		Intent intent = getIntent();
		// The session is read as a Parcelable under "createLive"; if it is never set, mCreateLive
		// stays null and initData leaves the views at their layout defaults.
		if (intent != null) {
			MyLive createLive = (MyLive) intent.getExtras()
					.getParcelable("createLive");
			mCreateLive = createLive;
		}

		// Views must be looked up before listeners are attached and before initData fills them, so
		// this order is required.
		initView();
		setListener();
		initData();
	}

	private void initView() {
		mTopBackIv = (TextView) findViewById(R.id.top_back_iv);
		mTopBackIv.setTypeface(IconfontUtils.getTypeface(mActivity));
		mTopTitle = (TextView) findViewById(R.id.top_title);
		mTopCancel = (TextView) findViewById(R.id.top_cancel);

		mOneLiveSeeNumberTv = (TextView) findViewById(R.id.one_live_see_number_tv);
		mOneLiveIncomeTv = (TextView) findViewById(R.id.one_live_income_tv);

		mLiveClarityRb360 = (RadioButton) findViewById(R.id.live_clarity_rb360);
		mLiveClarityRb480 = (RadioButton) findViewById(R.id.live_clarity_rb480);
		mLiveClarityRb540 = (RadioButton) findViewById(R.id.live_clarity_rb540);
		mLiveClarityRb720 = (RadioButton) findViewById(R.id.live_clarity_rb720);
		mLiveClarityInstructions = (TextView) findViewById(R.id.live_clarity_instructions);

		mShareFriendIv = (ImageView) findViewById(R.id.share_friend_iv);
		mShareFriendRl = (RelativeLayout) findViewById(R.id.share_friend_rl);
		mShareFriendCircleIv = (ImageView) findViewById(R.id.share_friend_circle_iv);
		mShareFriendCircleRl = (RelativeLayout) findViewById(R.id.share_friend_circle_rl);
		mShareFriendCopyIv = (TextView) findViewById(R.id.share_friend_copy_iv);
		mShareFriendCopyIv.setTypeface(IconfontUtils.getTypeface(mActivity));
		mShareFriendCopyRl = (RelativeLayout) findViewById(R.id.share_friend_copy_rl);

		mOneLiveFinishTv = (TextView) findViewById(R.id.one_live_finish_tv);
		mOneLiveEnterTv = (TextView) findViewById(R.id.one_live_enter_tv);
		mLiveClarityLayout = (LinearLayout) findViewById(R.id.live_clarity_layout);
		mSeeLiveAgainTv = (TextView) findViewById(R.id.see_live_again_tv);
		mBottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
	}

	private void setListener() {
		mTopBackIv.setOnClickListener(this);
		mShareFriendRl.setOnClickListener(this);
		mShareFriendCircleRl.setOnClickListener(this);
		mShareFriendCopyRl.setOnClickListener(this);
		mOneLiveFinishTv.setOnClickListener(this);
		mOneLiveEnterTv.setOnClickListener(this);
		mSeeLiveAgainTv.setOnClickListener(this);

		mLiveClarityRb360.setOnCheckedChangeListener(this);
		mLiveClarityRb480.setOnCheckedChangeListener(this);
		mLiveClarityRb540.setOnCheckedChangeListener(this);
		mLiveClarityRb720.setOnCheckedChangeListener(this);
	}

	private void initData() {
		if (mCreateLive != null) {
			// 标题
			mTopTitle.setText("" + mCreateLive.getTitle());

			// 观看人数
			mOneLiveSeeNumberTv.setText("" + mCreateLive.getViews());
			// 收入
			double income = mCreateLive.getIncome();
			// A zero income is shown as the fixed text "0.0"; any other value uses Java's default
			// double-to-string conversion, so 12.5 shows "12.5".
			if (income == 0) {
				mOneLiveIncomeTv.setText("0.0");
			} else {
				mOneLiveIncomeTv.setText("" + income);
			}

			// State 1 gives the same layout that handleFinishLiveDialog switches to after a
			// confirmed finish: the clarity picker and bottom bar are hidden and the replay entry
			// is shown. Every other state shows the picker and bottom bar.
			if (mCreateLive.getState() == 1) {
				mLiveClarityLayout.setVisibility(View.GONE);
				mBottomLayout.setVisibility(View.GONE);
				mSeeLiveAgainTv.setVisibility(View.VISIBLE);
			} else {
				mLiveClarityLayout.setVisibility(View.VISIBLE);
				mBottomLayout.setVisibility(View.VISIBLE);
				mSeeLiveAgainTv.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_friend_rl:
			// 微信朋友分享
			shareToWx();
			break;
		case R.id.share_friend_circle_rl:
			// 微信朋友圈分享
			shareToWxCircle();
			break;
		case R.id.share_friend_copy_rl:
			// 复制链接
			copyLink();
			break;
		case R.id.top_back_iv:
			// 返回
			finish();
			break;
		// This case only opens a confirmation dialog tagged FINISH_LIVE_CASE; the close itself
		// happens when the dialog reports back through onDialogEvents.
		case R.id.one_live_finish_tv:
			// 点击结束直播
			DialogUtils.showFinishLiveDialog(mActivity, this, FINISH_LIVE_CASE);
			break;
		case R.id.one_live_enter_tv:
			// 点击去直播
			enterToLiving();
			break;
		case R.id.see_live_again_tv:
			// 再次查看回播
			if (mCreateLive == null) {
				ToastUtils.displayCenterToast(mActivity, "回播地址有误");
				return;
			}
			// Opens the session's share URL in the in-app web screen as the replay page; the null
			// check above keeps this from reading a missing session.
			CommonWebActivity.startActivity(mActivity, "内容详情",
					mCreateLive.getShare_url());
		default:
			break;
		}
	}

	/**
	 * Reads the clarity choice first so videoResolution and videoBitRate are current, then
	 * requires the stream URL, source id and title before starting MyLivingActivity. A missing
	 * value shows an error toast and nothing starts.
	 */
	private void enterToLiving() {
		// 直播清晰度
		checkClarity();
		String stream_url = mCreateLive.getStream_url();
		int sourceid = mCreateLive.getSourceid();
		String title = mCreateLive.getTitle();
		String share_photo = mCreateLive.getShare_photo();
		String share_url = mCreateLive.getShare_url();
		String introduce = mCreateLive.getIntroduce();

		// A source id of 0 counts as missing, the same as an empty stream URL or title.
		if (CommonUtils.isNull(stream_url) || sourceid == 0
				|| CommonUtils.isNull(title)) {
			ToastUtils.displayCenterToast(mActivity, "直播参数有误");
			return;
		}

		// 屏幕状态传0
		Intent intent = new Intent(mActivity, MyLivingActivity.class);
		intent.putExtra("address", stream_url);
		intent.putExtra("live_id", sourceid);
		intent.putExtra("live_title", title);
		// The screen state is always sent as 0 from here.
		intent.putExtra("screen_state", 0);
		intent.putExtra("video_resolution", videoResolution);
		intent.putExtra("video_bitrate", videoBitRate);
		intent.putExtra("share_url", share_url);
		intent.putExtra("share_summary", introduce);
		intent.putExtra("share_photo", share_photo);
		startActivity(intent);
	}

	/**
	 * 选中清晰度监听器
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only updates the description under the picker; resolution and bitrate are not set here
		// but taken from the checked button in checkClarity when streaming starts.
		switch (buttonView.getId()) {
		// 选择360
		case R.id.live_clarity_rb360:
			if (isChecked) {
				mLiveClarityInstructions.setText("码率500K，较差画质，适用于推流网络状况较差的直播需求");
			}
			break;
		case R.id.live_clarity_rb480:
			if (isChecked) {
				mLiveClarityInstructions.setText("码率800K，普通画质，适用于互动性较高的直播需求");
			}
			break;
		case R.id.live_clarity_rb540:
			if (isChecked) {
				mLiveClarityInstructions.setText("码率1000K，良好画质，对用户的网络有一定要求");
			}
			break;
		case R.id.live_clarity_rb720:
			if (isChecked) {
				mLiveClarityInstructions.setText("码率1200K，清晰画质，对用户的网络要求较高");
			}
			break;
		default:
			break;
		}
	}

	// 检测选择的分辨率
	private void checkClarity() {
		// Maps the checked button to a resolution index and a bitrate in K, matching its
		// description: 360 gives 0 and 500, 480 gives 1 and 800, 540 gives 2 and 1000. For
		// example, with the 480 button checked, enterToLiving sends video_resolution 1 and
		// video_bitrate 800.
		if (mLiveClarityRb360.isChecked()) {
			videoResolution = 0;
			videoBitRate = 500;
			mLiveClarityInstructions.setText("码率500K，较差画质，适用于推流网络状况较差的直播需求");
		} else if (mLiveClarityRb480.isChecked()) {
			videoResolution = 1;
			videoBitRate = 800;
			mLiveClarityInstructions.setText("码率800K，普通画质，适用于互动性较高的直播需求");
		} else if (mLiveClarityRb540.isChecked()) {
			videoResolution = 2;
			videoBitRate = 1000;
			mLiveClarityInstructions.setText("码率1000K，良好画质，对用户的网络有一定要求");
		} else {
			// Reached when the 720 button is checked and also when no button is checked, so the
			// fallback is index 3 at 1200.
			videoResolution = 3;
			videoBitRate = 1200;
			mLiveClarityInstructions.setText("码率1200K，清晰画质，对用户的网络要求较高");
		}
	}

	/**
	 * Shows a progress dialog, loads the share photo, then shares the page through ShareUtils with
	 * 0 as the first argument. The share goes ahead on success, failure and cancellation alike,
	 * with the bitmap only on success and null otherwise, so a photo that cannot load never blocks
	 * sharing.
	 */
	private void shareToWx() {
		mDialog = ProgressDialogUtils.creatProgressDialog(mActivity, "正在跳转...",
				true);
		// 分享微信
		ImageLoader.getInstance().loadImage(mCreateLive.getShare_photo(),
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					// Failure still shares, passing null as the image.
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						dismissDialog();
						ShareUtils.shareWebPage(0, OneLiveActivity.this, null,
								mCreateLive.getShare_url(),
								mCreateLive.getTitle(),
								mCreateLive.getIntroduce());
						LogUtils.i(TAG + "微信分享",
								"地址--->" + mCreateLive.getShare_url() + ",标题--->"
										+ mCreateLive.getTitle() + ",内容--->"
										+ mCreateLive.getIntroduce());
					}

					// Only this path passes the loaded bitmap as the share image.
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						dismissDialog();
						ShareUtils.shareWebPage(0, OneLiveActivity.this, loadedImage,
								mCreateLive.getShare_url(),
								mCreateLive.getTitle(),
								mCreateLive.getIntroduce());
						LogUtils.i(TAG + "微信分享",
								"地址--->" + mCreateLive.getShare_url() + ",标题--->"
										+ mCreateLive.getTitle() + ",内容--->"
										+ mCreateLive.getIntroduce());
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						dismissDialog();
						ShareUtils.shareWebPage(0, OneLiveActivity.this, null,
								mCreateLive.getShare_url(),
								mCreateLive.getTitle(),
								mCreateLive.getIntroduce());
						LogUtils.i(TAG + "微信分享",
								"地址--->" + mCreateLive.getShare_url() + ",标题--->"
										+ mCreateLive.getTitle() + ",内容--->"
										+ mCreateLive.getIntroduce());
					}
				});
	}

	/**
	 * Same flow as shareToWx, started from the circle share button, with 1 as ShareUtils' first
	 * argument.
	 */
	private void shareToWxCircle() {
		mDialog = ProgressDialogUtils.creatProgressDialog(mActivity, "正在跳转...",
				true);
		// 分享微信朋友圈
		ImageLoader.getInstance().loadImage(mCreateLive.getShare_photo(),
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						dismissDialog();
						ShareUtils.shareWebPage(1, OneLiveActivity.this, null,
								mCreateLive.getShare_url(),
								mCreateLive.getTitle(),
								mCreateLive.getIntroduce());
						LogUtils.i(TAG + "微信分享",
								"地址--->" + mCreateLive.getShare_url() + ",标题--->"
										+ mCreateLive.getTitle() + ",内容--->"
										+ mCreateLive.getIntroduce());
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						dismissDialog();
						ShareUtils.shareWebPage(1, OneLiveActivity.this, loadedImage,
								mCreateLive.getShare_url(),
								mCreateLive.getTitle(),
								mCreateLive.getIntroduce());
						LogUtils.i(TAG + "微信分享",
								"地址--->" + mCreateLive.getShare_url() + ",标题--->"
										+ mCreateLive.getTitle() + ",内容--->"
										+ mCreateLive.getIntroduce());
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						dismissDialog();
						ShareUtils.shareWebPage(1, OneLiveActivity.this, null,
								mCreateLive.getShare_url(),
								mCreateLive.getTitle(),
								mCreateLive.getIntroduce());
						LogUtils.i(TAG + "微信分享",
								"地址--->" + mCreateLive.getShare_url() + ",标题--->"
										+ mCreateLive.getTitle() + ",内容--->"
										+ mCreateLive.getIntroduce());
					}
				});
	}

	/**
	 * Copies the share URL as plain text labelled "ju xian" to the system clipboard and confirms
	 * with a toast.
	 */
	private void copyLink() {
		LogUtils.i(TAG, "点击了onCopyLink");
		// 获取剪切板
		ClipboardManager copy = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		// 数据
		ClipData clip = ClipData.newPlainText("ju xian",
				mCreateLive.getShare_url());
		// 放置在剪切板上
		copy.setPrimaryClip(clip);
		ToastUtils.displayCenterToast(mActivity, "您已成功复制到粘贴板!");
	}

	/**
	 * Skips dismissal when no dialog was created or it is no longer showing, so each of the
	 * several callbacks that end a share or close request can call this.
	 */
	private void dismissDialog() {
		if (mDialog != null) {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
		}
	}

	/**
	 * Tag passed to DialogUtils.showFinishLiveDialog and matched in onDialogEvents to tell this
	 * dialog's events from others.
	 */
	private static final int FINISH_LIVE_CASE = 1;

	/**
	 * Events tagged with any other case are ignored.
	 */
	@Override
	public void onDialogEvents(int whichCase, int whichEvent) {
		switch (whichCase) {
		case FINISH_LIVE_CASE:
			handleFinishLiveDialog(whichEvent);
			break;

		default:
			break;
		}
	}

	private void handleFinishLiveDialog(int whichEvent) {
		switch (whichEvent) {
		// Event 3 switches the layout to the replay view and then calls finishLivingNow; every
		// other event does nothing. The switch happens before the request is sent, and no callback
		// of that request changes the views back.
		case 3:
			// 切换到回播界面
			mLiveClarityLayout.setVisibility(View.GONE);
			mBottomLayout.setVisibility(View.GONE);
			mSeeLiveAgainTv.setVisibility(View.VISIBLE);

			// 结束直播
			finishLivingNow();
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the stored user session and the live source id, as text, to the close URL and reports
	 * only failures: a network error gives a long toast, a non-200 status shows the server's
	 * message, and success is silent.
	 */
	private void finishLivingNow() {
		// This dialog is dismissed in onSuccess, onError and onCancelled.
		mDialog = ProgressDialogUtils.creatProgressDialog(mActivity, "关闭中...",
				true);
		RequestParams params = new RequestParams(
				Constants.URL_CLOSE_PERSONAL_LIVE);
		String userSession = LoginUtils.getUserSession(mActivity);
		params.addBodyParameter("sessionid", userSession);
		params.addBodyParameter("sourceid", mCreateLive.getSourceid() + "");

		CommonUtils.getRequestParameters(params, "OneLiveActivity结束个人直播");
		x.http().post(params, new Callback.CommonCallback<String>() {
			// Per-request parse results; status starts at -1 and is overwritten by optInt, which
			// yields 0 when the field is absent.
			private String message;
			private int status = -1;

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				dismissDialog();
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				dismissDialog();
				Toast.makeText(x.app(), "网络连接不可用，请稍后重试",
						Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(String result) {
				dismissDialog();
				LogUtils.i(TAG, "请求地址:" + Constants.URL_CLOSE_PERSONAL_LIVE
						+ "\n请求结果:" + result);
				// A null result shows a retry toast instead of being parsed.
				if (result == null) {
					ToastUtils.displayToast(mActivity, "提交失败，请重试");
				} else {
					try {
						JSONObject root = new JSONObject(result.toString());
						message = root.getString("message");
						status = root.optInt("status");

						// Any status other than 200, such as 0 for a missing field, shows the
						// server message. A response lacking "message" throws at getString above
						// and lands in the catch, so no toast appears.
						if (status != 200) {
							ToastUtils.displayCenterToast(mActivity, message);
							return;
						}
					} catch (JSONException e) {
						// Parse errors are only printed; the user sees nothing.
						e.printStackTrace();
					}
				}
			}
		});

	}
}
