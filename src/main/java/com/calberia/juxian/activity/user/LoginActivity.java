/*
 * A login screen that signs a user in either with a phone number and password or through WeChat
 * authorization, and sends the device's position with both requests. startLocation runs first in
 * onCreate and starts a Baidu location client whose listener keeps overwriting latitude, longitude
 * and mLoadLocation. Both login requests read those fields at the moment the request is built. The
 * password path is login; the WeChat path runs wxLogin, then WXEntryImpl calls back into
 * onCompleteWX, which calls wxLoginJuXian. On status 200 either path stores the returned user
 * fields through LoginUtils, opens the home screen and finishes this activity.
 */
package com.calberia.juxian.activity.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.calberia.juxian.R;
import com.calberia.juxian.activity.other.BaseFragmentActivity;
import com.calberia.juxian.bean.UserBean;
import com.calberia.juxian.listener.IThirdLoginListener;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.ConstantValues;
import com.calberia.juxian.util.JumpManager;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.LoginUtils;
import com.calberia.juxian.util.PackConfig;
import com.calberia.juxian.util.ProgressDialogUtils;
import com.calberia.juxian.util.ToastUtils;
import com.calberia.juxian.wxapi.WXEntryImpl;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LoginActivity extends BaseFragmentActivity implements View.OnClickListener, IThirdLoginListener {
    /**
     * Used as the log tag, and as the prefix of the label passed to
     * CommonUtils.getRequestParameters.
     */
    private String TAG = LoginActivity.class.getSimpleName();
    /**
     * Lets the anonymous callbacks reach the activity, because inside them this means the callback
     * object.
     */
    private LoginActivity mActivity = this;
    private TextView mLoginTv;  //登录
    private TextView mEnterpriseRegisterTv;
    private TextView mExperienceRegisterTv;
    private TextView mFindPwdTv;  //找回密码
    private ImageView mWeChatLogin;
    private EditText mPhoneNumEt;
    private EditText mPasswordEt;
    /**
     * A new dialog is created for each request and replaces this field; onFinished dismisses it
     * through dismissDialog.
     */
    private ProgressDialog mDialog = null;

    private IWXAPI mWXApi;
    /**
     * These four WeChat identity fields are filled by onCompleteWX before wxLoginJuXian reads
     * them; the openid, nickname and avatar are also passed on when status is 500.
     */
    private String mOpenId;
    private String mAvatarUrl;
    private String mThirdName;
    private String mThirdNickName;
    /**
     * The trimmed input saved by validateLogin; login and its success callback read it later to
     * hash the password.
     */
    private String sPhoneNum;
    private String sPassword;
    private int loginState;

    // 业务代码：获取用户定位（初始化）
    public LocationClient mLocationClient = null;
    /**
     * The same listener instance has to be passed to unRegisterLocationListener in onDestroy, so
     * it is kept in a field.
     */
    public BDLocationListener myListener = new MyLocationListener();
    // 定位业务
    private double latitude = 0.00;  //纬度
    /**
     * Both coordinates stay 0.0 until the first fix arrives, so a login before that sends "0.0"
     * for each.
     */
    private double longitude = 0.00;  //经度
    /**
     * Stays null until a GPS or network fix arrives; the requests then send an empty string in its
     * place.
     */
    private String mLoadLocation = null;

    /**
     * The checks skip the call when no request has run yet or the dialog is already closed.
     */
    private void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Location is started before the views, so a fix may arrive before the user taps login;
        // initView must run before setListeners, because setListeners uses the views it finds.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // 开启定位并获取当前位置
        startLocation();
        initView();
        setListeners();
    }

    private void initView() {
        mLoginTv = (TextView) findViewById(R.id.login_tv);
        mEnterpriseRegisterTv = (TextView) findViewById(R.id.login_enterprise_tv);
        mEnterpriseRegisterTv.setText("加入菁体育号");
        mExperienceRegisterTv = (TextView) findViewById(R.id.login_company_tv);
        mExperienceRegisterTv.setVisibility(View .VISIBLE);
        mExperienceRegisterTv.setText("创建菁体育号");
        mFindPwdTv = (TextView) findViewById(R.id.login_forget_pwd_tv);

        mPhoneNumEt = (EditText) findViewById(R.id.login_phone_et);
        mPasswordEt = (EditText) findViewById(R.id.login_password_et);
        mWeChatLogin = (ImageView) findViewById(R.id.we_chat_login_iv);
        // Fills in the phone that a previous successful login saved through
        // LoginUtils.setUserPhone.
        mPhoneNumEt.setText(LoginUtils.getUserPhone(mActivity));
    }

    private void setListeners() {
        mLoginTv.setOnClickListener(this);
        mEnterpriseRegisterTv.setOnClickListener(this);
        mExperienceRegisterTv.setOnClickListener(this);
        mFindPwdTv.setOnClickListener(this);
        mWeChatLogin.setOnClickListener(this);
        // Registers this activity with the WXEntryImpl singleton so the WeChat result reaches
        // onCompleteWX; onDestroy clears the registration.
        WXEntryImpl.getInstance().setThridLoginListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; a click on any other view does nothing.
        switch (v.getId()) {
            case R.id.login_tv:
                login();
                break;
            case R.id.login_forget_pwd_tv:
                JumpManager.jumpToFindPwd(this);
                break;
            case R.id.login_company_tv:
                JumpManager.jumpToRegisterCompany(this);
                break;
            case R.id.login_enterprise_tv: //企业
                JumpManager.jumpToRegisterEnterprise(this);
                break;
            case R.id.we_chat_login_iv: //用微信号登录
                wxLogin();
                break;
        }
    }

    private void login() {
        if (validateLogin()) {
            // The request is built only when validateLogin passes, so a failed check shows its
            // toast and sends nothing.
            mDialog = ProgressDialogUtils.creatProgressDialog(mActivity, "正在登录...", true);
            RequestParams params = new RequestParams(Constants.URL_LOGIN);
            params.addBodyParameter("phone", sPhoneNum);
            params.addBodyParameter("token", PackConfig.getEnterpriseCode());
            // The password is hashed twice: md5 is applied to the 32-character hex string that md5
            // returns for the trimmed input. The same value is stored locally on success.
            params.addBodyParameter("password", md5(md5(sPassword)));
            params.addBodyParameter("location", mLoadLocation == null ? "" : mLoadLocation);
            // String concatenation turns the double into text such as "0.0".
            params.addBodyParameter("latitude", "" + latitude);
            params.addBodyParameter("longitude", "" + longitude);
            CommonUtils.getRequestParameters(params, TAG + "聚现登录接口参数");
            x.http().post(params, new Callback.CommonCallback<String>() {
                private int status = -1;
                private String message;

                @Override
                public void onSuccess(String result) {
                    LogUtils.i(TAG, "请求地址:" + Constants.URL_LOGIN);
                    if (result == null) {
                        ToastUtils.displayToast(mActivity, "登录失败");
                        LogUtils.i(TAG, "登录失败");
                    } else {
                        try {
                            JSONObject root = new JSONObject(result);
                            // getString throws when "message" is missing, and getJSONObject does
                            // the same for "result"; either exception falls to the catch block,
                            // which shows "登录失败".
                            message = root.getString("message");
                            // optInt returns 0 when "status" is missing or not a number, so such a
                            // reply goes to the else branch and shows the message.
                            status = root.optInt("status");
                            if (status == 200) {
                                JSONObject resultString = root.getJSONObject("result");
                                UserBean userBean = UserBean.objectFromData(resultString.toString());
                                String id = userBean.getUserid();
                                String username = userBean.getNickname();
                                String sessionId = userBean.getSessionid();
                                String phone = userBean.getPhone();
                                String token = userBean.getToken();
                                String avatar = userBean.getAvatar();
                                String company = userBean.getCompany();
                                int companyid = userBean.getCompanyid();
                                // Each returned field is persisted before the jump. Only this path
                                // stores companyid.
                                LoginUtils.setLogin(mActivity, true);
                                LoginUtils.setUserId(mActivity, id);
                                LoginUtils.setUsername(mActivity, username);
                                LoginUtils.setUserToken(mActivity, token);
                                LoginUtils.setUserSession(mActivity, sessionId);
                                LoginUtils.setUserPhone(mActivity, phone);
                                LoginUtils.setUserAvatar(mActivity, avatar);
                                LoginUtils.setUserPwd(mActivity, md5(md5(sPassword)));
                                LoginUtils.setUserCompany(mActivity, company);
                                LoginUtils.setUserCompanyId(mActivity, companyid);
                                ToastUtils.displayCenterToast(mActivity, "登录成功!");
                                JumpManager.jumpToHome(mActivity);
                                // Finishing after the jump removes the login screen from the back
                                // stack.
                                finish();
                            } else {
                                ToastUtils.displayToast(mActivity, message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.displayToast(mActivity, "登录失败");
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Every failure reported to onError shows the same network message; the
                    // application context is used because the toast is not tied to this screen.
                    Toast.makeText(x.app(), "网络连接不可用，请稍后重试", Toast.LENGTH_LONG).show();
                    LogUtils.i(TAG + "Login onError", ex.getMessage());
                }

                @Override
                public void onCancelled(CancelledException cex) { }
                @Override
                public void onFinished() { dismissDialog(); }
            });
        }
    }

    /**
     * MD5加密
     */
    public static String md5(String string) {
        // Null or empty input returns "" without hashing.
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        MessageDigest md5 = null;
        String md5Value = "";
        try {
            md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            byte[] bytes = md5.digest(string.getBytes());
            String result = "";
            for (byte b : bytes) {
                // Masking with 0xff stops the sign extension of negative bytes: byte -1 becomes
                // 255 and prints as "ff" instead of "ffffffff".
                String temp = Integer.toHexString(b & 0xff);
                // Single-digit values are padded so each byte takes two characters. For example,
                // byte 10 gives "a", which becomes "0a", so the result is always 32 lowercase hex
                // characters.
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                result += temp;
            }
            return result;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // This point is reached only when MD5 is unavailable, and it returns "".
        return md5Value;
    }


    private boolean validateLogin() {
        // Trimmed values are kept in fields for login to use. The phone is checked before the
        // password, so at most one toast appears, and focus moves to the first empty field. The
        // phone format is not checked.
        sPhoneNum = mPhoneNumEt.getText().toString().trim();
        sPassword = mPasswordEt.getText().toString().trim();

        if (CommonUtils.isNull(sPhoneNum)) {
            ToastUtils.displayToast(mActivity, "请您输入手机号码");
            mPhoneNumEt.requestFocus();
            return false;
        }

        if (CommonUtils.isNull(sPassword)) {
            ToastUtils.displayToast(mActivity, "请您输入密码");
            mPasswordEt.requestFocus();
            return false;
        }
        return true;
    }

    private void wxLogin() {
        // If WeChat is not installed, nothing happens and no message is shown. Otherwise the
        // result arrives later through WXEntryImpl and onCompleteWX.
        if (CommonUtils.isInstalledApp(this, "com.tencent.mm")) {
            // 通过WXAPIFactory工厂获取IWXAPI的实例
            mWXApi = WXAPIFactory.createWXAPI(this, ConstantValues.WX_APP_ID, true);
            // The app id is registered with WeChat before sendReq, on the instance just created by
            // this click.
            mWXApi.registerApp(ConstantValues.WX_APP_ID);
            // 发送授权登录请求
            final SendAuth.Req req = new SendAuth.Req();
            // snsapi_userinfo asks for the user's profile authorization, not only the openid.
            req.scope = "snsapi_userinfo";
            req.state = "testjuxian";
            LogUtils.i(TAG, "发送授权登陆请求");
            mWXApi.sendReq(req);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregisters myListener before stopping the client, so later fixes no longer write into
        // this activity's fields.
        if (mLocationClient != null) {
            mLocationClient.unRegisterLocationListener(myListener);
            mLocationClient.stop();
        }
        // Clears the singleton's reference so a late WeChat result cannot call into this destroyed
        // activity.
        WXEntryImpl.getInstance().setThridLoginListener(null);
        super.onDestroy();
    }

    @Override
    public void onComplete(String thirdId, String thirdName, String name, String url) {
    }

    @Override
    public void onCompleteWX(String thirdId, String openid, String thirdName, String name, String url) {
        // Logs every value the WeChat result carries, including the openid.
        LogUtils.i(TAG, "thirdId,openid,thirdName,name,url->" + thirdId + "," + openid + "," + thirdName + "," + name + "," + url);
        // These fields must be set before wxLoginJuXian, which reads them to build the request.
        mOpenId = openid;
        mAvatarUrl = url;
        mThirdName = thirdName;
        mThirdNickName = name;
        wxLoginJuXian();
    }

    private void wxLoginJuXian() {
        // The server identifies the user by openid and platform name, with no password. The
        // position fields are sent the same way as in login.
        mDialog = ProgressDialogUtils.creatProgressDialog(mActivity, "正在登录...", true);
        RequestParams params = new RequestParams(Constants.URL_WX_LOGIN);
        params.addBodyParameter("openid", mOpenId);
        params.addBodyParameter("platform", mThirdName);
        params.addBodyParameter("location", mLoadLocation == null ? "" : mLoadLocation);
        params.addBodyParameter("latitude", "" + latitude);
        params.addBodyParameter("longitude", "" + longitude);
        CommonUtils.getRequestParameters(params, TAG + "聚现微信登录接口参数");
        x.http().post(params, new Callback.CommonCallback<String>() {
            private int status = -1;
            private String message;
            @Override
            public void onSuccess(String result) {
                LogUtils.i(TAG, "请求地址:" + Constants.URL_WX_LOGIN);
                if (result == null) {
                    ToastUtils.displayToast(mActivity, "登录失败");
                    LogUtils.i(TAG, "登录失败");
                } else {
                    try {
                        JSONObject root = new JSONObject(result);
                        message = root.getString("message");
                        status = root.optInt("status");
                        if (status == 200) {
                            JSONObject resultString = root.getJSONObject("result");
                            UserBean userBean = UserBean.objectFromData(resultString.toString());
                            String id = userBean.getUserid();
                            String username = userBean.getNickname();
                            String sessionId = userBean.getSessionid();
                            String phone = userBean.getPhone();
                            String token = userBean.getToken();
                            String avatar = userBean.getAvatar();
                            String company = userBean.getCompany();
                            LoginUtils.setLogin(mActivity, true);
                            LoginUtils.setUserId(mActivity, id);
                            LoginUtils.setUsername(mActivity, username);
                            LoginUtils.setUserToken(mActivity, token);
                            LoginUtils.setUserSession(mActivity, sessionId);
                            LoginUtils.setUserPhone(mActivity, phone);
                            LoginUtils.setUserAvatar(mActivity, avatar);
                            // No password exists for a WeChat login, so an empty string is stored
                            // in its place; companyid is not stored on this path.
                            LoginUtils.setUserPwd(mActivity, "");
                            LoginUtils.setUserCompany(mActivity, company);
                            ToastUtils.displayCenterToast(mActivity, "登录成功!");
                            JumpManager.jumpToHome(mActivity);
                            finish();
                        } else if (status == 500) {
                            ToastUtils.displayToast(mActivity, message);
                            startActivity(new Intent(mActivity, CompleteRegisterActivity.class)
                                    .putExtra(ConstantValues.THIRD_OPENID_WX, mOpenId)
                                    .putExtra(ConstantValues.THIRD_NICKNAME_WX, mThirdNickName)
                                    .putExtra(ConstantValues.THIRD_HEADIMGURL_WX, mAvatarUrl));
                        } else {
                            // Any other status only shows the server message.
                            ToastUtils.displayToast(mActivity, message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.displayToast(mActivity, "登录失败");
                    }
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(x.app(), "网络连接不可用，请稍后重试", Toast.LENGTH_SHORT).show();
                LogUtils.i(TAG + "wx_Login onError--->", ex.getMessage());
            }
            @Override
            public void onCancelled(CancelledException cex) { }
            @Override
            public void onFinished() { dismissDialog(); }
        });
    }

    // 开启定位
    private void startLocation() {
        // 声明LocationClient类
        mLocationClient = new LocationClient(getApplicationContext());
        // 注册监听函数
        mLocationClient.registerLocationListener(myListener);
        // 定位
        initLocation();
    }

    /**
     * 位置信息设置
     */
    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式：高精度
        // bd09ll is Baidu's latitude and longitude system, so the coordinates sent to the server
        // are in that system.
        option.setCoorType("bd09ll");//设置返回的定位结果坐标系
        // A 1000 ms span makes the client repeat fixes about once a second until onDestroy stops
        // it. Each fix overwrites the fields, so a request sends the latest values.
        int span = 1000;
        option.setScanSpan(span);//设置发起定位请求的间隔
        // Address information is needed because the listener builds mLoadLocation from city,
        // district and street.
        option.setIsNeedAddress(true);//设置是否需要地址信息
        option.setOpenGps(true);//设置是否使用gps
        option.setLocationNotify(true);//设置是否当GPS有效时输出GPS结果
        option.setIsNeedLocationDescribe(true);//设置是否需要位置语义化结果
        option.setIsNeedLocationPoiList(true);//设置是否需要POI结果
        option.setIgnoreKillProcess(false);//设置是否在stop的时候杀死定位进程
        option.SetIgnoreCacheException(false);//设置是否收集CRASH信息
        option.setEnableSimulateGps(false);//设置是否需要过滤GPS仿真结果
        mLocationClient.setLocOption(option);
        // The listener was registered in startLocation before this call, so the first fix is not
        // missed.
        mLocationClient.start();// 开启定位
    }

    /**
     * 定位回调监听
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Latitude and longitude are copied on every callback, whatever the result type; the
            // address text is handled separately below.
            double dlatitude = location.getLatitude();
            double dlongitude = location.getLongitude();
            latitude = dlatitude;
            longitude = dlongitude;
            //Receive Location
            StringBuffer sb = new StringBuffer(256);
            if (location.getLocType() == BDLocation.TypeGpsLocation) {// GPS定位结果
                // GPS and network fixes both give the city, district and street joined with no
                // separator.
                sb.append(location.getCity() + location.getDistrict() + location.getStreet());
            } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {// 网络定位结果
                sb.append(location.getCity() + location.getDistrict() + location.getStreet());
            } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {// 离线定位结果
                sb.append("离线定位成功，离线定位结果也是有效的");
            } else if (location.getLocType() == BDLocation.TypeServerError) {
                sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
            } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
                sb.append("网络不同导致定位失败，请检查网络是否通畅");
            } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
            }
            // Only GPS and network results replace mLoadLocation. After an offline or failed
            // result, the address from the last good fix stays, or null if there has been none.
            if (location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation) {
                mLoadLocation = sb.toString();
            }
        }
    }
}
