/*
 * Shows the signed-in user's live sessions in a pull-to-refresh list, pages through them from a
 * server, and lets the user mark entries and delete them. initData sends a paged GET carrying the
 * session id, and processData parses the JSON reply, either replacing or extending mMyLiveList
 * depending on mPage, then rebuilds MyLiveAdapter. showLayoutToDelete and showLayoutNormal switch
 * delete mode on and off through the isMulChoice flag, which the adapter's constructor and row
 * click handler also read; row taps in that mode add to or remove from mSelectedList.
 * deleteCheckedItem strips the selected entries from the local list, then deleteServerData sends
 * their ids as one comma-separated parameter. mOnCreateFirstGo keeps onResume from repeating the
 * first load that onCreate already started.
 */
package com.calberia.juxian.activity.mycenter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calberia.juxian.R;
import com.calberia.juxian.activity.other.BaseFragmentActivity;
import com.calberia.juxian.bean.MyLive;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.IconfontUtils;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.LoginUtils;
import com.calberia.juxian.util.ProgressDialogUtils;
import com.calberia.juxian.util.ToastUtils;
import com.calberia.juxian.view.LoadingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
* 我的直播页面
 */
public class MyLiveActivity extends BaseFragmentActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView> {
    /**
     * Used as the Context for toasts, dialogs and session lookups inside anonymous callbacks,
     * where plain this would be the callback object.
     */
    private MyLiveActivity mActivity = this;
    private String TAG = "MyLiveActivity";
    private MyLiveAdapter mAdapter;
    private TextView mBackIv;
    private TextView mTitleTv;
    private ImageView mDeleteIv;
    private PullToRefreshListView mListView;
    private LoadingView loadingView;
    private View mEmptyView;
    private TextView mCancelTv;
    private LinearLayout mDeleteLayout;
    private TextView mDeleteTv;
    private TextView mSelectAllTv;
    /**
     * The adapter holds this same list object, so every change here shows in the list once a new
     * adapter is set.
     */
    private List<MyLive> mMyLiveList=new ArrayList<>(); //所有数据
    /**
     * Next page to request. processData raises it only after a non-empty page arrives, and
     * refresh, resume and retry reset it to 1.
     */
    private int mPage=1; //页码
    /**
     * Read by the MyLiveAdapter constructor to pick checkbox visibility and by each row's click
     * listener to decide between toggling selection and opening the detail screen.
     */
    private boolean isMulChoice = false; //是不是多选删除
    /**
     * Holds the same MyLive objects as mMyLiveList. It is filled by row taps in delete mode or by
     * selectAllItem, and cleared whenever delete mode is entered or left.
     */
    private List<MyLive> mSelectedList; //被选中的视频
    private ProgressDialog mDialog = null;
    /**
     * Set true in onCreate and cleared in onStop, so onResume reloads only when the activity comes
     * back after being stopped.
     */
    private boolean mOnCreateFirstGo = false; //一进来 oncreate和resume同时使用
    /**
     * Decides whether the select-all button selects every entry or clears the selection on its
     * next press.
     */
    private boolean isSelectAll = false;

    /**
     * mDialog stays null until the first delete request, so both checks are needed before
     * dismissing.
     */
    private void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_live);
        // Set before onResume runs so that the first onResume skips its reload, because
        // initData(1) below already fetches page 1 while mPage still has its initial value of 1.
        mOnCreateFirstGo = true;
        initViews(); //初始化页面
        initData(1); //初始化加载数据
        setListeners(); //设置各种监听
        LogUtils.i(TAG, "onCreate");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from the stopped state reloads page 1. mPage is reset first so that
        // processData replaces the list instead of appending to it.
        if (!mOnCreateFirstGo) {
            mPage = 1;
            initData(1);
        }
        LogUtils.i(TAG, "onResume," + mOnCreateFirstGo);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mOnCreateFirstGo = false;
        LogUtils.i(TAG, "onStop");
    }
    /**初始化界面*/
    private void initViews() {
        // Created here, before setListeners, because every click path reads or clears this list.
        mSelectedList=new ArrayList<>();
        mBackIv = ((TextView) findViewById(R.id.my_top_back));
        mBackIv.setTypeface(IconfontUtils.getTypeface(mActivity));
        mTitleTv = ((TextView) findViewById(R.id.my_top_title));
        mDeleteIv = ((ImageView) findViewById(R.id.my_top_delete));
        mCancelTv = ((TextView) findViewById(R.id.my_top_store));
        mDeleteLayout = ((LinearLayout) findViewById(R.id.my_delete_layout));
        mSelectAllTv = (TextView) findViewById(R.id.my_select_all_tv);
        mDeleteTv = (TextView) findViewById(R.id.my_delete_tv);
        mListView = (PullToRefreshListView) findViewById(R.id.live_list_view);
        loadingView = ((LoadingView) findViewById(R.id.loading_view));
        // The loading state stays up until the request started by initData calls loadSuccess or
        // loadFailed.
        loadingView.loading();
        mTitleTv.setText(R.string.my_live);
        mCancelTv.setText("取消");
        mDeleteIv.setVisibility(View.VISIBLE);
    }

    private void setListeners() {
        mBackIv.setOnClickListener(this);
        mDeleteIv.setOnClickListener(this);
        mCancelTv.setOnClickListener(this);
        mSelectAllTv.setOnClickListener(this);
        mDeleteTv.setOnClickListener(this);
        mListView.setOnRefreshListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The pull-to-refresh list counts its header as position 0, so position 1 maps to
                // index 0 of mMyLiveList. This only flips the bean's checked flag; mSelectedList
                // is left untouched.
                MyLive sourceBean=mMyLiveList.get(position-1);
                boolean checked=sourceBean.isChecked();
                if (checked){
                    sourceBean.setChecked(false);
                }else {
                    sourceBean.setChecked(true);
                }
                mAdapter.setChecks(mMyLiveList);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_select_all_tv: //全选 撤销
                // One button does two jobs: the first press selects all entries and changes its
                // label, and the next press clears them and restores the label.
                if (!isSelectAll) {
                    mSelectAllTv.setText("撤销");
                    selectAllItem();
                } else {
                    mSelectAllTv.setText("全选");
                    cancelAllItem();
                }
                break;
            case R.id.my_delete_tv: //删除选中视频
                deleteCheckedItem();
                break;
            case R.id.my_top_store:
                showLayoutNormal(); //取消删除
                break;
            case R.id.my_top_back: //返回键
                finish();
                break;
            case R.id.my_top_delete: //显示删除界面
                showLayoutToDelete();
                break;
        }
    }

    /**
     * 删除选中的视频
     */
    public void deleteCheckedItem() {
        int size = mSelectedList.size();
        // With nothing selected, a toast appears and delete mode stays on screen.
        if (size == 0) {
            ToastUtils.displayCenterToast(mActivity,"请您先选择要删除的视频!");
            return;
        } else {
            isMulChoice = false;
                // Matches entries by sourceid and removes them from the local list right away,
                // without waiting for the server to reply.
                for (int i=0;i<mSelectedList.size();i++){
                    for (int j=0;j<mMyLiveList.size();j++){
                        if (mSelectedList.get(i).getSourceid()==mMyLiveList.get(j).getSourceid()){
                            mMyLiveList.remove(j);
                        }
                    }
                }
          // Must run before showLayoutNormal, which clears mSelectedList. The id string is built
          // synchronously inside deleteServerData, so clearing the list afterwards does not change
          // the request.
          deleteServerData(mSelectedList);//服务器数据 删除
            showLayoutNormal();
        }
    }

    /*** 全选按钮-撤销*/
    private void cancelAllItem() {
        for (MyLive myLive : mMyLiveList) {
            myLive.setChecked(false);
        }
        mSelectedList.clear();
        mAdapter.setChecks(mMyLiveList);
        // A fresh adapter is needed because MyLiveAdapter caches each row view by position and
        // never rebuilds it. notifyDataSetChanged alone would return the old rows with their old
        // checkbox states.
        mAdapter=new MyLiveAdapter(mMyLiveList,mActivity);
        mListView.setAdapter(mAdapter);
        isSelectAll = false;
    }

    /**
     * 全选按钮
     */
    public void selectAllItem() {
        // Cleared first so repeated presses cannot add the same entry twice. Afterwards
        // mSelectedList holds every loaded entry.
        mSelectedList.clear();
        for (MyLive myLive : mMyLiveList) {
            myLive.setChecked(true);
            mSelectedList.add(myLive);
        }
        mAdapter.setChecks(mMyLiveList);
        mAdapter = new MyLiveAdapter(mMyLiveList, mActivity);
        mListView.setAdapter(mAdapter);
        isSelectAll = true;
    }

    /**
     * 显示删除界面
     */
    private void showLayoutToDelete() {
        // Set before the new adapter is built, because its constructor reads isMulChoice to make
        // every checkbox VISIBLE.
        isMulChoice = true;
        mSelectedList.clear();
        mDeleteIv.setVisibility(View.GONE);
        mCancelTv.setVisibility(View.VISIBLE);
        mDeleteLayout.setVisibility(View.VISIBLE);
        for (int i=0;i<mMyLiveList.size();i++){
            mAdapter.visiblecheck.put(i,View.VISIBLE);
        }
        mAdapter=new MyLiveAdapter(mMyLiveList,mActivity);
        mListView.setAdapter(mAdapter);
    }

    /**
     * 显示普通界面  取消删除
     */
    private void showLayoutNormal() {
        // Resets every selection flag and the select-all label. The rebuilt adapter sees
        // isMulChoice false and hides all checkboxes, which also makes row taps open the detail
        // screen again.
        isMulChoice = false;
        mSelectedList.clear();
        for (MyLive myLive : mMyLiveList) {
            myLive.setChecked(false);
        }
        isSelectAll = false;
        mSelectAllTv.setText("全选");
        mAdapter=new MyLiveAdapter(mMyLiveList,mActivity);
        mListView.setAdapter(mAdapter);
        mDeleteLayout.setVisibility(View.GONE);
        mDeleteIv.setVisibility(View.VISIBLE);
        mCancelTv.setVisibility(View.GONE);
    }




    /**
     * Inflates each row once, stores it in mView keyed by position and ignores convertView, so a
     * row's content is fixed after it is first shown. The per-position ischeck and visiblecheck
     * maps are filled in the constructor from the activity's isMulChoice.
     */
    class MyLiveAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        private HashMap<Integer, View> mView;
        private List<MyLive> list;
        public HashMap<Integer, Boolean> ischeck;//记录checkbox的状态
        public HashMap<Integer, Integer> visiblecheck;//用来记录是否显示checkBox
        private MyLiveActivity activity;

        /**
         * Only swaps the list reference; it neither clears the row cache nor triggers a redraw.
         */
        public void setChecks(List<MyLive> list) {
            this.list = list;
        }

        public MyLiveAdapter(List<MyLive> list, MyLiveActivity activity) {
            this.list = list;
            this.activity = activity;
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mView = new HashMap<Integer, View>();
            visiblecheck = new HashMap<Integer, Integer>();
            ischeck = new HashMap<Integer, Boolean>();
            // Every position starts unchecked, and checkbox visibility is fixed here for the
            // adapter's lifetime.
            if (isMulChoice) {
                for (int i = 0; i < list.size(); i++) {
                    ischeck.put(i, false);
                    visiblecheck.put(i, View.VISIBLE);
                }
            } else {
                for (int i = 0; i < list.size(); i++) {
                    ischeck.put(i, false);
                    visiblecheck.put(i, View.INVISIBLE);
                }
            }
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public MyLive getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A cached row is returned as-is, so later changes to a bean appear only after a new
            // adapter replaces this one.
            View v = mView.get(position);
            if (v == null) {
                v = inflater.inflate(R.layout.view_list_my_live_item, null);
                final CheckBox mDeleteCb = (CheckBox) v.findViewById(R.id.my_live_cb);
                TextView mTitle = (TextView) v.findViewById(R.id.my_live_title);
                TextView mViews = (TextView) v.findViewById(R.id.my_live_view_tv);
                TextView mDate = (TextView) v.findViewById(R.id.my_live_date);
                TextView mStateNoStart = (TextView) v.findViewById(R.id.my_live_no_start_tv);
                TextView mStateEnd = (TextView) v.findViewById(R.id.my_live_end_tv);
                // Starts from ischeck, which is always false; the bean's own flag, applied further
                // down, sets the final state.
                mDeleteCb.setChecked(ischeck.get(position));
                int i = visiblecheck.get(position);
                if (i == View.VISIBLE) {
                    mDeleteCb.setVisibility(View.VISIBLE);
                } else {
                    mDeleteCb.setVisibility(View.INVISIBLE);
                }
                final MyLive bean = list.get(position);
                int state = bean.getState();
                // State 0 shows the not-started label; any other value shows the ended label.
                if (state==0){
                    mStateNoStart.setVisibility(View.VISIBLE);
                    mStateEnd.setVisibility(View.GONE);
                }else {
                    mStateNoStart.setVisibility(View.GONE);
                    mStateEnd.setVisibility(View.VISIBLE);
                }
                mTitle.setText("" + bean.getTitle());
                mViews.setText(bean.getViews()+"人观看");
                mDate.setText(""+bean.getDate());

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In delete mode a tap toggles the checkbox and mirrors it in
                        // mSelectedList. Removal goes through List.remove(Object), so it matches
                        // by equals on MyLive.
                        if (isMulChoice ) {
                            if (mDeleteCb.isChecked()) {
                                mDeleteCb.setChecked(false);
                                mSelectedList.remove(list.get(position));
                            } else {
                                mDeleteCb.setChecked(true);
                                mSelectedList.add(list.get(position));
                            }
                        }
                        // Checkbox visibility doubles as the mode test. Outside delete mode the
                        // box is INVISIBLE, so the tap opens OneLiveActivity with the bean passed
                        // as a Parcelable under "createLive".
                        if (mDeleteCb.getVisibility() != View.VISIBLE) {
                            Intent intent=new Intent(MyLiveActivity.this,OneLiveActivity.class);
                            Bundle bundle=new Bundle();
                            bundle.putParcelable("createLive",bean);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                });
                // The bean's checked flag overrides ischeck, which is how selectAllItem and
                // cancelAllItem reach rows built by the next adapter.
                if (bean.isChecked()) {
                    mDeleteCb.setChecked(true);
                } else {
                    mDeleteCb.setChecked(false);
                }
                mView.put(position, v);
            }
            return v;
        }
    }


    private void deleteServerData(List<MyLive> mSelectedList) {
        // Shown for the whole request; onFinished dismisses it after both success and error.
        mDialog = ProgressDialogUtils.creatProgressDialog(mActivity, "正在删除...", true);
        RequestParams params = new RequestParams(Constants.URL_DELETE_SOURCE);
        String session = LoginUtils.getUserSession(mActivity);
        LoginUtils.getUserToken(mActivity);
        String selectedId = "";
        // Joins the ids with commas, then trims the trailing comma: ids 12 and 34 give "12,34,"
        // and then "12,34". Callers pass a non-empty list, since deleteCheckedItem returns before
        // this when nothing is selected.
        for (int i = 0; i < mSelectedList.size(); i++) {
            int id = mSelectedList.get(i).getSourceid();
            selectedId += (id + ",");
        }
        String mSelectedId=selectedId.substring(0, selectedId.length() - 1);
        params.addBodyParameter("sourceid",mSelectedId);
        params.addBodyParameter("sessionid", session);
        params.addBodyParameter("type","3");
        // Logs the request parameters with the session id masked.
        getRequestParameters(params);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.i(TAG, "请求地址:"+ Constants.URL_DELETE_SOURCE +"\n请求结果:" + result.toString());
                try {
                    JSONObject root = new JSONObject(result);
                    String message = root.getString("message");
                    int status = root.optInt("status");
                    // Status 200 shows a success toast and any other status shows the server's
                    // message. In both cases the entries are already gone from the local list. A
                    // reply without "message" throws JSONException, which is only printed.
                    if (status == 200) { //成功
                       ToastUtils.displayCenterToast(mActivity,"删除成功!");
                    } else {//失败状态码是其他
                        ToastUtils.displayCenterToast(mActivity,message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.i(TAG, "onError:" + ex.toString());
                ToastUtils.displayCenterToast(mActivity,"删除失败!");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after either success or error, so the progress dialog always closes.
                dismissDialog();
            }
        });
    }


    /**
     * 初始化数据
     */
    private void initData(int page) {
        RequestParams params = new RequestParams(Constants.URL_MY_LIVE_LIST);
        String session = LoginUtils.getUserSession(mActivity);
        LoginUtils.getUserToken(mActivity);
        params.addBodyParameter("sessionid", session);
        // The page number is sent as text; callers pass 1 or the current mPage.
        params.addBodyParameter("page", page + "");
        CommonUtils.getRequestParameters(params,TAG+"我的直播");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Both outcomes end the pull-to-refresh spinner and leave the loading state.
                mListView.onRefreshComplete();
                loadingView.loadSuccess();
                LogUtils.i(TAG, "请求地址:" + Constants.URL_MY_LIVE_LIST + "\n请求结果:" + result.toString());
                processData(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mListView.onRefreshComplete();
                loadingView.loadFailed();
                LogUtils.i(TAG, "onError:" + ex.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
        // Registered again on every call; a retry always starts over from page 1.
        loadingView.setOnFailedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPage = 1;
                initData(1);
            }
        });
    }

    /**
     * 处理数据
     */
    private void processData(String str) {
        JSONObject root;
        try {
            root = new JSONObject(str);
            // getString and getJSONObject throw when a key is missing, which skips all of the
            // processing below.
            String message = root.getString("message");
            int status = root.optInt("status");
            JSONObject jsonResult = root.getJSONObject("result");
            String total = jsonResult.getString("total");
            // A total of "0" shows the empty view and hides the delete button. Parsing still
            // continues, so a first page with no entries also clears the list further down.
            if ("0".equals(total)) {//没有数据
			showEmptyLayout();
                mDeleteIv.setVisibility(View.INVISIBLE);
		}
            JSONArray jsonArray = jsonResult.getJSONArray("list");
            if (status == 200) {   //获取成功
                List<MyLive> myLiveList = MyLive.arrayMyLiveFromData(jsonArray.toString());
                if (myLiveList != null && !myLiveList.isEmpty()) {
                    // Page 1 replaces the loaded entries and later pages append to them.
                    if (mPage == 1) {
                        mMyLiveList.clear();
                        mMyLiveList.addAll(myLiveList);
                        mAdapter = new MyLiveAdapter(mMyLiveList, mActivity);
                        mListView.setAdapter(mAdapter);
                    } else {
                        mMyLiveList.addAll(myLiveList);
                        mAdapter = new MyLiveAdapter(mMyLiveList, mActivity);
                        mListView.setAdapter(mAdapter);
                        // mPage is still the page just loaded here, so for page 3 the list scrolls
                        // to (3-1)*10-3 = 17, a little above where the new rows begin when pages
                        // hold 10 entries.
                        mListView.getRefreshableView().setSelection((mPage - 1) * 10 - 3);
                    }
                    // Advances only after a non-empty page, so an empty later page leaves mPage
                    // alone and the next pull asks for that same page again.
                    mPage++;
                } else if (mPage == 1) {
                    mMyLiveList.clear();
                    mAdapter = new MyLiveAdapter(mMyLiveList, mActivity);
                    mListView.setAdapter(mAdapter);
                }
            } else { //失败
                ToastUtils.displayToast(mActivity, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showEmptyLayout() {
        // A new empty view is inflated each time the server reports a total of zero.
        mEmptyView = LayoutInflater.from(mActivity).inflate(R.layout.empty_layout, null);
        ((TextView) mEmptyView.findViewById(R.id.empty_tv)).setText("您暂无直播记录");
        ((ImageView) mEmptyView.findViewById(R.id.empty_img)).setImageResource(R.mipmap.ic_list_empty);
        mListView.getRefreshableView().setEmptyView(mEmptyView);
    }

    /**
     * 请求参数
     */
    private void getRequestParameters(RequestParams params) {
        // Builds key=value pairs joined by "&" for logging, with the session id replaced by "***".
        // It is called only after parameters are added, so the final trim always has a trailing
        // "&" to remove.
        List<KeyValue> list = params.getStringParams();
        StringBuffer buffer = new StringBuffer();
        for (KeyValue keyValue : list) {
            String key = keyValue.key;
            buffer.append(key);
            buffer.append("=");
            //不输出会话id
            String value = "sessionid".equals(key) ? "***" : keyValue.getValueStr();
            buffer.append(value);
            buffer.append("&");
        }
        String bufferStr = buffer.toString();
        String str = bufferStr.substring(0, bufferStr.length() - 1);
        LogUtils.i(TAG, "请求参数" + str);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        PullToRefreshBase.Mode currentMode = refreshView.getCurrentMode();
        // Pulling from the top resets to page 1 so the reply replaces the list. Pulling from the
        // bottom requests mPage, which already points at the next page after the last successful
        // load. Any other mode does nothing.
        switch (currentMode) {
            case PULL_FROM_START: //刷新操作
                mPage = 1;
                LogUtils.i(TAG + "刷新操作:", "PULL_FROM_START");
                initData(mPage);
                break;
            case PULL_FROM_END: //加载更多操作
                LogUtils.i(TAG + "加载更多操作:", "PULL_FROM_END");
                initData(mPage);
                break;
        }
    }
}
