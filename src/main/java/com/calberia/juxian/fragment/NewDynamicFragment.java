/*
 * Shows the latest-news web page in a pull-to-refresh WebView, passing the stored session and
 * token in the query, and checks on creation whether a newer app version is published. initData
 * loads the page and installs a WebViewClient that keeps same-origin links in place and sends
 * others to CommonWebActivity; pulling calls initData again. The page calls jumpToDynamicDetail
 * through the JavaScript bridge named homeDetail to open a detail page in CommonWebActivity.
 * checkVersion fetches a version file, parseData reads it, and compareVersion decides whether to
 * open DialogActivity with the new version.
 */
package com.calberia.juxian.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.calberia.juxian.R;
import com.calberia.juxian.activity.dynamic.DialogActivity;
import com.calberia.juxian.activity.other.CommonWebActivity;
import com.calberia.juxian.bean.Version;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.LoginUtils;
import com.calberia.juxian.util.ToastUtils;
import com.calberia.juxian.view.LoadingView;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 最新动态
 */
public class NewDynamicFragment extends BaseFragment {

    private PullToRefreshWebView pullToRefreshWebView;
    private WebView mWebView;
    private LoadingView loadingView;
    /**
     * Filled by initData and read by jumpToDynamicDetail, so the bridge builds detail URLs with
     * the values from the last load.
     */
    private String userToken;
    private String session;
    private Activity mActivity;
    /**
     * Cached instance returned by getNewDynamicFragment.
     */
    private static NewDynamicFragment newDynamicFragment = null;
    private String TAG = "NewDynamicFragment";

    public static NewDynamicFragment getNewDynamicFragment() {
        if (newDynamicFragment == null) {
            newDynamicFragment = new NewDynamicFragment();
        }
        return newDynamicFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured before the views exist. Later steps use it as the context for login lookups and
        // for starting activities.
        mActivity=getActivity();
        //检测是否需要更新版本
        checkVersion();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_dynamic, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
        initData();
        initEvents();
    }

    @SuppressLint("JavascriptInterface")
    private void initViews(View view) {
        pullToRefreshWebView = (PullToRefreshWebView) view.findViewById(R.id.new_web_view);
        mWebView = pullToRefreshWebView.getRefreshableView();
        // JavaScript must be on for the page to call the bridge added next.
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Exposes this fragment to page scripts as homeDetail. Only methods annotated
        // @JavascriptInterface, such as jumpToDynamicDetail, are callable from the page.
        mWebView.addJavascriptInterface(this, "homeDetail");
        loadingView = (LoadingView) view.findViewById(R.id.loading_view);
        loadingView.loading();
    }

    @JavascriptInterface
    public void jumpToDynamicDetail(int type, int id) {
        // id:内容ID type:类型
        String params = "?sessionid=" + session + "&token=" + userToken + "&type=" + type + "&id=" + id;
        // The page title is fixed. For example, type 2 and id 7 append type=2&id=7 after sessionid
        // and token.
        CommonWebActivity.startActivity(mActivity,"内容详情",Constants.URL_DYNAMIC_NEW_DETAIL+params);
        // The logged address omits sessionid and token.
        LogUtils.i(TAG,"加载详情页地址："+Constants.URL_DYNAMIC_NEW_DETAIL+"?type=" + type + "&id=" + id);
    }

    private void initData() {
        // Without a login nothing is loaded, and the loading view and refresh indicator are
        // cleared so neither stays spinning.
        if (!LoginUtils.isLogin(mActivity)) {
            ToastUtils.displayToast(mActivity, "您尚未登录");
            loadingView.loadSuccess();
            pullToRefreshWebView.onRefreshComplete();
            return;
        }
        userToken = LoginUtils.getUserToken(mActivity);
        session = LoginUtils.getUserSession(mActivity);
        // The query carries credentials from LoginUtils, read on each load so that a refresh picks
        // up a newer session.
        String params = "?sessionid=" + session + "&token=" + userToken;
        LogUtils.i(TAG, "加载的网页地址：" + Constants.URL_DYNAMIC_NEW);
        mWebView.loadUrl(Constants.URL_DYNAMIC_NEW + params);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean result = false;
                // A url that CommonUtils.isNull flags returns false, leaving WebView to handle it.
                // Any other url is handled here, and returning true stops WebView from loading it
                // itself.
                if (!CommonUtils.isNull(url)) {
                    if (isSameOrigin(url, Constants.URL_DYNAMIC_NEW)) {
                        // Same-origin links load in this view; links to other hosts open in
                        // CommonWebActivity with an empty title.
                        mWebView.loadUrl(url);
                    } else {
                        CommonWebActivity.startActivity(mActivity, "", url);
                    }
                    result = true;
                }
                return result;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Ends both indicators for every finished load, including reloads from a pull.
                loadingView.loadSuccess();
                pullToRefreshWebView.onRefreshComplete();
            }
        });
    }

    /**
     * Matches scheme and host ignoring case and requires equal ports. getPort is -1 when no port
     * is written, so an explicit default port differs from an omitted one. A url lacking a scheme
     * or host, such as a relative path, never matches.
     */
    private static boolean isSameOrigin(String url, String baseUrl) {
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(baseUrl);
        return target.getScheme() != null && target.getHost() != null
                && target.getScheme().equalsIgnoreCase(base.getScheme())
                && target.getHost().equalsIgnoreCase(base.getHost())
                && target.getPort() == base.getPort();
    }

    private void initEvents() {
        pullToRefreshWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
            @Override
            public void onRefresh(PullToRefreshBase<WebView> refreshView) {
                // Reloads the page with freshly read credentials.
                initData();
            }
        });
    }

    /**
     * 检查APP版本更新
     */
    private void checkVersion() {
        RequestParams params = new RequestParams("https://app.example/version/version_android.json");
        // The result arrives asynchronously. Failure and cancellation are ignored, so a failed
        // check shows nothing.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.i(TAG, "请求地址:https://app.example/version/version_android.json\n" + "请求结果:" + result);
                // A null body is only logged; any other body goes to parseData.
                if (result == null) {
                    LogUtils.i(TAG, "版本更新接口读取失败");
                } else {
                    parseData(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void parseData(String json) {
        try {
            // Only the result object is used; its JSON text is handed to Version.objectFromData.
            JSONObject jsonObject = (new JSONObject(json)).getJSONObject("result");
            Version version = Version.objectFromData(jsonObject.toString());
            if (version != null) {
                LogUtils.i(TAG, "version->" + version);
                String versionCode = version.getVersion();
                String currentVersion = CommonUtils.getVersionName(getActivity());
                LogUtils.i(TAG, "currentVersion->" + currentVersion);
                // A prompt opens only when the published version is strictly greater; an equal or
                // older version just logs.
                if (compareVersion(versionCode, currentVersion) > 0) {
                    LogUtils.i(TAG, "有版本更新 版本号->" + versionCode);
                    Bundle bundle = new Bundle();
                    // DialogActivity receives the parsed Version as a Parcelable under
                    // version_extra.
                    bundle.putParcelable("version_extra", version);
                    CommonUtils.launchActivity(getActivity(), DialogActivity.class, bundle);
                } else {
                    LogUtils.i(TAG, "没有版本更新...");
                }
            }
        } catch (JSONException e) {
            // Malformed JSON or a missing result object is printed and otherwise ignored.
            e.printStackTrace();
        }
    }

    /**
     * Compares dot-separated segments numerically from the left and returns -1, 0 or 1. Each
     * segment keeps only its leading digits, and an absent or digitless segment counts as 0. For
     * example, 1.10.0 against 1.9 gives 1 since 10 > 9, 2.0 against 2 gives 0, and 1.2-beta reads
     * as 1.2.
     */
    private static int compareVersion(String a, String b) {
        String[] pa = a.trim().split("\\.");
        String[] pb = b.trim().split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            // replaceAll drops everything from the first non-digit on, so 3rc1 becomes 3 and rc1
            // becomes empty.
            String sa = i < pa.length ? pa[i].trim().replaceAll("\\D.*", "") : "";
            String sb = i < pb.length ? pb[i].trim().replaceAll("\\D.*", "") : "";
            long na = sa.isEmpty() ? 0 : Long.parseLong(sa);
            long nb = sb.isEmpty() ? 0 : Long.parseLong(sb);
            if (na != nb) {
                return na < nb ? -1 : 1;
            }
        }
        return 0;
    }
}
