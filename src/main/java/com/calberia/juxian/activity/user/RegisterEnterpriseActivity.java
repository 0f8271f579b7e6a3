/*
 * Runs an enterprise sign-up screen in two steps: a phone number is posted to get a verification
 * code, then phone, password, verification code, enterprise code and the latest location are
 * posted to the register endpoint. Location tracking starts during onCreate and keeps overwriting
 * the shared latitude, longitude and mLoadLocation fields, which registerNow reads at submit time.
 * Each request first runs its validator, which also copies the trimmed EditText text into the
 * s-prefixed fields the request body uses, so validation must come before the params are built. A
 * 200 on the code request locks the send button behind TimeCount. A 200 on registration saves
 * login state to the default SharedPreferences, calls JumpManager.jumpToMySetInformation and
 * finishes this screen.
 */
package com.calberia.juxian.activity.user;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.calberia.juxian.R;
import com.calberia.juxian.activity.other.BaseFragmentActivity;
import com.calberia.juxian.activity.other.CommonWebActivity;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.IconfontUtils;
import com.calberia.juxian.util.JumpManager;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.ProgressDialogUtils;
import com.calberia.juxian.util.ToastUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 企业注册界面
 */
public class RegisterEnterpriseActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Prefix for LogUtils output and for the request-parameter log label in registerNow.
     */
    private String TAG = "RegisterEnterpriseActivity";
    /**
     * Explicit outer reference, used as the Context inside the anonymous request callbacks, where
     * this would mean the callback.
     */
    private RegisterEnterpriseActivity mActivity = RegisterEnterpriseActivity.this;
    /**
     * Holds the dialog of the most recent request; each request replaces it, and dismissDialog
     * closes whichever one is current.
     */
    private ProgressDialog mDialog = null;
    private TextView mBackIv;
    private TextView mTitleTv;
    private EditText mPhoneNum, mPassword, mConfirmPassword, mCode, mEnterpriseCode;
    /**
     * Trimmed copies of the inputs, filled by validateGetCode and validateRegister; the request
     * bodies read these fields, not the EditTexts.
     */
    private String sPhoneNum, sPassword, sConfirmPassword, sCode, sEnterpriseCode;
    private TextView mGetCodeTv;
    private TextView xieyiTv;
    /**
     * Address text from the latest GPS or network fix; stays null until such a fix arrives, and
     * registerNow then sends an empty string instead.
     */
    private String mLoadLocation;
    private TextView mRegisterTv;
    private TextView mRegisterCodeTv;
    private CheckBox mRegisterCb;
    private TimeCount mTimer;
    /**
     * prefs is assigned only when registration succeeds.
     */
    private SharedPreferences prefs,preferences;
    /**
     * Created by startLocation during initViews; onDestroy unregisters myListener from it and
     * stops it.
     */
    public LocationClient mLocationClient = null;
    /**
     * Kept as one instance so the same object that is registered in startLocation can be
     * unregistered in onDestroy.
     */
    public BDLocationListener myListener = new MyLocationListener();
    /**
     * Written by the location callback and still 0.0 until the first fix, so registerNow sends
     * "0.0" when no fix has arrived yet.
     */
    private double latitude,longitude;//经纬度
    /**
     * 关闭进度条
     */
    private void dismissDialog() {
        // Guards both the case where no request has run yet and the case where the dialog was
        // already closed.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views.
        setContentView(R.layout.activity_register_enterprise);
        initViews();
        setListeners();
    }
    @Override
    protected void onDestroy() {
        // Cancelling stops further onTick and onFinish calls that would write to mGetCodeTv after
        // the screen is gone.
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mLocationClient != null) {
            // Unregistering before stopping means no further fix is delivered to this destroyed
            // activity's fields.
            mLocationClient.unRegisterLocationListener(myListener);
            mLocationClient.stop();
        }
        super.onDestroy();
    }
    private void initViews() {
        // Location starts before the view setup, and registration sends whatever latitude,
        // longitude and mLoadLocation hold at the moment of submission.
        startLocation();
        //企业码布局强制显示
        LinearLayout mCodeLayout = (LinearLayout) findViewById(R.id.enterprise_code_layout);
        // Visibility is set here whatever the layout's default is, and validateRegister rejects an
        // empty enterprise code.
        mCodeLayout.setVisibility(View.VISIBLE);
        mTitleTv = (TextView) findViewById(R.id.top_title);
        mBackIv = (TextView) findViewById(R.id.top_back_iv);
        // The back control is a TextView whose typeface comes from IconfontUtils.
        mBackIv.setTypeface(IconfontUtils.getTypeface(mActivity));
        mTitleTv.setText(R.string.register);
        mPhoneNum = (EditText) findViewById(R.id.enterprise_register_phone_et);
        mCode = (EditText) findViewById(R.id.enterprise_register_code_et);
        mPassword = (EditText) findViewById(R.id.enterprise_register_password_et);
        mConfirmPassword = (EditText) findViewById(R.id.enterprise_confirm_password_et);
        mEnterpriseCode = (EditText) findViewById(R.id.enterprise_code_et);
        xieyiTv = (TextView) findViewById(R.id.enterprise_agreement_tv);
        mGetCodeTv = (TextView) findViewById(R.id.enterprise_register_send_code_tv);
        mRegisterTv = (TextView) findViewById(R.id.enterprise_register_now_tv);
        mRegisterCodeTv = (TextView) findViewById(R.id.enterprise_get_code_tv);
        //验证码重发倒计时，发送成功后60s后可以重试
        mTimer = new TimeCount(61000, 1000);
    }
    private void setListeners() {
        // All five clickable views share this activity as their listener, and onClick routes each
        // one by view id.
        mBackIv.setOnClickListener(this);
        mGetCodeTv.setOnClickListener(this);
        mRegisterTv.setOnClickListener(this);
        mRegisterCodeTv.setOnClickListener(this);
        xieyiTv.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        // Ids that are not listed fall through and nothing happens.
        switch (v.getId()) {
            case R.id.enterprise_register_send_code_tv://获取验证码
                getCode();
                break;
            case R.id.enterprise_register_now_tv://立即注册
                registerNow();
                break;
            case R.id.enterprise_agreement_tv://注册协议
                // Opens the service agreement in the shared web screen with a fixed title and
                // address.
                CommonWebActivity.startActivity(mActivity, "服务协议", "http://www.agreement.example/help/ktzh/content_27.shtml");
                break;
            case R.id.enterprise_get_code_tv://获取企业码的超链接
                CommonWebActivity.startActivity(mActivity, "企业码获取指南", "http://h5.guide.example/h5/qiyema.html");
                break;
            case R.id.top_back_iv:
                finish();
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void getCode() {
        // Validation fills sPhoneNum, which the body below depends on. On failure it has already
        // shown a toast, so no request is made.
        if (validateGetCode()) {
            // The dialog is shown before the request and closed in onFinished.
            mDialog = ProgressDialogUtils.creatProgressDialog(mActivity, "发送中...", true);
            // 请求参数
            RequestParams params = new RequestParams(Constants.URL_GET_CODE);
            params.addBodyParameter("phone", sPhoneNum);// 手机号
            // 网络请求，返回json数据
            org.xutils.x.http().post(params, new Callback.CommonCallback<String>() {
                // Per-request parse state. status is overwritten by optInt, which yields 0 when
                // the key is absent, so only an explicit 200 counts as success.
                private int status = -1;
                private String message;

                @Override
                public void onSuccess(String result) {
                    LogUtils.i(TAG, "获取验证码返回的json" + result);
                    // 解析json数据
                    if (result == null) {
                        ToastUtils.displayToast(mActivity, "获取验证码失败，请重试");
                    } else {
                        try {
                            // getString throws JSONException when "message" is missing, which
                            // skips to the catch without a toast; the dialog still closes in
                            // onFinished.
                            JSONObject root = new JSONObject(result.toString());
                            message = root.getString("message");
                            status = root.optInt("status");

                            // On 200 the button is disabled and the timer started; only the
                            // timer's onFinish enables it again.
                            if (status == 200) { // 如果发送成功，锁定按钮1分钟不允许重复发送
                                mGetCodeTv.setEnabled(false);
                                mTimer.start();
                            } else { // 如果不成功，显示错误信息
                                ToastUtils.displayToast(mActivity, message);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // The toast uses the application context from x.app() rather than this
                    // activity.
                    Toast.makeText(x.app(), "网络连接不可用，请稍后重试", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    // onFinished follows success, error or cancel alike, so the progress dialog is
                    // closed on every outcome.
                    dismissDialog();
                }

            });
        }
    }

    /**
     * 立即注册
     */
    private void registerNow() {
        // validateRegister fills all five s-fields read below, or shows a toast and returns false.
        if (validateRegister()) {
            mDialog = ProgressDialogUtils.creatProgressDialog(mActivity, "正在注册...", true);
            // 请求参数
            RequestParams params = new RequestParams(Constants.URL_REGISTER_NOW);
            // 获取提交
            params.addBodyParameter("phone", sPhoneNum);// 手机号
            // The password is hashed twice: md5 of the typed text gives a 32-character lowercase
            // hex string, and that string is hashed again.
            params.addBodyParameter("password", md5(md5(sPassword)));// 密码MD5提交标准
            params.addBodyParameter("token", sEnterpriseCode);// 企业码
            params.addBodyParameter("code", sCode);// 验证码
            // mLoadLocation stays null until a GPS or network fix arrives; an empty string is sent
            // in its place.
            params.addBodyParameter("location", mLoadLocation == null ? "" : mLoadLocation);// 位置
            // String concatenation turns each double into its decimal text, for example 0.0
            // becomes "0.0".
            params.addBodyParameter("latitude",latitude+"");
            params.addBodyParameter("longitude",longitude+"");
            CommonUtils.getRequestParameters(params,TAG+"注册接口请求参数:");
            // 网络请求，返回json数据
            x.http().post(params, new Callback.CommonCallback<String>() {
                private int status = -1;
                private String message;

                @Override
                public void onSuccess(String result) {
                    LogUtils.i(TAG,"请求地址:"+Constants.URL_REGISTER_NOW+"\n"+"请求结果:"+result);
                    // 解析json数据
                    if (result == null) {
                        ToastUtils.displayToast(mActivity, "提交失败，请重试");
                    } else {
                        try {
                            JSONObject root = new JSONObject(result.toString());
                            message = root.getString("message");
                            status = root.optInt("status");
                            // Only an explicit 200 logs the user in; any other status shows the
                            // server's message centred.
                            if (status == 200) {
                                ToastUtils.displayCenterToast(mActivity, "注册成功!");
                                // A missing field in "result", or a company_id that is not an
                                // integer, throws JSONException before the editor is touched, so
                                // no login state is written and the screen stays open.
                                JSONObject result1 = root.getJSONObject("result");
                                String id = result1.getString("userid"); // 用户id
                                String name = result1.getString("nickname");
                                String tocken = result1.getString("token");
                                String phone = result1.getString("phone");// 手机号
                                String session_id = result1.getString("sessionid");
                                String company = result1.getString("company");// 企业
                                int companyID = result1.getInt("company_id");// 企业id
                                //设置用户登录态--注册后即为登录状态
                                prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putBoolean("login_state", true);
                                editor.putString("id", id);
                                editor.putString("username", name);
                                editor.putString("token", tocken);
                                editor.putString("session_id", session_id);
                                editor.putString("company", company);
                                editor.putString("phone", phone);
                                // The stored value is the same double md5 that was sent as the
                                // password.
                                editor.putString("password", md5(md5(sPassword)));
                                editor.putInt("companyid", companyID);
                                // commit writes synchronously, so the values are saved before the
                                // next screen is opened.
                                editor.commit();
                                JumpManager.jumpToMySetInformation(mActivity);
                                // Closing this screen after the jump means back navigation does
                                // not return to the form.
                                finish();
                            } else {
                                ToastUtils.displayCenterToast(mActivity, message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Toast.makeText(x.app(), "网络连接不可用，请稍后重试", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    dismissDialog();
                }


            });
        }
    }

    // 密码md5
    public static String md5(String string) {
        // Null or empty input returns "" instead of a digest.
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, UTF-8 on Android, and that choice sets
            // the bytes that are hashed for non-ASCII text.
            byte[] bytes = md5.digest(string.getBytes());
            String result = "";
            for (byte b : bytes) {
                // b & 0xff maps the signed byte to 0..255: byte -1 becomes 255 and prints as "ff",
                // while byte 10 prints as "a" and is padded to "0a" below. The 16 digest bytes
                // therefore always give 32 hex characters.
                String temp = Integer.toHexString(b & 0xff);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                result += temp;
            }
            return result;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable, after the stack trace is printed.
        return "";
    }

    /**
     * 验证获取验证码信息
     */
    private boolean validateGetCode() {
        boolean result = false;
        // As a side effect, the trimmed phone number is stored in sPhoneNum, which getCode then
        // posts.
        sPhoneNum = mPhoneNum.getText().toString().trim();
        // The empty check runs first, so the format check sees only non-empty input.
        if (CommonUtils.isNull(sPhoneNum)) {
            ToastUtils.displayToast(mActivity, "请您输入手机号码");
            mPhoneNum.requestFocus();
        } else if (!CommonUtils.isMobileNO(sPhoneNum)) {
            ToastUtils.displayToast(mActivity, "手机号码格式不正确");
            mPhoneNum.requestFocus();
        } else {
            result = true;
        }
        return result;
    }

    /**
     * 验证注册输入信息
     * 密码符合 6/20 位字母或数字
     */
    private boolean validateRegister() {
        // Stays false unless every check below passes.
        boolean result = false;
        // 手机号
        sPhoneNum = mPhoneNum.getText().toString().trim();
        // 密码
        sPassword = mPassword.getText().toString().trim();
        // 确认密码
        sConfirmPassword = mConfirmPassword.getText().toString().trim();
        // 验证码
        sCode = mCode.getText().toString().trim();
        // 企业码
        sEnterpriseCode = mEnterpriseCode.getText().toString().trim();

        // Checks run in this order and stop at the first failure with a single toast. For example,
        // a valid phone with the password "abc" fails at isPasswordNo, and the later checks are
        // not reached.
        if (CommonUtils.isNull(sPhoneNum)) { // 验证手机号
            ToastUtils.displayToast(mActivity, "请您输入手机号码");
            mPhoneNum.requestFocus();
        } else if (!CommonUtils.isMobileNO(sPhoneNum)) {
            ToastUtils.displayToast(mActivity, "手机号码格式不正确");
            mPhoneNum.requestFocus();
        } else if (!CommonUtils.isPasswordNo(sPassword)) {//密码是6-20位的字母和数字
            ToastUtils.displayToast(mActivity, "密码是6-20位的字母和数字");
            mPassword.requestFocus();
        } else if (CommonUtils.isNull(sCode)) {//验证码
            ToastUtils.displayToast(mActivity, "验证码不能为空");
        } else if (CommonUtils.isNull(sPassword)) {//密码是否为空
            ToastUtils.displayToast(mActivity, "请您输入密码");
            mPassword.requestFocus();
        } else if (CommonUtils.isNull(sConfirmPassword)) {//确认密码框为空
            ToastUtils.displayToast(mActivity, "请您再次输入密码");
            mConfirmPassword.requestFocus();
        } else if (!sConfirmPassword.equals(sPassword)) {//两次密码是否一致
            ToastUtils.displayToast(mActivity, "您两次输入的密码不一致");
            // On a mismatch, focus goes to the password field, not to the confirmation field.
            mPassword.requestFocus();
        } else if(CommonUtils.isNull(sEnterpriseCode)){//企业码验证是否为空
            ToastUtils.displayToast(mActivity, "企业码不能为空");
            mEnterpriseCode.requestFocus();
        } else {
            result = true;
        }

        return result;
    }

    /**
     * 计时器信息
     */
    private class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            mGetCodeTv.setText("获取验证码");
            // This is the only place the send button is enabled again after getCode disables it.
            mGetCodeTv.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The cast applies to millisUntilFinished before the division. For example, 45500 ms
            // gives 45500/1000 = 45, minus 1, so the label reads "44秒后重新获取".
            mGetCodeTv.setText((int) millisUntilFinished / 1000 - 1 + "秒后重新获取");
        }
    }
    /**
     * 开启定位
     */
    private void startLocation() {
        // The client is built on the application context, not on the activity.
        mLocationClient = new LocationClient(getApplicationContext()); // 声明Location
        // Client类实例并配置定位SDK参数
        mLocationClient.registerLocationListener(myListener); // 注册监听函数
        initLocation();
    }

    /**
     * 定位设置
     */
    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
        option.setCoorType("bd09ll");// 可选，默认gcj02，设置返回的定位结果坐标系
        // With a 1000 ms span the client keeps reporting instead of locating once, so latitude,
        // longitude and mLoadLocation follow the device until onDestroy stops it.
        int span = 1000;
        option.setScanSpan(span);// 可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
        option.setIsNeedAddress(true);// 可选，设置是否需要地址信息，默认不需要
        option.setOpenGps(true);// 可选，默认false,设置是否使用gps
        option.setLocationNotify(true);// 可选，默认false，设置是否当gps有效时按照1S/1次频率输出GPS结果
        option.setIsNeedLocationDescribe(true);// 可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”
        option.setIsNeedLocationPoiList(true);// 可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList里得到
        option.setIgnoreKillProcess(false);// 可选，默认true，定位SDK内部是一个SERVICE，并放到了独立进程，设置是否在stop的时候杀死这个进程，默认不杀死
        option.SetIgnoreCacheException(false);// 可选，默认false，设置是否收集CRASH信息，默认收集
        option.setEnableSimulateGps(false);// 可选，默认false，设置是否需要过滤gps仿真结果，默认需要
        mLocationClient.setLocOption(option);
        // start comes after setLocOption so the options above apply to this run.
        mLocationClient.start();
    }
    /**
     * 实现定位回调监听
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Receive Location
            // 获取经纬度
            latitude = location.getLatitude();
            // Both coordinates are copied on every callback, whatever fix type the checks below
            // find.
            longitude = location.getLongitude();

            // Collects an address for GPS and network fixes, or a status message for the other
            // handled types; any unlisted type leaves it empty.
            StringBuffer sb = new StringBuffer(256);
            if (location.getLocType() == BDLocation.TypeGpsLocation) {// GPS定位结果
                // City, district and street are joined with no separator.
                sb.append(location.getCity()+location.getDistrict()+ location.getStreet());
            } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {// 网络定位结果
                sb.append(location.getCity()+location.getDistrict()+ location.getStreet());
            } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {// 离线定位结果
                sb.append("离线定位成功，离线定位结果也是有效的");
            } else if (location.getLocType() == BDLocation.TypeServerError) {
                sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
            } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
                sb.append("网络不同导致定位失败，请检查网络是否通畅");
            } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
            }
            // Only GPS and network fixes replace mLoadLocation, so the status messages above never
            // reach the request, and an earlier address is kept after a later failed fix.
            if (location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation) {
                mLoadLocation = sb.toString();
            }
        }
    }

}
