/*
 * Completes WeChat login in two HTTP steps once the SDK delivers an authorization response to this
 * activity. onResp takes the code from a successful SendAuth.Resp and starts a background request
 * that trades it for an access token. The result comes back through mHandler on the main thread,
 * which fetches the user profile with that token and openid, then passes the unionid, openid,
 * nickname and avatar URL to WXEntryImpl. unionid, openid and access_token are kept in fields
 * between the two steps. A refusal, cancel, other error code or empty HTTP result finishes the
 * activity without sending anything on.
 */
package com.calberia.juxian.wxapi;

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
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	
	private String TAG = "WXEntryActivity";
	private static final int REQUEST_OPENID = 10;
	private static final int REQUEST_USERINFO = 20;
	private IWXAPI mWXApi;

	private String mCode = "";
	private String unionid;
	private String openid;
	private String access_token;

	/**
	 * The base host comes from the juxian.wx_api system property when it is set, and the
	 * placeholders are filled in order: app id, secret, authorization code.
	 */
	private String requestUrl = System.getProperty("juxian.wx_api", "https://api.weixin.qq.com/") + "sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code";
	private String userInfoUrl = System.getProperty("juxian.wx_api", "https://api.weixin.qq.com/") + "sns/userinfo?access_token=%s&openid=%s";
	private String loginName;
	private String url;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// handleIntent passes the launch intent to the SDK, which then calls back onReq or onResp
		// on this object.
		mWXApi = WXAPIFactory.createWXAPI(this, ConstantValues.WX_APP_ID, true);
		mWXApi.handleIntent(getIntent(), this);
		LogUtils.i(TAG, "onCreate");
	}

	@Override
	public void onReq(BaseReq baseReq) {
		LogUtils.i(TAG, "onReq:" + baseReq.toString());
	}

	@Override
	public void onResp(BaseResp baseResp) {
		LogUtils.i(TAG, "onResp:--返回码--WX--" + baseResp.errCode);
		switch (baseResp.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			// 用户拒绝授权
			ToastUtils.displayToast(this, "拒绝");
			finish();
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			// 用户取消
			ToastUtils.displayToast(this, "取消");
			finish();
			break;
		// Case order in a switch does not matter, so ERR_OK below is still reached, and any other
		// error code just closes the activity.
		default:
			finish();
			break;
		case BaseResp.ErrCode.ERR_OK:
			if (baseResp instanceof SendAuth.Resp) {
				SendAuth.Resp sResp = (SendAuth.Resp) baseResp;
				mCode = sResp.code;
				String url = String.format(requestUrl,ConstantValues.WX_APP_ID,ConstantValues.WX_APP_SECRECT,mCode);
				LogUtils.i("wx_Login", "mCode->" + mCode);
				requestUrl(url, REQUEST_OPENID);
				// The activity finishes before the token request returns, but the thread still
				// posts its result to mHandler, which handles it afterwards.
				finish();
			}else{
				finish();
			}
			
			break;
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REQUEST_OPENID:
				// getRequest yields an empty string on a non-200 status or an exception, so that
				// case is treated as a refusal.
				if (TextUtils.isEmpty(msg.obj.toString())) {
					ToastUtils.displayToast(WXEntryActivity.this, "拒绝");
					break;
				} else {
					JSONObject json;
					try {
						LogUtils.i("REQUEST_OPENID", "REQUEST_OPENID->" + msg.obj.toString());
						json = new JSONObject(msg.obj.toString());
						// optString returns an empty string for a missing key, so a reply without
						// these fields still builds the profile URL.
						unionid = json.optString("unionid");
						openid = json.optString("openid");
						access_token = json.optString("access_token");

						String url = String.format(userInfoUrl,	access_token, openid);

						requestUrl(url, REQUEST_USERINFO);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case REQUEST_USERINFO:
				if (!TextUtils.isEmpty(msg.obj.toString())) {
					try {
						LogUtils.i("REQUEST_USERINFO", "REQUEST_USERINFO->" + msg.obj.toString());
						JSONObject json = new JSONObject(msg.obj.toString());
						// Only a profile with a nickname is forwarded, with unionid as thirdId and
						// "weixin" as thirdName. Otherwise nothing reaches the login listener.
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
			default:
				break;
			}
			// Runs after every message, including the token step, so the activity finishes even
			// while the profile request is still pending.
			finish();
		};
	};


	// 网络请求在线程中完成
	private void requestUrl(final String url, final int code) {
		// The network call runs off the main thread. Its result returns as a Message whose what is
		// the step constant and whose obj is the response body.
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

	/***
	 * get请求
	 * @param url
	 * @return
	 */
	private String getRequest(String url) {
		// 创建结果变量
		String result = "";
		// A new client is made for each call, and its connection manager is shut down in finally
		// on both success and failure.
		HttpClient httpClient = new DefaultHttpClient();
		try {
			// 创建请求对象
			HttpGet request = new HttpGet(url);
			// 执行请求
			HttpResponse httpResponse = httpClient.execute(request);
			// 获得状态码
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			// 获得相应数据
			if (statusCode == HttpStatus.SC_OK) {
				// The body is read only for HTTP 200, so any other status leaves result as the
				// empty string.
				result = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
				LogUtils.i(TAG, "getRequest:" + result.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("getwxRequest", "http error get = " + e.toString());
			return result;
		} finally {
			// 关闭连接
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}

}
