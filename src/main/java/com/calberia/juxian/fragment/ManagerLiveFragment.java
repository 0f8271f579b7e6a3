/*
 * Loads the company's activity columns from the server, lists them with their counts, and opens
 * ActListActivity for a tapped column. initData sends the request on view creation, on
 * pull-to-refresh and on a tap of the loading view's failed state. Its callback passes the body to
 * processData, which parses it into ColumnBean items and installs a new ColumnAdapter. loadingView
 * and swipeRefreshLayout are shared by these steps to show loading, failure and refresh state.
 * getManagerLiveFragment keeps one cached instance, which LiveManagerFragment uses as its first
 * page.
 */
package com.calberia.juxian.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calberia.juxian.R;
import com.calberia.juxian.activity.dynamic.HomeActivity;
import com.calberia.juxian.activity.livemanager.ActListActivity;
import com.calberia.juxian.bean.ColumnBean;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.LoginUtils;
import com.calberia.juxian.util.ToastUtils;
import com.calberia.juxian.view.LoadingView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 活动列表管理系统界面  第一个
 */
public class ManagerLiveFragment extends BaseFragment {

    View view;
    /**
     * Set in onCreateView from getActivity(). The cast requires the host to be a HomeActivity, and
     * initData and the adapter use it as their context.
     */
    HomeActivity homeActivity;
    private ListView liveListView;
    private LoadingView loadingView;
    private SwipeRefreshLayout swipeRefreshLayout;
    ColumnBean columnBean;
    List<ColumnBean> columnList;
    private String TAG = "ManagerliveFragment";
    /**
     * Cached instance returned by getManagerLiveFragment, built on the first call.
     */
    private static ManagerLiveFragment managerLiveFragment = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.e(TAG,"onCreateView:onCreateView");
        view = inflater.inflate(R.layout.fragment_manager_live, container, false);

        homeActivity = (HomeActivity) getActivity();

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtils.e(TAG, "----------->:onViewCreated++++++++++++++" + view);
        // initView must run before initData, because the request callbacks use loadingView and
        // swipeRefreshLayout, which are set there.
        initView(view);
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.e(TAG, "------------>:onResume");


    }


    public static ManagerLiveFragment getManagerLiveFragment() {
        if (managerLiveFragment == null) {
            managerLiveFragment = new ManagerLiveFragment();
        }
        return managerLiveFragment;
    }

    private void initView(View view) {
        liveListView = (ListView) view.findViewById(R.id.live_manager_list_view);
        loadingView = (LoadingView) view.findViewById(R.id.loading_view);
        // Shows the loading state until the first response arrives; onSuccess and onError replace
        // it.
        loadingView.loading();
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_list);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull re-sends the whole request. The spinner is stopped in onFinished whether
                // the request succeeds or fails.
                initData();
            }
        });


        liveListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(homeActivity, ActListActivity.class);
                // getItemAtPosition returns the ColumnBean from ColumnAdapter.getItem. For
                // example, a row built from id 5 and name A starts ActListActivity with extras
                // code = 5 and name = A.
                ColumnBean clicked = (ColumnBean) parent.getItemAtPosition(position);
                int code = clicked.getColumnCode();
                String name = clicked.getColumnName();
                intent.putExtra("code", code);
                intent.putExtra("name", name);
                startActivity(intent);
            }
        });
    }

    private void initData() {
        RequestParams params = new RequestParams(Constants.COLUMN_LIST);

        // The session id and company id read from the stored login go into the request as
        // sessionid and id, and type is sent as the string 0.
        String session = LoginUtils.getUserSession(homeActivity);
        LoginUtils.getUserToken(homeActivity);
        int comapanyid = LoginUtils.getUserCompanyid(homeActivity);
        params.addBodyParameter("sessionid", session);
        params.addBodyParameter("id", "" + comapanyid);
        params.addBodyParameter("type", "0");

        CommonUtils.getRequestParameters(params, TAG + "活动列表");

        // Asynchronous GET: the callbacks below run later, after initData has returned.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Hides the loading view before parsing, so a parse error in processData must call
                // loadFailed itself, as its catch does.
                loadingView.loadSuccess();
                LogUtils.i(TAG, "请求地址:" + Constants.COLUMN_LIST + "\n" + "请求结果:" + result.toString());
                processData(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                loadingView.loadFailed();
                LogUtils.i(TAG, "onError:" + ex.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after both success and error, so the refresh spinner stops in either case.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        // Re-registered on every call. Tapping the failed view retries with a new request.
        loadingView.setOnFailedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
            }
        });
    }

    private void processData(String json) {
        try {
            JSONObject root = new JSONObject(json);
            // Read before the code check, so a reply without a message throws JSONException and
            // ends in loadFailed even when code is 200.
            String message = root.getString("message");
            // optInt yields 0 for a missing or non-numeric code, which takes the toast branch.
            if (root.optInt("code") == 200) {
                JSONArray arrayResult = root.getJSONArray("result");
                // Builds a fresh list each time, so a refresh replaces rows rather than appending
                // them. For example,
                // {"code":200,"message":"ok","result":[{"name":"A","id":5,"num":"3"}]} gives one
                // item with code 5, name A and num 3.
                columnList = new ArrayList<>();
                for (int i = 0; i < arrayResult.length(); i++) {
                    JSONObject columnObject = arrayResult.getJSONObject(i);
                    String columnName = columnObject.getString("name");
                    int columnId = columnObject.getInt("id");
                    String actNum = columnObject.getString("num");
                    // The field is reassigned for each item, so after the loop it holds the last
                    // parsed column.
                    columnBean = new ColumnBean();
                    columnBean.setColumnCode(columnId);
                    columnBean.setColumnName(columnName);
                    columnBean.setNum(actNum);
                    columnList.add(columnBean);
                }

                // An empty result installs no adapter, so rows from an earlier load stay on
                // screen.
                if (!columnList.isEmpty()) {
                    ColumnAdapter mAdapter = new ColumnAdapter(columnList, homeActivity);

                    liveListView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    swipeRefreshLayout.setRefreshing(false);
                }
            } else {
                // Any code other than 200 shows the server's message and leaves the list
                // unchanged.
                ToastUtils.displayToast(homeActivity, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            loadingView.loadFailed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.e(TAG, "onDestroy:ondestory");

    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.e(TAG, "onPause:onPause");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtils.e(TAG, "onDestroyView:onDestroyView");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtils.e(TAG, "onDetach:onDetach");

    }

    //    活动列表适配器
    class ColumnAdapter extends BaseAdapter {

        /**
         * Holds the list as given. processData creates a new list and a new adapter for each load
         * rather than changing this one.
         */
        private List<ColumnBean> list;
        private HomeActivity homeActivity;

        public ColumnAdapter(List<ColumnBean> list, HomeActivity homeActivity) {
            this.list = list;
            this.homeActivity = homeActivity;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position, so ids do not follow a column across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            // Inflates the row and caches its two TextViews only for a new row. A recycled row
            // reuses the holder stored in its tag.
            if (null == convertView) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(homeActivity).inflate(R.layout.item_manage_live, parent, false);
                viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                viewHolder.tvNum = (TextView) convertView.findViewById(R.id.tv_act_num);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            ColumnBean columnBean = list.get(position);
            viewHolder.tvTitle.setText(columnBean.getColumnName());
            // The count is wrapped in brackets; for example, num 3 shows as (3).
            viewHolder.tvNum.setText("(" + columnBean.getNum() + ")");
            return convertView;
        }

        class ViewHolder {
            TextView tvTitle, tvNum;
        }
    }

}
