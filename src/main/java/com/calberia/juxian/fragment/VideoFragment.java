/*
 * Lists the video columns for the signed-in user's company and opens a column's video list when a
 * row is tapped. After the view exists, initView wires the list, loading view and refresh layout,
 * and initData then sends the column request asynchronously. processData turns a successful JSON
 * reply into ColumnBean rows, replaces columnList only when rows were found, and sets a new
 * ColumnAdapter on that same list. Pull-to-refresh and the loading view's retry click both call
 * initData again.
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
import com.calberia.juxian.activity.video.VideoListActivity;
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

public class VideoFragment extends BaseFragment{
    View view;
    HomeActivity homeActivity;
    /**
     * Shared instance created on first use by getVideoFragment and reused on every later call.
     */
    private static VideoFragment videoFragment = null;
    private String TAG="VideoFragment";
    private ListView liveListView;
    private LoadingView loadingView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Kept as the exact list given to the current adapter, so the click handler can index it by
     * row position.
     */
    List<ColumnBean> columnList;
    private ColumnBean columnBean;
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_video, container, false);
        // The host must be a HomeActivity, or this cast throws; the reference serves as the
        // context for requests, toasts, rows and intents.
        homeActivity = (HomeActivity) getActivity();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtils.e(TAG,"---------->onViewCreated------------>"+view);
        // Views must be bound before initData runs, since its callbacks update the loading view
        // and the refresh layout.
        initView(view);
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.e(TAG,"---------->onResume");
    }

    public static VideoFragment getVideoFragment() {
        if (videoFragment == null) {
            videoFragment = new VideoFragment();
        }
        return videoFragment;
    }

    private void initView(View view) {
        liveListView = (ListView) view.findViewById(R.id.live_manager_list_view);
        loadingView = (LoadingView) view.findViewById(R.id.loading_view);
        // Here the loading view is left visible and put into its loading state before the first
        // request.
        loadingView.loading();
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_list);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Re-sends the request; the refresh indicator is cleared in onFinished once the
                // request completes.
                initData();
            }
        });
        liveListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(homeActivity, VideoListActivity.class);
                // Indexing columnList is safe because it is only replaced together with the
                // adapter, so row positions and list indices match.
                int code = columnList.get(position).getColumnCode();
                String name = columnList.get(position).getColumnName();
                intent.putExtra("code", code);
                intent.putExtra("name", name);
                startActivity(intent);
            }
        });
    }

    /**
     * Sends the column request with the stored session, company id and type "2"; the result
     * arrives later on the callback.
     */
    private void initData() {
        RequestParams params = new RequestParams(Constants.COLUMN_LIST);
        String session = LoginUtils.getUserSession(homeActivity);
        LoginUtils.getUserToken(homeActivity);
        int comapanyid = LoginUtils.getUserCompanyid(homeActivity);
        params.addBodyParameter("sessionid",session);
        params.addBodyParameter("id",comapanyid+"");
        params.addBodyParameter("type", "2");

        CommonUtils.getRequestParameters(params, TAG +"活动列表");
        // onSuccess or onError sets the loading view's state, and onFinished then stops the
        // refresh indicator in both cases.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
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
            public void onCancelled(CancelledException cex) {

            }
            @Override
            public void onFinished() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        // Lets the user retry from the failed state; each call to initData sets this listener
        // again.
        loadingView.setOnFailedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
            }
        });
    }

    /**
     * For a reply {"code":200,"message":"ok","result":[{"id":7,"name":"B","num":"3"}]} one row "B
     * (3)" is shown, and tapping it passes code 7 and name "B". A missing required key throws
     * JSONException and marks the load as failed.
     */
    private void processData(String str) {
        try {
            JSONObject jsonObj = new JSONObject(str);
            String message = jsonObj.getString("message");
            // A missing "code" reads as 0 and is handled like any other non-200 code.
            int code = jsonObj.optInt("code");
            if (code == 200) {
                JSONArray jsonArray = jsonObj.getJSONArray("result");
                // Rows are collected in a separate list, so a parse error partway through leaves
                // columnList and the adapter untouched.
                List<ColumnBean> newList = new ArrayList<ColumnBean>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String name = jsonObject.getString("name");
                    int id = jsonObject.getInt("id");
                    String num = jsonObject.getString("num");
                    columnBean = new ColumnBean();
                    columnBean.setColumnCode(id);
                    columnBean.setColumnName(name);
                    columnBean.setNum(num);
                    newList.add(columnBean);
                }
                // An empty result changes nothing, so the previous rows and their click targets
                // stay consistent.
                if (!newList.isEmpty()) {
                    columnList = newList;
                    ColumnAdapter mAdapter = new ColumnAdapter(columnList,homeActivity);
                    liveListView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    swipeRefreshLayout.setRefreshing(false);
                }
            } else {
                // Non-200 replies only show the server's message.
                ToastUtils.displayToast(homeActivity, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            loadingView.loadFailed();
        }
    }
    /**
     * Adapter over the list it is given; getItem returns the bean at that position.
     */
    class ColumnAdapter extends BaseAdapter {
        private List<ColumnBean> list;
        private HomeActivity homeActivity;
        public ColumnAdapter(List<ColumnBean> list,HomeActivity homeActivity) {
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
            // Ids equal positions and change when the list is reloaded.
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // New rows are inflated once and keep their text views in a holder tag for reuse.
            if (convertView == null) {
                viewHolder  = new ViewHolder();
                convertView = LayoutInflater.from(homeActivity).inflate(R.layout.item_manage_live, parent, false);
                viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                viewHolder.tvNum =  (TextView) convertView.findViewById(R.id.tv_act_num);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
            ColumnBean columnBean = list.get(position);
            viewHolder.tvTitle.setText(columnBean.getColumnName());
            // Wraps the count in brackets, for example "3" becomes "(3)".
            viewHolder.tvNum.setText("("+columnBean.getNum()+")");
            return convertView;
        }
        class ViewHolder {
            TextView tvTitle;
            TextView tvNum;
        }
    }


    /**
     * These lifecycle overrides only log before or after deferring to the superclass.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.e(TAG,"onDestroy:ondestory");

    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.e(TAG,"onPause:onPause");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtils.e(TAG,"onDestroyView:onDestroyView");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtils.e(TAG,"onDetach:onDetach");
    }
}
