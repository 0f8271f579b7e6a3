/*
 * Finishes sign-up for a user who arrives from a third-party login. The open id, nickname and
 * avatar URL come in as intent extras, and the user types a phone number, an SMS code and an
 * enterprise code. getCode checks the phone, posts it to the code endpoint and, when the status is
 * 200, locks the send button behind a 61-second countdown. commitRegister checks all three inputs,
 * posts them with the third-party fields and, when the status is 200, saves the returned account
 * fields to the default SharedPreferences, opens the home screen and closes this one. The
 * validators fill the s-prefixed fields, and the request builders then read them.
 */
package com.calberia.juxian.activity.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CompleteRegisterActivity extends BaseFragmentActivity implements View.OnClickListener {
    private String TAG = CompleteRegisterActivity.class.getSimpleName();
    /**
     * Used as the Context inside the anonymous callbacks, where this would refer to the callback
     * rather than the activity.
     */
    private CompleteRegisterActivity mActivity = CompleteRegisterActivity.this;
    /**
     * Both requests overwrite this, so dismissDialog only closes the most recently created dialog.
     */
    private ProgressDialog mDialog = null;
    private SharedPreferences prefs;

    private TextView mTopBackIv;
    private TextView mTopTitle;
    private TextView mTopCancel;
    private EditText mCompleteRegisterPhoneEt;
    private EditText mCompleteRegisterCodeEt;
    private EditText mCompleteEnterpriseCodeEt;
    private TextView mCompleteRegisterSendCodeTv;
    private TextView mCompleteEnterpriseGetCodeTv;
    private TextView mCompleteRegisterTv;
    private LinearLayout mCompleteRegisterCodeLayout;
    private LinearLayout mCompleteEnterpriseCodeLayout;
    private TimeCount mTimer;
    private String mImgUrl;
    private String mNickName;
    private String mOpenId;

    private void dismissDialog() {
        // The null check covers calls made before any request; the isShowing check makes a second
        // call do nothing.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_register);
        Intent intent = getIntent();
        // A missing extra leaves the field null, and it is still sent as a body parameter in
        // commitRegister.
        if (intent != null) {
            mImgUrl = intent.getStringExtra("head_img_url");
            mNickName = intent.getStringExtra("third_nickname");
            mOpenId = intent.getStringExtra("open_id");
        }
        initView();
        setListener();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so that onTick and onFinish do not update the send button after the
        // activity is gone.
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
    }

    private void initView() {
        mTopBackIv = (TextView) findViewById(R.id.top_back_iv);
        mTopBackIv.setTypeface(IconfontUtils.getTypeface(mActivity));
        mTopTitle = (TextView) findViewById(R.id.top_title);
        mTopTitle.setText("完成注册");
        mTopCancel = (TextView) findViewById(R.id.top_cancel);
        mCompleteRegisterPhoneEt = (EditText) findViewById(R.id.complete_register_phone_et);
        mCompleteRegisterCodeEt = (EditText) findViewById(R.id.complete_register_code_et);
        mCompleteEnterpriseCodeEt = (EditText) findViewById(R.id.complete_enterprise_code_et);
        mCompleteRegisterSendCodeTv = (TextView) findViewById(R.id.complete_register_send_code_tv);
        mCompleteEnterpriseGetCodeTv = (TextView) findViewById(R.id.complete_enterprise_get_code_tv);
        mCompleteRegisterTv = (TextView) findViewById(R.id.complete_register_tv);
        // 验证码输入的布局
        mCompleteRegisterCodeLayout = (LinearLayout) findViewById(R.id.complete_register_code_layout);
        // 企业码输入的布局
        mCompleteEnterpriseCodeLayout = (LinearLayout) findViewById(R.id.complete_enterprise_code_layout);
        // The timer runs 61 seconds with one tick per second; onTick subtracts one, so the label
        // counts down from about 60.
        mTimer = new TimeCount(61000, 1000);
    }

    private void setListener() {
        mTopBackIv.setOnClickListener(this);
        mCompleteRegisterSendCodeTv.setOnClickListener(this);
        mCompleteEnterpriseGetCodeTv.setOnClickListener(this);
        mCompleteRegisterTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the four views given this listener in setListener reach here; any other id falls
        // through and does nothing.
        switch (v.getId()) {
            case R.id.complete_register_send_code_tv:
                getCode();
                break;
            case R.id.complete_enterprise_get_code_tv:
                // Opens an in-app web page that explains how to obtain an enterprise code.
                CommonWebActivity.startActivity(mActivity, "企业码获取指南", "http://portal.example/h5/qiyema.html");
                break;
            case R.id.complete_register_tv:
                commitRegister();
                break;
            case R.id.top_back_iv:
                finish();
                break;

        }
    }

    /**
     * 提交绑定
     */
    private void commitRegister() {
        // validateRegister reads the inputs into sPhoneNum, sCode and sEnterpriseCode, which the
        // parameters below use, so it must run before they are built.
        if (validateRegister()) {
            mDialog = ProgressDialogUtils.creatProgressDialog(mActivity, "正在绑定...", true);
            RequestParams params = new RequestParams(Constants.URL_WX_REGISTER);
            params.addBodyParameter("openid", mOpenId);
            params.addBodyParameter("nick_name", mNickName);
            params.addBodyParameter("photo", mImgUrl);
            params.addBodyParameter("platform", "weixin");
            params.addBodyParameter("phone", sPhoneNum);
            params.addBodyParameter("code", sCode);
            params.addBodyParameter("token", sEnterpriseCode);
            x.http().post(params, new Callback.CommonCallback<String>() {
                private String message;
                private int status = -1;

                @Override
                public void onSuccess(String result) {
                    // onFinished calls dismissDialog again afterwards; that second call finds the
                    // dialog closed and does nothing.
                    dismissDialog();
                    LogUtils.i(TAG, "请求地址:" + Constants.URL_WX_REGISTER);
                    if (result == null) {
                        ToastUtils.displayToast(mActivity, "提交失败，请重试");
                    } else {
                        try {
                            // getString throws JSONException when message is missing, which skips
                            // to the catch block with only a stack trace and no toast; optInt
                            // returns 0 when status is missing, which takes the else branch.
                            JSONObject root = new JSONObject(result.toString());
                            message = root.getString("message");
                            status = root.optInt("status");
                            if (status == 200) {
                                ToastUtils.displayCenterToast(mActivity, "绑定成功!");
                                // If any of these six keys is absent, getString throws, the catch
                                // block only prints the trace, nothing is stored and the screen
                                // stays open.
                                JSONObject jsonResult = root.getJSONObject("result");
                                String id = jsonResult.getString("id");
                                String name = jsonResult.getString("username");
                                String token = jsonResult.getString("token");
                                String phone = jsonResult.getString("phone");
                                String sessionId = jsonResult.getString("sessionid");
                                String company = jsonResult.getString("company");
                                // 登录成功,保存用户信息
                                prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putBoolean("login_state", true);
                                editor.putString("id", id);
                                editor.putString("username", name);
                                editor.putString("token", token);
                                editor.putString("session_id", sessionId);
                                editor.putString("company", company);
                                editor.putString("phone", phone);
                                // commit writes synchronously, so the login state and user fields
                                // are stored before jumpToHome runs.
                                editor.commit();
                                // 绑定成功后跳转至首页
                                JumpManager.jumpToHome(mActivity);
                                // Removes this screen from the back stack after the jump to the
                                // home screen.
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
                    // Uses the application context from x.app() rather than the activity; the
                    // dialog is closed afterwards in onFinished.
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

    /**
     * These three fields are written by validateRegister and validateGetCode (sPhoneNum by both)
     * and read by the request builders, so they always hold the values from the most recent
     * validation.
     */
    private String sPhoneNum;
    private String sCode;
    private String sEnterpriseCode;

    /**
     * 验证注册
     */
    private boolean validateRegister() {
        // Trimming means surrounding spaces are neither sent nor counted, so a field with only
        // spaces counts as empty.
        sPhoneNum = mCompleteRegisterPhoneEt.getText().toString().trim();
        sCode = mCompleteRegisterCodeEt.getText().toString().trim();
        sEnterpriseCode = mCompleteEnterpriseCodeEt.getText().toString().trim();
        // The checks run in order (phone empty, phone format, SMS code, enterprise code), and the
        // first one that fails shows its toast and stops.
        if (CommonUtils.isNull(sPhoneNum)) {
            ToastUtils.displayToast(mActivity, "请您输入手机号码");
            mCompleteRegisterPhoneEt.requestFocus();
            return false;
        }

        if (!CommonUtils.isMobileNO(sPhoneNum)) {
            ToastUtils.displayToast(mActivity, "手机号码格式不正确");
            mCompleteRegisterPhoneEt.requestFocus();
            return false;
        }
        // Unlike the other failures, an empty SMS code does not move the focus.
        if (CommonUtils.isNull(sCode)) {
            ToastUtils.displayToast(mActivity, "验证码不能为空");
            return false;
        }
        if (CommonUtils.isNull(sEnterpriseCode)) {
            ToastUtils.displayToast(mActivity, "企业码不能为空");
            mCompleteEnterpriseCodeEt.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * 获取验证码
     */
    private void getCode() {
        // validateGetCode refreshes sPhoneNum from the input, so the number sent is the one on
        // screen at the time of the click.
        if (validateGetCode()) {
            mDialog = ProgressDialogUtils.creatProgressDialog(mActivity, "发送中...", true);
            RequestParams params = new RequestParams(Constants.URL_GET_CODE);
            params.addBodyParameter("phone", sPhoneNum);
            x.http().post(params, new Callback.CommonCallback<String>() {
                private int status = -1;
                private String message;

                @Override
                public void onSuccess(String result) {
                    // Logs the raw response; unlike commitRegister, this success handler leaves
                    // the dialog to onFinished.
                    LogUtils.i(TAG,"获取验证码返回的json"+result);
                    if (result == null) {
                        ToastUtils.displayToast(mActivity, "获取验证码失败，请重试");
                    } else {
                        try {
                            JSONObject root = new JSONObject(result.toString());
                            message = root.getString("message");
                            status = root.optInt("status");
                            if (status == 200){
                                // A disabled view does not deliver clicks, so no new code can be
                                // requested until TimeCount.onFinish enables the button again.
                                mCompleteRegisterSendCodeTv.setEnabled(false);
                                mTimer.start();
                            }else {
                                // On a status other than 200, the button stays enabled so the user
                                // can retry right away.
                                ToastUtils.displayToast(mActivity,message);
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

    /**
     * 获取验证码的条件
     */
    private boolean validateGetCode() {
        sPhoneNum = mCompleteRegisterPhoneEt.getText().toString().trim();
        if (CommonUtils.isNull(sPhoneNum)) {
            ToastUtils.displayToast(mActivity, "请您输入手机号码");
            mCompleteRegisterPhoneEt.requestFocus();
            return false;
        }

        if (!CommonUtils.isMobileNO(sPhoneNum)) {
            ToastUtils.displayToast(mActivity, "手机号码格式不正确");
            mCompleteRegisterPhoneEt.requestFocus();
            return false;
        }
        return true;
    }


    /**
     * An inner (non-static) class, so it can reach the activity's send button; onDestroy cancels
     * the single instance created in initView.
     */
    private class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Restores the original label and enables the button once the countdown ends.
            mCompleteRegisterSendCodeTv.setText("获取验证码");
            mCompleteRegisterSendCodeTv.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // For example, a tick with 45300 ms left shows 45300 / 1000 - 1 = 44; integer division
            // drops the fraction before the subtraction.
            mCompleteRegisterSendCodeTv.setText((millisUntilFinished / 1000 - 1) + "秒后重新获取");
        }
    }
}
