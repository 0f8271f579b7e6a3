/*
 * Settings screen with two on/off switches, rows for live settings, clearing the cache and about,
 * and a login/logout entry. Each switch's state is stored in preferences, under
 * "location_service_state" and "mFlow_state", and defaults to on. Changing a switch updates its
 * label and colour, saves the new state, and starts or stops the matching service. initViews
 * restores both switches before setListeners attaches their listeners, so restoring them does not
 * run the toggle logic.
 */
package com.calberia.juxian.activity.mycenter;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calberia.juxian.R;
import com.calberia.juxian.activity.other.BaseFragmentActivity;
import com.calberia.juxian.service.MyLocationService;
import com.calberia.juxian.service.NetworkStateService;
import com.calberia.juxian.util.ActivitiesManager;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.IconfontUtils;
import com.calberia.juxian.util.JumpManager;
import com.calberia.juxian.util.LoginUtils;
import com.calberia.juxian.util.PrefUtils;
import com.calberia.juxian.util.ToastUtils;

public class SettingActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	/**
	 * Used as the Context inside the anonymous listeners below.
	 */
	private SettingActivity mActivity = this;
	private TextView mBackIv;
	private TextView mTitleTv;
	private ImageView mDeleteIv; //删除图标
	private CheckBox mFlowCb; //省流量
	private CheckBox mLocationCb; //定位设置
	private LinearLayout mClearLl; //清除缓存
	private LinearLayout mAboutUsLl;//关于我们
	private TextView mExitLoginTv; //退出登录
	private LinearLayout setLive; //直播设置
	private String TAG ="SettingActivity";
	/**
	 * Read once in setListeners and passed to the location service each time the location switch
	 * is turned on.
	 */
	private String imei;//唯一设备号
	private String systemModel;//设备型号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initViews();
		// Must follow initViews: setChecked calls made there happen before any change listener
		// exists, so no toast or service call fires while restoring state.
		setListeners();
	}

	private void initViews() {
		mBackIv = (TextView) findViewById(R.id.my_top_back);
		mBackIv.setTypeface(IconfontUtils.getTypeface(mActivity));
		mTitleTv = (TextView) findViewById(R.id.my_top_title);
		mDeleteIv = (ImageView) findViewById(R.id.my_top_delete);
		mFlowCb = (CheckBox) findViewById(R.id.my_flow_cb);
		mFlowCb.setTypeface(IconfontUtils.getTypeface(mActivity));
		mLocationCb = (CheckBox) findViewById(R.id.my_close_location_cb);
		mLocationCb.setTypeface(IconfontUtils.getTypeface(mActivity));
		mClearLl = (LinearLayout) findViewById(R.id.my_clean_cache_layout);
		mAboutUsLl = (LinearLayout) findViewById(R.id.my_about_us_layout);
		mExitLoginTv = (TextView) findViewById(R.id.my_set_exit_login_tv);
		setLive = (LinearLayout) findViewById(R.id.my_set_live);
			
		mTitleTv.setText(R.string.my_top_set);

		boolean isLogin = LoginUtils.isLogin(mActivity);
		if (isLogin ) {
			// The label follows the login state read at creation, and exitLogin switches it to the
			// logged-out text.
			mExitLoginTv.setText(R.string.my_exit_login); //退出登录
		}else{
			mExitLoginTv.setText(R.string.my_exit_already);//已退出登录
		}

		//定位设置的存储状态name="location_service_state",name="mFlow_state"
		//定位设置
		boolean mLocationState = PrefUtils.getBoolean(mActivity, "location_service_state", true);
		if (!mLocationState) {
			//未被选中
			mLocationCb.setChecked(false);
			mLocationCb.setText(R.string.switch_btn_off);
			mLocationCb.setTextColor(IconfontUtils.getColor(mActivity,R.color.gray1));
			
		}else{
			//被选中
			mLocationCb.setChecked(true);
			mLocationCb.setText(R.string.switch_btn_on);
			mLocationCb.setTextColor(IconfontUtils.getColor(mActivity,R.color.theme_color));
		
		}
		//省流量设置
		boolean mFlowState = PrefUtils.getBoolean(mActivity, "mFlow_state", true);
		if (!mFlowState) {
			//未被选中
			mFlowCb.setChecked(false);
			mFlowCb.setText(R.string.switch_btn_off);
			mFlowCb.setTextColor(IconfontUtils.getColor(mActivity,R.color.gray1));
			// Unlike location, the data-saving state is applied to NetworkStateService every time
			// this screen is created.
			NetworkStateService.stopNetworkStateService(mActivity);
		}else{
			//被选中
			mFlowCb.setChecked(true);
			mFlowCb.setText(R.string.switch_btn_on);
			mFlowCb.setTextColor(IconfontUtils.getColor(mActivity,R.color.theme_color));
			NetworkStateService.startNetworkStateService(mActivity);
		}		
	}

	private void setListeners() {
		mBackIv.setOnClickListener(this);
		mClearLl.setOnClickListener(this);
		mExitLoginTv.setOnClickListener(this);
		mAboutUsLl.setOnClickListener(this);
		//唯一设备号
		imei = CommonUtils.getIMEI(this);
		systemModel = CommonUtils.getSystemModel();
		setLive.setOnClickListener(this);
		// 省流量开关监听
		mFlowCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					//被选中
					mFlowCb.setText(R.string.switch_btn_on);
					mFlowCb.setTextColor(IconfontUtils.getColor(mActivity,R.color.theme_color));
					// Saving the state here is what makes initViews restore the same position next
					// time.
					PrefUtils.setBoolean(mActivity, "mFlow_state", true);
					NetworkStateService.startNetworkStateService(mActivity);
				}else{
					//未被选中
					mFlowCb.setText(R.string.switch_btn_off);
					mFlowCb.setTextColor(IconfontUtils.getColor(mActivity,R.color.gray1));
					PrefUtils.setBoolean(mActivity, "mFlow_state", false);
					NetworkStateService.stopNetworkStateService(mActivity);
				}
			}
		});
		//定位开关监听
		mLocationCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					//被选中
					mLocationCb.setText(R.string.switch_btn_on);
					mLocationCb.setTextColor(IconfontUtils.getColor(mActivity,R.color.theme_color));
					//打开定位服务
					ToastUtils.displayCenterToast(mActivity, "开启定位..");
					MyLocationService.getConnect(mActivity, imei, systemModel);
					PrefUtils.setBoolean(mActivity, "location_service_state", true);
				}else{
					//未被选中
					mLocationCb.setText(R.string.switch_btn_off);
					mLocationCb.setTextColor(IconfontUtils.getColor(mActivity,R.color.gray1));
					//关闭定位服务
					ToastUtils.displayCenterToast(mActivity, "关闭定位..");
					// Turning it off stops the service and saves the off state, which initViews
					// shows as off next time.
					MyLocationService.stop(mActivity);
					PrefUtils.setBoolean(mActivity, "location_service_state", false);
				}
			}
		});

	}
	@Override
	public void onClick(View v) {
		// Each registered row id maps to one action, and any other id does nothing.
		switch (v.getId()) {
		case R.id.my_set_live: //直播设置
			JumpManager.jumpToSetLive(mActivity);
			break;
		case R.id.my_clean_cache_layout: //清除缓存
			clearCache();
			break;
		case R.id.my_about_us_layout: //关于我们
			JumpManager.jumpToAboutUs(mActivity);
			break;
		case R.id.my_set_exit_login_tv: //退出登录已退出
			exitLogin();
			break;
		case R.id.my_top_back:
			finish();
			break;

		}
	}
	
	/**
	 * 退出登录
	 */
	private void exitLogin() {
		// When already logged out, tapping the label does nothing.
		boolean isLogin = LoginUtils.isLogin(mActivity);
		if (isLogin) {
			//本地登录状态设为false
			LoginUtils.setLogin(mActivity,false);
			LoginUtils.setUserId(mActivity," ");
			LoginUtils.setUsername(mActivity," ");
			LoginUtils.setUserToken(mActivity," ");
			LoginUtils.setUserSession(mActivity," ");
			//跳转登录界面
			JumpManager.jumpToLogin(mActivity);
			mExitLoginTv.setText(R.string.my_exit_already);
			//清空栈内activity
			ActivitiesManager.getInstance().popAllActivities();
		}
	}

	protected void clearCache() {
		// The toast appears at once and does not wait for the background clear to finish.
		ToastUtils.displayToast(this, "清理成功!");
		// The disk cache is cleared on a new thread so the file deletion stays off the UI thread.
		new Thread(){
			@Override
			public void run() {
				// Only the image loader's disk cache is cleared, and its memory cache is left as
				// it is.
				ImageLoader.getInstance().clearDiskCache();
			}
		}.start();
		
	}

}
