/*
 * Changes the logged-in user's password. validateChange copies the three fields into sOldEt,
 * sNewEt and sConfirmEt, and confirmModify posts them as md5(md5(text)) with the stored session
 * id. On a 200 status the login flag is cleared, a success toast is shown, and the user is sent to
 * the login screen before this activity finishes; other statuses show the server's message. The
 * progress dialog opens before the post and is closed from onSuccess or onError, while onFinished
 * does nothing.
 */
package com.calberia.juxian.activity.mycenter;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calberia.juxian.R;
import com.calberia.juxian.activity.other.BaseFragmentActivity;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.IconfontUtils;
import com.calberia.juxian.util.JumpManager;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.LoginUtils;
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

public class ModifyPwdActivity extends BaseFragmentActivity implements OnClickListener{
    private TextView mBackIv, mTitleTv, mStoreTv;
    private ImageView mDeleteIv;
    private EditText mOldEt, mNewEt, mConfirmEt;
    private String sOldEt, sNewEt, sConfirmEt;
    private ModifyPwdActivity mActivity = this;
    private String TAG = "ModifyPwdActivity";
    private ProgressDialog    mDialog              = null;
    /**
     * Does nothing before the first request, or when the dialog is already closed.
     */
    private void dismissDialog(){
        if (mDialog != null && mDialog.isShowing()){     
            mDialog.dismiss();  
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pwd);
        initViews();
        setListeners();
    }

    private void initViews() {
        mBackIv = (TextView) findViewById(R.id.my_top_back);
        mBackIv.setTypeface(IconfontUtils.getTypeface(mActivity));
        mTitleTv = (TextView) findViewById(R.id.my_top_title);
        mDeleteIv = (ImageView) findViewById(R.id.my_top_delete);
        mStoreTv = (TextView) findViewById(R.id.my_top_store);
        mOldEt = (EditText) findViewById(R.id.change_old_et);
        mNewEt = (EditText) findViewById(R.id.change_new_et);
        mConfirmEt = (EditText) findViewById(R.id.change_confirm_et);
        mTitleTv.setText(R.string.set_change_pwd);
        mDeleteIv.setVisibility(View.GONE);
        mStoreTv.setVisibility(View.VISIBLE);
    }
    
    private void setListeners() {
        mBackIv.setOnClickListener(this);
        mStoreTv.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
        case R.id.my_top_store:
            confirmModify();
            break;
        case R.id.my_top_back:
            finish();
            break;
        }
    }
    
    /**
     * Same digest routine as in FindPwdActivity. It returns the lowercase 32-character hex MD5 of
     * the default-charset bytes, or "" for null or empty input or a missing algorithm.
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

                // b & 0xff gives a value in 0..255; single hex digits are padded, e.g. 5 becomes
                // "05".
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
    
    private void confirmModify(){
        // Validation must run first because the parameters read the s-prefixed fields it sets.
        if (validateChange()){
            mDialog = ProgressDialogUtils.creatProgressDialog(mActivity, "正在修改...", true);
            RequestParams params = new RequestParams(Constants.URL_USER_PWD_MODIFY);
            String session = LoginUtils.getUserSession(mActivity);
            params.addBodyParameter("sessionid", session);
            // Each value is hashed twice, the second time over the first digest's hex text. md5
            // would return "" for empty input, but validation already rules that out here.
            params.addBodyParameter("old", md5(md5(sOldEt)));
            params.addBodyParameter("new", md5(md5(sNewEt)));
            params.addBodyParameter("confirm", md5(md5(sConfirmEt)));
            x.http().post(params, new CommonCallback<String>() {
                
                private String message;
                private int status = -1;

                @Override
                public void onSuccess(String result) {
                    // The dialog is closed here and in onError, since onFinished is left empty.
                    dismissDialog();
                    LogUtils.i(TAG, "请求地址:"+ Constants.URL_USER_PWD_MODIFY + "\n请求结果:" + result);
                    if (result == null){
                        ToastUtils.displayToast(mActivity, "修改失败");
                        LogUtils.i(TAG, "修改失败");
                    } else {
                        JSONObject root;
                        try {
                            root = new JSONObject(result.toString());
                            message = root.getString("message");
                            status = root.optInt("status");
                            if (status == 200) {
                                // Clearing the login state before jumping to the login screen
                                // makes the user sign in again with the new password.
                                LoginUtils.setLogin(mActivity, false);
                                ToastUtils.displayCenterToast(mActivity, R.string.set_change_success);
                                JumpManager.jumpToLogin(mActivity);
                                finish();
                            } else {
                                ToastUtils.displayToast(mActivity, message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.displayToast(mActivity, "修改失败");
                        }
                    }
                }
                
                @Override
                public void onFinished() {
                    
                }
                
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Closes the dialog on the error path, because onFinished does not.
                    dismissDialog();
                    ToastUtils.displayToast(mActivity, "修改失败");
                }
                
                @Override
                public void onCancelled(CancelledException cex) {
                    
                }
            });
        }
    }
    
    private boolean validateChange(){
        boolean isValid = false;
        // Unlike the forgot-password screen, the text is not trimmed, so spaces count toward the
        // password and the equality check.
        sOldEt = mOldEt.getText().toString();
        sNewEt = mNewEt.getText().toString();
        sConfirmEt = mConfirmEt.getText().toString();
        // Checks run in order, and the first failure shows its toast and returns false: empty old
        // password, empty new password, empty confirmation, mismatch, then the new password's
        // format. Only a format failure moves focus, to the new-password field.
        if (CommonUtils.isNull(sOldEt)) {
            ToastUtils.displayToast(this, R.string.put_old_password);
        } else if (CommonUtils.isNull(sNewEt)) {
            ToastUtils.displayToast(this, R.string.put_new_password);
        } else if (CommonUtils.isNull(sConfirmEt)) {
            ToastUtils.displayToast(this, R.string.put_confirm_password);
        } else if (!sNewEt.equals(sConfirmEt)) {
            ToastUtils.displayToast(this, R.string.error_put_password);
        } else if (!CommonUtils.isPasswordNo(sNewEt)) {
            ToastUtils.displayToast(mActivity, "密码是6-20位的字母和数字");
            mNewEt.requestFocus();
        }else {
            isValid = true;
        }
        return isValid;
    }
}
