/*
 * Drives the forgot-password screen. A phone number is validated and posted to request a
 * verification code; then the phone, code and new password are validated and posted to reset the
 * password. validateGetCode and validateFindPwd copy the trimmed field text into the s-prefixed
 * fields, and getCode and commitInfo read those fields, so validation must run first. Both
 * requests share mDialog, which is shown before posting and closed through dismissDialog. A
 * successful code request disables the send button and starts mTimer, whose ticks relabel the
 * button until it is enabled again. Passwords are sent only as md5(md5(text)), and a successful
 * reset closes the activity.
 */
package com.calberia.juxian.activity.mycenter;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.calberia.juxian.R;
import com.calberia.juxian.activity.other.BaseFragmentActivity;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.IconfontUtils;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.ProgressDialogUtils;
import com.calberia.juxian.util.ToastUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class FindPwdActivity extends BaseFragmentActivity implements OnClickListener{
    private String TAG = "FindPwdActivity";
    private FindPwdActivity mActivity = this; 
    private TextView mTitleTv, mBackIv, mGetCodeTv, mCommitTv;
    private EditText mPhoneNum, mPassword, mConfirmPassword, mCode;
    private String sPhoneNum, sPassword, sConfirmPassword, sCode;
    /**
     * Countdown shared by getCode, which starts it after the server accepts a code request, and
     * onDestroy, which cancels it.
     */
    private TimeCount mTimer;
    /**
     * Progress dialog of the latest request; each request replaces it, so dismissDialog only
     * closes the most recent one.
     */
    private ProgressDialog mDialog = null;
    private SharedPreferences prefs;
    
    /**
     * The null check covers the time before any request has started. The isShowing check makes
     * repeated calls do nothing, such as the calls from both onSuccess and onFinished in
     * commitInfo.
     */
    private void dismissDialog(){
        if (mDialog != null && mDialog.isShowing()){     
            mDialog.dismiss();  
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pwd);
        initViews();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks from relabeling mGetCodeTv after the activity is gone.
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
    }

    private void initViews() {
        mTitleTv = (TextView) findViewById(R.id.top_title);
        mTitleTv.setText(R.string.register_forget_pwd);
        mBackIv = (TextView) findViewById(R.id.top_back_iv);
        mBackIv.setTypeface(IconfontUtils.getTypeface(mActivity));
        mPhoneNum = (EditText) findViewById(R.id.find_pwd_phone_et);
        mCode = (EditText) findViewById(R.id.find_pwd_code_et);
        mPassword = (EditText) findViewById(R.id.find_pwd_password_et);
        mConfirmPassword = (EditText) findViewById(R.id.find_pwd_confirm_password_et);
        mGetCodeTv = (TextView) findViewById(R.id.find_pwd_send_code_tv);
        mCommitTv = (TextView) findViewById(R.id.find_pwd_commit_tv);
        // Runs 61 s in total with 1 s ticks; onTick subtracts one from the shown seconds, so the
        // label starts counting from about 60.
        mTimer = new TimeCount(61000, 1000);
    }

    private void setListeners() {
        mBackIv.setOnClickListener(this);
        mGetCodeTv.setOnClickListener(this);
        mCommitTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
        case R.id.find_pwd_send_code_tv:
            getCode();
            break;
        case R.id.find_pwd_commit_tv:
            commitInfo();
            break;
        case R.id.top_back_iv:
            finish();
            break;
        }
    }

    private void getCode(){
        if (validateGetCode()){
            // Shown before posting and closed by dismissDialog in onFinished, which xUtils calls
            // after the request ends in success or error.
            mDialog = ProgressDialogUtils.creatProgressDialog(mActivity, "发送中...", true);
            RequestParams params = new RequestParams(Constants.URL_GET_CODE);
            params.addBodyParameter("phone", sPhoneNum);
            x.http().post(params, new CommonCallback<String>() {
                
                private int status = -1;
                private String message;

                @Override
                public void onSuccess(String result) {
                    LogUtils.i(TAG, "获取验证码返回的json" + result);
                    if (result == null){
                        ToastUtils.displayToast(mActivity, "获取验证码失败，请重试");
                    } else {
                        JSONObject root;
                        try {
                            root = new JSONObject(result.toString());
                            // getString throws if "message" is absent, which lands in the catch
                            // and shows the generic failure toast. optInt instead yields 0 for a
                            // missing status, which takes the non-200 branch.
                            message = root.getString("message");
                            status = root.optInt("status");
                            if (status == 200) {
                                // The send button stays disabled until TimeCount.onFinish enables
                                // it again, so no second code can be requested during the
                                // countdown.
                                mGetCodeTv.setEnabled(false);
                                mTimer.start();
                            } else {
                                ToastUtils.displayToast(mActivity, message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.displayToast(mActivity, "获取验证码失败，请重试");
                        }
                    }
                }
                
                @Override
                public void onFinished() {
                    dismissDialog();
                }
                
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ToastUtils.displayToast(mActivity, "获取验证码失败，请重试");
                }
                
                @Override
                public void onCancelled(CancelledException cex) {
                    
                }
            });
        }
        
    }
    
    /**
     * Returns the lowercase hex MD5 digest of the string's bytes in the platform default charset.
     * It returns "" for null or empty input, or if MD5 is unavailable. Each of the 16 digest bytes
     * becomes two hex digits, so a non-empty result is always 32 characters.
     */
    public static String md5(String string) {
        if (TextUtils.isEmpty(string)) {  

            return "";  
        }  
        MessageDigest md5 = null;  
        try {  
            md5 = MessageDigest.getInstance("MD5");  
            byte[]  bytes = md5.digest(string.getBytes());  
            String result = "";  
            for (byte b : bytes) {  

                // Masking with 0xff maps the signed byte into 0..255, so byte -1 gives "ff".
                // Values below 16 give one digit, e.g. 10 gives "a", which is padded to "0a" below
                // so every byte takes two characters.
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

        return "";  
    }  
    
    private void commitInfo(){
        // validateFindPwd fills sPhoneNum, sCode, sPassword and sConfirmPassword, which the
        // parameters below read.
        if (validateFindPwd()){
            mDialog = ProgressDialogUtils.creatProgressDialog(mActivity, "正在修改...", true);
            RequestParams params = new RequestParams(Constants.URL_FIND_PWD);
            params.addBodyParameter("phone", sPhoneNum);
            params.addBodyParameter("code", sCode);
            // Both password fields are hashed twice, so the outer md5 runs on the 32-character hex
            // text of the inner digest; the server receives only these values.
            params.addBodyParameter("new", md5(md5(sPassword)));
            params.addBodyParameter("confirm", md5(md5(sConfirmPassword)));
            CommonUtils.getRequestParameters(params, TAG);
            x.http().post(params, new CommonCallback<String>() {
                
                private String message;
                private int status = -1;

                @Override
                public void onSuccess(String result) {
                    // Dismissed here and again in onFinished; the isShowing check in dismissDialog
                    // turns the second call into a no-op.
                    dismissDialog();
                    LogUtils.i(TAG, "请求地址:" + Constants.URL_FIND_PWD + "\n请求结果:" + result);
                    if (result == null){
                        ToastUtils.displayToast(mActivity, "提交失败，请重试");
                    } else {
                        JSONObject root;
                        try {
                            root = new JSONObject(result.toString());
                            message = root.getString("message");
                            status = root.optInt("status");
                            if (status == 200) {
                                ToastUtils.displayToast(mActivity, "修改成功!");
                                // On success the screen closes. Any other status shows the
                                // server's message and keeps the entered values for another
                                // attempt.
                                finish();
                            } else {
                                ToastUtils.displayToast(mActivity, message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.displayToast(mActivity, "提交失败，请重试");
                        }
                    }
                }
                
                @Override
                public void onFinished() {
                    dismissDialog();
                }
                
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ToastUtils.displayToast(mActivity, "提交失败，请重试");
                }
                
                @Override
                public void onCancelled(CancelledException cex) {
                    
                }
            });
        }
    }
    
    /**
     * Checks only the phone number and stores its trimmed text in sPhoneNum for getCode. On
     * failure it shows a toast, focuses the field and returns false.
     */
    private boolean validateGetCode(){
        boolean isValid = false;
        sPhoneNum = mPhoneNum.getText().toString().trim();
        if (CommonUtils.isNull(sPhoneNum)) {
            ToastUtils.displayToast(mActivity, "手机号码不能为空");
            mPhoneNum.requestFocus();
        } else if (!CommonUtils.isMobileNO(sPhoneNum)) {
            ToastUtils.displayToast(mActivity, "手机号码格式不正确");
            mPhoneNum.requestFocus();
        } else {
            isValid = true;
        }
        
        return isValid;
    }
    
    /**
     * Checks run in order, and the first failure shows its toast and returns false: empty phone,
     * phone format, password format, empty code, empty password, empty confirmation, then
     * mismatch. Fields are trimmed first, so spaces around a password are dropped both here and in
     * what commitInfo hashes.
     */
    private boolean validateFindPwd(){
        boolean isValid = false;
        sPhoneNum = mPhoneNum.getText().toString().trim();
        sPassword = mPassword.getText().toString().trim();
        sConfirmPassword = mConfirmPassword.getText().toString().trim();
        sCode = mCode.getText().toString().trim();
        if (CommonUtils.isNull(sPhoneNum)) {
            ToastUtils.displayToast(mActivity, "手机号码不能为空");
            mPhoneNum.requestFocus();
        } else if (!CommonUtils.isMobileNO(sPhoneNum)) {
            ToastUtils.displayToast(mActivity, "手机号码格式不正确");
            mPhoneNum.requestFocus();
        } else if (!CommonUtils.isPasswordNo(sPassword)) {
            ToastUtils.displayToast(mActivity, "密码是6-20位的字母和数字");
            mPassword.requestFocus();
        }else if (CommonUtils.isNull(sCode)){
            ToastUtils.displayToast(mActivity, "验证码不能为空");
        } else if (CommonUtils.isNull(sPassword)){
            ToastUtils.displayToast(mActivity, "请您输入密码");
            mPassword.requestFocus();
        } else if (CommonUtils.isNull(sConfirmPassword)){
            ToastUtils.displayToast(mActivity, "请您再次输入密码");
            mConfirmPassword.requestFocus();
        } else if (!sConfirmPassword.equals(sPassword)){
            ToastUtils.displayToast(mActivity, "两次输入的密码不一致");
            mPassword.requestFocus();
        } else {
            isValid = true;
        }
        
        return isValid;
    }
    
    /**
     * Countdown that relabels the send-code button; getCode starts it and onDestroy cancels it.
     */
    private class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture,countDownInterval);
        }
    
        @Override  
        public void onFinish() {
            mGetCodeTv.setText("获取验证码");
            mGetCodeTv.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The arithmetic runs before string concatenation because + associates left and its
            // left operands are longs. For example, 45300 ms left gives 45300 / 1000 - 1 = 44 and
            // the text 44秒后重新获取.
            mGetCodeTv.setText(millisUntilFinished / 1000 - 1 + "秒后重新获取");
        }   
    }
}
