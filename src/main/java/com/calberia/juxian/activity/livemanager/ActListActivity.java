/*
 * Shows a paged, pull-to-refresh list of activity entries for one list id, taken from the
 * launching intent as "code" and titled with "name". onCreate reads the extras, builds the views,
 * wires the listeners and loads page 1. Pulls from either end call getDataFromServer, whose
 * success callback passes the JSON to processData, which replaces or extends mData and advances
 * mPage. Tapping an entry opens ActDescActivity and the add button opens CreateLiveSetActivity; a
 * result with data from either switches the list id and title and reloads. mPage, code and mData
 * are shared by all these paths, so mPage must be reset to 1 before any reload.
 */
package com.calberia.juxian.activity.livemanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calberia.juxian.R;
import com.calberia.juxian.activity.livemsg.CreateLiveSetActivity;
import com.calberia.juxian.activity.other.BaseFragmentActivity;
import com.calberia.juxian.adapter.ActListAdapter;
import com.calberia.juxian.bean.ActLiveBean;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.util.CacheUtils;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.IconfontUtils;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.LoginUtils;
import com.calberia.juxian.util.ToastUtils;
import com.calberia.juxian.view.LoadingView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ActListActivity extends BaseFragmentActivity implements PullToRefreshBase.OnRefreshListener<ListView>, View.OnClickListener {
    private static final String TAG = "ActListActivity";
    private ActListActivity mActivity = this;
    private PullToRefreshListView mListView;
    private ActListAdapter mAdapter;
    private ArrayList<ActLiveBean> mData;
    private View mEmptyView;
    private boolean mIsRefresh;
    /**
     * Next page to request: it starts at 1 and processData increments it after each non-empty
     * page, so after two pages it is 3.
     */
    private int mPage = 1;
    private TextView topBack;
    private ImageView addAct;
    private LoadingView loadingView;
    /**
     * List id sent to the server as "id"; it is -1 when the launching intent has no "code" extra,
     * and that -1 is still sent.
     */
    private int code;
    private String name;
    private String session;
    private TextView addlive;
    private TextView toptitle;
    /**
     * Request code for ActDescActivity; onActivityResult handles it as case 1.
     */
    private int requestact = 1;
    private int lidId;
    int code2;
    String lidname;
    /**
     * Request code for CreateLiveSetActivity; onActivityResult handles it as case 2.
     */
    private int request=2;
    private String userToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_list);
        Intent intent = getIntent();
        code = intent.getIntExtra("code", -1);
        name = intent.getStringExtra("name");
        init();
        setListener();
        mPage=1;
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /*
    初始化控件
     */
    private void init() {
        mListView = (PullToRefreshListView) findViewById(R.id.pull_column_list_view);
        // The (false, true) proxy sets the footer labels used when pulling from the end to load
        // more; the (true, false) proxy below sets the header labels for refreshing.
        mListView.getLoadingLayoutProxy(false, true).setPullLabel("加载更多");
        mListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中...");
        mListView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载");
        mListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
        mListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("更新中...");
        mListView.getLoadingLayoutProxy(true, false).setReleaseLabel("松开更新");
        mListView.setOnRefreshListener(this);
        topBack = (TextView) findViewById(R.id.my_top_back);
        topBack.setTypeface(IconfontUtils.getTypeface(mActivity));
        addAct=(ImageView) findViewById(R.id.my_top_delete);

        toptitle = (TextView) findViewById(R.id.my_top_title);
        toptitle.setText(name);
        addlive = (TextView) findViewById(R.id.my_add_live);
        addlive.setTypeface(IconfontUtils.getTypefaceHome(mActivity));
        addlive.setTextColor(IconfontUtils.getColor(mActivity, R.color.theme_color));
        addlive.setVisibility(View.VISIBLE);
        loadingView = (LoadingView) findViewById(R.id.column_loading_view);
        session = LoginUtils.getUserSession(mActivity);
        // mData is created before any request because processData reads it and every adapter is
        // built over this same list.
        mData = new ArrayList<>();
    }

    private void setListener() {
        topBack.setOnClickListener(this);
        addAct.setOnClickListener(this);
        addlive.setOnClickListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mActivity, ActDescActivity.class);
                // The entry comes from the parent's own adapter by position, not from mData by
                // index.
                ActLiveBean actLiveBean= (ActLiveBean) parent.getItemAtPosition(position);
                int actId=actLiveBean.getId();
                String date=actLiveBean.getDate();
                intent.putExtra("actid",actId);
                intent.putExtra("date",date);
                intent.putExtra("id",2);
                // The result comes back with request code 1 and is handled in onActivityResult.
                startActivityForResult(intent, requestact);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without an intent, such as leaving the child screen with no result set, leaves
        // the current list unchanged.
        if (data != null) {
            // Both request codes are handled the same way: "lid" becomes the new list id (0 if
            // absent) and "lidname" the title and column name, then the list reloads.
            switch (requestCode){
                case 1 :
                    code2 = data.getIntExtra("lid", 0);
                    lidname = data.getStringExtra("lidname");
                    toptitle.setText(lidname);
                    code=code2;
                    name = lidname;
                    // This puts the list into its refreshing state to reload with the new code.
                    // mPage is reset here so the new list starts from page 1 in either mode.
                    mPage = 1;
                    mListView.setRefreshing(true);
                    break;
                case 2:
                    code2 = data.getIntExtra("lid", 0);
                    lidname = data.getStringExtra("lidname");
                    toptitle.setText(lidname);
                    code=code2;
                    name = lidname;
                    mPage = 1;
                    mListView.setRefreshing(true);
                    break;
            }
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        mIsRefresh = true;
        // The current mode tells which end was pulled: the start reloads page 1, while the end
        // requests mPage, which already points one past the last loaded page.
        PullToRefreshBase.Mode mode = refreshView.getCurrentMode();
        switch (mode) {
            case PULL_FROM_START:
                mPage = 1;
                LogUtils.i(TAG + "刷新操作:", "PULL_FROM_START");
                getDataFromServer(mPage);
                break;
            case PULL_FROM_END:
                LogUtils.i(TAG + "加载更多操作:", "PULL_FROM_END");
                // For example, after pages 1 and 2 have loaded, mPage is 3, so this bottom pull
                // fetches page 3.
                getDataFromServer(mPage);
                break;
            default:
                break;

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_top_back:
                finish();
                break;
            case R.id.my_add_live:
                Intent intent=new Intent(mActivity, CreateLiveSetActivity.class);
                intent.putExtra("name",name);
                // The current list id is passed as "lidid"; the result returns with request code
                // 2.
                intent.putExtra("lidid",code);
                startActivityForResult(intent,request);
                break;
        }

    }

    private void initData() {
        // Only the first load shows the full-screen loading state; pull-driven requests rely on
        // the list's own indicator.
        loadingView.loading();
        getDataFromServer(mPage);
    }

    private void getDataFromServer(int page) {

        // The session, list id and page number are all sent as string parameters.
        RequestParams params =new RequestParams(Constants.URL_ACT_LIVE);
        String userSession=LoginUtils.getUserSession(mActivity);
        params.addBodyParameter("sessionid",userSession);
        params.addBodyParameter("id",""+code);
        params.addBodyParameter("page",""+page);
        CommonUtils.getRequestParameters(params, "ActListActivity请求参数：");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The pull indicator is stopped before parsing, so it clears even if processData
                // hits a JSON error.
                mListView.onRefreshComplete();
                loadingView.loadSuccess();
                LogUtils.e(TAG, "请求地址：" + Constants.URL_ACT_LIVE + "\n请求结果：" + result.toString() + "");
                processData(result);
                CacheUtils.setCache(Constants.URL_ACT_LIVE, result, mActivity);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mListView.onRefreshComplete();
                // The failed state offers a retry through the click listener set below.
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
        // The listener is set again on every request, and a retry always restarts at page 1,
        // whichever page failed.
        loadingView.setOnFailedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPage = 1;
                getDataFromServer(mPage);
            }
        });
    }

    /**
     * An empty "result" with nothing loaded yet shows the empty view whatever the status.
     * Otherwise only code 200 updates the list, and any other code shows the server message. A
     * missing "message" throws and is only logged; a missing "result" shows the message.
     */
    private void processData(String json) {
        try {
            JSONObject root = new JSONObject(json);
            String message = root.getString("message");
            // optInt yields 0 when "code" is absent, so such a response takes the non-200 branch
            // and shows the message.
            int status = root.optInt("code");
            JSONArray jsonArray = root.optJSONArray("result");
            if (jsonArray == null) {
                ToastUtils.displayToast(mActivity, message);
                return;
            }
            LogUtils.i(TAG, "resultArray:" + jsonArray.length());
            // An empty page after data is already loaded, for example a bottom pull past the last
            // page, skips this branch; with status 200 it changes nothing and mPage does not
            // advance.
            if (jsonArray.length() == 0 && mData.isEmpty()) {
                showEmptyLayout();
            } else if (status == 200) {
                ArrayList<ActLiveBean> list = (ArrayList<ActLiveBean>) ActLiveBean.arrayActLiveBeanFromData(jsonArray.toString());
                if (list != null) {
                    if (list.isEmpty() && mData.isEmpty()) {
                    } else {
                        // Page 1 replaces the contents, as after a refresh or a list switch; later
                        // pages append to what is loaded.
                        if (mPage == 1) {
                            mData.clear();
                            mData.addAll(list);
                            // A new adapter is built over the same mData each time, which also
                            // resets the list's scroll position, hence the explicit setSelection
                            // calls.
                            mAdapter = new ActListAdapter(mActivity, mData);
                            mListView.setAdapter(mAdapter);
                            ListView actuallyListView = mListView.getRefreshableView();
                            // Scrolls back to the top after a reload.
                            actuallyListView.setSelection(0);
                        } else {
                            mData.addAll(list);
                            mAdapter = new ActListAdapter(mActivity, mData);
                            mListView.setAdapter(mAdapter);
                            ListView actuallyListView = mListView.getRefreshableView();
                            // This assumes 10 entries per page: loading page 3 selects (3 - 1) *
                            // 10 - 2 = 18, two rows before the first new entry at index 20; for
                            // page 2 it selects 8.
                            actuallyListView.setSelection(((mPage - 1) * 10) - 2);
                        }
                        // Advances only after a non-empty page has been merged, so repeating a
                        // bottom pull on an empty page asks for the same page again.
                        mPage++;
                    }
                }

            } else {
                ToastUtils.displayToast(mActivity, message);
            }
        } catch (JSONException e) {
            // On a parse error the list, mData and mPage stay as they were.
            e.printStackTrace();
        }
    }

    /*
    显示空数据界面
     */
    private void showEmptyLayout() {
        // A new empty view is inflated on each call and handed to the inner ListView, which uses
        // it whenever its adapter has no rows.
        mEmptyView = LayoutInflater.from(mActivity).inflate(R.layout.empty_layout, null);
        TextView emptyTv = (TextView) mEmptyView.findViewById(R.id.empty_tv);
        emptyTv.setText("暂无活动");
        ImageView emptyImage = (ImageView) mEmptyView.findViewById(R.id.empty_img);
        emptyImage.setImageResource(R.mipmap.ic_list_empty);
        mListView.getRefreshableView().setEmptyView(mEmptyView);
    }
}
