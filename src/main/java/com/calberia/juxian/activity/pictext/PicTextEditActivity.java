/*
 * Edits an existing picture-and-text post. The launching Intent fills a form and a list of
 * PhotoBean rows, and the user can change the fields, add or remove rows, pick each row's picture
 * from the gallery or the camera, and fill the place from a location client. The row list is
 * shared with PhotoEditTextAdapter, and itemId, set by the adapter's onAddPath callback, tells the
 * gallery and camera result handlers which row to update. Interaction flags, column and watch
 * settings live in the PreCreateLiveUtil preference store: they are seeded at start, re-read on
 * every resume and cleared on leaving. Saving validates the form into an UploadInfo and starts
 * UploadEditPhotoService, whose outcome comes back through an Observer code or a broadcast that
 * dismisses the progress dialog, stops the service and may finish the screen.
 */
package com.calberia.juxian.activity.pictext;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calberia.juxian.Manager.UploadPhotoManager;
import com.calberia.juxian.R;
import com.calberia.juxian.activity.livemsg.ColumnActivity;
import com.calberia.juxian.activity.livemsg.InteractActivity;
import com.calberia.juxian.activity.livemsg.PublicActivity;
import com.calberia.juxian.activity.other.BaseFragmentActivity;
import com.calberia.juxian.adapter.PhotoEditTextAdapter;
import com.calberia.juxian.bean.PhotoBean;
import com.calberia.juxian.bean.UploadEntity;
import com.calberia.juxian.bean.UploadInfo;
import com.calberia.juxian.listener.DialogDismissListener;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.service.UploadEditPhotoService;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.ConstantValues;
import com.calberia.juxian.util.DateTimePickDialogUtil;
import com.calberia.juxian.util.DialogUtils;
import com.calberia.juxian.util.IconfontUtils;
import com.calberia.juxian.util.JumpManager;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.LoginUtils;
import com.calberia.juxian.util.PreCreateLiveUtil;
import com.calberia.juxian.util.ProgressDialogUtils;
import com.calberia.juxian.util.ToastUtils;
import com.calberia.juxian.view.ManagerExitDialog;
import com.calberia.juxian.view.MyCustomListView;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Acts as the click listener for its own views, receives chooser results through onDialogEvents,
 * and receives row callbacks from the adapter through onAddPath and onPathDeleted.
 */
public class PicTextEditActivity extends BaseFragmentActivity implements
		View.OnClickListener, DialogDismissListener ,PhotoEditTextAdapter.PathListener{

	/**
	 * Prefix for log lines and request labels.
	 */
	private String TAG = "PicTextEditActivity-->";

	/**
	 * Both this and mActivity refer to the activity itself.
	 */
	private Context mContext = PicTextEditActivity.this;

	private Bitmap bitmap;

	private TextView mBackIv;
	private TextView mTitleTv;
	private ProgressDialog mDialog;

	private EditText mLoadTitle;
	private TextView mLoadTime;
	private TextView mUpLoadTv;
	private EditText mLoadLabel;
	private TextView mLoadLocation;
	private EditText mdigest;

	private TextView mAddpic;

	private MyCustomListView mPhotoList;

	private LinearLayout ll_dynamic;

	private DisplayImageOptions mOptions;

	/**
	 * Passed to DialogUtils with the picture chooser and handed back as whichCase in
	 * onDialogEvents.
	 */
	private static final int CHOOSE_PICTURE_CASE = 1;
    private static final int LOAD_COMPLETE_CASE = 2;

	private ManagerExitDialog managerExitDialog;
	

	/**
	 * File Uri of the pending camera output. It is saved in onSaveInstanceState and restored in
	 * onCreate, so handleCameraBack can still find the photo if the activity was recreated while
	 * the camera was open.
	 */
	private Uri photoUri;


	private ArrayList<UploadEntity> mPathList;
	private PhotoEditTextAdapter photoTextAdapter;
	/**
	 * The rows the adapter draws; the adapter holds this same instance, so edits here appear once
	 * the adapter is set again or notified. Rows are appended and removed, so the list must be
	 * mutable.
	 */
	List<PhotoBean> list;

	private ArrayList<UploadEntity> imageList;

	/**
	 * Registered in initViews and unregistered in onDestroy.
	 */
	MyReceiver receiver;

	private static final int ACTIVITY_REQUEST_SELECT_PHOTO = 4;
	/**
	 * Request code for PublicActivity; it matches the literal 3 passed to startActivityForResult
	 * in onClick.
	 */
	private static final int  IS_PUBLIUC = 3 ;
	private PicTextEditActivity mActivity = PicTextEditActivity.this;
	

	private String tag;
	private String typeDesc;
	private String dynamic;
	private String location;
	private String coverpicture;
	private String cloumnName;
	private String columnname;
	private String title;

	private RelativeLayout rlhighFunction;
	private ImageView ivfunction;
	private LinearLayout llhigh;
	private LinearLayout llpublic;
	private LinearLayout llwatch;
	private LinearLayout llcolumn;

	private int columnId;
	/**
	 * Index of the row whose picture is being chosen; written by onAddPath and read when the
	 * gallery or camera returns.
	 */
	private int itemId;
	private String content;
	/**
	 * Id of the post being edited, from the "id" extra; sent as the source id in uploads and
	 * deletes.
	 */
	private int videoId;
	private int state;
	private String sDigest;
	private String sLoadTitle;
	private String sLoadTime;
	private String sLoadLocation;
	private String sLoadLabel;
	
	private int type;
	
	private int money;
	private String sLoadContent;
	private TextView tvpublic;
	private TextView tvColumn;
	private TextView tvDynamic;
	private int publish;
	/**
	 * The pattern must match the one dataChange parses; otherwise dataChange returns null.
	 */
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
	Date curDate = new Date(System.currentTimeMillis());
	
	String currentDateTime = formatter.format(curDate);
	
	/**
	 * Computed once when the activity is constructed. The date picker always opens at this time,
	 * even after initImageContent has shown the post's own date.
	 */
	private String initStartDateTime = currentDateTime;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private LinearLayout linearLayout;
	/**
	 * Starts false, so the first click on the advanced row sets it true and hides that panel.
	 */
	private boolean ischecked = false;
	private boolean isPublic = true;
	/**
	 * Kept in step with isPublic: 0 means do not publish and 1 means publish.
	 */
	private int publicId = 1;
	private String commandCode = "";
	private String columnName = "";
	TextView locationIcon;
	public LocationClient mLocationClient = null;
	/**
	 * One listener instance, registered on each new LocationClient that startLocation creates.
	 */
	public BDLocationListener myListener = new MyLocationListener();
	private int jumpOritation;
	private int interactID;
	private ImageView deleteLabal;
	private int columnID;
	private UploadPhotoManager observable;
	/**
	 * Final, so the instance added to the upload observable is the same one removed in onDestroy.
	 */
	private final MyObserver uploadObserver = new MyObserver();
	PhotoBean entity;
	private EditText picContent;
	private ImageView picImage;
	PhotoBean imageEntity;
	private UploadInfo uploadInfo;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// photoUri is restored first so a camera result delivered after recreation can use it.
		// initViews must run before initImageContent, which writes into the views it finds.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pic_text_edit);
		if (savedInstanceState != null) {
			photoUri = savedInstanceState.getParcelable("photoUri");
		}
		// The window pans instead of resizing when the keyboard opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		initViews();
		initImageContent();
		setListeners();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("photoUri", photoUri);
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		// The receiver is registered before any upload can start, so service broadcasts are not
		// missed.
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.calberia.juxian.editservice");
		CommonUtils.registerReceiver(this, receiver, filter);
		imageList = new ArrayList<UploadEntity>();
		mBackIv = (TextView) findViewById(R.id.top_back_iv);

		mBackIv.setTypeface(IconfontUtils.getTypeface(mActivity));
		mTitleTv = (TextView) findViewById(R.id.top_title);
		mTitleTv.setText(R.string.picture_load);

		mdigest = (EditText) findViewById(R.id.pic_load_zhaiyao_et);
		mAddpic = (TextView) findViewById(R.id.tv_add_pic);
		mAddpic.setTypeface(IconfontUtils.getTypefaceHome(mActivity));
		mPhotoList = (MyCustomListView) findViewById(R.id.photos_grid);

		mLoadTitle = (EditText) findViewById(R.id.pic_load_title_et);
		mLoadTime = (TextView) findViewById(R.id.pic_load_time_et);
		mLoadTime.setText(initStartDateTime);
		mLoadLocation = (TextView) findViewById(R.id.pic_load_location_et);

		mLoadLabel = (EditText) findViewById(R.id.pic_load_label_et);

		mUpLoadTv = (TextView) findViewById(R.id.pic_load_now_tv);

		locationIcon = (TextView) findViewById(R.id.location_icon_tv);
		locationIcon.setTypeface(IconfontUtils.getTypeface(mContext));

		linearLayout = (LinearLayout) findViewById(R.id.picture_add_ll);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		// 控件初始化
		ll_dynamic = (LinearLayout) findViewById(R.id.live_interact);

		rlhighFunction = (RelativeLayout) findViewById(R.id.rl_high);
		ivfunction = (ImageView) findViewById(R.id.high_cb);
		ivfunction.setImageResource(R.mipmap.high_below);
		llhigh = (LinearLayout) findViewById(R.id.ll_high_open);
		llpublic = (LinearLayout) findViewById(R.id.live_textpic_public);
		llwatch = (LinearLayout) findViewById(R.id.live_who_can_see);
		llcolumn = (LinearLayout) findViewById(R.id.live_column);

		tvpublic = (TextView) findViewById(R.id.tv_mach);
		tvpublic.setText("发布");
		tvColumn = (TextView) findViewById(R.id.tv_column);
		
		tvDynamic = (TextView) findViewById(R.id.tv_interact);
	}

	/**
	 * Parses the display format with the China locale and returns epoch seconds as a string. For
	 * example, a time that maps to 1234567890123 ms gives "1234567890".
	 */
	public String dataChange(String time) {
		SimpleDateFormat sdr = new SimpleDateFormat("yyyy年MM月dd日 HH:mm",
				Locale.CHINA);
		String times = null;

		try {
			java.util.Date date = sdr.parse(time);
			long l = date.getTime();
			// Turns epoch milliseconds into seconds by dividing by 1000, e.g. 1234567890123
			// becomes "1234567890". On a parse failure times stays null and null is returned.
			times = String.valueOf(l / 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return times;
	}

	/**
	 * Copies the post's fields from the launching Intent into activity state, the views and the
	 * preference store, then builds the row list the adapter shows.
	 */
	private void initImageContent() {
		Intent intent = getIntent();
		
		title = intent.getStringExtra("title");
		// A missing "publish" extra reads as 0, which the switch below shows as not published.
		publicId = intent.getIntExtra("publish", 0);
		type = intent.getIntExtra("type", 0);
		typeDesc = intent.getStringExtra("type_desc");
		 columnName = intent.getStringExtra("column");
	     columnID = intent.getIntExtra("columnid", 0);
		location = intent.getStringExtra("location");
	    tag = intent.getStringExtra("tag");
		content = intent.getStringExtra("summary");
		 videoId = intent.getIntExtra("id", 0);
	     money = intent.getIntExtra("pay", 0);
		commandCode = intent.getStringExtra("code");
		dynamic = intent.getStringExtra("Interaction");
		interactID = intent.getIntExtra("Interactionid", 0);

		mLoadTitle.setText(title);
		// The extra holds epoch seconds and is multiplied by 1000 for Date. A missing extra
		// defaults to 1, which is one second after the epoch in the device's time zone.
		long date = intent.getLongExtra("date", 1);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");

		java.util.Date curDate = new java.util.Date(date * 1000l);
		sLoadTime = formatter.format(curDate);
		
		
		state = intent.getIntExtra("state", 0);
		// Seeds the column into preferences because setMessage, run from onResume right after
		// onCreate, reads the column back from there. Without this the column name would be
		// replaced.
		PreCreateLiveUtil.setInt(mActivity, "columnid", columnID);
		PreCreateLiveUtil.setString(mActivity, "columnname", columnName);
		
		mLoadTime.setText(sLoadTime);

		switch (publicId) {
		case 0:
			tvpublic.setText("不发布");
			isPublic = false;
			break;
		case 1:
			tvpublic.setText("发布");
			isPublic = true;
			break;
		default:
			tvpublic.setText("发布");
			isPublic = true;
			break;
		}
		
		// interactID is a bit set: 1 is chat, 2 is dynamic and 4 is reward. For example, 6 stores
		// dynamic and reward as true and chat as false. setMessage reverses this mapping.
		switch (interactID) {
		case 1:
			PreCreateLiveUtil.setBoolean(mActivity, "chat", true);
			PreCreateLiveUtil.setBoolean(mActivity, "dynamic", false);
			PreCreateLiveUtil.setBoolean(mActivity, "reward", false);
			break;
		case 2:
			PreCreateLiveUtil.setBoolean(mActivity, "chat", false);
			PreCreateLiveUtil.setBoolean(mActivity, "dynamic", true);
			PreCreateLiveUtil.setBoolean(mActivity, "reward", false);
			break;
		case 3:
			PreCreateLiveUtil.setBoolean(mActivity, "chat", true);
			PreCreateLiveUtil.setBoolean(mActivity, "dynamic", true);
			PreCreateLiveUtil.setBoolean(mActivity, "reward", false);
			break;
		case 4:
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
		// Values outside 1 to 7 write no flags and only show the raw text. Unless flags are
		// already stored, setMessage then resolves to interactID 1 on resume.
		default:
			tvDynamic.setText(dynamic);
			break;
		}
		// Watch type, pay and command code are stored under the keys "watch", "pay" and "command"
		// in the same preference store.
		PreCreateLiveUtil.setString(mActivity, "watch", typeDesc);
		PreCreateLiveUtil.setString(mActivity, "pay", money + "");
		PreCreateLiveUtil.setString(mActivity, "command", commandCode);
		tvColumn.setText(columnName);
		mLoadLocation.setText(location);
		mLoadLabel.setText(tag);
		mdigest.setText(content);

		list = (List<PhotoBean>) intent.getSerializableExtra("photos");
		
		// An empty list gets one blank row with id 0 and empty source and content, so there is
		// always a row to edit.
		if(list.size()==0) {
			entity = new PhotoBean();
			entity.setSource("");
			entity.setContent("");
			entity.setId(0);
			list.add(entity);
		}
		
		photoTextAdapter = new PhotoEditTextAdapter(mActivity, list);
		mPhotoList.setAdapter(photoTextAdapter);
		photoTextAdapter.setOnPathListener(this);
	}

	@Override
	public void onBackPressed() {

		// addmic is true when any row has neither source nor content. Unless that blank row is
		// the only one, leaving is blocked until it is filled or removed.
		boolean ifAdd = addmic() && list.size() > 1;
		if (ifAdd) {
			ToastUtils.displayToast(mActivity, "请在空白编辑框输入内容");
		} else {
			// Clears the shared preference keys before leaving, so another screen reading them
			// does not see this post's settings.
			PreCreateLiveUtil.clear(mActivity);
			super.onBackPressed();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so values stored under the preference keys while another screen
		// was in front show up here and in interactID and columnID.
		setMessage();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the preferences, unregisters the receiver and detaches the upload observer. The
		// location client is stopped too, because it keeps requesting fixes every second until
		// stopped.
		PreCreateLiveUtil.clear(mActivity);
		unregisterReceiver(receiver);
		if (observable != null) {
			observable.deleteObserver(uploadObserver);
		}
		if (mLocationClient != null) {
			mLocationClient.stop();
		}

	}

	private void setListeners() {
		mBackIv.setOnClickListener(this);
		mUpLoadTv.setOnClickListener(this);
		mAddpic.setOnClickListener(this);
		rlhighFunction.setOnClickListener(this);
		llpublic.setOnClickListener(this);
		llwatch.setOnClickListener(this);
		llcolumn.setOnClickListener(this);
		ll_dynamic.setOnClickListener(this);
		locationIcon.setOnClickListener(this);
		// The picker opens at initStartDateTime and writes the chosen time into mLoadTime, which
		// validateLoadAll reads back as sLoadTime.
		mLoadTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				/*
				 * 初始化日期
				 */
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
						mActivity, initStartDateTime);
				dateTimePicKDialog.dateTimePicKDialog(mLoadTime);
			}
		});
	}

	/**
	 * Only acts when a dialog exists and is showing, so the upload, delete and receiver paths can
	 * each call it without checking.
	 */
	private void dismissDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;

		switch (v.getId()) {
		case R.id.rl_high:

			// Flips the flag. When the flag is true the advanced panel is hidden with the
			// collapsed icon, and when it is false the panel is shown.
			ischecked = ischecked ? false : true;

			if (ischecked) {

				llhigh.setVisibility(View.GONE);
				ivfunction.setImageResource(R.mipmap.high_below);
			} else {
				llhigh.setVisibility(View.VISIBLE);
				ivfunction.setImageResource(R.mipmap.high);

			}
			break;
		case R.id.live_who_can_see:

			JumpManager.jumpToLiveWatch(mActivity);
			break;

		case R.id.live_interact:

			intent = new Intent(mActivity, InteractActivity.class);
			intent.putExtra("inter", 3);
			startActivity(intent);
			break;

		case R.id.live_column:

			Intent columnintent = new Intent(mActivity, ColumnActivity.class);
			columnintent.putExtra("type", 3);
			startActivity(columnintent);
			break;

			// 添加图片
		case R.id.tv_add_pic:

			// Unlike leaving, adding is refused whenever any blank row exists, even if it is the
			// only row; otherwise initDisplay appends a new blank row.
			boolean ifAdd = addmic();
			if (ifAdd) {
				ToastUtils.displayToast(mActivity, "请在空白编辑框内添加内容");
			} else {

				initDisplay();

			}
			break;

		// 选择发布方式
		case R.id.live_textpic_public:
			// Passes the current publish choice. The answer comes back under request code 3 and is
			// handled in the IS_PUBLIUC case of onActivityResult.
			Intent pubintent = new Intent(mActivity, PublicActivity.class);
			pubintent.putExtra("ispublic", isPublic);
			pubintent.putExtra("content", 1);
			startActivityForResult(pubintent, 3);
			break;
		case R.id.location_icon_tv:

			startLocation();
			break;

		// 完成编辑
		case R.id.pic_load_now_tv:

		// validateLoadAll both checks the form and builds uploadInfo, so the service must be
		// started only after it returns true.
		boolean ifTrue = validateLoadAll();

			if (ifTrue) {
				mDialog = ProgressDialogUtils.creatProgressDialog(mActivity,
						"正在修改", false);
				// The progress dialog goes to the service. The observer is added after the start,
				// and observable is kept so onDestroy can remove it.
				UploadEditPhotoService.startUploadService(mContext,uploadInfo, list,mDialog);
				observable = UploadPhotoManager.getObservable();
				observable.addObserver(uploadObserver);
			}

			break;
		// 返回键返回
		case R.id.top_back_iv:
			// Applies the same blank-row rule as onBackPressed.
			boolean ifAdds = addmic() && list.size() > 1;
			if (ifAdds) {
				ToastUtils.displayToast(mActivity, "请在空白编辑框输入内容");
			} else {
				PreCreateLiveUtil.clear(mActivity);
				finish();
			}

			break;

		default:
			break;
		}
	}
		/**
		 * Maps the three stored flags back to the interactID bit set and its label. For example,
		 * chat false, dynamic true and reward true gives 6 with the dynamic and reward label. When
		 * all three flags are false it falls back to 1 with the chat label.
		 */
		private void setMessage () {
			boolean ischat = PreCreateLiveUtil.getBoolean(mActivity, "chat", false);
			boolean isdynamic = PreCreateLiveUtil.getBoolean(mActivity, "dynamic", false);
			boolean isreward = PreCreateLiveUtil.getBoolean(mActivity, "reward", false);
			if (ischat & !isdynamic & !isreward) {
				tvDynamic.setText("评论");
				interactID = 1;
			} else if (ischat & isdynamic & !isreward) {
				tvDynamic.setText("评论/动态");
				interactID = 3;
			} else if (ischat & isdynamic & isreward) {
				interactID = 7;
				tvDynamic.setText("评论/动态/打赏");
			} else if (ischat & !isdynamic & isreward) {
				interactID = 5;
				tvDynamic.setText("评论/打赏");
			} else  if (!ischat & isdynamic & isreward) {
				interactID = 6;
				tvDynamic.setText("动态/打赏");
			} else if (!ischat & isdynamic & !isreward) {
				interactID = 2;
				tvDynamic.setText("动态");
			} else if (!ischat & !isdynamic & isreward) {
				interactID = 4;
				tvDynamic.setText("打赏");
			} else if (!ischat & !isdynamic & !isreward) {
				interactID = 1;
				tvDynamic.setText("评论");
			} else {
				interactID = 1;
				tvDynamic.setText("评论");
			}
			
			// An empty stored name selects the default column label and id 0. In that branch
			// tvColumn is not changed, so it keeps whatever text it had.
			columnID = PreCreateLiveUtil.getInt(mActivity, "columnid", 0);
			columnName = PreCreateLiveUtil.getString(mActivity, "columnname", "");
			if (columnName.equals("")) {
				columnName = "我的栏目";
				columnID = 0;
			} else {
				tvColumn.setText(columnName);
			}

		}

	private View createView(int position) {
		View view = LayoutInflater.from(mActivity).inflate(
				R.layout.layout_item_pic_new, null);
		picContent = (EditText) view.findViewById(R.id.et_pic_content);
		picImage = (ImageView) view.findViewById(R.id.image_pic_content);
		deleteLabal = (ImageView) view.findViewById(R.id.image_pic_delete);
		UploadEntity path = mPathList.get(position);
		 mImageLoader.displayImage("file://" + path.getPath(),
				 picImage, mOptions);
		deleteLabal.setOnClickListener(this);
		return view;
	}
	
	 /**
	  * Shows the gallery-or-camera chooser; the choice arrives in onDialogEvents with
	  * CHOOSE_PICTURE_CASE.
	  */
	 public void showDialog() {
	    	DialogUtils.showSinglePictureDialog(this, this, CHOOSE_PICTURE_CASE);
	    }
	
	 @Override
		public void onDialogEvents(int whichCase, int whichEvent) {
			switch (whichCase) {
			case CHOOSE_PICTURE_CASE:
				handleChoosePictureDialog(whichEvent);
				break;
			
			default:
				break;
			}
		}
	 
	/* handle load complete dialog */
		private void handleLoadCompleteDialog(int whichEvent) {
			switch (whichEvent) {


			default:
				break;
			}
		}
		/**
		 * whichEvent 1 opens the gallery and 2 opens the camera; any other value does nothing.
		 */
		private static final int EVENT_PICK_PICTURE = 1;
		private static final int EVENT_TAKE_PICTURE = 2;
		/* handle choose picture dialog */
		private void handleChoosePictureDialog(int whichEvent) {
			switch (whichEvent) {
			case EVENT_PICK_PICTURE:
				pickPicture();
				break;
			case EVENT_TAKE_PICTURE:
				launchCamera();
				break;
			default:
				break;
			}
		}
	/* pick picture */
		private void pickPicture() {
			// Request code 2 is handled by the case 2 branch of onActivityResult.
			final Intent mIntent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(mIntent, 2);
		}
		/* launch camera */
		private void launchCamera() {
			// 检查SdCard状态
			String status = Environment.getExternalStorageState();
			// The camera is only launched when external storage is mounted, because the photo is
			// written there.
			if (status.equals(Environment.MEDIA_MOUNTED)) { // 判断是否有SdCard
				try {
					// 创建File对象，保存拍照照片
					File vDirPath = new File(ConstantValues.TAKE_PICTURE_PATH);
					if (!vDirPath.exists()) {
						// mkdirs creates any missing parent directories of the picture folder as
						// well.
						vDirPath.mkdirs();
					}
					/* start camera */
					final Intent mIntent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// MediaStore.EXTRA_OUTPUT参数，设置拍照后图片保存位置
					DateFormat formatter = new DateFormat();
					// The file name is the capture time to the second with a 24-hour hour field.
					// Two captures in the same second produce the same name.
					CharSequence currentDate = formatter.format("yyyyMMdd_HHmmss", Calendar.getInstance(Locale.CHINA));
					final String headPhotoName = currentDate + ".jpg";
					final File vFile = new File(vDirPath, headPhotoName);
					
					// photoUri is stored before the camera starts, since the result handler finds
					// the photo through it.
					photoUri = Uri.fromFile(vFile);
					mIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
					startActivityForResult(mIntent, 1);
				} catch (final ActivityNotFoundException e) {
					Toast.makeText(this, "没有找到储存目录", Toast.LENGTH_LONG)
							.show();
				}
			} else {
				Toast.makeText(this, "没有储存卡", Toast.LENGTH_LONG).show();
			}
		}
		
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
			super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
			// Request code 1 is the camera. It is handled outside the null check below, because a
			// capture started with EXTRA_OUTPUT can return no data Intent. The image is located
			// through photoUri instead. This branch runs only when resultCode is RESULT_OK.
			if (requestCode == 1 && resultCode == RESULT_OK) {
				handleCameraBack(imageReturnedIntent);
			}

			// The gallery and publish results both read data from the Intent, so they need it to
			// be non-null.
			if (imageReturnedIntent != null) {
			// 选择图片或者图库后返回
			switch (requestCode) {
			case 2:
				handleAlbumBack(imageReturnedIntent);
				break;
			case	IS_PUBLIUC:
				// A result without the "public" extra counts as published. publicId is set to
				// match.
				isPublic = imageReturnedIntent.getBooleanExtra("public", true);
				if (!isPublic) {
					tvpublic.setText("不发布");
					publicId = 0;
				} else {
					tvpublic.setText("发布");
					publicId = 1;
				}
				break;
			
			default:
				break;
			}
		}
		}
		
		

		/**
		 * @param imagList
		 */
		private void handleCustomAlbum(List<String> imagList) {
			for (String p : imagList) {
				String fileName = p.substring(p.lastIndexOf("/") + 1,
						p.length());
				File file = new File(p);
				long fileSize = file.length();
				long fileDate = file.lastModified();

				if (!CommonUtils.isNull(p)) {
					UploadEntity entity = new UploadEntity();
					entity.setVideo(false);
					entity.setPath(p);
					entity.setFileName(fileName);
					entity.setFileSize(fileSize);
					entity.setFileDate(fileDate);
					mPathList.add(entity);
				}
				initDisplay();
			}
		}


		/**
		 * @param imageReturnedIntent 
		 */
		private void handleAlbumBack( Intent imageReturnedIntent) {
			// Looks up the picked image's file path in the media store's DATA column and writes it
			// as the source of the row at itemId. Any exception, such as a null cursor or a
			// missing column, ends in a toast.
			Cursor c = null;
			try {// Get Image Uri
				final Uri selectedImage = imageReturnedIntent.getData();
				final String[] filePathColumns = { MediaStore.Images.Media.DATA };
				c = mContext.getContentResolver().query(selectedImage, filePathColumns, null, null, null);
				c.moveToFirst();
				final int columnIndex = c.getColumnIndex(filePathColumns[0]);
				String picturePath = c.getString(columnIndex);
				
				// The file name is the text after the last slash. For example, "/a/b/c.jpg" gives
				// "c.jpg".
				String fileName = picturePath.substring(
						picturePath.lastIndexOf("/") + 1,
						picturePath.length());
				File file = new File(picturePath);
				long fileSize = file.length();
				long fileDate = file.lastModified();

				
				c.close();
				if (!CommonUtils.isNull(picturePath)) {
					imageEntity = new PhotoBean();
					list.get(itemId).setSource(picturePath);
				}
				// The adapter is set again so the list redraws with the new picture.
				mPhotoList.setAdapter(photoTextAdapter);
				} catch (Exception e) {
					ToastUtils.displayToast(mContext, "请选择本地照片");
			} finally {
				// The cursor is also closed here when an exception skipped the close inside the
				// try block.
				if (c != null && !c.isClosed()) {
					c.close();
				}
			}
			
		}
		
		/**
		 * Both branches append one blank row with id 0 and reset the adapter, so the list size
		 * does not change the result.
		 */
		private void initDisplay() {
			if (list.size() == 0) {
				entity = new PhotoBean();
				entity.setSource("");
				entity.setContent("");
				entity.setId(0);
				list.add(entity);
				mPhotoList.setAdapter(photoTextAdapter);
			} else {
				entity = new PhotoBean();
				entity.setSource("");
				entity.setContent("");
				entity.setId(0);
				list.add(entity);
				mPhotoList.setAdapter(photoTextAdapter);
			}
		}
		
		@Override
		public void onPathDeleted(int position,int id) {
			// A non-zero id marks a photo stored on the server, which is removed only after
			// confirmation and a server call. A row with id 0 exists only locally and is dropped
			// at once. setempty adds a blank row back if that emptied the list.
			if (id != 0) {
				deleteDialog(list, position, id, columnID, videoId).show();
			} else {
				list.remove(position);
				photoTextAdapter.notifyDataSetChanged();
				setempty();
			}
		}

		@Override
		public void onAddPath(int mId,PhotoBean photoBean) {
			// The index is saved before the chooser opens, because the gallery and camera results
			// arrive later and use it to pick the row.
			itemId = mId;
			showDialog();
		}

		/**
		 * 判断是否有空EditText
		 * @return
		 */
		private boolean addmic() {

			boolean ifAdd = false;
			for (int i = 0; i < list.size(); i++) {

				if (CommonUtils.isNull(list.get(i).getSource())	&& CommonUtils.isNull(list.get(i).getContent())) {
					ifAdd = true;
					break;
				}
			}
			return ifAdd;
		}

		/**
		 * 上传整个活动
		 */
		private void upLoadImageAllMessage() {
			mDialog = ProgressDialogUtils.creatProgressDialog(mActivity,"正在修改...", false);

			RequestParams params = new RequestParams(
					Constants.URL_PIC_PER_IMAGE_EDIT);
			String session = LoginUtils.getUserSession(mContext);
			String token = LoginUtils.getUserToken(mContext);
			String cpmpanyid = String.valueOf(LoginUtils.getUserCompanyid(mContext));
			params.addBodyParameter("sessionid", session);
			params.addBodyParameter("title", title);
			params.addBodyParameter("position", location);
			params.addBodyParameter("summary", content);
			params.addBodyParameter("tag", tag);
			params.addBodyParameter("date", dataChange(sLoadTime)+ "");
			params.addBodyParameter("id", videoId + "");
			params.addBodyParameter("type", interactID + "");
			params.addBodyParameter("column_id", columnID + "");
			params.addBodyParameter("is_publish", publicId + "");
			params.addBodyParameter("type", type + "");
			CommonUtils.getRequestParameters(params, TAG + "资源入库");
			x.http().post(params, new Callback.CommonCallback<String>() {
				// Stays -1 until a response is parsed.
				private int status = -1;
				private String message;

				@Override
				public void onCancelled(Callback.CancelledException arg0) {

					LogUtils.i(TAG, "资源入库onCancelled");

				}

				@Override
				public void onError(Throwable arg0, boolean arg1) {
					LogUtils.i(TAG, "资源入库onError");
					Toast.makeText(x.app(), "网络连接不可用，请稍后重试", Toast.LENGTH_LONG)
							.show();

				}

				@Override
				public void onFinished() {
					LogUtils.i(TAG, "资源入库onFinished");
					dismissDialog();
					}

				@Override
				public void onSuccess(String arg0) {

					LogUtils.e(TAG, "资源入库请求地址:"
							+ Constants.URL_PIC_PER_IMAGE_EDIT + "\n请求结果:"
							+ arg0.toString());
					try {
						JSONObject root = new JSONObject(arg0.toString());
						// getString throws when "message" is missing, which lands in the JSON
						// catch with a toast. optInt returns 0 when "code" is missing, which
						// counts as a failure.
						message = root.getString("message");
						status = root.optInt("code");

						if (status == 200) {
							LogUtils.i(TAG, "视频信息编辑成功");
							finish();
						} else {
							ToastUtils.displayToast(mActivity, message);
							LogUtils.i(TAG, "视频信息编辑错误" + message);
						}

					}

					catch (JSONException e) {
						e.printStackTrace();
						ToastUtils.displayToast(mActivity, "修改失败，请稍后重试");
					}
				}

			});
		}

		
		/**
		 * Builds a confirm dialog whose positive button calls deleteVideo with the captured
		 * arguments. The negative and exit buttons only dismiss it.
		 */
		private ManagerExitDialog deleteDialog(final List<PhotoBean> list, final int position, final int id, final int columnid, final int sourceId) {

			ManagerExitDialog.Builder builder = new ManagerExitDialog.Builder(
					mActivity);
			builder.setMessage(getResources().getString(
					R.string.manager_image_delete));
			builder.setPositiveButton("确定",
					new android.content.DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							deleteVideo(id, columnid,list,position,sourceId);
						}
					});

			builder.setNegativeButton("取消",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							dialog.dismiss();
						}

					});
			builder.setExitButton(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			managerExitDialog = builder.create(false);
			return managerExitDialog;

		}
		/**
		 * Creates the progress dialog before checking login and dismisses it at once when no user
		 * is logged in. Otherwise it sends a GET with the session, the post id, the column id and
		 * the image id, and removes the row at itemPosition, the index captured when the dialog
		 * was built, on code 200.
		 */
		private void deleteVideo(int imgId, int columnId,final List<PhotoBean> list,final int itemPosition,int sourceid) {
			mDialog = ProgressDialogUtils.creatProgressDialog(mActivity,
					"请稍后...", false);
			RequestParams params = new RequestParams(
					Constants.URL_PIC_PER_IMAGE_DESC);
			boolean loginFlag = false;
			loginFlag = LoginUtils.isLogin(mActivity);
			if (!loginFlag) {
				ToastUtils.displayToast(mActivity, "您尚未登录");
				dismissDialog();
			} else {
				String session = LoginUtils.getUserSession(mActivity);
				String token = LoginUtils.getUserToken(mActivity);
				params.addBodyParameter("sessionid", session);
				params.addBodyParameter("id", sourceid + "");
				params.addBodyParameter("column_id", columnId + "");
				params.addBodyParameter("img_id", imgId + "");

				CommonUtils.getRequestParameters(params, TAG + "活动列表");
				x.http().get(params, new Callback.CommonCallback<String>() {
					private int status = -1;
					private String endmessage;

					@Override
					public void onCancelled(Callback.CancelledException arg0) {
					}

					@Override
					public void onError(Throwable arg0, boolean arg1) {
						LogUtils.i(TAG, "onError:" + arg0.toString());
						Toast.makeText(x.app(), "网络连接不可用，请稍后重试",Toast.LENGTH_LONG).show();
					}

					@Override
					public void onFinished() {
						dismissDialog();
					}

					@Override
					public void onSuccess(String result) {

						LogUtils.i(TAG, "请求地址:"+ Constants.URL_DELETE_VIDEO_UPLOAD_DESC+ "\n请求结果:" + result.toString());
						try {
							JSONObject root = new JSONObject(result);
							endmessage = root.getString("message");
							status = root.optInt("code");

							if (status == 200) {
								Intent intent = new Intent();
								intent.putExtra("edit", 2);
								// Sets the result Intent, with "edit" set to 2, that the caller
								// receives when this activity finishes.
								setResult(RESULT_CANCELED, intent);
								ToastUtils.displayToast(mActivity, "删除成功");
								list.remove(itemPosition);
								mPhotoList.setAdapter(photoTextAdapter);
								setempty();
							} else {
								ToastUtils.displayToast(mActivity, endmessage);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtils.displayToast(mActivity, "删除失败，请稍后重试");
						}
					}

				});
			}
		}
		
		/**
		 * Keeps at least one row by adding a blank row when the list has been emptied.
		 */
		private void setempty() {
			if (list.size() == 0) {
				entity = new PhotoBean();
				entity.setSource("");
				entity.setContent("");
				entity.setId(0);
				list.add(entity);
				mPhotoList.setAdapter(photoTextAdapter);
			}
		}
		
		
		  /**
		   * Asks the media scanner to index the new photo, resolves photoUri to a file path and
		   * stores it as the source of the row at itemId. The row's path comes from photoUri; the
		   * name rebuilt from the current time is only logged and tested.
		   */
		  private void handleCameraBack(Intent data) {
		    	String fileName = ConstantValues.TAKE_PICTURE_PATH;
		    	DateFormat formatter = new DateFormat();
				CharSequence currentDate = formatter.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA));
				final String headPhotoName = currentDate + ".jpg";
		    	fileName += headPhotoName;
		    	File oldFile = new File(fileName);
		    	String path = oldFile.getAbsolutePath();
		    	LogUtils.e("原图的地址",path);
		    	LogUtils.e("原图的url",photoUri.toString());
		    	
					Intent in = new Intent();
			        in.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			        in.setData(photoUri);
			        mContext.sendBroadcast(in);
			        
			        String filepath = getRealFilePath(mActivity, photoUri);
			        LogUtils.e("真正的地址是",filepath);
			        
			        if (!CommonUtils.isNull(fileName)) {
			        	imageEntity = new PhotoBean();
			        	list.get(itemId).setSource(filepath);
						
					}
			       
			        mPhotoList.setAdapter(photoTextAdapter);
		    }
		  
		  
		  /**
		   * A null Uri gives null. A Uri with no scheme or a file scheme gives its path, for
		   * example "/sdcard/x.jpg". A content scheme gives the DATA column of the first result
		   * row. Any other scheme, or a query with no usable row, gives null.
		   */
		  public static String getRealFilePath( final Context context, final Uri uri ) {
			    if ( null == uri ) return null;
			    final String scheme = uri.getScheme();
			    String data = null;
			    if ( scheme == null )
			        data = uri.getPath();
			    else if ( ContentResolver.SCHEME_FILE.equals( scheme ) ) {
			        data = uri.getPath();
			    } else if ( ContentResolver.SCHEME_CONTENT.equals( scheme ) ) {
			        Cursor cursor = context.getContentResolver().query( uri, new String[] { ImageColumns.DATA }, null, null, null );
			        if ( null != cursor ) {
			            if ( cursor.moveToFirst() ) {
			                int index = cursor.getColumnIndex( ImageColumns.DATA );
			                if ( index > -1 ) {
			                    data = cursor.getString( index );
			                }
			            }
			            // The cursor is closed whether or not a row was found.
			            cursor.close();
			        }
			    }
			    return data;
			}
		
		/**
		 * Reads the form into the activity fields and returns true only when the title and time
		 * are present and no blank row exists. On success it sets the result Intent and fills a
		 * new uploadInfo. On failure it shows a toast and leaves uploadInfo empty.
		 */
		private boolean validateLoadAll() {
			boolean aBoolean = false;
			uploadInfo = new UploadInfo();
			title = mLoadTitle.getText().toString().trim();
			sLoadTime = mLoadTime.getText().toString().trim();
			location = mLoadLocation.getText().toString().trim();
			tag = mLoadLabel.getText().toString().trim();
			content = mdigest.getText().toString().trim();
		
			
				// 事件名不能为空提示
				if (CommonUtils.isNull(title)) {
					ToastUtils.displayToast(mActivity, "事件标题不能为空");
					mLoadTitle.requestFocus();
				}
				// 发布时间不能为空提示
				else if (CommonUtils.isNull(sLoadTime)) {
					ToastUtils.displayToast(mActivity, "发生时间不能为空");
				}
				// 发布地点不能为空提示
				else {
					// An empty place is replaced with the fixed location-failure text, so the
					// upload always carries a position.
					if (CommonUtils.isNull(location)) {
						location = "定位失败";
					}
					if (CommonUtils.isNull(location)) {
						ToastUtils.displayToast(mActivity, "发生地点不能为空");
						mLoadLocation.requestFocus();
					}

					else {

						boolean ifAdd = addmic();
						if (ifAdd) {
							ToastUtils.displayToast(mActivity, "请在空白编辑框输入内容");

						} else {
							// The result is set before the upload starts, so the caller gets it
							// even if the service later finishes the activity.
							Intent intent = new Intent();
							intent.putExtra("edit", 2);
							setResult(RESULT_CANCELED, intent);
							
							List<PhotoBean> newList = new ArrayList<PhotoBean>();
							for (int i = 0; i < list.size(); i++) {
								PhotoBean bean = list.get(i);
								// A non-zero id marks a photo already stored on the server, so its
								// source is cleared and only new rows carry a local file to
								// upload. That is done on a copy, so the rows shown keep their
								// picture if the save fails.
								if (list.get(i).getId() != 0) {
									bean = new PhotoBean();
									bean.setId(list.get(i).getId());
									bean.setContent(list.get(i).getContent());
									bean.setSource("");
								}
								newList.add(bean);
							}
							
							uploadInfo.setTitle(title);
							uploadInfo.setDate(sLoadTime);
							uploadInfo.setPosition(location);
							uploadInfo.setTag(tag);
							// Column and interaction values are the ones setMessage last read back
							// from preferences on resume.
							uploadInfo.setColumnId(columnID);
							uploadInfo.setPublicId(publicId);
							uploadInfo.setColumnName(columnName);
							uploadInfo.setOptions(interactID);
							LogUtils.e("list的参数", "    "+ imageList.size());
							uploadInfo.setPhotolist(newList);
							uploadInfo.setDigest(content);
							uploadInfo.setSourceid(videoId);
							aBoolean = true;
							
							
						}
					}
				}

			return aBoolean;
		}
		
		
		
		/**
		 * Any running client is stopped before a new one is created, so only one client delivers
		 * fixes to myListener.
		 */
		private void startLocation() {
			if (mLocationClient != null) {
				mLocationClient.stop();
			}
			mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient
																			// 类
			// 注册监听函数
			mLocationClient.registerLocationListener(myListener);
			initLocation();
		}

		/**
		 * 设置相关参数
		 */
		private void initLocation() {
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 高精度定位模式
			// bd09ll is the coordinate type of the returned result; the address option is what
			// supplies the city, district and street read in the listener.
			option.setCoorType("bd09ll"); // 返回的定位结果坐标系
			// Each scan span of 1000 ms repeats the request, so onReceiveLocation fires about once
			// a second while the client runs. Every fix overwrites the location text.
			int span = 1000;
			option.setScanSpan(span);// 发起定位请求的间隔
			option.setIsNeedAddress(true);// 需要地址信息
			option.setOpenGps(true);// 使用gps
			option.setLocationNotify(true);
			option.setIsNeedLocationDescribe(true);// 需要位置语义化结果
			option.setIsNeedLocationPoiList(true);// 需要POI结果
			option.setIgnoreKillProcess(false);
			option.SetIgnoreCacheException(false);
			option.setEnableSimulateGps(false);
			mLocationClient.setLocOption(option);
			mLocationClient.start();
		}

		/**
		 * 实现实位回调监听
		 */
		public class MyLocationListener implements BDLocationListener {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Receive Location
				StringBuffer sb = new StringBuffer(256);
				// Only GPS, network and offline results write a place name. Other result types
				// show a status message as the hint only, and any unmatched type an empty hint.
				if (location.getLocType() == BDLocation.TypeGpsLocation) {
					// Java string concatenation turns any null part into the text "null".
					sb.append(location.getCity() + location.getDistrict()
							+ location.getStreet());
				} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
					sb.append(location.getCity() + location.getDistrict()
							+ location.getStreet());
				} else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
					sb.append(location.getCity() + location.getDistrict()
							+ location.getStreet());
				} else if (location.getLocType() == BDLocation.TypeServerError) {
					sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
				} else if (location.getLocType() == BDLocation.TypeNetWorkException) {
					sb.append("网络不同导致定位失败，请检查网络是否通畅");
				} else if (location.getLocType() == BDLocation.TypeCriteriaException) {
					sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
				}
				// CommonUtils.isLocated decides whether the text becomes the field value or only
				// its hint.
				if (CommonUtils.isLocated(location)) {
					mLoadLocation.setText(sb.toString());
				} else {
					// 定位失败时只作为提示显示，不作为位置上传
					mLoadLocation.setHint(sb.toString());
				}
			}
		}

		class MyObserver implements Observer {

			@Override
			public void update(Observable observable, Object data) {
				// Unboxes the notified value as an Integer, so anything else passed to
				// notifyObservers throws a ClassCastException here.
				int proress = (int) data;
				PicTextEditActivity.this.updateProgress(proress);

			}

		}

		/**
		 * Code 101 ends the upload and finishes the activity one second later. Code 102 ends the
		 * upload and keeps the screen open. Every other value is only logged.
		 */
		public void updateProgress(int data) {
			if (data == 101) {
				// The no-argument Handler binds to the calling thread's Looper, so this call needs
				// a thread that has one, such as the main thread.
				new MyHandler().sendEmptyMessageDelayed(0, 1000);
				LogUtils.e(TAG, "上传服务关闭");
			} else if (data == 102) {
				new MyHandler().sendEmptyMessageDelayed(1, 1000);
			}
			LogUtils.e("我的图文进度条", "" + data);
		}

		/**
		 * A message with what 0 closes the dialog, stops the service and finishes the activity. A
		 * message with what 1 does the same but stays on the screen.
		 */
		class MyHandler extends Handler {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					dismissDialog();
					UploadEditPhotoService.stopUploadService(mActivity);
					mActivity.finish();
					break;
				case 1:
					dismissDialog();
					UploadEditPhotoService.stopUploadService(mActivity);
					break;
				default:
					break;
				}

			}
		}

		public class MyReceiver extends BroadcastReceiver {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The "jump" extra defaults to 0, which does nothing. Values 1 and 4 close the
				// dialog and stop the service; value 2 also finishes the activity.
				int jumpId = intent.getIntExtra("jump", 0);
				if (jumpId == 1) {
					LogUtils.e("服务", "服务关闭");
					dismissDialog();
					UploadEditPhotoService.stopUploadService(mActivity);
				} else if (jumpId == 2) {
					dismissDialog();
					UploadEditPhotoService.stopUploadService(mActivity);
					mActivity.finish();
				} else if (jumpId == 4) {
					dismissDialog();
					UploadEditPhotoService.stopUploadService(mActivity);
				}
			}
		}

		
	
}
