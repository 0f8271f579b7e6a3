/*
 * Shows the news items of one activity, whose id arrives as the "id" intent extra, in a
 * pull-to-refresh list. onResume and pull-down reload the first page, and pull-up asks for the
 * next page. processData parses each response, puts pinned items ahead of regular ones and either
 * replaces or extends mData. From a popup menu the user can open screens to add pictures, video or
 * a header, all for the same id. Pinning reorders mData locally, while unpinning goes to the
 * server and then reloads the list.
 */
package com.calberia.juxian.activity.livemanager;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calberia.juxian.R;
import com.calberia.juxian.activity.other.BaseFragmentActivity;
import com.calberia.juxian.adapter.DynamicManAdapter;
import com.calberia.juxian.bean.DynamicBean;
import com.calberia.juxian.bean.MessageBean;
import com.calberia.juxian.bean.TopBean;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.util.CacheUtils;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.IconfontUtils;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.LoginUtils;
import com.calberia.juxian.util.ProgressDialogUtils;
import com.calberia.juxian.util.ToastUtils;
import com.calberia.juxian.view.LoadingView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Also acts as the adapter's pin callback, so pin and unpin taps on a row come back into this
 * activity and change the shared mData list.
 */
public class DynamicManActivity extends BaseFragmentActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView>, DynamicManAdapter.MySetTopInterface {

    private String TAG = "DynamicManActivity-->";
    DynamicManActivity mActivity = this;
    private PullToRefreshListView pullToRefreshListView;
    private LoadingView loadingView;
    private ProgressDialog mDialog = null;
    private TextView topback;
    private TextView toptitle;
    private TextView addLive;
    /**
     * Read once in init; the request methods read the session again on each call rather than using
     * this field.
     */
    private String session;
    /**
     * Taken from the "id" extra, 0 when absent; sent as "id" when the list is loaded and passed on
     * to each screen the menu opens.
     */
    private int actId;
    private PopupWindow popupWindow;
    /**
     * Backing list shared with every adapter built in processData, so changes here show after
     * notifyDataSetChanged or after a new adapter is set.
     */
    private ArrayList<MessageBean> mData;
    private ArrayList<TopBean> mTopData;
    private DynamicManAdapter dynamicManAdapter;
    /**
     * Page number the last successful response reported; -1 means the next request omits the page
     * parameter so the server returns its default page.
     */
    private int mPage;
    /**
     * Local counter read by processData: 1 means the next non-empty response replaces mData,
     * anything higher means it appends. It goes up by one after each non-empty response.
     */
    private int page;
    private boolean mIsRefresh;
    private View mEmptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_man);
        // Read before init so the id is set before onResume triggers the first load.
        actId = getIntent().getIntExtra("id", 0);
        init();
        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen resets paging and reloads from the first page, so edits made
        // in the screens launched from the menu appear here.
        page = 1;
        mPage = -1;
        Log.e("onResume------------>", "onResume");
        loadingView.loading();
        initdata();
    }

    private void init() {
        // This popup is replaced by a new one each time showPopwindow runs; it only gives the
        // field a value before the first menu tap.
        View popview = LayoutInflater.from(mActivity).inflate(R.layout.popwindow_layout, null);
        popupWindow = new PopupWindow(popview, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_dynamic_list_view);
        // The (false, true) proxy sets the labels of the bottom, load-more end and (true, false)
        // sets the labels of the top, refresh end.
        pullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("加载更多");// 刚上拉时，显示的提示
        pullToRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中...");// 刷新时
        pullToRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载");// 上拉达到一定距离时，显示的提示

        pullToRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");// 刚下拉时，显示的提示
        pullToRefreshListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("更新中...");// 刷新时
        pullToRefreshListView.getLoadingLayoutProxy(true, false).setReleaseLabel("松开更新");// 下来达到一定距离时，显示的提示

        pullToRefreshListView.setOnRefreshListener(this);
        loadingView = (LoadingView) findViewById(R.id.dynamic_loading_view);
        topback = (TextView) findViewById(R.id.my_top_back);
        topback.setTypeface(IconfontUtils.getTypeface(mActivity));
        toptitle = (TextView) findViewById(R.id.my_top_title);
        toptitle.setText("动态管理");

        addLive = (TextView) findViewById(R.id.my_add_live);
        addLive.setTypeface(IconfontUtils.getTypefaceHome(mActivity));
        addLive.setTextColor(IconfontUtils.getColor(mActivity, R.color.theme_color));
        addLive.setVisibility(View.VISIBLE);

        session = LoginUtils.getUserSession(mActivity);
        mData = new ArrayList<>();
    }

    private void setListener() {
        topback.setOnClickListener(this);
        addLive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopwindow();

            }
        });

    }

    /**
     * Handles the back button and the three menu rows, which showPopwindow wires to this listener.
     * Each menu row closes the popup and then starts its screen with the same actId.
     */
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.my_top_back:
                if (popupWindow != null || popupWindow.isShowing()) {
                    popupWindow.dismiss();

                }
                finish();
                break;
            case R.id.ll_picture_up:
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                Intent intentphoto = new Intent(mActivity, PicTextActivity.class);
                intentphoto.putExtra("id", actId);
                startActivity(intentphoto);
                break;
            case R.id.ll_video_up:
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                Intent intentvideo = new Intent(mActivity, VideoActivity.class);
                intentvideo.putExtra("id", actId);
                startActivity(intentvideo);
                break;
            case R.id.ll_head_up:
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                Intent intent = new Intent(mActivity, HeadSetActivity.class);
                intent.putExtra("id", actId);
                startActivity(intent);
                break;

            default:
                break;


        }
    }


    /**
     * Passing -1 leaves out the page parameter, and istop 0 stops the unpin toast from showing.
     */
    private void initdata() {
        getDataFromServer(-1, 0);
    }

    /**
     * Fetches one page of the list. A page of -1 sends no page field. When istop is 1, a success
     * toast tells the user the item was unpinned; getDataFromServerTop passes 1 after an unpin
     * request succeeds.
     */
    private void getDataFromServer(int page, final int istop) {
        RequestParams params = new RequestParams(Constants.URL_ACT_DYNAMIC);
        String userSession = LoginUtils.getUserSession(mActivity);
        params.addBodyParameter("sessionid", userSession);
        params.addBodyParameter("id", actId + "");
        if (page != -1) {
            params.addBodyParameter("page", page + "");
        }
        CommonUtils.getRequestParameters(params, TAG + "请求参数：");
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                // Each outcome calls onRefreshComplete so the pull header or footer stops spinning
                // whichever way the request ends.
                loadingView.loadSuccess();
                pullToRefreshListView.onRefreshComplete();
                LogUtils.i(TAG, "请求地址：" + Constants.URL_ACT_DYNAMIC + "\n" + "请求结果：" + result.toString());
                processData(result);
                if (1 == istop)
                    ToastUtils.displayToast(mActivity, "已取消置顶");
                // The raw response is stored under the request URL as the cache key, replacing
                // what was stored for the previous page.
                CacheUtils.setCache(Constants.URL_ACT_DYNAMIC, result, mActivity);

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                pullToRefreshListView.onRefreshComplete();
                loadingView.loadFailed();

            }

            @Override
            public void onCancelled(CancelledException cex) {
                pullToRefreshListView.onRefreshComplete();
            }

            @Override
            public void onFinished() {
                pullToRefreshListView.onRefreshComplete();
                // Closes the progress dialog getDataFromServerTop opened, because the unpin flow
                // ends with this reload.
                dismissDialog();
            }
        });
        // The listener is set again on every call. A tap on the failed view retries with page 0
        // rather than -1.
        loadingView.setOnFailedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDataFromServer(0, 0);
            }
        });
    }

    /**
     * Parses the response and updates mData. The JSON needs "message" and "result" keys or parsing
     * throws and the response is dropped with only a stack trace. Any code other than 200 shows
     * the server message as a toast.
     */
    private void processData(String str) {
        try {
            JSONObject root = new JSONObject(str);
            String message = root.getString("message");
            int status = root.optInt("code");
            JSONObject resultobject = root.getJSONObject("result");
            LogUtils.i(TAG, "resultobject:" + resultobject.toString());
            if (status == 200) {
                DynamicBean dynamicBean = DynamicBean.objectFromData(resultobject.toString());
                mPage = dynamicBean.getPage();
                List<MessageBean> messageList = dynamicBean.getMessage();
                List<MessageBean> topList = dynamicBean.getTop();
                // Number of pinned items, taken before regular items are appended; it is needed
                // later to work out the scroll offset.
                int length = topList.size();
                for (int i = 0; i < messageList.size(); i++) {
                    messageList.get(i).setSetTop(false);
                }
                for (int j = 0; j < topList.size(); j++) {
                    topList.get(j).setSetTop(true);
                }
                // Pinned items end up first, each flagged setSetTop(true), followed by regular
                // items flagged false.
                topList.addAll(messageList);
                if (topList.size() == 0) {
                    // An empty first page clears old rows so the empty view can show. An empty
                    // later page leaves the rows already loaded in place.
                    if (page == 1) {
                        mData.clear();
                        if (dynamicManAdapter != null) {
                            dynamicManAdapter.notifyDataSetChanged();
                        }
                    }
                    showEmptyLayout();
                } else {
                    if (mEmptyView != null) {
                        mEmptyView.setVisibility(View.GONE);

                    }
                    if (topList != null && !topList.isEmpty()) {
                        if (page == 1) {
                            mData.clear();
                            mData.addAll(topList);
                            // A new adapter is built on every page. Setting it resets the list's
                            // scroll, so setSelection moves the view back to a useful row.
                            dynamicManAdapter = new DynamicManAdapter(mData, mActivity, mDialog);
                            dynamicManAdapter.setMySetTopInterface(this);
                            pullToRefreshListView.setAdapter(dynamicManAdapter);
                            pullToRefreshListView.getRefreshableView().setSelection(0);
                        } else {
                            // Later pages append only regular items, so pinned items that come
                            // back on every page are not repeated.
                            mData.addAll(messageList);
                            dynamicManAdapter = new DynamicManAdapter(mData, mActivity, mDialog);
                            dynamicManAdapter.setMySetTopInterface(this);
                            pullToRefreshListView.setAdapter(dynamicManAdapter);

                            // Scrolls to the first new row assuming ten regular items per page
                            // after the pinned ones: with page 2 and 3 pinned items the list jumps
                            // to row (2-1)*10+3 = 13.
                            pullToRefreshListView.getRefreshableView().setSelection((page - 1) * 10 + length);
                        }
                        page++;
                    }
                }
            } else {

                ToastUtils.displayToast(mActivity, message);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a new popup on each tap so its three rows are wired to onClick, then drops it down
     * below the add button.
     */
    private void showPopwindow() {

        View popview = LayoutInflater.from(mActivity).inflate(R.layout.popwindow_layout, null);
        popupWindow = new PopupWindow(popview, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        LinearLayout pic = (LinearLayout) popview.findViewById(R.id.ll_picture_up);
        LinearLayout video = (LinearLayout) popview.findViewById(R.id.ll_video_up);
        LinearLayout head = (LinearLayout) popview.findViewById(R.id.ll_head_up);

        pic.setOnClickListener(this);
        video.setOnClickListener(this);
        head.setOnClickListener(this);
        // 设置背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(addLive);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        mIsRefresh = true;
        PullToRefreshBase.Mode mode = refreshView.getCurrentMode();
        switch (mode) {
            case PULL_FROM_START://刷新操作
                page = 1;
                LogUtils.i(TAG + "刷新操作:", "PULL_FROM_START");
                mPage = -1;
                getDataFromServer(mPage, 0);
                break;
            case PULL_FROM_END://加载更多，上拉操作
                LogUtils.i(TAG + "加载更多操作:", "PULL_FROM_END");
                if (mPage == 0) {
                    mPage = 1;
                }
                getDataFromServer(mPage, 0);
                break;
        }
    }

    /**
     * A new empty view is inflated and attached on each call, and setEmptyView makes the list show
     * it whenever the adapter has no rows.
     */
    private void showEmptyLayout() {
        mEmptyView = LayoutInflater.from(mActivity).inflate(R.layout.empty_layout, null);
        ((TextView) mEmptyView.findViewById(R.id.empty_tv)).setText("暂无动态");
        ((ImageView) mEmptyView.findViewById(R.id.empty_img)).setImageResource(R.mipmap.ic_list_empty);
        pullToRefreshListView.getRefreshableView().setEmptyView(mEmptyView);
    }

    //置顶
    @Override
    public void onClickSetTop(View v, int position) {
        setTop(position);
    }

    @Override
    public void onClickCancleTop(int id, int position){
        setCancleTop(id,position);
    }

    /**
     * Pins only on the device by moving the row to the front. With [A,B,C] and position 2, add
     * gives [C,A,B,C] and removing index 3 gives [C,A,B]. Removing at position + 1 works because
     * the insert at 0 shifted every row down one place.
     */
    private void setTop(int position) {

        MessageBean messageTop = mData.get(position);
        messageTop.setSetTop(true);
        mData.add(0, messageTop);
        mData.remove(position + 1);
        dynamicManAdapter.notifyDataSetChanged();
        pullToRefreshListView.getRefreshableView().setSelection(0);
    }

    //取消置顶
    private void setCancleTop(int id, int position) {
        mPage = -1;
        page = 1;
        getDataFromServerTop(id, 2);
        pullToRefreshListView.getRefreshableView().setSelection(position);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (popupWindow != null || popupWindow.isShowing()) {
            popupWindow.dismiss();

        }
    }

    /**
     * The progress dialog shown here stays open until the list reload that follows this request
     * finishes and calls dismissDialog. A non-200 code shows the server message, and a network
     * error shows a failure toast.
     */
    private void getDataFromServerTop(int id, int anction) {
        mDialog = ProgressDialogUtils.creatUpdateProgressDialog(mActivity, true);

        RequestParams params = new RequestParams(Constants.URL_TOTOP);
        String userSession = LoginUtils.getUserSession(mActivity);
        params.addBodyParameter("sessionid", userSession);
        params.addBodyParameter("id", id + "");
        params.addBodyParameter("action", anction + "");
        CommonUtils.getRequestParameters(params, TAG + "请求参数：");
        x.http().get(params, new Callback.CommonCallback<String>() {
            private boolean mSucceeded = false;

            @Override
            public void onSuccess(String result) {
                LogUtils.i(TAG, "请求地址：" + Constants.URL_TOTOP + "\n" + "请求结果：" + result.toString());
                try {
                    JSONObject root = new JSONObject(result);
                    String message = root.getString("message");
                    if (root.optInt("code") == 200) {
                        mSucceeded = true;
                    } else {
                        ToastUtils.displayToast(mActivity, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.displayToast(mActivity, "取消置顶失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            // Reloads either way; istop is 1 only when the pin request succeeded.
            @Override
            public void onFinished() {
                getDataFromServer(mPage, mSucceeded ? 1 : 0);
            }
        });

    }

    /**
     * Called when each list request finishes and does nothing when no dialog has been created or
     * it is already closed.
     */
    public void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
