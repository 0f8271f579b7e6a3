/*
 * Edits the settings of an existing live broadcast. onCreate binds the views and click handlers,
 * then actdescContent copies the launching intent's values into fields and into PreCreateLiveUtil
 * storage. onResume's showLiveMsg reads that storage back to refresh the labels and the machine,
 * watch, interaction, video, appointment and column ids, so values stored there while another
 * screen was on top appear on return. Saving either posts the edit at once or first compresses and
 * uploads a locally chosen cover image, whose returned url becomes picpath. The storage is cleared
 * on back, on the title back button and after a successful save.
 */
package com.calberia.juxian.activity.livemanager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calberia.juxian.R;
import com.calberia.juxian.activity.live.ResolutionActivity;
import com.calberia.juxian.activity.livemsg.InteractActivity;
import com.calberia.juxian.camera.RectCameraActivity;
import com.calberia.juxian.listener.DialogDismissListener;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.photoalbum.PhotoClipActivity;
import com.calberia.juxian.photoalbum.util.BitmapUtils;
import com.calberia.juxian.photoalbum.util.PhotoUtil;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.DateTimePickDialogUtil;
import com.calberia.juxian.util.DialogUtils;
import com.calberia.juxian.util.IconfontUtils;
import com.calberia.juxian.util.JumpManager;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.LoginUtils;
import com.calberia.juxian.util.PreCreateLiveUtil;
import com.calberia.juxian.util.ProgressDialogUtils;
import com.calberia.juxian.util.ToastUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 直播推流管理编辑界面
 *
 */
public class EditActivity extends AppCompatActivity implements View.OnClickListener, DialogDismissListener{
	private static String TAG = EditActivity.class.getSimpleName();
	/**
	 * Passed to the picture dialog and matched in onDialogEvents, so the dialog's event reaches
	 * handleChoosePictureDialog.
	 */
	private static final int CHOOSE_PICTURE_CASE = 1;// 选择照片

	/**
	 * Request code for ResolutionActivity; onActivityResult reads its "resid" extra under this
	 * code.
	 */
	private static final int RESOLUTION_CODE = 3;// 清晰度选择

	private View view;
    private String mContent;
	private String mName,mOpentime;
	private DisplayImageOptions mOptions;
	private EditText activityName, activityContent;
	private LinearLayout ll_opentime, ll_machine, ll_watch, ll_dynamic,
			ll_showvideo, ll_appoint, ll_column,ll_resolution;//分辨率
	private TextView tvOpentime, tvMachine, tvWatch, tvDynamic,
			tvShortVideo, tvAppoint, tvColumn,resolutionTv;

	private TextView creatSetSure, setEdit;
	private ImageView ivSetLogo,ivshowLogo,ivhigh;

	private RelativeLayout rlHigh;

	private LinearLayout llHighOpen;

	private TextView titleBack;
	private TextView mTitleTv;

	EditActivity mActivity = EditActivity.this;
	/**
	 * Flipped by the rl_high row; actdescContent starts with the section shown, so the first tap
	 * makes this true and hides llHighOpen.
	 */
	boolean ischeck=false;
	private ProgressDialog mDialog = null;// 进度框
	
	/**
	 * Formats the time at which the activity object is built, giving the picker's starting value
	 * in initStartDateTime.
	 */
	SimpleDateFormat   formatter   =   new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
    Date   curDate   =   new   Date(System.currentTimeMillis());//获取当前时间
    String   currentDateTime   =   formatter.format(curDate);
	
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private String initStartDateTime = currentDateTime;
	
	private String machine, time, dynamic, column;
	// 直播预约开关,直播推流
	int appointID, videoID, machineID, interactID, type, actID, witchAct,
			columnID, money,quality;
	String urlpictrue;
	private String picturePath;// 图片路径
	private Uri picUri;// 图片路径
	private Context mContext = this;
	private PhotoUtil photoUtil;//相关UIL处理
	/**
	 * Password sent as "password"; seeded from the intent and refreshed from "command" storage
	 * when the watch type is 口令.
	 */
	String commandCode="";
	String payNum = "";
	/**
	 * Holds a remote url from the intent, a local clipped or camera path, or empty; the save click
	 * chooses its path from this value.
	 */
	private String mPicturePath = "";
	/**
	 * Compressed file written by CompressImageTask and attached by uploadPic.
	 */
	private String mUploadPath = "";
	/**
	 * Sent as "photo" in the edit request; set from an http mPicturePath or from the upload
	 * response's url.
	 */
	String picpath = "";// 上传后的图片地址
	private String typedesc;

	/**
	 * Id handed to ResolutionActivity as "resid"; unlike quality it keeps an intent value of 0.
	 */
	private int resolution;//分辨率id

    //时间转10位秒级时间戳
    public String dataChange(String time) {
		// Parses text in the picker's "yyyy年MM月dd日 HH:mm" form and divides the millisecond
		// value by 1000. Example: 1700000000000 ms becomes "1700000000". Returns null if parsing
		// fails.
		SimpleDateFormat sdr = new SimpleDateFormat("yyyy年MM月dd日 HH:mm",
				Locale.CHINA);
		Date date;
		String times = null;
		try {
			date = sdr.parse(time);
			long l = date.getTime();
			times = String.valueOf(l / 1000);// 去后面三位
		} catch (Exception e) {
			e.printStackTrace();
		}
		return times;
	}
  //时间转13位毫秒时间戳
    public String dataChange2(String time) {
		// Parses "MM-dd HH:mm" text and returns the millisecond value as text cut to its first 13
		// characters; any parse or substring exception is printed and null is returned.
		SimpleDateFormat sdr = new SimpleDateFormat("MM-dd HH:mm",
				Locale.CHINA);
		Date date;
		String times = null;
		try {
			date = sdr.parse(time);
			long l = date.getTime();
			times = String.valueOf(l);
			times = times.substring(0, 13);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return times;
	}

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
		// Pans the window so a focused EditText stays visible instead of resizing the layout.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // init must run first because setListener and actdescContent use the views it finds;
        // actdescContent then seeds the storage that onResume's showLiveMsg reads, since onResume
        // follows onCreate.
        init();
        setListener();
        actdescContent();
	}

	/**
	 * Called from the edit request's onFinished; the checks skip the call when no dialog was
	 * created or it is already hidden.
	 */
	private void dismissDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads the stored settings on every return to this screen, so choices stored by other
		// screens reach the labels and ids.
		showLiveMsg();
	}

    
	/**
     * 初始化控件id
     */
	private void init() {
		// Default of 540P until actdescContent reads the intent's "quality".
		quality = 3;
		photoUtil = new PhotoUtil(mActivity);
		ivhigh = (ImageView) findViewById(R.id.high_cb);
		ivshowLogo = (ImageView) findViewById(R.id.iv_live_show_logo);
		rlHigh = (RelativeLayout) findViewById(R.id.rl_high);
		llHighOpen = (LinearLayout) findViewById(R.id.ll_high_open);
		ivSetLogo = (ImageView) findViewById(R.id.iv_set_logo);
		titleBack = (TextView) findViewById(R.id.my_top_back);
		titleBack.setTypeface(IconfontUtils.getTypeface(mActivity));
        mTitleTv = (TextView)findViewById(R.id.my_top_title);
        mTitleTv.setText("编辑");
		activityName = (EditText) findViewById(R.id.create_living_input_title_tv);
		activityContent = (EditText) findViewById(R.id.one_living_introduced_cb);
		ll_opentime = (LinearLayout) findViewById(R.id.live_open_time);
		ll_machine = (LinearLayout) findViewById(R.id.live_mach_check);
		ll_watch = (LinearLayout) findViewById(R.id.live_who_can_see);
		ll_dynamic = (LinearLayout) findViewById(R.id.live_interact);
		ll_showvideo = (LinearLayout) findViewById(R.id.live_short_video);
		ll_appoint = (LinearLayout) findViewById(R.id.live_boking);
		ll_column = (LinearLayout) findViewById(R.id.live_column);
		tvAppoint = (TextView) findViewById(R.id.tv_boking);
		tvOpentime = (TextView) findViewById(R.id.tv_opentime);
		tvColumn = (TextView) findViewById(R.id.tv_column);
		tvDynamic = (TextView) findViewById(R.id.tv_interact);
		tvMachine = (TextView) findViewById(R.id.tv_mach);
		tvShortVideo = (TextView) findViewById(R.id.tv_video);
		tvWatch = (TextView) findViewById(R.id.tv_whowatch);

		creatSetSure = (TextView) findViewById(R.id.live_set_sure);
		setEdit = (TextView) findViewById(R.id.live_set_edit);
		ll_resolution = (LinearLayout) findViewById(R.id.live_resolution);
		resolutionTv = (TextView) findViewById(R.id.tv_resolution);
		view  = findViewById(R.id.id_view);
	}

	/**
	 * 布局控件点击事件监听
	 */
	private void setListener() {
		rlHigh.setOnClickListener(this);
		ivSetLogo.setOnClickListener(this);
		titleBack.setOnClickListener(this);
		ll_opentime.setOnClickListener(this);
		ll_machine.setOnClickListener(this);
		ll_watch.setOnClickListener(this);
		ll_dynamic.setOnClickListener(this);
		ll_showvideo.setOnClickListener(this);
		ll_appoint.setOnClickListener(this);
		ll_column.setOnClickListener(this);
		setEdit.setOnClickListener(this);
		ll_resolution.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_set_logo:
			showDialog();
			break;
		case R.id.rl_high:
			// The icon follows the section state: high_below while hidden, high while shown.
			ischeck=!ischeck;
			if (ischeck) {
				llHighOpen.setVisibility(View.GONE);
				ivhigh.setImageResource(R.mipmap.high_below);
			} else {
				llHighOpen.setVisibility(View.VISIBLE);
				ivhigh.setImageResource(R.mipmap.high);
			}
			break;
		case R.id.live_open_time:
			showDatePicker();
			break;
		case R.id.live_mach_check:
			JumpManager.jumpToMachine(mActivity);
			break;
			case R.id.live_resolution://分辨率选择
				// Passes the current id so the resolution screen receives the selection made so
				// far.
				Intent intent = new Intent(mActivity,ResolutionActivity.class);
				intent.putExtra("resid",resolution);
				startActivityForResult(intent, RESOLUTION_CODE);
				break;
		case R.id.live_who_can_see:
			// 观看
			PreCreateLiveUtil.setString(mActivity, "commandcodenum", commandCode);
			PreCreateLiveUtil.setString(mActivity, "moneynum", payNum);
			JumpManager.jumpToLiveWatch(mActivity);
			break;
		case R.id.live_interact:
			// 动态
			Intent interIntent = new Intent(mActivity,InteractActivity.class);
			interIntent.putExtra("inter",2);
			startActivity(interIntent);
			break;
		case R.id.live_short_video:
			// 短视频
			JumpManager.jumpToShowVideo(mActivity);
			break;
		case R.id.live_boking:
			// 预约直播
			JumpManager.jumpToAppoint(mActivity);
			break;
		case R.id.live_column:
			// 栏目
			JumpManager.jumpToColumn(mActivity);
			break;
		case R.id.live_set_edit:
			// An http path means the image is unchanged and its url is sent as is; an empty path
			// sends the edit with picpath as it stands; any other path is a local file that is
			// compressed and uploaded, and editAct then runs from the upload callback.
			if (mPicturePath.startsWith("http")) {
				picpath = mPicturePath;
				editAct();
			} else if (CommonUtils.isNull(mPicturePath)) {
				editAct();
			} else {
				new CompressImageTask().execute();
			}
			break;
		case R.id.my_top_back:
			// 返回
			PreCreateLiveUtil.clear(mActivity);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		PreCreateLiveUtil.clear(mActivity);
		super.onBackPressed();
	}
	
	/**
	 * 编辑直播管理中开播时间
	 */
	private void showDatePicker(){
		// Starts the picker at the time this activity was built, not at the broadcast's stored
		// open time.
		DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(mActivity, initStartDateTime);
		dateTimePicKDialog.dateTimePicKDialog(tvOpentime);
	}

	private void showLiveMsg() {
		// Unset storage gives 1; values 1 to 5 show their own label, any other shows 1机位 while
		// machineID keeps the stored value.
		machineID = PreCreateLiveUtil.getInt(mActivity, "machine", 1);
		switch (machineID) {
		case 1:
			tvMachine.setText("1机位");
			break;
		case 2:
			tvMachine.setText("2机位");
			break;
		case 3:
			tvMachine.setText("3机位");
			break;
			case 4:
				tvMachine.setText("4机位");
				break;
			case 5:
				tvMachine.setText("5机位");
				break;
		default:
			tvMachine.setText("1机位");
			break;
		}
		//根据机位，显示/隐藏清晰度选择、初始化分辨率
		if(machineID != 1) {
			ll_resolution.setVisibility(View.VISIBLE);
			view.setVisibility(View.VISIBLE);
			//初始化分辨率显示
			switch (quality) {
				case 1:
					resolutionTv.setText("360P");
					break;
				case 2:
					resolutionTv.setText("480P");
					break;
				case 3:
					resolutionTv.setText("540P");
					break;
				case 4:
					resolutionTv.setText("720P");
					break;
				default://默认540P
					resolutionTv.setText("540P");
					break;
			}
		} else {
			ll_resolution.setVisibility(View.GONE);
			view.setVisibility(View.GONE);
		}

		// actdescContent stores the intent's "type" text here, so the label and type id follow the
		// broadcast's own watch type on the first resume.
		String wWatch = PreCreateLiveUtil.getString(mActivity, "watch", "");
		switch (wWatch) {
		case "公开":
			type = 0;
			tvWatch.setText("公开");
			break;
		case "付费":
			type = 1;
			String pay = PreCreateLiveUtil.getString(mActivity,
					"pay", "");
			tvWatch.setText("付费");
			if(pay!=""||pay!=null){
				payNum = pay;
			}else{
				payNum = "";
			}
			
			break;
		case "口令":
			type = 2;
			tvWatch.setText("口令");
			// Reads the password that actdescContent seeded from the intent, or a value stored
			// later.
			commandCode = PreCreateLiveUtil.getString(mActivity,
					"command", "");
			break;
		case "":

			type = 0;
			tvWatch.setText("公开");
			break;

		default:
			type = 0;
			tvWatch.setText("公开");
			break;
		}

		boolean ischat = PreCreateLiveUtil
				.getBoolean(mActivity, "chat", false);
		boolean isdynamic = PreCreateLiveUtil.getBoolean(mActivity,
				"dynamic", false);
		boolean isreward = PreCreateLiveUtil.getBoolean(mActivity,
				"reward", false);

		// Each combination of the three flags gives the summed id, for example dynamic and reward
		// give 2 + 4 = 6. With all flags false and interactID still 0 the id becomes 1; with all
		// false and a nonzero id the id is kept and the intent's Interaction text is shown.
		if (!isdynamic & ischat & !isreward) {

			tvDynamic.setText("聊天");
			interactID = 1;
		} else if (isdynamic & ischat & !isreward) {
			interactID = 3;
			tvDynamic.setText("聊天/动态");
		} else if (isdynamic & ischat & isreward){
			interactID = 7;
			tvDynamic.setText("聊天/动态/打赏");
		} else if (!isdynamic & ischat & isreward){
			interactID = 5;
			tvDynamic.setText("聊天/打赏");
		} else if (isdynamic & !ischat & isreward){
			interactID = 6;
				tvDynamic.setText("动态/打赏");
		}
		else if (isdynamic & !ischat & !isreward){
			interactID = 2;
			tvDynamic.setText("动态");
		} else if (!isdynamic & !ischat & isreward){
			interactID = 4;
			tvDynamic.setText("打赏");
		}else if(!isdynamic & !ischat & !isreward& interactID==0){
			interactID=1;
			tvDynamic.setText("聊天");
		}else{
			tvDynamic.setText(dynamic);
		}

 

		// Only the text 开启 sets videoID to 1; any other non-empty text is shown as is with 0.
		String videoStr = PreCreateLiveUtil.getString(mActivity,
				"isvideo", "");
		if (videoStr.equals("")) {
			tvShortVideo.setText("关闭");
			videoID = 0;
		} else {
			tvShortVideo.setText(videoStr);
			if (videoStr.equals("开启"))
				videoID = 1;
			else
				videoID = 0;
		}

		String appointStr = PreCreateLiveUtil.getString(mActivity,
				"isopen", "");
		// Same mapping as the video row: empty or any text other than 开启 gives appointID 0.
		if (appointStr.equals("")) {
				tvAppoint.setText("关闭");
				appointID = 0;
		} else {
			if (appointStr.equals("开启"))
				appointID = 1;
			else
				appointID = 0;
			tvAppoint.setText(appointStr);
		}

		columnID = PreCreateLiveUtil.getInt(mActivity,
				"columnid", 0);
		String columnName = PreCreateLiveUtil.getString(
				mActivity, "columnname", "");
		// An empty column name forces id 0 and the 公共栏目 label, whatever id was stored.
		if (columnName.equals("")) {
			tvColumn.setText("公共栏目");
			columnID = 0;
		} else {
			tvColumn.setText(columnName);
		}
	}

	/**
	 * 编辑界面准备好的内容
	 */
	private void actdescContent() {
		// Copies the intent into fields and storage once per creation; showLiveMsg later derives
		// the visible labels from the storage written here.
		mTitleTv.setText("编辑");
		llHighOpen.setVisibility(View.VISIBLE);
		ivhigh.setImageResource(R.mipmap.high);
		Intent intent = getIntent();
		actID = intent.getIntExtra("id", 0);
		type = intent.getIntExtra("watchid", 0);
		typedesc = intent.getStringExtra("type");
		PreCreateLiveUtil.setString(mActivity, "watch", typedesc);//保证再次编辑时判断类型准确
		commandCode = intent.getStringExtra("password");
		mName = intent.getStringExtra("title");
		mContent = intent.getStringExtra("summary");
		mPicturePath = intent.getStringExtra("photo");
		time = intent.getStringExtra("start");

		dynamic = intent.getStringExtra("Interaction");
		machine = intent.getStringExtra("seat");
		machineID = intent.getIntExtra("seatid", 0);
		PreCreateLiveUtil.setInt(mActivity, "machine", machineID);
		interactID = intent.getIntExtra("Interactionid",0);
		// Seeds the three flags so showLiveMsg rebuilds the same id; for example 5 stores chat and
		// reward true. An id of 0 or above 7 leaves the flags as stored and shows the Interaction
		// text.
		switch (interactID) {
			case 1://chat
				PreCreateLiveUtil.setBoolean(mActivity, "chat", true);
				PreCreateLiveUtil.setBoolean(mActivity, "dynamic", false);
				PreCreateLiveUtil.setBoolean(mActivity, "reward", false);
				break;
			case 2://dynamic
				PreCreateLiveUtil.setBoolean(mActivity, "chat", false);
				PreCreateLiveUtil.setBoolean(mActivity, "dynamic", true);
				PreCreateLiveUtil.setBoolean(mActivity, "reward", false);
				break;
			case 3:
				PreCreateLiveUtil.setBoolean(mActivity, "chat", true);
				PreCreateLiveUtil.setBoolean(mActivity, "dynamic", true);
				PreCreateLiveUtil.setBoolean(mActivity, "reward", false);
				break;
			case 4://reward
				PreCreateLiveUtil.setBoolean(mActivity, "chat", false);
				PreCreateLiveUtil.setBoolean(mActivity, "dynamic", false);
				PreCreateLiveUtil.setBoolean(mActivity, "reward", true);
				break;
			case 5:
				PreCreateLiveUtil.setBoolean(mActivity, "chat", true);
				PreCreateLiveUtil.setBoolean(mActivity, "dynamic", false);
				PreCreateLiveUtil.setBoolean(mActivity, "reward", true);
				break;
			case 6:
				PreCreateLiveUtil.setBoolean(mActivity, "chat", false);
				PreCreateLiveUtil.setBoolean(mActivity, "dynamic", true);
				PreCreateLiveUtil.setBoolean(mActivity, "reward", true);
				break;
			case 7:
				PreCreateLiveUtil.setBoolean(mActivity, "chat", true);
				PreCreateLiveUtil.setBoolean(mActivity, "dynamic", true);
				PreCreateLiveUtil.setBoolean(mActivity, "reward", true);
				break;
			default:
				tvDynamic.setText(dynamic);
				break;
		}
		appointID = intent.getIntExtra("subscribe", 0);

		activityName.setText(mName);
		activityContent.setText(mContent);
		// Loads the photo url, or the path given under "photo", into the preview through the
		// shared ImageLoader.
		mImageLoader.displayImage(mPicturePath, ivshowLogo, mOptions);

		// "date" is in seconds, multiplied by 1000 for Date; a missing extra gives 1, one second
		// after the epoch. The minute-precision text is parsed back by dataChange on save, so
		// seconds are dropped: 1700000030 goes out as 1699999980.
		long date = intent.getLongExtra("date", 1);
		SimpleDateFormat   formatter   =   new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        java.util.Date   curDate   =   new   java.util.Date(date*1000);//获取时间戳
        mOpentime   =   formatter.format(curDate);
        tvOpentime.setText(mOpentime);

		// showLiveMsg overwrites this label on resume from the stored machine id.
		tvMachine.setText(machine);
		videoID = intent.getIntExtra("display", 0);
		switch (videoID) {
		case 0:
			PreCreateLiveUtil.setString(mActivity, "isvideo", "关闭");
			break;
		case 1:
			PreCreateLiveUtil.setString(mActivity, "isvideo", "开启");
			break;
		default:
			break;
		}
		switch (appointID) {
		case 0:
			PreCreateLiveUtil.setString(mActivity, "isopen", "关闭");
			break;
		case 1:
			PreCreateLiveUtil.setString(mActivity, "isopen", "开启");
			break;
		default:
			break;
		}

		columnID = intent.getIntExtra("lid", 0);
		PreCreateLiveUtil.setInt(mActivity, "columnid", columnID);
		column = intent.getStringExtra("lid_desc");
		PreCreateLiveUtil.setString(mActivity, "columnname", column);
		money = intent.getIntExtra("money", 0);
		// Stored as text, so a money of 0 becomes "0" and the 付费 branch of showLiveMsg copies that
		// into payNum.
		PreCreateLiveUtil.setString(mActivity, "pay", money+"");//确保付费金额
		PreCreateLiveUtil.setString(mActivity, "command", commandCode);//确保口令

		//分辨率
		quality = intent.getIntExtra("quality",3);
		resolution = quality;
		if (quality == 0) {
			quality = 3;
		}

	}

	/**
	 * Posts the compressed image as the multipart part "file"; a 200 status stores the returned
	 * url and continues with editAct.
	 */
	private void uploadPic() {
		RequestParams params = new RequestParams(Constants.URL_FILE_UPLOAD);
		if (mUploadPath != "") {
			params.setMultipart(true);
			params.addBodyParameter("file", new File(mUploadPath), null);
		}

		x.http().post(params, new Callback.CommonCallback<String>() {

			private String message;
			private int code = -1;

			@Override
			public void onSuccess(String result) {
				// A null body shows the retry toast and sends no edit.
				if (result == null) {
					ToastUtils.displayToast(mActivity, "提交失败，请重试");
				} else {
					LogUtils.e(TAG, "请求地址:" + Constants.URL_FILE_UPLOAD
							+ "\n请求结果:" + result.toString());
					try {
						JSONObject root = new JSONObject(result);//解析接口返回数据
						message = root.getString("message");
						code = root.getInt("status");
						// This response reports success in "status", while the edit response uses
						// "code". Only on 200 is the returned url stored in picpath and the edit
						// sent. Parse errors are printed and the user is told the submit failed.
						if (code == 200) {
							JSONObject jsonResult = root.getJSONObject("result");
							picpath = jsonResult.getString("url");
							editAct();
						} else {
							ToastUtils.displayCenterToast(mActivity, message);
						}

					} catch (JSONException e) {
						e.printStackTrace();
						ToastUtils.displayToast(mActivity, "提交失败，请重试");
					}
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// Network failure only shows a toast; picpath is unchanged and no edit is sent.
				Toast.makeText(x.app(), "网络连接不可用，请稍后重试", Toast.LENGTH_LONG)
						.show();
			}

			@Override
			public void onCancelled(CancelledException cex) {
				Toast.makeText(x.app(), "取消网络请求", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFinished() {

			}
		});
	}

	/**
	 * 编辑界面保存按钮
	 */
	private void editAct() {
		// Nothing is sent and no dialog opens when validation fails; validateCreate also refreshes
		// mName, mContent and mOpentime from the screen.
		if (validateCreate()) {
			mDialog = ProgressDialogUtils.creatProgressDialog(mActivity,
					"正在修改...", true);
			RequestParams params = new RequestParams(Constants.URL_ACT_EDIT);// 请求地址
			String userSession = LoginUtils.getUserSession(mActivity);
			params.addBodyParameter("sessionid", userSession);
			params.addBodyParameter("title", mName);
			params.addBodyParameter("summary", mContent);
			params.addBodyParameter("id", actID+"");
			// Converts the label text back to a seconds timestamp through dataChange.
			params.addBodyParameter("start",dataChange(mOpentime)+"");
			params.addBodyParameter("photo", picpath);
			params.addBodyParameter("password", commandCode+"");
			params.addBodyParameter("money", payNum+"");
			params.addBodyParameter("seat", machineID+"");
			// Quality applies only to positions other than 1; position 1 always sends "0".
			if(machineID != 1)
				params.addBodyParameter("quality", quality+"");
			else
				params.addBodyParameter("quality", "0");
			params.addBodyParameter("type", type+"");
			params.addBodyParameter("interaction", interactID+"");
			params.addBodyParameter("display", videoID+"");
			params.addBodyParameter("subscribe", appointID+"");
			params.addBodyParameter("lid", columnID+"");
			CommonUtils.getRequestParameters(params, TAG + "编辑");

			x.http().post(params, new Callback.CommonCallback<String>() {
				private String message;
				private int code = -1;
				@Override
				public void onSuccess(String result) {
					if(result == null){
						ToastUtils.displayToast(mActivity, "提交失败，请重试");
					}else{
						LogUtils.e(TAG, "请求地址:" + Constants.URL_ACT_EDIT
								+ "\n请求结果:" + result.toString());
						try {
							JSONObject root = new JSONObject(result);//解析接口返回数据
							message = root.getString("message");
							code = root.getInt("code");
							// On success the storage is cleared before finishing so stale settings
							// do not reach the next screen.
							if(code == 200){
								ToastUtils.displayToast(mActivity, "修改成功");
								PreCreateLiveUtil.clear(mActivity);
								mActivity.finish();
							}else{
								ToastUtils.displayCenterToast(mActivity, message);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtils.displayToast(mActivity, "提交失败，请重试");
						}
					}

				}
				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					Toast.makeText(x.app(), "网络连接不可用，请稍后重试",
							Toast.LENGTH_LONG).show();
				}

				@Override
				public void onCancelled(CancelledException cex) {
					Toast.makeText(x.app(), "取消网络请求", Toast.LENGTH_LONG)
							.show();
				}

				@Override
				public void onFinished() {
					// Closes the progress dialog opened before the request.
					dismissDialog();
				}
			});
		}

	}

	/**
	 * Returns false with a toast and focus on the first empty field, name before introduction. On
	 * success it sets result code 0 with "edit" 1, which the caller receives when this activity
	 * finishes.
	 */
	private boolean validateCreate() {
		boolean isValid = false;
		mName = activityName.getText().toString();
		mContent = activityContent.getText().toString();
		mOpentime = tvOpentime.getText().toString().trim();

		if (CommonUtils.isNull(mName)) {
			ToastUtils.displayToast(mActivity, "请您输入活动名称");
			activityName.requestFocus();
		} else if (CommonUtils.isNull(mContent)) {
			ToastUtils.displayToast(mActivity, "请您输入活动介绍");
			activityContent.requestFocus();
		} else {
			Intent intent = new Intent();
			intent.putExtra("edit", 1);
			setResult(0, intent);
			isValid = true;
		}
		return isValid;
	}

	/**
	 * 1 picks from the album, 2 opens the camera screen; other values do nothing.
	 */
	private void handleChoosePictureDialog(int whichEvent) { // pick photo,take
																// photo
		switch (whichEvent) {
		case 1:
			pickPicture();
			break;
		case 2:
			launchCamera();
			break;
		default:
			break;
		}
	}

	private void pickPicture() {
		// 相册选取图片
		Intent intent = new Intent(
				Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Request code 0 routes the pick to the album branch of onActivityResult.
		startActivityForResult(intent, 0);// 0: 相册
	}

	private void launchCamera() {
		Intent camera = new Intent(mActivity, RectCameraActivity.class);
		camera.putExtra("type", 1);
		// Request code 1 routes the result to handleCameraBack.
		startActivityForResult(camera, 1);// 1: 拍照
	}


	/**
	 * 开启图片裁剪
	 */
	public void startClipActivity(String path) {
		Intent intent = new Intent(this, PhotoClipActivity.class);
		// Asks PhotoClipActivity for a 16:9 clip of the given path; request code 2 brings the
		// clipped path back.
		intent.putExtra("width", 16);
		intent.putExtra("height", 9);
		intent.putExtra("path", path);
		startActivityForResult(intent, 2);// 2: 裁剪
	}

	/**
	 *拍照和图库返回后，进行跳转
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Album results go on to clipping, camera results are shown directly, clipped results
		// become the new mPicturePath so saving takes the compress and upload path, and resolution
		// results update quality and its label.
		if (requestCode == 0) {

			if (resultCode==RESULT_OK) {
				String selectedImagePath = photoUtil.getCameraPath(data);
				com.calberia.juxian.photoalbum.util.LogUtils.d("相相册选中路径  = " + selectedImagePath);
                
				startClipActivity(selectedImagePath);
			}

		}else if (1 == requestCode) {
			// Runs whatever the result code; handleCameraBack itself skips a null intent.
			handleCameraBack(data);
		}else if(2 == requestCode){
			if (resultCode==RESULT_OK) {
				com.calberia.juxian.photoalbum.util.LogUtils.d("裁剪返回  = ");
				//获得裁剪后的路径
				String clipPath = data.getStringExtra("path");
				// A local path, so the next save compresses and uploads it instead of reusing a
				// remote url.
				mPicturePath = clipPath;
				//显示裁剪后的图片
				
				BitmapUtils bitmapUtils = new BitmapUtils(getApplicationContext());
				Bitmap bitmap = bitmapUtils.decodeFile(clipPath);
				ivshowLogo.setImageBitmap(bitmap);
	           
			}
			
		}else if(RESOLUTION_CODE == requestCode){
			if (data != null) {
				// A missing extra gives 3, and any id outside 1 to 4 is treated as 540P.
				resolution = data.getIntExtra("resid",3);//默认540p
				switch (resolution) {
					case 1:
						resolutionTv.setText("360P");
						quality = 1;
						break;
					case 2:
						resolutionTv.setText("480P");
						quality = 2;
						break;
					case 3:
						resolutionTv.setText("540P");
						quality = 3;
						break;
					case 4:
						resolutionTv.setText("720P");
						quality = 4;
						break;
					default:
						resolutionTv.setText("540P");
						quality = 3;
						break;
				}
			}
		}

	}

	/**
	 * 更改图片
	 */
	public void showDialog() {
		DialogUtils
				.showSinglePictureDialog(this, this, CHOOSE_PICTURE_CASE);
	}
	

	@Override
	public void onDialogEvents(int whichCase, int whichEvent) {
		switch (whichCase) {
        case CHOOSE_PICTURE_CASE:
            // 选择照片
            handleChoosePictureDialog(whichEvent);
            break;
        default:
            break;
		}
	}

	/**
	 * Reads the file path from the MediaStore DATA column of the returned uri, then opens the
	 * system crop; any exception, such as a null uri or cursor, shows a toast instead.
	 */
	private void handleAlbumBack(Intent data) {
		try {
			picUri = data.getData();// 返回的Uri
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = mContext.getContentResolver().query(picUri,
					filePathColumn, null, null, null);
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			picturePath = cursor.getString(columnIndex);// 返回的位置

			startPhotoZoom(picUri);

		} catch (Exception e) {
			ToastUtils.displayToast(mContext, "请选择本地照片");
		}
	}

	private void handleCameraBack(Intent data) {

		if (data != null) {
			// A null path shows a toast and keeps the current image.
			picturePath = data.getStringExtra("path");
			// 路径NULL将不会设置
			if (picturePath == null) {
				ToastUtils.displayToast(mActivity, "未选择图片");
			} else {

				mPicturePath = picturePath;
				ivshowLogo.setImageBitmap(BitmapFactory
						.decodeFile(picturePath));

				Uri localUri = Uri.fromFile(new File(picturePath));
				Intent localIntent = new Intent();
				// Asks the media scanner to index the new photo file.
				localIntent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				localIntent.setData(localUri);
				mContext.sendBroadcast(localIntent);
			}

		}
	}

	private void startPhotoZoom(Uri uri) {
		// Requests a 16:9 crop with a 360 by 200 output written back to the same uri, under
		// request code 3.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 16);
		intent.putExtra("aspectY", 9);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 360);
		intent.putExtra("outputY", 200);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true); //去除默认的人脸识别
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		System.out.println("22================");
		startActivityForResult(intent, 3);
	}
	
	/**
     * Get widthPixels and heightPixels
     *
     * @param context context
     * @return DisplayMetrics
     */
    public static DisplayMetrics getMetrics(Context context) {
        // Fills the metrics from the default display; CompressImageTask uses the width only.
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager WM = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WM.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

	/**
	 * 图片压缩
	 */
    private class CompressImageTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
        	int mScreenWidth =  getMetrics(mActivity).widthPixels;
			// Target height is the 16:9 height for the screen width, for example 1080 gives 1080 *
			// 9 / 16 = 607 with integer division.
			int mScreenHeight = mScreenWidth * 9 / 16;
			//压缩上传照片
            String newPath = CommonUtils.onCompressImage(mPicturePath,
            		mScreenWidth,
            		mScreenHeight,
							280
            		);
            // Written on the worker thread and read by uploadPic only after onPostExecute runs on
            // the main thread.
            mUploadPath = newPath;
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // doInBackground always returns true, so the upload follows every compression.
            if (result) {
            	uploadPic();
            }
        }
    }

}
