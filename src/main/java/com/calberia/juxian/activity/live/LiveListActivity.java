/*
 * Live setup screen: a pull-to-refresh expandable list of live groups, each holding channels
 * (placements), plus controls for orientation and video clarity. Data is shown from a cache keyed
 * by the list URL first, then fetched from the server with the user's session and cached again.
 * Tapping a channel marks it as the only checked one and copies its stream URL and its group's id,
 * name and share fields into shared fields. The Next button checks that a channel and an
 * orientation are chosen, reads the clarity radios, and passes all of it as extras to
 * MyLivingActivity.
 */
package com.calberia.juxian.activity.live;

import android.app.Activity;
import android.app.ExpandableListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calberia.juxian.R;
import com.calberia.juxian.adapter.MyExpandableListAdapter;
import com.calberia.juxian.bean.LiveBean;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.util.CacheUtils;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.IconfontUtils;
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
 * 直播主页
 */
public class LiveListActivity extends ExpandableListActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private PullToRefreshExpandableListView mListView;
    private String TAG = "LiveListActivity-->";
    /**
     * Replaced wholesale by processData; the child-click handler indexes into it by group and
     * child position, so it must match what the adapter shows.
     */
    private ArrayList<LiveBean> list = new ArrayList();
    private MyExpandableListAdapter mAdapter;
    private Activity mActivity = this;
    private TextView mNextTv;//下一步

    /**
     * Stays null until a channel is clicked; isAllChecked refuses Next while it is empty.
     */
    private String address = null;
    private ExpandableListView refreshableView;
    private TextView mTopBackIv;
    private TextView mTopTitle;
    private RadioButton mRadioButton360;
    private RadioButton mRadioButton480;
    private RadioButton mRadioButton540;
    private RadioButton mRadioButton720;
    private TextView mInstructionsTv;
    private LinearLayout mLandscapeLl, mVerticalLl;
    private CheckBox mLandscapeCb, mVerticalCb;


    /**
     * Set only by checkClarity: 0/500, 1/800, 2/1000 or 3/1200 for the 360, 480, 540 and 720
     * radios.
     */
    private int videoResolution;//分辨率
    private int videoBitRate;//码率
    private int screenState = 0; //屏幕状态：0--横屏  1--竖屏
    private LoadingView loadingView;
    private String mDetailName;//详情名称

    private int mLiveId;
    private String mTitle;
    private String mShareUrl;
    private String mShareSummary;
    private String mSharePhoto;
    private View mEmptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_list);
        initView();
        initData();
        initEvent();
    }

    /**
     * 初始化View
     */
    private void initView() {
        mListView = (PullToRefreshExpandableListView) findViewById(R.id.live_list_view);


        // Clarity controls sit in a footer under the list, so they scroll with it.
        View clarityView = View.inflate(mActivity, R.layout.layout_live_list_foot, null);//清晰度设置的布局
        refreshableView = mListView.getRefreshableView();
        refreshableView.addFooterView(clarityView);

        mTopBackIv = (TextView) findViewById(R.id.my_top_back);
        mTopBackIv.setTypeface(IconfontUtils.getTypeface(mActivity));
        mTopTitle = (TextView) findViewById(R.id.my_top_title);
        mTopTitle.setText(R.string.live_active);

        loadingView = (LoadingView) findViewById(R.id.loading_view);
        // Stays in loading state until the server answers, fails, or the user turns out not to be
        // logged in.
        loadingView.loading();

        mRadioButton360 = (RadioButton) findViewById(R.id.live_clarity_rb360);
        mRadioButton480 = (RadioButton) findViewById(R.id.live_clarity_rb480);
        mRadioButton540 = (RadioButton) findViewById(R.id.live_clarity_rb540);
        mRadioButton720 = (RadioButton) findViewById(R.id.live_clarity_rb720);
        mInstructionsTv = (TextView) findViewById(R.id.live_clarity_instructions);

        // Fills resolution, bitrate and the instruction text from whichever radio starts checked,
        // before any click.
        checkClarity();

        mLandscapeLl = (LinearLayout) findViewById(R.id.live_landscape_ll);
        mLandscapeCb = (CheckBox) findViewById(R.id.live_landscape_cb);
        // Matches the starting screenState of 0 (landscape).
        mLandscapeCb.setChecked(true);

        mVerticalLl = (LinearLayout) findViewById(R.id.live_vertical_screen_ll);
        mVerticalCb = (CheckBox) findViewById(R.id.live_vertical_screen_cb);
        mNextTv = (TextView) findViewById(R.id.live_next_tv);
    }

    /**
     * 动态设置listview空间高度
     *
     * @param listView
     */
    private void setListViewHeightBasedOnChildren(PullToRefreshListView listView) {
        ListView refreshableView1 = listView.getRefreshableView();
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = refreshableView1.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        // Each row is measured unconstrained (a 0 spec is UNSPECIFIED), so rows report their
        // natural height.
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, refreshableView1);
            // 计算子项View 的宽高
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = refreshableView1.getLayoutParams();
        // Adds one divider between each pair of rows, e.g. 3 rows of 100px with a 2px divider give
        // 300 + 2*2 = 304.
        params.height = totalHeight
                + (refreshableView1.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        refreshableView1.setLayoutParams(params);
    }


    /**
     * 拉取数据
     */
    private void initData() {
        // Showing the cached response first fills the list at once; the server reply then replaces
        // it.
        String cache = CacheUtils.getCache(Constants.URL_LIVE_LIST, mActivity);
        if (!TextUtils.isEmpty(cache)) {
            processData(cache);
        }
        getDataFromServer();
    }


    private void getDataFromServer() {
        RequestParams params = new RequestParams(Constants.URL_LIVE_LIST);
        // Without a login no request is sent; the loading view and pull indicator are cleared here
        // because no callback will do it.
        if (!LoginUtils.isLogin(mActivity)) {
            ToastUtils.displayToast(mActivity, "您尚未登录");
            loadingView.loadSuccess();
            mListView.onRefreshComplete();
        } else {
            LoginUtils.getUserToken(mActivity);
            String session = LoginUtils.getUserSession(mActivity);
            params.addBodyParameter("sessionid", session);
            CommonUtils.getRequestParameters(params, TAG + "直播列表");
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // loadSuccess runs here and in onError; onCancelled leaves the
                    // loading view as it is.
                    loadingView.loadSuccess();
                    LogUtils.i(TAG, "请求地址:" + Constants.URL_LIVE_LIST + "\n请求结果:" + result.toString());
                    // processData catches its own JSONException, so the raw response is cached
                    // even when it cannot be parsed.
                    processData(result);
                    CacheUtils.setCache(Constants.URL_LIVE_LIST, result, mActivity);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    loadingView.loadSuccess();
                    ToastUtils.displayToast(mActivity, "网络请求失败");
                }

                @Override
                public void onCancelled(CancelledException cex) {
                }

                @Override
                public void onFinished() {
                    // Runs after success, error or cancel, so the pull indicator always stops.
                    mListView.onRefreshComplete();
                }
            });
        }
    }


    private void processData(String data) {
        try {
            JSONObject allObj = new JSONObject(data);
            // A missing "result" key throws here; the catch only prints it, leaving the current
            // list and adapter as they were.
            JSONArray jsonArray = allObj.getJSONArray("result");
            if (jsonArray.length() == 0) {
                // An empty array keeps the previous list and adapter; only the empty view is set.
                showEmptyLayout();
            } else {
                // A fresh adapter is built on every non-empty response; fields from an earlier
                // channel click are not reset here, so they still hold that choice.
                list = (ArrayList<LiveBean>) LiveBean.arrayLiveBeanFromData(jsonArray.toString());
                mAdapter = new MyExpandableListAdapter(list, mActivity);
                setListAdapter(mAdapter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化点击事件
     */
    private void initEvent() {
        mTopBackIv.setOnClickListener(this);//设置返回
        mNextTv.setOnClickListener(this);//下一步
        mLandscapeLl.setOnClickListener(this);
        mVerticalLl.setOnClickListener(this);

        //ExpandableListView选中事件
        refreshableView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Clears the checked flag in every group, so only one channel across the whole
                // list is checked at a time.
                for (int i = 0; i < list.size(); i++) {
                    LiveBean mLiveBean = list.get(i);
                    List<LiveBean.Placement> placements = mLiveBean.getList();
                    for (int j = 0; j < placements.size(); j++) {
                        LiveBean.Placement placement = placements.get(j);
                        placement.setChecked(false);
                    }
                }
                LiveBean.Placement placement = list.get(groupPosition).getList().get(childPosition);
                placement.setChecked(true);
                mAdapter.notifyDataSetChanged();
                address = list.get(groupPosition).getList().get(childPosition).getStream_url();
                mDetailName = list.get(groupPosition).getList().get(childPosition).getDetail_name();
                mTitle = list.get(groupPosition).getName();
                mLiveId = list.get(groupPosition).getId();
                mSharePhoto = list.get(groupPosition).getShare_photo();
                mShareUrl = list.get(groupPosition).getShare_url();
                mShareSummary = list.get(groupPosition).getShare_summary();

                LogUtils.i(TAG, "点击childItem:groupPosition:" + groupPosition + ",childPosition:" + childPosition);
                // Returning true consumes the click.
                return true;
            }
        });
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                // A pull re-posts to the server only; the cache is not read again.
                getDataFromServer();
            }
        });
        mLandscapeCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Mutual exclusion: checking landscape unchecks vertical, whose own listener then
                // sees false and also sets 0. Unchecking landscape directly sets 1 while vertical
                // stays unchecked, and isAllChecked then rejects Next because neither box is
                // checked.
                if (isChecked) {
                    mVerticalCb.setChecked(false);
                    screenState = 0;
                } else {
                    screenState = 1;
                }
            }
        });
        mVerticalCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mLandscapeCb.setChecked(false);
                    screenState = 1;
                } else {
                    screenState = 0;
                }
            }
        });
        mRadioButton360.setOnCheckedChangeListener(this);
        mRadioButton480.setOnCheckedChangeListener(this);
        mRadioButton540.setOnCheckedChangeListener(this);
        mRadioButton720.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.live_clarity_rb360:
                // Only the newly checked button updates the text; the one being unchecked also
                // fires and is ignored. Resolution and bitrate are not set here but by
                // checkClarity on Next.
                if (isChecked) {
                    mInstructionsTv.setText("码率500K，较差画质，适用于推流网络状况较差的直播需求");
                }
                break;
            case R.id.live_clarity_rb480:
                if (isChecked) {
                    mInstructionsTv.setText("码率800K，普通画质，适用于互动性较高的直播需求");
                }
                break;
            case R.id.live_clarity_rb540:
                if (isChecked) {
                    mInstructionsTv.setText("码率1000K，良好画质，对用户的网络有一定要求");
                }
                break;
            case R.id.live_clarity_rb720:
                if (isChecked) {
                    mInstructionsTv.setText("码率1200K，清晰画质，对用户的网络要求较高");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.live_next_tv://下一步
                if (isAllChecked()) {
                    // Re-reads the radios so the extras carry the current clarity, not the value
                    // from startup.
                    checkClarity();
                    intent = new Intent(mActivity, MyLivingActivity.class);
                    intent.putExtra("address", address);
                    intent.putExtra("live_id", mLiveId);
                    intent.putExtra("live_title", mTitle);
                    intent.putExtra("detail_name", mDetailName);
                    intent.putExtra("screen_state", screenState);
                    intent.putExtra("video_resolution", videoResolution);
                    intent.putExtra("video_bitrate", videoBitRate);
                    intent.putExtra("share_url", mShareUrl);
                    intent.putExtra("share_summary", mShareSummary);
                    intent.putExtra("share_photo", mSharePhoto);
                    startActivity(intent);
                }
                break;
            case R.id.my_top_back:
                finish();
                break;
            case R.id.live_landscape_ll:
                // setChecked then fires the checkbox listeners, which assign the same screenState
                // again.
                screenState = 0;
                mLandscapeCb.setChecked(true);
                mVerticalCb.setChecked(false);
                break;
            case R.id.live_vertical_screen_ll:
                screenState = 1;
                mLandscapeCb.setChecked(false);
                mVerticalCb.setChecked(true);
                break;
        }
    }

    /**
     * 校验用户选择的清晰度
     */
    private void checkClarity() {
        if (mRadioButton360.isChecked()) {
            videoResolution = 0;
            videoBitRate = 500;
            mInstructionsTv.setText("码率500K，较差画质，适用于推流网络状况较差的直播需求");
        } else if (mRadioButton480.isChecked()) {
            videoResolution = 1;
            videoBitRate = 800;
            mInstructionsTv.setText("码率800K，普通画质，适用于互动性较高的直播需求");
        } else if (mRadioButton540.isChecked()) {
            videoResolution = 2;
            videoBitRate = 1000;
            mInstructionsTv.setText("码率1000K，良好画质，对用户的网络有一定要求");
        } else {
            videoResolution = 3;
            videoBitRate = 1200;
            mInstructionsTv.setText("码率1200K，清晰画质，对用户的网络要求较高");
        }
    }

    /**
     * 更改直播状态为忙碌
     */
    private void updateLiveStatus() {
        RequestParams params = new RequestParams(Constants.URL_LIVE_STATUS);
        LoginUtils.getUserToken(mActivity);
        String session = LoginUtils.getUserSession(mActivity);

        params.addBodyParameter("sessionid", session);
        params.addBodyParameter("id", mLiveId + "");
        // Posts the chosen live id with type "1"; on status 200 the reply opens MyLivingActivity
        // with fewer extras than onClick sends (no detail_name or share fields).
        params.addBodyParameter("type", "1");

        CommonUtils.getRequestParameters(params, TAG + "更改直播状态为忙碌");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.i(TAG, "请求地址:" + Constants.URL_LIVE_STATUS + "\n请求结果:" + result.toString());
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getString throws when "message" is missing, so such a reply is caught and
                    // nothing opens, whatever its status.
                    String message = jsonObject.getString("message");
                    if (jsonObject.optInt("status") == 200) {
                        LogUtils.i(TAG, "更改直播状态为忙碌成功---message：" + message);
                        Intent intent = new Intent(mActivity, MyLivingActivity.class);
                        intent.putExtra("address", address);
                        intent.putExtra("live_id", mLiveId);
                        intent.putExtra("live_title", mTitle);
                        intent.putExtra("screen_state", screenState);
                        intent.putExtra("video_resolution", videoResolution);
                        intent.putExtra("video_bitrate", videoBitRate);
                        startActivity(intent);
                    } else {
                        LogUtils.i(TAG, "更改直播状态为忙碌失败---message：" + message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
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

    /**
     * 校验选择项
     */
    private boolean isAllChecked() {
        boolean flag = false;
        // Channel is checked before orientation, so a user missing both sees only the channel
        // prompt.
        if (CommonUtils.isNull(address)) {
            ToastUtils.displayToast(mActivity, "请您先选择直播通道");
        } else if (!(mLandscapeCb.isChecked() || mVerticalCb.isChecked()) || screenState == -1) {
            ToastUtils.displayToast(mActivity, "请您先选择直播方式");
        } else {
            flag = true;
        }
        return flag;
    }

    private void showEmptyLayout() {
        // 列表为空,显示缺省页
        mEmptyView = LayoutInflater.from(mActivity).inflate(R.layout.empty_layout, null);
        TextView tv = (TextView) mEmptyView.findViewById(R.id.empty_tv);
        tv.setText("暂无数据");
        ImageView img = (ImageView) mEmptyView.findViewById(R.id.empty_img);
        img.setImageResource(R.mipmap.ic_list_empty);
        // The view is inflated without a parent and handed to the inner ExpandableListView, not to
        // the pull-to-refresh wrapper.
        mListView.getRefreshableView().setEmptyView(mEmptyView);
    }
}
