/*
 * Lets the user change their nickname. The trimmed text is posted with the stored session id; on a
 * 200 status the new name is saved through LoginUtils and the screen closes. Only the store and
 * back items in the top bar get click handlers: the delete icon is hidden and the store item is
 * shown. mDialog is created for each request and closed by dismissDialog once the request ends.
 */
package com.calberia.juxian.activity.mycenter;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calberia.juxian.R;
import com.calberia.juxian.activity.other.BaseFragmentActivity;
import com.calberia.juxian.bean.UserBean;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.IconfontUtils;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.LoginUtils;
import com.calberia.juxian.util.ProgressDialogUtils;
import com.calberia.juxian.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ModifyNickActivity extends BaseFragmentActivity implements OnClickListener{
    private TextView mBackIv, mTitleTv, mStoreTv;
    private ImageView mDeleteIv;
    private EditText mNickEt;
    private ModifyNickActivity mActivity = this;
    private String TAG = "ModifyNickActivity";
    private ProgressDialog    mDialog              = null;
    /**
     * Does nothing before any request has created a dialog, or when the dialog is already closed.
     */
    private void dismissDialog(){
        if (mDialog != null && mDialog.isShowing()){     
            mDialog.dismiss();  
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_nick);
        initViews();
        setListeners();
    }

    private void initViews() {
        mBackIv = (TextView) findViewById(R.id.my_top_back);
        mBackIv.setTypeface(IconfontUtils.getTypeface(mActivity));
        mTitleTv = (TextView) findViewById(R.id.my_top_title);
        mDeleteIv = (ImageView) findViewById(R.id.my_top_delete);
        mStoreTv = (TextView) findViewById(R.id.my_top_store);
        mNickEt = (EditText) findViewById(R.id.change_nick_et);
        mTitleTv.setText(R.string.set_change_nick);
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
    
    private void confirmModify(){
        String username = null;
        // When logged out, username stays null, so any non-empty nickname passes the comparison
        // below.
        boolean isLogin = LoginUtils.isLogin(mActivity);
        if (isLogin)
        {
            username = LoginUtils.getUsername(mActivity);
        }
        // Declared final because the anonymous callback reads it to store the new name after
        // success.
        final String sNickEt = mNickEt.getText().toString().trim();
        // Nothing is sent, and no message is shown, when the field is empty after trimming or
        // equals the stored name. For example, with "amy" stored, the input " amy " trims to "amy"
        // and is ignored.
        if (!CommonUtils.isNull(sNickEt) && !sNickEt.equals(username)) {
            mDialog = ProgressDialogUtils.creatProgressDialog(mActivity, "正在修改...", true);
            RequestParams params = new RequestParams(Constants.URL_USERINFO_MODIFY);
            String session = LoginUtils.getUserSession(mActivity);
            params.addBodyParameter("sessionid", session);
            params.addBodyParameter("nickname", sNickEt);
            x.http().post(params, new CommonCallback<String>() {
                
                private String message;
                private int status = -1;

                @Override
                public void onSuccess(String result) {
                    LogUtils.i(TAG, "请求地址:"+ Constants.URL_USERINFO_MODIFY + "\n请求结果:" + result);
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
                                // getJSONObject throws if "result" is missing; the catch block
                                // then shows the failure toast even though the status was 200.
                                JSONObject jsonResult = root.getJSONObject("result");
                                UserBean userBean = UserBean.objectFromData(jsonResult.toString());
                                userBean.getNickname();
                                // Stores the entered text rather than a value from the response,
                                // so the next comparison in confirmModify uses it.
                                LoginUtils.setUsername(mActivity, sNickEt);
                                ToastUtils.displayCenterToast(mActivity, "修改成功!");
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
                    // The only place the dialog closes; xUtils runs this after both success and
                    // error.
                    dismissDialog();
                }
                
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Network or server errors show the same toast as a null result.
                    ToastUtils.displayToast(mActivity, "修改失败");
                    LogUtils.i(TAG, "修改失败");
                }
                
                @Override
                public void onCancelled(CancelledException cex) {
                    
                }
            });
        }
    }
}
