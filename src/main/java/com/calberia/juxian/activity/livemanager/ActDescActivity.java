/*
 * Shows one live activity's details and lets a manager start its live stream, preview, edit,
 * share, end or delete it. onCreate binds views and listeners, then initData fetches the details.
 * processData turns the reply into an ActdescBean, which setActContent copies into the views and
 * into fields that toastEdit later forwards. The actions reuse the same id choice and session
 * parameter. Ending takes two requests: endLive sends type 0, its dialog's confirm button sends
 * type 1 through endLiveTwo, and a 200 reply there reloads the details. Returning from the edit or
 * live-parameter screen with result data reloads through initData as well.
 */
package com.calberia.juxian.activity.livemanager;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.calberia.juxian.R;
import com.calberia.juxian.activity.live.LiveParameterActivity;
import com.calberia.juxian.activity.other.BaseFragmentActivity;
import com.calberia.juxian.bean.ActdescBean;
import com.calberia.juxian.bean.SeatBean;
import com.calberia.juxian.listener.DialogDismissListener;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.DateUtil;
import com.calberia.juxian.util.DialogUtils;
import com.calberia.juxian.util.IconfontUtils;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.LoginUtils;
import com.calberia.juxian.util.PreActUtil;
import com.calberia.juxian.util.ProgressDialogUtils;
import com.calberia.juxian.util.ShareUtils;
import com.calberia.juxian.util.ToastUtils;
import com.calberia.juxian.view.LoadingView;
import com.calberia.juxian.view.ManagerExitDialog;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 活动详情
 */
public class ActDescActivity extends BaseFragmentActivity implements View.OnClickListener {
	private TextView tvBack, tvTitle, tvstate, tvdate, tvWatch, tvMachine, tvdynamic, tvcolumn, tvPushLive, tvpreview, tvedit, tvshare, tvdelete, tvendLive, tvappoint, tvtoptitle, tvDynamicMan;
	private LoadingView loadingView;
	private String TAG = "ActDescActivity-->";
	ActDescActivity actDescActivity = this;
	private int actId;
	private DisplayImageOptions mOptions;
	private ImageLoader mImageLoader;
	private ImageView imageCover;
	private ProgressDialog mDialog = null;
	private int REQUESTCODE = 1;
	private ManagerExitDialog managerExitDialog;
	ActdescBean actdescBean;
	/**
	 * Always 0 in the code shown; it is passed as "screen_state" to LiveParameterActivity.
	 */
	private int screenState = 0;
	/**
	 * These and the fields below up to quality are filled by setActContent on each successful
	 * load. toastEdit forwards them, so before the first load they are null or 0.
	 */
	private String title, picture, content, watch, machine, appoint, video, dynamic, column;
	long date;
	private String time;//活动开始时间
	int money;
	private String password;
	int dynamicsum;
	int watchid, appointid, columnid, videoid, seatId;
	private int activityId;
	/**
	 * 成功创建活动后回传的id
	 */
	int idfromcreat;
	int quality;
	private int actlid;
	private int type;
	/**
	 * 开启直播的判断依据
	 */
	private int dialogId;
	/**
	 *弹出框，只能弹一次，每一次进入这里
	 */
	private boolean ifDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_act_desc);
		// Reset on each creation, so the open-live prompt can appear once per screen instance and
		// not on later reloads.
		ifDialog = true;
		Intent intent = getIntent();
		// -1 when the extra is missing. Each request then falls back to idfromcreat, the id saved
		// after creating an activity.
		actId = intent.getIntExtra("actid", -1);
		// Defaults to 1, which shows the open-live prompt after the first successful load. 2
		// suppresses it, and other values leave ifDialog set without showing anything.
		dialogId = intent.getIntExtra("id", 1);

		// Read once here, with 0 as the default passed to PreActUtil. It is only used when actId
		// is negative.
		idfromcreat = PreActUtil.getInt(actDescActivity, "id", 0);
		init();
		setListener();
		initData();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void init() {
		imageCover = (ImageView) findViewById(R.id.iv_actdes_logo);
		tvtoptitle = (TextView) findViewById(R.id.my_top_title);
		tvBack = (TextView) findViewById(R.id.my_top_back);
		tvBack.setTypeface(IconfontUtils.getTypeface(actDescActivity));
		tvTitle = (TextView) findViewById(R.id.tv_actdes_title);
		tvstate = (TextView) findViewById(R.id.tv_actdesc_state);
		tvdate = (TextView) findViewById(R.id.tv_actdes_date);
		tvWatch = (TextView) findViewById(R.id.tv_actdes_watch);
		tvMachine = (TextView) findViewById(R.id.tv_actdes_machine);
		tvdynamic = (TextView) findViewById(R.id.tv_actdes_dyna);
		tvappoint = (TextView) findViewById(R.id.tv_desc_appoint);
		tvcolumn = (TextView) findViewById(R.id.tv_actdes_column);

		tvPushLive = (TextView) findViewById(R.id.tv_act_cover_livepush);
		tvpreview = (TextView) findViewById(R.id.tv_act_cover_see);
		tvshare = (TextView) findViewById(R.id.tv_act_cover_share);
		tvdelete = (TextView) findViewById(R.id.tv_act_cover_delete);
		tvendLive = (TextView) findViewById(R.id.tv_act_cover_endlive);
		tvedit = (TextView) findViewById(R.id.tv_act_cover_edit);
		tvDynamicMan = (TextView) findViewById(R.id.tv_act_cover_dynamic);

		loadingView = (LoadingView) findViewById(R.id.column_desc_loading_view);
		mImageLoader = ImageLoader.getInstance();
		// Puts the loading view into its loading state before initData starts the request. The
		// view only leaves that state through loadSuccess or loadFailed in the callbacks.
		loadingView.loading();
	}


	/**
	 * 将字符串转为时间戳
	 */

	public String dataChange(String time) {
		// The pattern needs the Chinese year, month and day markers and a 24-hour time, for
		// example "...年..月..日 14:30".
		SimpleDateFormat sdr = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA);
		String times = null;
		// On a parse failure the stack trace is printed and times stays null, so callers get null,
		// not an exception.
		try {
			Date date = sdr.parse(time);
			long l = date.getTime();

			times = String.valueOf(l);
		} catch (Exception e) {

			e.printStackTrace();
		}
		// Milliseconds since the epoch as a decimal string, taken from Date.getTime in the default
		// time zone of the device.
		return times;
	}

	/**
	 * 设置监听器
	 */
	private void setListener() {
		tvBack.setOnClickListener(actDescActivity);
		tvPushLive.setOnClickListener(actDescActivity);
		tvpreview.setOnClickListener(actDescActivity);
		tvendLive.setOnClickListener(actDescActivity);
		tvdelete.setOnClickListener(actDescActivity);
		tvshare.setOnClickListener(actDescActivity);
		tvedit.setOnClickListener(actDescActivity);
		tvDynamicMan.setOnClickListener(actDescActivity);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_act_cover_livepush:
				// actdescBean stays null until a load succeeds, so this check blocks starting a
				// stream before then and after a failed first load.
				if (actdescBean == null) {
					ToastUtils.displayToast(actDescActivity, "该活动不存在");
				} else if (tvstate.getText().toString().equals("已结束")) {
					ToastUtils.displayToast(actDescActivity, "直播已结束！");
				} else if (actdescBean.getList().isEmpty()) {
					ToastUtils.displayToast(actDescActivity, "暂无机位");
				} else {
					Intent intent = new Intent(actDescActivity, LiveParameterActivity.class);
					int mLiveId = actdescBean.getId();
					String mTitle = actdescBean.getTitle();
					String mShareSummary = actdescBean.getSummary();
					String mSharePhoto = actdescBean.getCoverpicture();
					// Fixed defaults sent with every start: resolution setting 2 and bitrate 1000.
					// Only quality comes from the server.
					int videoResolution = 2;
					int videoBitRate = 1000;
					String mShareUrl = actdescBean.getUrl();
					// The first seat's id and URL become the default camera position; the full
					// list goes along under "list" so the next screen can offer the others.
					int mDetailName = actdescBean.getList().get(0).getSeat_id();
					String address = actdescBean.getList().get(0).getSeat_url();
					Bundle bundle = new Bundle();
					bundle.putSerializable("list", (Serializable) actdescBean.getList());
					bundle.putString("address", address);
					bundle.putInt("live_id", mLiveId);
					bundle.putString("live_title", mTitle);
					bundle.putInt("detail_name", mDetailName);
					bundle.putInt("screen_state", screenState);
					bundle.putInt("video_resolution", videoResolution);
					bundle.putInt("video_bitrate", videoBitRate);
					bundle.putString("share_url", mShareUrl);
					bundle.putString("share_summary", mShareSummary);
					bundle.putString("share_photo", mSharePhoto);
					bundle.putInt("quality", quality);
					intent.putExtras(bundle);
					// Request code 10 makes onActivityResult reload the details when the live
					// screen returns result data.
					startActivityForResult(intent, 10);
				}
				break;
			case R.id.tv_act_cover_dynamic:
				if (actdescBean == null) {
					ToastUtils.displayToast(actDescActivity, "该活动不存在");
					break;
				}
				Intent intent = new Intent(actDescActivity, DynamicManActivity.class);
				intent.putExtra("id", actdescBean.getId());
				startActivity(intent);
				break;
			case R.id.tv_act_cover_see:
				if (actdescBean == null) {
					ToastUtils.displayToast(actDescActivity, "该活动不存在");
					break;
				}
				PreviewActivity.startActivity(actDescActivity, actdescBean.getTitle(), actdescBean.getUrl(), actdescBean.getSummary(), actdescBean.getCoverpicture());
				break;
			case R.id.tv_act_cover_endlive:
				// No null check on the bean here. Before a load, the label still holds its layout
				// text, so the end request is sent.
				if (tvstate.getText().toString().equals("已结束")) {
					ToastUtils.displayToast(actDescActivity, "活动已结束");
				} else {
					// Type 0 is the first step of ending. The dialog shown on its reply sends type
					// 1 through endLiveTwo.
					endLive(0);
				}
				break;
			case R.id.tv_act_cover_edit:
				// The edit screen receives the cached fields, not the bean, so it opens even when
				// nothing has loaded.
				toastEdit(actdescBean);
				break;
			case R.id.tv_act_cover_share:
				//分享
				showDialog();
				break;
			case R.id.tv_act_cover_delete:
				if (actdescBean != null) {
					deleteDialog().show();
				} else {
					ToastUtils.displayToast(actDescActivity, "该活动不存在");
				}
				break;
			case R.id.my_top_back:
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * 请求活动详情
	 */
	private void initData() {
		// The same request serves the first load, the retry from the failed view, and the reloads
		// after editing, ending or streaming.
		RequestParams params = new RequestParams(Constants.URL_ACT_DES);
		params.setConnectTimeout(10000);
		// When logged out only a toast shows. No request is sent and the loading view stays in its
		// loading state.
		if (!LoginUtils.isLogin(actDescActivity)) {
			ToastUtils.displayToast(actDescActivity, "您尚未登录");
		} else {
			String session = LoginUtils.getUserSession(actDescActivity);
			LoginUtils.getUserToken(actDescActivity);
			params.addBodyParameter("sessionid", session);
			// A negative actId, including the -1 default, means no id was passed, so the id from
			// creation is used.
			if (actId < 0) {
				params.addBodyParameter("id", "" + idfromcreat);
			} else {
				params.addBodyParameter("id", "" + actId);
			}
			CommonUtils.getRequestParameters(params, TAG + "活动列表");
			x.http().get(params, new Callback.CommonCallback<String>() {
				@Override
				public void onSuccess(String result) {
					LogUtils.e(TAG, "请求地址:" + Constants.URL_ACT_DES + "\n请求结果:" + result.toString());
					// A null result covers a non-200 code, which processData has already toasted,
					// and any missing or mistyped JSON key.
					actdescBean = processData(result);
					if (actdescBean == null) {
						loadingView.loadFailed();
						return;
					}
					setActContent(actdescBean);

					loadingView.loadSuccess();
					// Clearing ifDialog after the first success keeps reloads from re-prompting.
					// With dialogId 2 the flag is cleared without a prompt.
					if (ifDialog && dialogId == 1) {
						openLiveDialog().show();
						ifDialog = false;
					} else if (ifDialog && dialogId == 2) {
						ifDialog = false;
					}
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					// A NumberFormatException is only logged and the view is left in its current
					// state. Every other error shows the failed view, whose click retries.
					if (ex instanceof NumberFormatException) {
						LogUtils.e(TAG, "onError:" + ex.toString());
					} else {
						loadingView.loadFailed();
					}
				}

				@Override
				public void onCancelled(CancelledException cex) {
				}

				@Override
				public void onFinished() {
				}
			});

			// Registered on every logged-in call, so each retry replaces the previous listener
			// with an identical one.
			loadingView.setOnFailedClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					initData();
				}
			});
		}

	}

	/**
	 * Json数据的解析
	 */
	private ActdescBean processData(String data) {
		try {
			JSONObject root = new JSONObject(data);
			// Read before the code check, so a reply without "message" fails as a JSONException
			// even when the code is 200.
			String message = root.getString("message");
			// optInt yields 0 when "code" is missing or not a number, which takes the non-200
			// branch.
			int status = root.optInt("code");
			if (status == 200) {
				JSONObject jsonResult = root.getJSONObject("result");

				int actid = jsonResult.getInt("id");
				ActdescBean bean = new ActdescBean();

				String actName = jsonResult.getString("title");
				String actState = jsonResult.getString("state");

				// Kept as a raw number. setActContent multiplies it by 1000 before formatting, so
				// it is treated as seconds.
				long actDate = jsonResult.getLong("date");

				String actcover = jsonResult.getString("coverpicture");
				String actSum = jsonResult.getString("summary");
				//遍历seat数组，一个对象一个对象来取值
				JSONArray arraySeat = jsonResult.getJSONArray("seat");
				List<SeatBean> seatList = new ArrayList<SeatBean>();
				for (int i = 0; i < arraySeat.length(); i++) {
					SeatBean seatBean = new SeatBean();
					JSONObject seatObject = arraySeat.getJSONObject(i);
					int seatId = seatObject.getInt("seat_id");
					String seatUrl = seatObject.getString("seat_url");
					seatBean.setSeat_id(seatId);
					seatBean.setSeat_url(seatUrl);
					seatList.add(seatBean);
				}
				int acttype = jsonResult.getInt("type");
				String acttypedeac = jsonResult.getString("type_desc");
				int money = jsonResult.getInt("money");
				String actpassword = jsonResult.getString("password");
				String actInterac = jsonResult.getString("interaction");

				String actInteradesc1 = jsonResult.getString("interaction_desc1");
				String actInterdesc2 = jsonResult.getString("interaction_desc2");

				int actDisplay = jsonResult.getInt("display");
				int actSubscribe = jsonResult.getInt("subscribe");
				int actLid = jsonResult.getInt("lid");
				String actLiddesc = jsonResult.getString("lid_desc");
				String acturl = jsonResult.getString("url");
				int qualityId = jsonResult.getInt("quality");

				bean.setId(actid);
				bean.setTitle(actName);
				bean.setState(actState);
				bean.setDate(actDate);
				bean.setCoverpicture(actcover);
				bean.setSummary(actSum);
				bean.setList(seatList);
				bean.setType(acttype);
				bean.setType_desc(acttypedeac);
				bean.setMoney(money);
				bean.setPassward(actpassword);
				bean.setInteraction(actInterac);
				bean.setInteraction_desc1(actInteradesc1);
				bean.setInteraction_desc2(actInterdesc2);
				bean.setDisplay(actDisplay);
				bean.setSubscribe(actSubscribe);
				bean.setLid(actLid);
				bean.setLid_desc(actLiddesc);
				bean.setUrl(acturl);
				bean.setQuality(qualityId);
				return bean;

			} else {
				// The server's own message is shown to the user. Null is then returned below.
				ToastUtils.displayToast(actDescActivity, message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached on a non-200 code or a JSONException. Callers treat null as a failed load.
		return null;
	}

	/**
	 * 设置活动信息
	 */
	private void setActContent(ActdescBean actdescBean) {
		column = actdescBean.getLid_desc();
		title = actdescBean.getTitle();
		tvtoptitle.setText(title);
		tvTitle.setText(title);

		String stateStr = actdescBean.getState();
		// The three states map to three colours. Any text other than "未直播" or "直播中", including
		// "已结束", gets the ended colour.
		if (stateStr.equals("未直播")) {
			tvstate.setText(stateStr);
			tvstate.setTextColor(getResources().getColor(R.color.manager_live_no));
		} else if (stateStr.equals("直播中")) {
			tvstate.setText(stateStr);
			tvstate.setTextColor(getResources().getColor(R.color.manager_live_yes));
		} else {
			tvstate.setText(stateStr);
			tvstate.setTextColor(getResources().getColor(R.color.manager_live_end));
		}

		// Checks the label just written, so the end button looks inactive only for the exact text
		// "已结束".
		if (tvstate.getText().toString().equals("已结束")) {
			tvendLive.setBackgroundResource(R.drawable.bottom_actinfo_normal_round);
		} else {
			tvendLive.setBackgroundResource(R.drawable.bottom_actinfo_round);
		}

		date = actdescBean.getDate();
		// Seconds become milliseconds before formatting, for example a date of 2 becomes the
		// string "2000". The result is also forwarded to the edit screen as "start".
		time = DateUtil.getStrTime(date * 1000 + "");
		tvdate.setText(time);

		picture = actdescBean.getCoverpicture();
		mImageLoader.displayImage(picture, imageCover, mOptions);

		watch = actdescBean.getType_desc();
		watchid = actdescBean.getType();
		tvWatch.setText("谁可以看 : " + watch + " | ");
		List<SeatBean> list = actdescBean.getList();
		// Each pass overwrites the label, so after the loop it shows the id of the last seat. With
		// an empty list it keeps its previous text.
		for (int j = 0; j < list.size(); j++) {
			SeatBean seatBean = list.get(j);
			int seatId = seatBean.getSeat_id();
			tvMachine.setText("机位 : " + seatId + "机位");
		}
		// seatId holds the number of seats, not a seat id. It is forwarded to the edit screen as
		// "seatid".
		seatId = list.size();
		machine = list.size() + "机位";
		dynamic = actdescBean.getInteraction_desc2();
		tvdynamic.setText("互动组件 : " + actdescBean.getInteraction_desc1() + " | ");
		appointid = actdescBean.getSubscribe();

		// Only 0 and 1 are handled. Any other value leaves appoint and the label as they were
		// before this load.
		switch (appointid) {
			case 0:
				appoint = "关闭";
				tvappoint.setText("显示预约功能 : " + "关闭");
				break;
			case 1:
				appoint = "开启";
				tvappoint.setText("显示预约功能 : " + "开启");
				break;
			default:
				break;
		}
		tvcolumn.setText("所属栏目 : " + actdescBean.getLid_desc());
		content = actdescBean.getSummary();
		videoid = actdescBean.getDisplay();
		// As with subscribe, only 0 and 1 set video. Other values keep the value from the previous
		// load, and null on the first.
		switch (videoid) {
			case 0:
				video = "关闭";
				break;
			case 1:
				video = "开启";
				break;
			default:
				break;
		}
		money = actdescBean.getMoney();
		password = actdescBean.getPassward();
		String setInteraction = actdescBean.getInteraction();
		// The interaction string is a comma-separated list of integers that are added up. For
		// example, "1,2,4" gives 7. If the string is null or empty, as judged by
		// CommonUtils.isNull, dynamicsum keeps its previous value.
		if (!CommonUtils.isNull(setInteraction)) {
			String[] parts = setInteraction.split(",");
			int[] ids = stringToInt(parts);
			int sum = 0;
			for (int i = 0; i < ids.length; i++) {
				sum += ids[i];
			}
			dynamicsum = sum;
		}

		columnid = actdescBean.getLid();
		activityId = actdescBean.getId();
		quality = actdescBean.getQuality();
		// Result code 0 with the column id and name is set on every load, so the caller gets the
		// latest column when this screen finishes.
		Intent intent = new Intent();
		intent.putExtra("lid", columnid);
		intent.putExtra("lidname", column);
		this.setResult(0, intent);
	}

	/**
	 * 结束直播
	 */
	private void endLive(int type) {
		// The progress dialog is created before the login check. onError and onSuccess dismiss it,
		// and onStop also closes any that is still open.
		mDialog = ProgressDialogUtils.creatProgressDialog(actDescActivity, "请稍后...", true);
		RequestParams params = new RequestParams(Constants.URL_ACT_END);
		if (!LoginUtils.isLogin(actDescActivity)) {
			ToastUtils.displayToast(actDescActivity, "您尚未登录");
		} else {
			String session = LoginUtils.getUserSession(actDescActivity);
			LoginUtils.getUserToken(actDescActivity);
			params.addBodyParameter("sessionid", session);
			if (actId < 0) {
				params.addBodyParameter("id", "" + idfromcreat);
			} else {
				params.addBodyParameter("id", "" + actId);
			}
			// 0 when called from the end button, 1 from endLiveTwo. That makes it the only
			// parameter in which the two requests differ.
			params.addBodyParameter("type", "" + type);

			CommonUtils.getRequestParameters(params, TAG + "活动列表");
			x.http().get(params, new Callback.CommonCallback<String>() {

				@Override
				public void onSuccess(String result) {
					LogUtils.e(TAG, "请求地址:" + Constants.URL_ACT_END + "\n请求结果:" + result.toString());
					dismissDialog();
					try {
						JSONObject root = new JSONObject(result);
						String endmessage = root.getString("message");
						int status = root.optInt("code");
						// On 200 the dialog shows the string resource manager_dialog, otherwise
						// the server message. Both dialogs' confirm buttons call endLiveTwo(1).
						if (status == 200) {
							exitDialog(getResources().getString(R.string.manager_dialog)).show();
						} else {
							// If parsing the reply throws, the progress dialog is already
							// dismissed but no dialog appears.
							exitDialog(endmessage).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					LogUtils.i(TAG, "onError:" + ex.toString());
					dismissDialog();
				}

				@Override
				public void onCancelled(CancelledException cex) {

				}

				@Override
				public void onFinished() {
				}
			});
		}
	}

	/**
	 * 再次结束直播
	 */
	private void endLiveTwo(int type) {
		mDialog = ProgressDialogUtils.creatProgressDialog(actDescActivity, "请稍后...", true);
		RequestParams params = new RequestParams(Constants.URL_ACT_END);
		if (!LoginUtils.isLogin(actDescActivity)) {
			ToastUtils.displayToast(actDescActivity, "您尚未登录");
		} else {
			String session = LoginUtils.getUserSession(actDescActivity);
			LoginUtils.getUserToken(actDescActivity);
			params.addBodyParameter("sessionid", session);
			if (actId < 0) {
				params.addBodyParameter("id", "" + idfromcreat);
			} else {
				params.addBodyParameter("id", "" + actId);
			}
			params.addBodyParameter("type", "" + type);

			CommonUtils.getRequestParameters(params, TAG + "活动列表");
			x.http().get(params, new Callback.CommonCallback<String>() {

				@Override
				public void onSuccess(String result) {
					LogUtils.e(TAG, "请求地址:" + Constants.URL_ACT_END + "\n请求结果:" + result.toString());
					dismissDialog();
					try {
						JSONObject root = new JSONObject(result);
						String endmessage = root.getString("message");
						int status = root.optInt("code");
						// Only a 200 reply reloads the details, which refreshes the state label
						// and the end button background.
						if (status == 200) {
							ToastUtils.displayToast(actDescActivity, "活动结束成功");
							initData();
						} else {
							ToastUtils.displayToast(actDescActivity, endmessage);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					LogUtils.i(TAG, "onError:" + ex.toString());
					dismissDialog();
				}

				@Override
				public void onCancelled(CancelledException cex) {

				}

				@Override
				public void onFinished() {
				}
			});
		}
	}

	/**
	 * 删除活动
	 */
	private void deleteLive() {
		mDialog = ProgressDialogUtils.creatProgressDialog(actDescActivity, "请稍后...", true);
		RequestParams params = new RequestParams(Constants.URL_ACT_DELETE);
		if (!LoginUtils.isLogin(actDescActivity)) {
			ToastUtils.displayToast(actDescActivity, "您尚未登录");
		} else {
			String session = LoginUtils.getUserSession(actDescActivity);
			LoginUtils.getUserToken(actDescActivity);
			params.addBodyParameter("sessionid", session);
			if (actId < 0) {
				params.addBodyParameter("id", "" + idfromcreat);
			} else {
				params.addBodyParameter("id", "" + actId);
			}
			// Unlike the end requests, delete also sends the column id cached by setActContent,
			// which is 0 before any load.
			params.addBodyParameter("lid", "" + columnid);

			CommonUtils.getRequestParameters(params, TAG + "活动列表");
			x.http().get(params, new Callback.CommonCallback<String>() {

				@Override
				public void onSuccess(String result) {
					LogUtils.i(TAG, "请求地址:" + Constants.URL_ACT_DELETE + "\n请求结果:" + result.toString());
					try {
						JSONObject root = new JSONObject(result);
						String endmessage = root.getString("message");
						int status = root.optInt("code");
						// Finishing on success returns to the caller with whatever result
						// setActContent last set.
						if (status == 200) {
							ToastUtils.displayToast(actDescActivity, "删除成功");
							finish();
						} else {
							ToastUtils.displayToast(actDescActivity, endmessage);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					LogUtils.i(TAG, "onError:" + ex.toString());
				}

				@Override
				public void onCancelled(CancelledException cex) {

				}

				@Override
				public void onFinished() {
					// Here the progress dialog closes in onFinished, which runs after success,
					// error or cancel. The end requests close it in onSuccess and onError instead.
					dismissDialog();
				}
			});
		}
	}

	private ManagerExitDialog exitDialog(String message) {
		ManagerExitDialog.Builder builder = new ManagerExitDialog.Builder(this);
		builder.setMessage(message);
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Confirming sends the second end request, whatever message the first reply
				// produced.
				endLiveTwo(1);
			}
		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setExitButton(new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// The last built dialog is kept in managerExitDialog. exitDialog, openLiveDialog and
		// deleteDialog each overwrite it.
		managerExitDialog = builder.create(false);
		return managerExitDialog;
	}

	private ManagerExitDialog openLiveDialog() {
		ManagerExitDialog.Builder builder = new ManagerExitDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.manager_dialog_openlive));
		builder.setPositiveButton("是", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				openliveNow();
			}
		});
		builder.setNegativeButton("否", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setExitButton(new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// create takes true here and false in the exit and delete dialogs. The flag's meaning lies
		// in ManagerExitDialog.
		managerExitDialog = builder.create(true);
		return managerExitDialog;
	}

	private void dismissDialog() {
		// Safe to call when no progress dialog was ever created or it has already closed.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Closes an open progress dialog when the screen stops, for example when a share or the
		// live screen takes over.
		dismissDialog();
	}

	private ManagerExitDialog deleteDialog() {
		ManagerExitDialog.Builder builder = new ManagerExitDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.manager_dialog_delete));
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				deleteLive();
			}
		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setExitButton(new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		managerExitDialog = builder.create(false);
		return managerExitDialog;
	}

	/**
	 * 跳转到编辑界面
	 */
	private void toastEdit(ActdescBean actdescBean) {
		// Extra 1 under "actdesc" is sent with every open. The remaining extras are the field
		// copies made by setActContent.
		Intent intent = new Intent(actDescActivity, EditActivity.class);
		intent.putExtra("actdesc", 1);
		intent.putExtra("title", title);
		intent.putExtra("date", date);
		intent.putExtra("summary", content);
		intent.putExtra("photo", picture);
		intent.putExtra("start", time);
		intent.putExtra("seat", machine);
		intent.putExtra("type", watch);
		intent.putExtra("money", money);
		intent.putExtra("password", password);
		intent.putExtra("Interaction", dynamic);
		intent.putExtra("Interactionid", dynamicsum);
		intent.putExtra("display", videoid);
		intent.putExtra("video", video);
		intent.putExtra("appoint", appoint);
		intent.putExtra("watchid", watchid);
		intent.putExtra("subscribe", appointid);
		intent.putExtra("lid", columnid);
		intent.putExtra("lid_desc", column);
		intent.putExtra("id", activityId);
		intent.putExtra("seatid", seatId);
		intent.putExtra("quality", quality);
		startActivityForResult(intent, 5);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both the edit screen (5) and the live-parameter screen (10) trigger a reload only when
		// they return result data. A plain back press usually returns none.
		if (requestCode == 5) {
			if (data != null) {
				loadingView.loading();
				initData();
			}
		} else if (requestCode == 10) {
			if (data != null) {
				loadingView.loading();
				initData();
			}
		}
	}

	private void openliveNow() {
		// Reached only from the open-live prompt, which follows a successful load, so the bean is
		// non-null here. An empty seat list still has to be rejected before get(0).
		if (actdescBean.getList().isEmpty()) {
			ToastUtils.displayToast(actDescActivity, "暂无机位");
			return;
		}
		Intent intent = new Intent(actDescActivity, LiveParameterActivity.class);
		int mLiveId = actdescBean.getId();
		String mTitle = actdescBean.getTitle();
		String mShareSummary = actdescBean.getSummary();
		String mSharePhoto = actdescBean.getCoverpicture();
		int videoResolution = 2;
		int videoBitRate = 1000;
		String mShareUrl = actdescBean.getUrl();
		int mDetailName = actdescBean.getList().get(0).getSeat_id();
		String address = actdescBean.getList().get(0).getSeat_url();
		Bundle bundle = new Bundle();
		bundle.putSerializable("list", (Serializable) actdescBean.getList());
		bundle.putString("address", address);
		bundle.putInt("live_id", mLiveId);
		bundle.putString("live_title", mTitle);
		bundle.putInt("detail_name", mDetailName);
		bundle.putInt("screen_state", screenState);
		bundle.putInt("video_resolution", videoResolution);
		bundle.putInt("video_bitrate", videoBitRate);
		bundle.putString("share_url", mShareUrl);
		bundle.putString("share_summary", mShareSummary);
		bundle.putString("share_photo", mSharePhoto);
		bundle.putInt("quality", quality);
		intent.putExtras(bundle);
		// Started without a request code, so returning from it does not reload the details, unlike
		// the live button's path.
		startActivity(intent);
	}

	/**
	 * 将String数组转化为int数组
	 */
	public int[] stringToInt(String[] arrs) {
		int[] ints = new int[arrs.length];
		for (int i = 0; i < arrs.length; i++) {
			// Integer.parseInt throws NumberFormatException for any part that is not a plain
			// integer, including parts with spaces or an empty part from ",,".
			ints[i] = Integer.parseInt(arrs[i]);
		}
		return ints;
	}

	private void showDialog() {
		DialogUtils.showShareNavigation(actDescActivity, new DialogDismissListener() {
			@Override
			public void onDialogEvents(int whichCase, int whichEvent) {
				// Only case 1 from the share navigation is handled. The event number then selects
				// the share target in sharelive.
				switch (whichCase) {
					case 1:
						sharelive(whichEvent);
						break;
					default:
						break;
				}
			}
		}, 1);
	}

	public void sharelive(int whichEvent) {
		if (actdescBean == null) {
			ToastUtils.displayToast(actDescActivity, "该活动不存在");
			return;
		}
		// Event 1 shares with first argument 0, event 2 with first argument 1, and event 3 copies
		// the link. Other values do nothing.
		switch (whichEvent) {
			case 1:
				shareToWx();
				break;
			case 2:
				shareToWxCircle();
				break;
			case 3:
				copyLink();
				break;
			default:
				break;
		}

	}

	private void shareToWx() {
		mDialog = ProgressDialogUtils.creatProgressDialog(actDescActivity, "正在跳转...", true);
		// The cover image is loaded first so it can go with the share. A failed or cancelled load
		// still shares, with a null bitmap.
		ImageLoader.getInstance().loadImage(actdescBean.getCoverpicture(), new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				dismissDialog();
				// Each of the three callbacks closes the progress dialog and then shares the same
				// URL, title and summary.
				ShareUtils.shareWebPage(0, actDescActivity, null, actdescBean.getUrl(), actdescBean.getTitle(), actdescBean.getSummary());
				LogUtils.i(TAG + "微信分享", "地址--->" + actdescBean.getUrl() + ",标题--->" + actdescBean.getTitle() + ",内容--->" + actdescBean.getSummary());
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				dismissDialog();
				ShareUtils.shareWebPage(0, actDescActivity, loadedImage, actdescBean.getUrl(), actdescBean.getTitle(), actdescBean.getSummary());
				LogUtils.i(TAG + "微信分享", "地址--->" + actdescBean.getUrl() + ",标题--->" + actdescBean.getTitle() + ",内容--->" + actdescBean.getSummary());
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				dismissDialog();
				ShareUtils.shareWebPage(0, actDescActivity, null, actdescBean.getUrl(), actdescBean.getTitle(), actdescBean.getSummary());
				LogUtils.i(TAG + "微信分享", "地址--->" + actdescBean.getUrl() + ",标题--->" + actdescBean.getTitle() + ",内容--->" + actdescBean.getSummary());
			}
		});
	}

	private void shareToWxCircle() {
		mDialog = ProgressDialogUtils.creatProgressDialog(actDescActivity, "正在跳转...", true);
		ImageLoader.getInstance().loadImage(actdescBean.getCoverpicture(), new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				dismissDialog();
				// Identical to shareToWx except that shareWebPage gets 1 as its first argument in
				// place of 0.
				ShareUtils.shareWebPage(1, actDescActivity, null, actdescBean.getUrl(), actdescBean.getTitle(), actdescBean.getSummary());
				LogUtils.i(TAG + "微信分享", "地址--->" + actdescBean.getUrl() + ",标题--->" + actdescBean.getTitle() + ",内容--->" + actdescBean.getSummary());
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				dismissDialog();
				ShareUtils.shareWebPage(1, actDescActivity, loadedImage, actdescBean.getUrl(), actdescBean.getTitle(), actdescBean.getSummary());
				LogUtils.i(TAG + "微信分享", "地址--->" + actdescBean.getUrl() + ",标题--->" + actdescBean.getTitle() + ",内容--->" + actdescBean.getSummary());
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				dismissDialog();
				ShareUtils.shareWebPage(1, actDescActivity, null, actdescBean.getUrl(), actdescBean.getTitle(), actdescBean.getSummary());
				LogUtils.i(TAG + "微信分享", "地址--->" + actdescBean.getUrl() + ",标题--->" + actdescBean.getTitle() + ",内容--->" + actdescBean.getSummary());
			}
		});
	}

	private void copyLink() {
		LogUtils.i(TAG, "点击了onCopyLink");
		ClipboardManager copy = (ClipboardManager) actDescActivity.getSystemService(CLIPBOARD_SERVICE);
		// Only the activity URL is placed on the clipboard, as plain text labelled "ju xian".
		ClipData clip = ClipData.newPlainText("ju xian", actdescBean.getUrl());
		copy.setPrimaryClip(clip);
		ToastUtils.displayCenterToast(actDescActivity, "您已成功复制到粘贴板!");
	}

}
