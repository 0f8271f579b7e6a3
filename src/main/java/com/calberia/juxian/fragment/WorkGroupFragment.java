/*
 * Shows the work-circle list: on view creation it reads the user's session, requests page 1 from
 * the work-group endpoint and feeds the JSON reply into processData, which fills the shared mData
 * list and rebuilds the adapter. Pull-down and pull-up gestures reach onRefresh, which calls
 * getDataFromServer again with mPage; processData advances mPage after each non-empty page, so
 * later pulls fetch the following page. Each request's callbacks end the pull-to-refresh animation
 * and switch the LoadingView between its success and failure states. The share logo, title,
 * summary and link from a non-empty reply are stored through LoginUtils, and the fragment's hidden
 * state is kept across recreation.
 */
package com.calberia.juxian.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calberia.juxian.R;
import com.calberia.juxian.activity.dynamic.DialogActivity;
import com.calberia.juxian.adapter.WorkGroupAdapter;
import com.calberia.juxian.bean.Version;
import com.calberia.juxian.bean.WorkBean;
import com.calberia.juxian.bean.WorkGroupBean;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.util.CacheUtils;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.LoginUtils;
import com.calberia.juxian.util.ToastUtils;
import com.calberia.juxian.util.WXShare;
import com.calberia.juxian.view.LoadingView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 工作圈HomeFragment
 */
public class WorkGroupFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView>,
        AdapterView.OnItemClickListener {

    private static final String TAG = "WorkGroupFragment";

    /**
     * Bundle key under which onSaveInstanceState records isHidden(), so that onCreate can read it
     * back when the fragment is recreated.
     */
    private static final String STATE_SAVE_IS_HIDDEN = "STATE_SAVE_IS_HIDDEN";//标志fragment的隐藏与显示
    private WorkGroupAdapter mAdapter;
    private PullToRefreshListView mListView;
    private boolean mIsRefresh;
    /**
     * Next page to request. It is reset to 1 on view creation and on pull-down. processData
     * increments it only when a page brings at least one item, so a page that comes back empty is
     * requested again on the next pull-up.
     */
    private int mPage = 1;
    private View mEmptyView;
    private ArrayList<WorkGroupBean> mData;
    /**
     * Single instance handed out by getWorkGroupFragment; it is created on the first call.
     */
    private static WorkGroupFragment workGroupFragment;
    private Activity mActivity;
    private String userToken;
    private String session;
    private LoadingView loadingView;
    private String shareLogo;
    private String summay;
    private String url;
    private String title;
    private LinearLayout view_invite;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means the fragment is being recreated. The saved flag is replayed as a
        // hide or show transaction so the fragment keeps the visibility it had; for example, a
        // fragment that was hidden before recreation stays hidden afterwards.
        if (savedInstanceState != null) {
            //Fragment销毁前保持Fragment的隐藏与显示
            boolean isSupportHidden = savedInstanceState.getBoolean(STATE_SAVE_IS_HIDDEN);

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            if (isSupportHidden) {
                ft.hide(this);
            } else {
                ft.show(this);
            }
            ft.commit();
        }
    }

    /**
     * The flag written here is read back by onCreate on recreation; the two must use the same key.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //Fragment销毁前保持Fragment的隐藏与显示
        outState.putBoolean(STATE_SAVE_IS_HIDDEN, isHidden());
    }

    public WorkGroupFragment() {
    }

    /**
     * Returns the same fragment on every call after the first, creating it only while the static
     * field is still null.
     */
    public static WorkGroupFragment getWorkGroupFragment() {
        if (workGroupFragment == null) {
            workGroupFragment = new WorkGroupFragment();
        }
        return workGroupFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity is kept because LoginUtils, CacheUtils, ToastUtils, WXShare and the adapter
        // all take it as their context, including inside the network callbacks.
        this.mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_circle, container, false);
        LogUtils.i(TAG, "onCreateView");
        mPage = 1;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtils.i(TAG, "onViewCreated");
        mPage = 1;
        // The order matters: initViews must run first, because initData starts a request whose
        // callbacks use mListView and loadingView, and setListener needs view_invite.
        initViews(view);
        initData();
        setListener();
    }

    private void initViews(View view) {
        view_invite = (LinearLayout) view.findViewById(R.id.view_invite);
        mListView = (PullToRefreshListView) view.findViewById(R.id.circle_list_view);
        // The (false, true) proxy is the footer used when pulling up from the end to load more
        // items.
        mListView.getLoadingLayoutProxy(false, true).setPullLabel("加载更多");
        mListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中...");
        mListView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载");

        // The (true, false) proxy is the header used when pulling down from the start to refresh.
        mListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
        mListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("更新中...");
        mListView.getLoadingLayoutProxy(true, false).setReleaseLabel("松开更新");
        // Both gestures are routed to onRefresh, which tells them apart by the current mode.
        mListView.setOnRefreshListener(this);
        loadingView = (LoadingView) view.findViewById(R.id.loading_view);
        // Starts in the loading state; the callbacks in getDataFromServer later switch it to
        // success or failure.
        loadingView.loading();
    }

    private void initData() {
        userToken = LoginUtils.getUserToken(mActivity);
        session = LoginUtils.getUserSession(mActivity);
        // mData is created once per view and is the list every adapter is built on; processData
        // clears it or appends to it.
        mData = new ArrayList<WorkGroupBean>();
        // The first request always asks for page 1, which matches the reset of mPage in
        // onViewCreated.
        getDataFromServer(1);
    }

    /**
     * 联网请求列表数据
     *
     * @param currPage 当前页数
     */

    private void getDataFromServer(int currPage) {
        // Sends the session and the page number as string parameters. The session is read again
        // here rather than taken from the field, so a retry uses whatever session is stored at
        // that moment.
        RequestParams params = new RequestParams(Constants.URL_DYNAMIC_WORKGROUP);
        String session = LoginUtils.getUserSession(mActivity);
        params.addBodyParameter("sessionid", session);
        params.addBodyParameter("page", currPage + "");
        CommonUtils.getRequestParameters(params, "WorkGroupFragment" + "请求参数：");
        // The request is asynchronous, so this method returns before any callback runs, and the
        // list is filled later by processData.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Every outcome ends the pull animation, and onFinished repeats this after
                // success, error or cancel.
                mListView.onRefreshComplete();
                loadingView.loadSuccess();
                LogUtils.i(TAG, "请求地址：" + Constants.URL_DYNAMIC_WORKGROUP + "\n请求结果：" + result.toString());
                // The reply is parsed first and then cached under the endpoint URL, whatever code
                // it carries.
                processData(result);
                CacheUtils.setCache(Constants.URL_DYNAMIC_WORKGROUP, result, mActivity);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mListView.onRefreshComplete();
                // A failure shows the LoadingView's failed state, whose click handler below
                // retries from page 1.
                loadingView.loadFailed();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                mListView.onRefreshComplete();
            }

            @Override
            public void onFinished() {
                mListView.onRefreshComplete();
            }
        });

        // The retry handler is set again on every request, and it always restarts from page 1,
        // discarding the current page count.
        loadingView.setOnFailedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果数据加载失败，重新加载数据
                mPage = 1;
                getDataFromServer(1);
            }
        });
    }

    private void setListener() {
        mListView.setOnItemClickListener(this);
        view_invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The invite view shares a fixed invitation text through WXShare.shareText.
                WXShare share = WXShare.getInstance(mActivity);
                share.shareText(false, "邀请同事");
            }
        });
    }

    /**
     * 刷新回调
     */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        mIsRefresh = true;
        // The mode tells which end of the list the user pulled from.
        PullToRefreshBase.Mode mode = refreshView.getCurrentMode();

        switch (mode) {
            case PULL_FROM_START://下拉刷新
                // Pull-down resets to page 1, so processData replaces mData instead of appending
                // to it.
                mPage = 1;
                LogUtils.i(TAG + "刷新操作:", "PULL_FROM_START");
                getDataFromServer(mPage);
                break;
            case PULL_FROM_END://上拉加载更多
                LogUtils.i(TAG + "加载更多操作:", "PULL_FROM_END");
                // Pull-up requests mPage as the last processData call left it: after page 1 loads,
                // mPage is 2, so this asks for page 2.
                getDataFromServer(mPage);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    private void shareMessage() {
    }

    /**
     * 解析首页列表返回json数据
     */
    private void processData(String jsonStr) {
        try {
            // A reply without message or result throws JSONException, which is caught below and
            // only printed, leaving the list unchanged.
            JSONObject json = new JSONObject(jsonStr);
            String message = json.getString("message");
            // optInt gives 0 when code is absent, so such a reply takes the non-200 branch and
            // only shows the server message.
            int status = json.optInt("code");
            if (status != 200) {
                ToastUtils.displayToast(mActivity, message);
                return;
            }
            JSONObject result = json.getJSONObject("result");
            LogUtils.i(TAG, "resultArray:" + result.toString());
            // An empty result object shows the empty layout and leaves mPage and mData as they
            // were.
            if (result.length() == 0) {
                showEmptyLayout();
            } else {
                // The share fields are overwritten by every non-empty reply and stored through
                // LoginUtils, so the latest page's values win.
                WorkBean workBean = WorkBean.objectFromData(result.toString());
                shareLogo = workBean.getShare().getLogo();
                summay = workBean.getShare().getSummary();
                url = workBean.getShare().getUrl();
                title = workBean.getShare().getTitle();
                LoginUtils.setUserLogo(mActivity, shareLogo);
                LoginUtils.setUserTitle(mActivity, title);
                LoginUtils.setUserSummary(mActivity, summay);
                LoginUtils.setUserUrl(mActivity, url);
                List<WorkGroupBean> resultBean = workBean.getList();
                ArrayList<WorkGroupBean> resultArray = (ArrayList<WorkGroupBean>) resultBean;
                LogUtils.e(TAG, "resultArray:" + resultArray);
                // A null or empty list changes nothing, so mPage is not advanced.
                if ((resultArray != null) && !resultArray.isEmpty()) {
                    // Page 1 replaces the data and scrolls to the top, while later pages append.
                    // In both cases a new adapter is built on the same mData and set on the list.
                    if (mPage == 1) {
                        mData.clear();
                        mData.addAll(resultArray);
                        mAdapter = new WorkGroupAdapter(mData, mActivity);
                        mListView.setAdapter(mAdapter);
                        mListView.getRefreshableView().setSelection(0);
                    } else {
                        mData.addAll(resultArray);
                        mAdapter = new WorkGroupAdapter(mData, mActivity);
                        mListView.setAdapter(mAdapter);
                        // Scrolls to near where the earlier rows end: with mPage 3, the selection
                        // is (3 - 1) * 10 - 2 = 18.
                        mListView.getRefreshableView().setSelection((mPage - 1) * 10 - 2);
                    }
                    // Advanced only after rows arrive, so the next pull-up asks for the following
                    // page.
                    mPage++;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析检查最新版本json数据
     */
    private void parseData(String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            JSONObject result = json.getJSONObject("result");
            Version version = Version.objectFromData(result.toString());
            if (version != null) {
                LogUtils.i(TAG, "version->" + version);
                String versionCode = version.getVersion();
                String currentVersion = CommonUtils.getVersionName(getActivity());
                LogUtils.i(TAG, "currentVersion->" + currentVersion);
                if (versionCode.compareTo(currentVersion) > 0) {//远程版本号大于当前版本号
                    LogUtils.i(TAG, "有版本更新 版本号->" + versionCode);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("version_extra", version);
                    CommonUtils.launchActivity(getActivity(), DialogActivity.class, bundle);
                } else {
                    LogUtils.i(TAG, "没有版本更新...");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates an empty layout and sets its text and image, then makes view_invite the list's
     * empty view, which AdapterView shows whenever its adapter is null or has no items.
     */
    private void showEmptyLayout() {
        mEmptyView = LayoutInflater.from(mActivity).inflate(R.layout.empty_layout, null);
        TextView tv = (TextView) mEmptyView.findViewById(R.id.empty_tv);
        tv.setText("暂无数据");
        ImageView img = (ImageView) mEmptyView.findViewById(R.id.empty_img);
        img.setImageResource(R.mipmap.ic_list_empty);
        mListView.getRefreshableView().setEmptyView(view_invite);
    }
}
