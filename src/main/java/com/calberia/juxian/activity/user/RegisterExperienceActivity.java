/*
 * Registers an experience account from a phone number, an SMS code, a password typed twice and an
 * agreement checkbox. getCode validates the phone number, posts it to the code URL and, on status
 * 200, disables the send button and starts a countdown that relabels it every second until it is
 * enabled again. registerNow validates every field, logs the request with the password masked,
 * posts it, and on status 200 saves the returned account and session fields to the default
 * SharedPreferences, then opens the profile page and closes this screen. The s-prefixed fields are
 * filled by the validate methods and read straight after by the request builders. mDialog is
 * shared by both requests and closed through dismissDialog.
 */
package com.calberia.juxian.activity.user;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calberia.juxian.R;
import com.calberia.juxian.activity.other.BaseFragmentActivity;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.IconfontUtils;
import com.calberia.juxian.util.JumpManager;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.ProgressDialogUtils;
import com.calberia.juxian.util.ToastUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 注册体验帐号
 */
public class RegisterExperienceActivity extends BaseFragmentActivity implements View.OnClickListener {

    private String TAG = "RegisterExperienceActivity";
    private TextView mBackIv; // 返回
    private TextView mTitleTv; // 标题
    /**
     * Self-reference used as the Context for toasts, the progress dialog and the iconfont
     * typeface.
     */
    private RegisterExperienceActivity mActivity = RegisterExperienceActivity.this;
    /**
     * Holds the latest progress dialog and stays null until the first request, and each request
     * replaces it with a new one.
     */
    private ProgressDialog mDialog = null;
    private EditText mPhoneNum; // 手机号
    private EditText mCode; // 验证码
    private EditText mPassword; // 密码
    private EditText mConfirmPassword; // 确认密码
    private TextView mGetCodeTv; // 获取验证码
    private TextView mRegisterTv; // 立即注册
    private CheckBox mRegisterCb; // 注册页面协议
    /**
     * These four strings are written only by validateGetCode or validateRegister, so a request
     * must validate first or it would send stale or null values.
     */
    private String sPhoneNum; // 手机号码
    private String sPassword; // 密码
    private String sConfirmPassword; // 确认密码
    private String sCode; // 验证码
    /**
     * Assigned only when registration succeeds, just before the session data is written.
     */
    private SharedPreferences prefs;
    /**
     * Created in initViews, started after a code is sent and cancelled in onDestroy.
     */
    private TimeCount mTimer; // 定时器


    /**
     * The registration success path calls this from both onSuccess and onFinished, so the
     * isShowing check turns the second call into a no-op.
     */
    private void dismissDialog() {
        if(mDialog != null && mDialog.isShowing()){
            mDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_experience);
        initViews();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending onTick and onFinish callbacks, which would otherwise keep
        // changing the button of a destroyed activity.
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
    }

    private void initViews() {
        // 标题
        mTitleTv = (TextView) findViewById(R.id.top_title);
        mTitleTv.setText(R.string.register_experience);
        // 返回按钮
        mBackIv = (TextView) findViewById(R.id.top_back_iv);
        mBackIv.setTypeface(IconfontUtils.getTypeface(mActivity));
        mPhoneNum = (EditText) findViewById(R.id.experience_register_phone_et);
        mCode = (EditText) findViewById(R.id.experience_register_code_et);
        mPassword = (EditText) findViewById(R.id.experience_register_password_et);
        mConfirmPassword = (EditText) findViewById(R.id.experience_confirm_password_et);
        mGetCodeTv = (TextView) findViewById(R.id.experience_register_send_code_tv);
        mRegisterTv = (TextView) findViewById(R.id.experience_register_now_tv);
        mRegisterCb = (CheckBox) findViewById(R.id.register_experience_cb);
        // 验证码定时器
        mTimer = new TimeCount(61000, 1000);
    }

    private void setListeners() {
       // The checkbox gets no listener because its state is only read inside validateRegister.
       mBackIv.setOnClickListener(this);
        mGetCodeTv.setOnClickListener(this);
        mRegisterTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 获取验证码
            case R.id.experience_register_send_code_tv:
                getCode();
                break;
            // 马上注册
            case R.id.experience_register_now_tv:
                registerNow();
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
        // On success this validation has also stored the trimmed phone number in sPhoneNum, which
        // is the value posted below.
        if (validateGetCode()) {
            // The dialog is created before the asynchronous post, and onFinished dismisses it
            // whether the request succeeds, fails or is cancelled.
            mDialog = ProgressDialogUtils.creatProgressDialog(mActivity, "发送中...", true);
            RequestParams params = new RequestParams(Constants.URL_GET_CODE);
            params.addBodyParameter("phone", sPhoneNum);
            x.http().post(params, new Callback.CommonCallback<String>() {
                private String message;
                // The -1 start value is always overwritten, and optInt gives 0 when the key is
                // absent, so a reply without status takes the else branch.
                private int status = -1;
                @Override
                public void onSuccess(String result) {
                    LogUtils.i(TAG, "获取验证码返回的json" + result);
                    JSONObject root;
                    if (result == null) {
                        ToastUtils.displayToast(RegisterExperienceActivity.this.mActivity, "获取验证码失败，请重试");
                    } else {
                        try {
                            root = new JSONObject(result.toString());
                            // getString throws when "message" is missing, so a reply lacking it
                            // goes to the catch block even with status 200, and the timer never
                            // starts.
                            message = root.getString("message");
                            status = root.optInt("status");
                            if (status == 200) {
                                // The button stays disabled until TimeCount.onFinish enables it
                                // again, which blocks repeated sends during the countdown.
                                mGetCodeTv.setEnabled(false);
                                mTimer.start();
                            } else {
                                ToastUtils.displayToast(mActivity, message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Uses the xUtils application context for the toast, and the dialog is closed
                    // later by onFinished.
                    Toast.makeText(x.app(), "网络连接不可用，请稍后重试", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }

                @Override
                public void onFinished() {
                    dismissDialog();
                }
            });
        }
    }

    /**
     * 点击注册
     */
    private void registerNow() {
        // Besides checking, this fills sPhoneNum, sPassword, sConfirmPassword and sCode from the
        // trimmed field texts.
        if (validateRegister()) {
            mDialog = ProgressDialogUtils.creatProgressDialog(mActivity, "正在注册...", true);
            RequestParams params = new RequestParams(Constants.URL_REGISTER_NOW);
            params.addBodyParameter("username",sPhoneNum);
            params.addBodyParameter("password",sPassword);
            // The "type" parameter is always the literal "0" for this screen.
            params.addBodyParameter("type","0");
            params.addBodyParameter("code",sCode);
            // Only builds a log line from the parameters and does not change them.
            getRequestParameters(params);

            x.http().post(params, new Callback.CommonCallback<String>() {
                private String message;
                private int status = -1;

                @Override
                public void onSuccess(String result) {
                    // Dismissed early here, so the later call from onFinished finds nothing
                    // showing.
                    dismissDialog();
                    LogUtils.i(TAG,"请求地址:"+Constants.URL_REGISTER_NOW+"\n请求结果:"+result);
                    JSONObject root;
                    if (result == null) {
                        ToastUtils.displayToast(RegisterExperienceActivity.this.mActivity, "提交失败，请重试");
                    } else {
                        try {
                            root = new JSONObject(result.toString());
                            message = root.getString("message");
                            status = root.optInt("status");
                            if (status == 200) {
                                ToastUtils.displayToast(RegisterExperienceActivity.this.mActivity, "注册成功!");
                                // The success toast is already shown, but if "result" or any of
                                // the getString keys below is missing, a JSONException skips the
                                // save, the jump and finish.
                                JSONObject jsonResult = root.getJSONObject("result");

                                // 注册成功后保存登录状态，id，用户名和token
                                String id = jsonResult.getString("id");
                                String name = jsonResult.getString("username");
                                String token = jsonResult.getString("token");
                                String phone = jsonResult.getString("phone");
                                String sessionId = jsonResult.getString("sessionid");
                                // Default SharedPreferences for this context, where the login
                                // state is stored.
                                prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putBoolean("login_state", true);
                                editor.putString("id", id);
                                editor.putString("username", name);
                                editor.putString("token", token);
                                editor.putString("session_id",sessionId);
                                editor.putString("phone",phone);
                                // optString and optInt fall back to "" and 0 when the company
                                // fields are absent, so only these two keys may be missing from
                                // the reply.
                                editor.putString("company", jsonResult.optString("company"));
                                editor.putInt("companyid", jsonResult.optInt("company_id"));
                                // Stores the value of LoginActivity.md5 applied twice to the
                                // entered password, not the entered text itself.
                                editor.putString("password",LoginActivity.md5(LoginActivity.md5(sPassword)));
                                // commit writes synchronously and returns a success flag, which is
                                // ignored here.
                                editor.commit();
                                // 跳转到完善个人信息页面
                                JumpManager.jumpToMySetInformation(RegisterExperienceActivity.this);
                                // Finishing after the jump removes this screen, so going back from
                                // the profile page does not return to registration.
                                finish();
                            } else {
                                ToastUtils.displayToast(RegisterExperienceActivity.this.mActivity, message);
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
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    dismissDialog();
                }
            });
        }
    }

    /**
     * 获取验证码验证
     */
    private boolean validateGetCode() {
        // The trimmed text is both validated and later posted, so leading or trailing spaces never
        // reach the server.
        sPhoneNum = mPhoneNum.getText().toString().trim();
        if (CommonUtils.isNull(sPhoneNum)) {
            ToastUtils.displayToast(mActivity, "手机号码不能为空");
            mPhoneNum.requestFocus();
            return false;
        } else if (CommonUtils.isMobileNO(sPhoneNum) != true) {
            ToastUtils.displayToast(mActivity, "手机号码格式不正确");
            mPhoneNum.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * 马上注册验证
     */
    private boolean validateRegister() {
        // The phone number is read again here, so the submitted number is whatever the field holds
        // now, even if it changed after the code was sent.
        sPhoneNum = mPhoneNum.getText().toString().trim();
        sPassword = mPassword.getText().toString().trim();
        sConfirmPassword = mConfirmPassword.getText().toString().trim();
        sCode = mCode.getText().toString().trim();
        if (CommonUtils.isNull(sPhoneNum)) {
            ToastUtils.displayToast(mActivity, "手机号码不能为空");
            mPhoneNum.requestFocus();
            return false;
        } else if (CommonUtils.isMobileNO(sPhoneNum) != true) {
            ToastUtils.displayToast(mActivity, "手机号码格式不正确");
            mPhoneNum.requestFocus();
            return false;
        } else if (CommonUtils.isNull(sCode)) {
            // Unlike the other failures, this one does not move focus to the field.
            ToastUtils.displayToast(mActivity, "验证码不能为空");
            return false;
        } else if (CommonUtils.isNull(sPassword)) {
            ToastUtils.displayToast(mActivity, "请您输入密码");
            mPassword.requestFocus();
            return false;
        } else if (CommonUtils.isNull(sConfirmPassword)) {
            ToastUtils.displayToast(mActivity, "请您再次输入密码");
            mConfirmPassword.requestFocus();
            return false;
        } else if (sConfirmPassword.equals(sPassword) == false) {
            ToastUtils.displayToast(mActivity, "两次输入的密码不一致");
            mPassword.requestFocus();
            return false;
        } else if (mRegisterCb.isChecked() == false) {
            ToastUtils.displayToast(mActivity, "您尚未同意聚现用户协议");
            return false;
        }
        return true;
    }

    /**
     * Joins the string parameters as key=value pairs separated by '&' for one log line, replacing
     * the password value with three asterisks.
     */
    private void getRequestParameters(RequestParams params) {
        List<KeyValue> keyValues = params.getStringParams();
        StringBuffer paramsBuffer = new StringBuffer();
        String key;
        String value;
        String sParamString;
        // With username, password, type and code the buffer ends as
        // "username=…&password=***&type=0&code=…&".
        for (KeyValue kv : keyValues) {
            key = kv.key;
            paramsBuffer.append(key);
            paramsBuffer.append("=");
            value = kv.getValueStr();
            // 密码不写入日志
            if ("password".equals(key)) {
                value = "***";
            }
            paramsBuffer.append(value);
            paramsBuffer.append("&");
        }
        String paramString = paramsBuffer.toString();
        // Drops the trailing '&' left by the loop. An empty parameter list would make this
        // substring(0, -1).
        sParamString = paramString.substring(0, paramString.length()-1);
        LogUtils.i(TAG,"请求参数" + sParamString);
    }

    /**
     * Countdown that locks the send-code button between requests, and its callbacks write directly
     * to mGetCodeTv.
     */
    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            mGetCodeTv.setText("获取验证码");
            // Re-enables the button that getCode disabled when a code was sent successfully.
            mGetCodeTv.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // The result is the whole seconds left minus one, for example 45500 ms gives 45500 /
            // 1000 = 45, minus 1 = 44.
            mGetCodeTv.setText(millisUntilFinished / 1000 - 1 + "秒后重新获取");
        }
    }
}
