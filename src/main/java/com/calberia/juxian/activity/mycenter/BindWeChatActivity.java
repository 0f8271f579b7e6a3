/*
 * Lets the user link or unlink a WeChat account for their current session on the server. The
 * intent extra isWeiXinBind decides which of two buttons shows, and a successful server reply
 * swaps them. Binding sends an authorization request through the WeChat SDK. The answer arrives
 * later through the IThirdLoginListener callback onCompleteWX, which is registered on the
 * WXEntryImpl singleton in initListener and cleared in onDestroy. That callback stores the
 * returned ids and posts the openid and platform, with the session, to the bind URL. Unbinding
 * posts the session with the fixed platform "weixin", and both requests share mDialog, which is
 * dismissed in onFinished.
 */
package com.calberia.juxian.activity.mycenter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.calberia.juxian.R;
import com.calberia.juxian.activity.other.BaseFragmentActivity;
import com.calberia.juxian.listener.IThirdLoginListener;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.ConstantValues;
import com.calberia.juxian.util.IconfontUtils;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.LoginUtils;
import com.calberia.juxian.util.PackConfig;
import com.calberia.juxian.util.ProgressDialogUtils;
import com.calberia.juxian.util.ToastUtils;
import com.calberia.juxian.wxapi.WXEntryImpl;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Desc：微信绑定
 */

public class BindWeChatActivity extends BaseFragmentActivity implements View.OnClickListener, IThirdLoginListener {
    private TextView mMyTopBack;
    private TextView mMyTopTitle;
    private TextView mBindNowTv;
    private TextView mUnBindNowTv;
    /**
     * Used as the log tag and as the prefix of the request labels passed to
     * CommonUtils.getRequestParameters.
     */
    private String TAG = "BindWeChatActivity";
    /**
     * Alias for this, so helpers and the anonymous HTTP callbacks get the activity as Context
     * rather than the callback object.
     */
    private BindWeChatActivity mActivity = BindWeChatActivity.this;
    private IWXAPI mWXApi;
    /**
     * Set in onCompleteWX just before wxBindJuXian reads mOpenId, and mThirdName as the platform.
     */
    private String mOpenId;
    private String mAvatarUrl;
    private String mThirdNickName;
    private String mThirdName;
    /**
     * Shared by the bind and unbind requests; each request replaces it, so dismissDialog only
     * affects the most recent dialog.
     */
    private ProgressDialog mDialog = null;
    /**
     * 1 means already bound; any other value is treated as unbound, including the default 0 when
     * the extra is missing.
     */
    private int isWeiXinBind;

    /**
     * The null check covers clicks that never started a request; the isShowing check makes
     * repeated calls do nothing.
     */
    private void dismissDialog() {
        if (null != mDialog && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceStatic) {
        super.onCreate(savedInstanceStatic);
        setContentView(R.layout.activity_bind_we_chat);
        Intent intent = getIntent();
        if (intent != null) {
            // Defaults to 0 when the caller did not pass the extra, so the bind button is shown.
            isWeiXinBind = intent.getIntExtra("isWeiXinBind", 0);
        }
        initView();
        initListener();

    }

    private void initView() {
        TextView describeTv = (TextView) findViewById(R.id.we_chat_describe_tv);
        describeTv.setText("绑定微信号可以为你找到使用" + PackConfig.getAppName() + "的微信好友," + "同时可以使用与微信相关的功能。");
        mMyTopBack = (TextView) findViewById(R.id.my_top_back);
        mMyTopBack.setTypeface(IconfontUtils.getTypeface(mActivity));
        mMyTopTitle = (TextView) findViewById(R.id.my_top_title);
        mMyTopTitle.setText(R.string.we_chat_number);
        mBindNowTv = (TextView) findViewById(R.id.bind_now_tv);
        mUnBindNowTv = (TextView) findViewById(R.id.unbind_now_tv);
        // Exactly one of the two buttons is visible. For example, extra 1 hides "bind" and shows
        // "unbind".
        if (isWeiXinBind == 1) {
            mBindNowTv.setVisibility(View.GONE);
            mUnBindNowTv.setVisibility(View.VISIBLE);
        } else {
            mBindNowTv.setVisibility(View.VISIBLE);
            mUnBindNowTv.setVisibility(View.GONE);
        }

    }

    private void initListener() {
        mMyTopBack.setOnClickListener(this);
        mBindNowTv.setOnClickListener(this);
        mUnBindNowTv.setOnClickListener(this);
        // Makes this activity the receiver of third-party login results on the shared singleton,
        // so onCompleteWX can reach it after the WeChat round trip.
        WXEntryImpl.getInstance().setThridLoginListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the registration so the singleton no longer holds or calls back into this
        // finished activity.
        WXEntryImpl.getInstance().setThridLoginListener(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bind_now_tv:
                wxLogin();
                break;
            case R.id.unbind_now_tv:
                wxUnbind();
                break;
            case R.id.my_top_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * When the WeChat app is not installed nothing happens and no message is shown; the result
     * never comes from this method but later through onCompleteWX.
     */
    private void wxLogin() {
        //判断是否安装微信
        if (CommonUtils.isInstalledApp(BindWeChatActivity.this, "com.tencent.mm")) {
            // A new API instance is created and registered under the app id on every click before
            // the request is sent.
            mWXApi = WXAPIFactory.createWXAPI(BindWeChatActivity.this, ConstantValues.WX_APP_ID, true);
            mWXApi.registerApp(ConstantValues.WX_APP_ID);
            //执行第三方请求应用
            final SendAuth.Req req = new SendAuth.Req();
            //授权读取用户信息
            req.scope = "snsapi_userinfo";
            //自定义信息
            req.state = "testjuxian";
            //向微信发送请求
            mWXApi.sendReq(req);
            // sendReq hands the authorization request to the WeChat app; openWXApp brings that app
            // forward.
            mWXApi.openWXApp();
            // registerApp runs again here only to log its return value.
            LogUtils.i(TAG, "发送授权登陆请求" + mWXApi.registerApp(ConstantValues.WX_APP_ID));
        }
    }

    /**
     * Required by the listener interface; this screen handles only the WeChat-specific callback
     * below.
     */
    @Override
    public void onComplete(String thirdId, String thirdName,
                           String name, String url) {

    }

    /**
     * Stores the fields from the authorization result, then starts the server bind straight away,
     * without further user action.
     */
    @Override
    public void onCompleteWX(String thirdId, String openid, String thirdName, String name, String url) {
        LogUtils.i(TAG, "thirdId,openid,thirdName,name,url->" + thirdId + "," + openid + "," + thirdName + "," + name + "," + url);
        mOpenId = openid;
        mAvatarUrl = url;
        mThirdName = thirdName;
        mThirdNickName = name;

        wxBindJuXian();
    }

    /**
     * The dialog is created before the request so onFinished has something to dismiss on success,
     * error or cancel.
     */
    private void wxBindJuXian() {
        mDialog = ProgressDialogUtils.creatProgressDialog(mActivity, "正在绑定...", true);
        RequestParams params = new RequestParams(Constants.URL_WX_BIND);
        String session = LoginUtils.getUserSession(mActivity);
        params.addBodyParameter("sessionid", session);
        params.addBodyParameter("openid", mOpenId);
        // The platform value is whatever thirdName the WeChat callback supplied, unlike unbind,
        // which hard-codes it.
        params.addBodyParameter("platform", mThirdName);
        // Hands the parameters and a readable label to the shared request helper.
        CommonUtils.getRequestParameters(params, TAG + "聚现微信绑定接口");
        x.http().post(params, new Callback.CommonCallback<String>() {
            private String message;
            private int status = -1;

            @Override
            public void onSuccess(String result) {
                LogUtils.i(TAG, "请求地址:" + Constants.URL_WX_BIND + "\n请求结果:" + result);
                if (result == null) {
                    ToastUtils.displayToast(mActivity, "绑定失败");
                    LogUtils.i(TAG, "绑定失败");
                } else {
                    try {
                        JSONObject root = new JSONObject(result);
                        // getString throws if "message" is missing, so the buttons are not
                        // switched and "绑定失败" is shown. optInt gives 0 when "status" is missing.
                        message = root.getString("message");
                        status = root.optInt("status");
                        // Only status 200 swaps the buttons. Any other status, such as 500 with a
                        // message, still shows the server message, and the buttons stay as they
                        // were.
                        if (200 == status) {
                            mUnBindNowTv.setVisibility(View.VISIBLE);
                            mBindNowTv.setVisibility(View.GONE);
                        }
                        ToastUtils.displayToast(mActivity, message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.displayToast(mActivity, "绑定失败");
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Uses the application context from x.app() for the toast.
                Toast.makeText(x.app(), "网络连接不可用，请稍后重试", Toast.LENGTH_SHORT).show();
                LogUtils.i(TAG + "onError--->", ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // The library calls onFinished after success, error or cancellation, so the dialog
                // closes on every path.
                dismissDialog();
            }
        });

    }

    /**
     * Needs only the session and the fixed platform "weixin", so it works without any
     * authorization result in this activity.
     */
    private void wxUnbind() {
        mDialog = ProgressDialogUtils.creatProgressDialog(mActivity, "正在解绑...", true);
        RequestParams params = new RequestParams(Constants.URL_WX_UNBIND);
        String session = LoginUtils.getUserSession(mActivity);
        params.addBodyParameter("sessionid", session);
        params.addBodyParameter("platform", "weixin");
        CommonUtils.getRequestParameters(params, TAG + "聚现微信解绑接口");
        x.http().post(params, new Callback.CommonCallback<String>() {
            private String message;
            private int status = -1;

            @Override
            public void onSuccess(String result) {
                LogUtils.i(TAG, "请求地址:" + Constants.URL_WX_UNBIND + "\n请求结果:" + result);
                if (result == null) {
                    ToastUtils.displayToast(mActivity, "解绑失败");
                    LogUtils.i(TAG, "解绑失败");
                } else {
                    try {
                        JSONObject root = new JSONObject(result);
                        // Same parsing rules as binding: a missing "message" ends in the catch
                        // with "解绑失败", and a missing "status" reads as 0, so the buttons are not
                        // switched.
                        message = root.getString("message");
                        status = root.optInt("status");
                        // The reverse of the bind swap: on 200 the unbind button hides and the
                        // bind button returns.
                        if (200 == status) {
                            mUnBindNowTv.setVisibility(View.GONE);
                            mBindNowTv.setVisibility(View.VISIBLE);
                        }
                        ToastUtils.displayToast(mActivity, message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.displayToast(mActivity, "解绑失败");
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(x.app(), "网络连接不可用，请稍后重试", Toast.LENGTH_SHORT).show();
                LogUtils.i(TAG + "onError--->", ex.getMessage());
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
