/*
 * Shows a server feed in a pull-to-refresh list loaded page by page, and on attach checks the
 * server for a newer app version. onViewCreated sets up the views and then loads page 1 through
 * getDataFromServer. processData either replaces or extends mData, resets the adapter and advances
 * mPage. Pulling from the start reloads page 1, and pulling from the end requests mPage. The
 * version path runs checkVersion, parseData and compareVersion, and opens DialogActivity when the
 * server version is higher. getCircleFragment hands out one shared static instance.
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
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calberia.juxian.R;
import com.calberia.juxian.activity.dynamic.DialogActivity;
import com.calberia.juxian.adapter.CircleAdapter;
import com.calberia.juxian.bean.CircleBean;
import com.calberia.juxian.bean.Version;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.LoginUtils;
import com.calberia.juxian.util.PackConfig;
import com.calberia.juxian.util.ToastUtils;
import com.calberia.juxian.view.LoadingView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CircleFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener {
    private static final String TAG = "CircleFragment";
    private PullToRefreshListView mListView;//自定义刷新和加载更多动画
    private String userToken;
    private String session;
    private ArrayList<CircleBean> mData;//数据源
    private CircleAdapter mAdapter;

    private boolean mIsRefresh;//判断刷新还是加载更多
    /**
     * Holds the next page to request. It only advances after a non-empty page has been merged.
     */
    private int mPage = 1;//加载更多默认第一页
    private View mEmptyView;//空布局
    private Activity mActivity;
    private static final String STATE_SAVE_IS_HIDDEN = "STATE_SAVE_IS_HIDDEN";
    private LoadingView loadingView;
    private boolean isListViewFresh;
    /**
     * Shared instance returned by getCircleFragment, created on its first call.
     */
    private static CircleFragment circleFragment;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After the activity is recreated, the fragment manager restores this fragment. The hidden
        // flag saved in onSaveInstanceState is applied again here, so it does not reappear shown
        // by default.
        if (savedInstanceState != null) {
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

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_SAVE_IS_HIDDEN, isHidden());
    }

    public static CircleFragment getCircleFragment() {
        if (circleFragment == null) {
            // Every later call returns this same object, whether or not it is already attached.
            circleFragment = new CircleFragment();
        }
        return circleFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        // A new version check starts on every attach, before any view of the fragment exists.
        checkVersion();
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
        // Recreating the view reloads from page 1 through initData, so the counter is reset to
        // match.
        mPage = 1;
        initViews(view);
        // initData must run after initViews, because the request callbacks use mListView and
        // loadingView.
        initData();
        setListener();
    }

    private void setListener() {
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        mIsRefresh = true;
        PullToRefreshBase.Mode mode = refreshView.getCurrentMode();
        switch (mode) {
            case PULL_FROM_START://刷新操作
                // Resetting to 1 makes processData clear mData and replace the list instead of
                // appending to it.
                mPage = 1;//刷新的时候恢复第一页
                LogUtils.i(TAG + "刷新操作:", "PULL_FROM_START");
                getDataFromServer(mPage);
                break;
            case PULL_FROM_END://加载更多操作
                LogUtils.i(TAG + "加载更多操作:", "PULL_FROM_END");
                // mPage already points at the first unloaded page, so it is not incremented here.
                getDataFromServer(mPage);
                break;
            default:
                break;
        }
    }

    private void initViews(View view) {
        mListView = (PullToRefreshListView) view.findViewById(R.id.circle_list_view);
        mListView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        //自定义刷新和加载效果显示动画
        mListView.getLoadingLayoutProxy(false, true).setPullLabel("加载更多");
        mListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中...");
        mListView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载");

        mListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
        mListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("更新中...");
        mListView.getLoadingLayoutProxy(true, false).setReleaseLabel("松开更新");
        mListView.setOnRefreshListener(this);
        loadingView = (LoadingView) view.findViewById(R.id.loading_view);
        // The loading state lasts until the request callback calls loadSuccess or loadFailed.
        loadingView.loading();
    }

    private void initData() {
        userToken = LoginUtils.getUserToken(mActivity);
        session = LoginUtils.getUserSession(mActivity);
        mData = new ArrayList<>();
        getDataFromServer(1);
    }
    /**
     * The session is read fresh for each request rather than taken from the session field. The
     * retry listener is set again on every call and requests the page that has not loaded yet.
     */
    private void getDataFromServer(int page) {
        RequestParams params = new RequestParams(Constants.URL_DYNAMIC_NEW);
        String userSession = LoginUtils.getUserSession(mActivity);
        params.addBodyParameter("sessionid", userSession);
        params.addBodyParameter("page", page + "");
        CommonUtils.getRequestParameters(params, TAG+"请求参数：");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // onRefreshComplete is called in every callback to stop the pull indicator,
                // whatever the outcome.
                mListView.onRefreshComplete();
                loadingView.loadSuccess();
                LogUtils.e(TAG, "请求地址：" + Constants.URL_DYNAMIC_NEW + "\n请求结果：" + result.toString());
                processData(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e("出错的原因", ex.toString());
                mListView.onRefreshComplete();
                // Shows the failed state, whose click runs the retry listener set below.
                loadingView.loadFailed();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                mListView.onRefreshComplete();
            }

            @Override
            public void onFinished() {
                mListView.onRefreshComplete();
            }
        });

        loadingView.setOnFailedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDataFromServer(mPage);
            }
        });
    }

    /**
     * "message" is required: if it is missing, a JSONException is only printed and the list stays
     * unchanged. A missing "result" shows the message. A missing status reads as 0 and is handled as a failure, and
     * the message is shown. An empty result shows the empty layout whatever the status is.
     */
    private void processData(String str) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            String message = jsonObject.getString("message");
            int status = jsonObject.optInt("status");
            JSONArray resultArray = jsonObject.optJSONArray("result");
            if (resultArray == null) {
                ToastUtils.displayToast(mActivity, message);
                return;
            }
            LogUtils.i(TAG, "resultArray:" + resultArray.length());
            if (resultArray.length() == 0) {
                showEmptyLayout();
            } else {
                if (status == 200) {
                    // The JSON array is turned back into text and parsed into CircleBean objects.
                    ArrayList<CircleBean> temp = (ArrayList<CircleBean>) CircleBean.arrayCircleBeanFromData(resultArray.toString());
                    if (temp != null && !temp.isEmpty()) {
                        // Page 1 replaces the data and other pages append to it. In both cases a
                        // new adapter over the whole list is set, which scrolls the ListView back
                        // to the top.
                        if (mPage == 1) {
                            mData.clear();
                            mData.addAll(temp);
                            mAdapter = new CircleAdapter(mData, mActivity);
                            mListView.setAdapter(mAdapter);
                            mListView.getRefreshableView().setSelection(0);
                        } else {
                            mData.addAll(temp);
                            mAdapter = new CircleAdapter(mData, mActivity);
                            mListView.setAdapter(mAdapter);
                            // This scrolls back near where the new rows join. For example, mPage 2
                            // selects row 8 and mPage 3 selects row 18.
                            mListView.getRefreshableView().setSelection((mPage - 1) * 10 - 2);
                        }
                        // A page that is empty or fails leaves mPage as it was, so the next pull
                        // from the end or a retry asks for the same page again.
                        mPage++;
                    }
                } else {
                    ToastUtils.displayToast(mActivity, message);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void checkVersion() {
        //进入主界面 后台检查更新
        RequestParams params = new RequestParams(Constants.URL_UPDATE_VER);
        // The code from PackConfig is sent with the version request.
        params.addBodyParameter("code", "" + PackConfig.getEnterpriseCode());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.i(TAG, "请求地址:" + "http://app.example/version/version_android.json\n\n" + "请求结果:" + result);
                if (result == null) {
                    LogUtils.i(TAG, "版本更新接口读取失败");
                    return;
                }
                parseData(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                //接口挂了。。。
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void parseData(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // getJSONObject throws when "result" is missing or is not an object. The exception is
            // only printed, and no dialog opens.
            JSONObject resultObject = jsonObject.getJSONObject("result");
            Version version = Version.objectFromData(resultObject.toString());
            if (version != null) {
                LogUtils.i(TAG, "version->" + version);
                String versionCode = version.getVersion();
                String currentVersion = CommonUtils.getVersionName(getActivity());
                LogUtils.i(TAG, "currentVersion->" + currentVersion);
                // Dot-separated parts are compared as numbers, so "1.10" counts as higher than "1.9".
                if (compareVersion(versionCode, currentVersion) > 0) {//有版本更新
                    LogUtils.i(TAG, "有版本更新 版本号->" + versionCode);
                    Bundle bundle = new Bundle();
                    // The Version travels as a Parcelable under the key "version_extra".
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
     * Returns -1, 0 or 1 by comparing dot-separated parts as integers, and a missing part counts
     * as 0. For example, "2.0" against "2" compares 2 with 2 and then 0 with 0, giving 0.
     */
    private static int compareVersion(String a, String b) {
        // split takes a regular expression, so the dot is escaped; a bare "." would match every
        // character.
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        try {
            for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
                int x = i < pa.length ? Integer.parseInt(pa[i].trim()) : 0;
                int y = i < pb.length ? Integer.parseInt(pb[i].trim()) : 0;
                if (x != y) {
                    return x < y ? -1 : 1;
                }
            }
            return 0;
        } catch (NumberFormatException e) {
            // When any part is not a number, as in "1.0-beta", the whole strings are compared by
            // String.compareTo. Its result may be any int, but the caller only checks whether it
            // is greater than 0.
            return a.compareTo(b);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * 显示空布局
     */
    private void showEmptyLayout() {
        // A new empty view is inflated on each call. The ListView shows it only while its adapter
        // is missing or empty.
        mEmptyView = LayoutInflater.from(mActivity).inflate(R.layout.empty_layout, null);
        TextView tv = (TextView) mEmptyView.findViewById(R.id.empty_tv);//文案
        tv.setText("暂无数据");
        ImageView imageView = (ImageView) mEmptyView.findViewById(R.id.empty_img);//图标
        imageView.setImageResource(R.mipmap.ic_list_empty);
        mListView.getRefreshableView().setEmptyView(mEmptyView);
    }
}
