/*
 * Receives the result of a login authorization made through the WeChat open SDK and turns it into
 * user details. onCreate hands the launching intent to the SDK, which calls onResp. On success the
 * returned code is exchanged over HTTP for openid, unionid and access token, which are then used
 * to fetch the nickname and avatar address. Each GET runs on a new thread and posts its body to
 * mHandler, which chains the second request after the first and passes the details to the shared
 * WXEntryImpl. Every onResp branch finishes the activity.
 */
package com.ixtevia.juxian.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.calberia.juxian.util.ConstantValues;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.ToastUtils;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI mWXApi;
    private String TAG = WXEntryActivity.class.getSimpleName();
    private String mCode = "";
    /**
     * Template whose three %s slots are filled in onResp, in order, with the two ConstantValues
     * app constants and the authorization code.
     */
    private String requestUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code";
    /**
     * Template filled with the access token, then the openid, in that order.
     */
    private String userInfoUrl = "https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s";

    private String unionid;
    private String openid;
    private String access_token;
    private String loginName;
    private String url;

    /**
     * Message what values that tell mHandler which of the two replies it received.
     */
    private static final int REQUEST_OPENID = 10;
    private static final int REQUEST_USERINFO = 20;

    /**
     * A Handler made without a Looper argument binds to the thread that builds the activity, so
     * replies posted from worker threads are handled on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REQUEST_OPENID:
                    // getRequest returns "" on an exception or non-200 status, so an empty body
                    // means no token reply was obtained.
                    if (TextUtils.isEmpty(msg.obj.toString())) { //没有授权
                        ToastUtils.displayToast(WXEntryActivity.this, "拒绝");
                    } else {
                        try {
                            LogUtils.i("REQUEST_OPENID", "REQUEST_OPENID->" + msg.obj.toString());
                            JSONObject json = new JSONObject(msg.obj.toString());
                            unionid = json.optString("unionid");
                            openid = json.optString("openid");
                            access_token = json.optString("access_token");
                            // This local hides the url field, which later holds the avatar
                            // address.
                            String url = String.format(userInfoUrl, access_token, openid);
                            requestUrl(url, REQUEST_USERINFO);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    break;
                case REQUEST_USERINFO:
                    // An empty user-info body is skipped and the activity just finishes.
                    if (!TextUtils.isEmpty(msg.obj.toString())) {
                        try {

                            LogUtils.i("REQUEST_USERINFO", "REQUEST_USERINFO->" + msg.obj.toString());
                            JSONObject json = new JSONObject(msg.obj.toString());
                            // Details are forwarded only when a nickname is present; otherwise
                            // nothing reaches the listener.
                            if (!json.isNull("nickname")) {
                                loginName = json.optString("nickname");
                                url = json.optString("headimgurl");
                                WXEntryImpl.getInstance().sendWxInfo(unionid, openid, "weixin", loginName, url);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }
                    break;
            }
            // Called after each message, so it runs once after the token reply and again after the
            // user-info reply.
            finish();

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mWXApi = WXAPIFactory.createWXAPI(this, ConstantValues.WX_APP_ID, true);
        // The SDK parses the intent and calls back onReq or onResp on this object.
        mWXApi.handleIntent(this.getIntent(), this);
        LogUtils.i(TAG, "onCreate");
    }

    @Override
    public void onReq(BaseReq baseReq) {
        LogUtils.i(TAG, "onReq:" + baseReq.toString());
    }

    @Override
    public void onResp(BaseResp baseResp) {
        String result = "";
        LogUtils.i(TAG, "onResp:--返回码--WX--" + baseResp.errCode);
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // Only an auth response carries a code; other successful response types just close
                // the activity.
                if (baseResp instanceof SendAuth.Resp) {
                    SendAuth.Resp sResp = (SendAuth.Resp) baseResp;
                    mCode = sResp.code;
                    String url = String.format(requestUrl, ConstantValues.WX_APP_ID, ConstantValues.WX_APP_SECRECT, mCode);
                    LogUtils.i("wx_Login", "mCode->" + mCode);
                    requestUrl(url, REQUEST_OPENID);
                    // Finishes while the token request is still in flight. The worker thread and
                    // mHandler hold references to this activity, so the reply is still handled.
                    finish();
                } else {
                    finish();
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = "取消";
                ToastUtils.displayToast(this, result);
                finish();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = "拒绝";
                ToastUtils.displayToast(this, result);
                finish();
                break;
            default:
                finish();
                break;
        }
    }

    /**
     * Each call starts a fresh thread and sends the result string, possibly "", to mHandler with
     * what set to code.
     */
    private void requestUrl(final String url, final int code) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = getRequest(url);
                LogUtils.i(TAG, "result" + result);
                Message msg = new Message();
                msg.obj = result;
                msg.what = code;
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    private String getRequest(String url) {
        String result = "";
        HttpClient client = new DefaultHttpClient();
        try {
            HttpGet get = new HttpGet(url);
            HttpResponse httpResponse = client.execute(get);
            // Only a status-200 body is read, decoded as UTF-8; any other status or exception
            // leaves result as "".
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                result = EntityUtils.toString(
                        httpResponse.getEntity(), "utf-8");
                LogUtils.i(TAG, "getRequest:" + result.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("getwxRequest", "http error get = " + e.toString());
        } finally {
            // Runs in every case because each call builds its own DefaultHttpClient, whose
            // connections are closed here.
            client.getConnectionManager().shutdown();
        }
        return result;
    }
}
