/*
 * Shows the signed-in user's uploaded videos in a pull-to-refresh list, with a delete mode,
 * resuming of unfinished uploads and opening of finished ones. initData requests one page and
 * processData merges it into mSourceBeanList, rebuilding MyVideoAdapter each time. isMulChoice,
 * mSelectedList and the beans' checked flags are shared between the activity and the adapter, so
 * the flag must be set before a new adapter is built. The adapter registers one Observer with
 * UploadVideoManager for the row of the video being uploaded, and onDestroy removes it.
 */
package com.calberia.juxian.activity.mycenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.calberia.juxian.Manager.UploadVideoManager;
import com.calberia.juxian.R;
import com.calberia.juxian.activity.other.BaseFragmentActivity;
import com.calberia.juxian.bean.SourceVideo;
import com.calberia.juxian.bean.Truck;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.service.UploadVideoService;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.IconfontUtils;
import com.calberia.juxian.util.ImageUtil;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.LoginUtils;
import com.calberia.juxian.util.ProgressDialogUtils;
import com.calberia.juxian.util.ToastUtils;
import com.calberia.juxian.view.LoadingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.task.Priority;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MyVideoActivity extends BaseFragmentActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView> {
    /**
     * Self reference used wherever a Context or the activity is needed inside anonymous callbacks.
     */
    private MyVideoActivity mActivity = MyVideoActivity.this;
    private String TAG = "MyVideoActivity";

    /**
     * 顶部标题
     */
    private TextView mBackIv;
    private TextView mTitleTv;
    private ImageView mDeleteIv;
    private TextView mCancelTv;

    private LinearLayout mDeleteLayout;
    private PullToRefreshListView mListView;
    private LoadingView loadingView;

    /**
     * Backing list shared with every MyVideoAdapter instance; processData clears or appends to it,
     * and deleteCheckedItem trims it locally before the server call.
     */
    private List<SourceVideo> mSourceBeanList = new ArrayList<>();
    /**
     * Beans picked for deletion, filled by select-all and by row clicks in delete mode; cleared
     * whenever the layout switches mode.
     */
    private List<SourceVideo> mSelectedList;
    private View mEmptyView;
    private TextView mSelectAllTv;
    private TextView mDeleteTv;

    /**
     * 启动视频详情页的请求码
     */
    private static final int RESULT_BACK = 20;
    /**
     * Next page to request: reset to 1 on refresh, retry or return from detail, and raised by one
     * after each non-empty successful page.
     */
    private int mPage = 1;
    /**
     * Read by the MyVideoAdapter constructor to decide whether checkboxes start visible, so it
     * must be set before the adapter is rebuilt.
     */
    private boolean isMulChoice = false;
    private ProgressDialog mDialog = null;
    private MyVideoAdapter mAdapter;
    /**
     * Tracks whether the select-all button currently means select or undo, driving its label
     * switch in onClick.
     */
    private boolean isSelectAll = false;
    /**
     * Sourceid of the last video whose upload was resumed; a row click for the same id does not
     * start another UploadVideoService.
     */
    int lastTruckId = 0;
    /**
     * Assigned from UploadVideoManager in getView; mObserver is the single observer this screen
     * keeps registered on it.
     */
    private UploadVideoManager observable;
    private Observer mObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_video);
        initViews();
        initData(1);
        setListeners();
    }

    @Override
    protected void onDestroy() {
        // Both can still be null if no row ever matched the running upload, so getView never
        // registered anything.
        if (observable != null && mObserver != null) {
            observable.deleteObserver(mObserver);
            mObserver = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void initViews() {

        mSelectedList = new ArrayList<>();
        mBackIv = (TextView) findViewById(R.id.my_top_back);
        mBackIv.setTypeface(IconfontUtils.getTypeface(mActivity));
        mTitleTv = (TextView) findViewById(R.id.my_top_title);
        mDeleteIv = (ImageView) findViewById(R.id.my_top_delete);
        mCancelTv = (TextView) findViewById(R.id.my_top_store);
        mDeleteLayout = (LinearLayout) findViewById(R.id.my_delete_layout);
        mSelectAllTv = (TextView) findViewById(R.id.my_select_all_tv);
        mDeleteTv = (TextView) findViewById(R.id.my_delete_tv);
        mListView = (PullToRefreshListView) findViewById(R.id.live_list_view);
        loadingView = (LoadingView) findViewById(R.id.loading_view);
        // The loading view stays in its loading state until initData's callback reports success or
        // failure.
        loadingView.loading();

        mTitleTv.setText(R.string.my_video);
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
                // The list position is one ahead of the data index, so position 1 maps to
                // mSourceBeanList index 0.
                SourceVideo sourceBean = mSourceBeanList.get(position - 1);
                if (sourceBean.isChecked()) {
                    sourceBean.setChecked(false);
                } else {
                    sourceBean.setChecked(true);
                }
                // Only the bean's checked flag is toggled here; mSelectedList is updated by the
                // row's own click handler in getView.
                mAdapter.setChecks(mSourceBeanList);
                mAdapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_select_all_tv:
                // The same button alternates between selecting every row (label becomes "撤销") and
                // clearing them (label back to "全选").
                if (!isSelectAll) {
                    mSelectAllTv.setText("撤销");
                    selectAllItem();
                } else {
                    mSelectAllTv.setText("全选");
                    cancelAllItem();
                }
                break;
            case R.id.my_delete_tv:
                deleteCheckedItem();
                break;
            case R.id.my_top_store:
                showLayoutNormal();
                break;
            case R.id.my_top_back:
                finish();
                break;
            case R.id.my_top_delete:
                showLayoutToDelete();
                break;
            default:
                break;
        }
    }

    /**
     * 删除选中的item
     */
    public void deleteCheckedItem() {
        // An empty selection only shows a toast, which also keeps deleteServerData from building
        // an id string from no ids.
        if (mSelectedList.size() == 0) {
            ToastUtils.displayCenterToast(mActivity, "请您先选择要删除的视频!");
        } else {
            isMulChoice = false;
            // Each selected bean is matched to list entries by sourceid, and matches are removed
            // from the shared list before the server is asked.
            for (int i = 0; i < mSelectedList.size(); i++) {
                for (int j = 0; j < mSourceBeanList.size(); j++) {
                    if (mSelectedList.get(i).getSourceid() == mSourceBeanList.get(j).getSourceid()) {
                        mSourceBeanList.remove(j);
                    }
                }
            }
            // The request builds its id string right away, before showLayoutNormal clears
            // mSelectedList on the next line.
            deleteServerData(mSelectedList);
            showLayoutNormal();
        }
    }

    /**
     * Unchecks every bean and rebuilds the adapter so rows rebind their checkboxes from the beans'
     * cleared flags.
     */
    private void cancelAllItem() {
        Iterator<SourceVideo> iterator = mSourceBeanList.iterator();
        while (iterator.hasNext()) {
            SourceVideo sourceBean = iterator.next();
            sourceBean.setChecked(false);
        }
        mSelectedList.clear();
        mAdapter.setChecks(mSourceBeanList);
        // A new adapter also drops the old per-position view cache, so every row is inflated again
        // with fresh state.
        mAdapter = new MyVideoAdapter(mSourceBeanList, mActivity);
        mListView.setAdapter(mAdapter);
        isSelectAll = false;
    }

    /**
     * 全选
     */
    public void selectAllItem() {
        // Clearing first means a second select-all does not add the same beans twice.
        mSelectedList.clear();
        Iterator<SourceVideo> iterator = mSourceBeanList.iterator();
        while (iterator.hasNext()) {
            SourceVideo sourceBean = iterator.next();
            sourceBean.setChecked(true);
            mSelectedList.add(sourceBean);
        }
        mAdapter.setChecks(mSourceBeanList);
        mAdapter = new MyVideoAdapter(mSourceBeanList, mActivity);
        mListView.setAdapter(mAdapter);
        isSelectAll = true;
    }

    /**
     * 显示点击删除的布局
     */
    private void showLayoutToDelete() {
        // The flag is set before the new adapter below is built, so its constructor marks every
        // checkbox visible.
        isMulChoice = true;
        mSelectedList.clear();
        mDeleteIv.setVisibility(View.GONE);
        mCancelTv.setVisibility(View.VISIBLE);
        mDeleteLayout.setVisibility(View.VISIBLE);
        // Writes go to the current adapter's map, which is then replaced by a new adapter built
        // with isMulChoice true.
        for (int i = 0; i < mSourceBeanList.size(); i++) {
            mAdapter.visiblecheck.put(i, 0);
        }
        // In delete mode the top delete icon is GONE; row clicks test that visibility to skip
        // upload and detail actions.
        mAdapter = new MyVideoAdapter(mSourceBeanList, mActivity);
        mListView.setAdapter(mAdapter);
    }

    /**
     * 显示常规布局
     */
    private void showLayoutNormal() {
        // Restores normal mode by clearing the selection, the beans' checked flags and the
        // select-all label, then rebuilding the adapter with checkboxes hidden.
        isMulChoice = false;
        mSelectedList.clear();
        for (SourceVideo sourceBean : mSourceBeanList) {
            sourceBean.setChecked(false);
        }
        isSelectAll = false;
        mSelectAllTv.setText("全选");
        mAdapter = new MyVideoAdapter(mSourceBeanList, mActivity);
        mListView.setAdapter(mAdapter);
        mDeleteLayout.setVisibility(View.GONE);
        mDeleteIv.setVisibility(View.VISIBLE);
        mCancelTv.setVisibility(View.GONE);
    }

    /**
     * Sends the selected sourceids to the delete endpoint; the parameter shadows the field of the
     * same name.
     */
    private void deleteServerData(List<SourceVideo> mSelectedList) {
        mDialog = ProgressDialogUtils.creatProgressDialog(mActivity, "正在删除...", true);
        RequestParams params = new RequestParams(Constants.URL_DELETE_SOURCE);
        String session = LoginUtils.getUserSession(mActivity);
        LoginUtils.getUserToken(mActivity);
        // Joins the ids with commas and then trims the trailing one: ids 5 and 9 give "5,9," and
        // then "5,9".
        String selectedId = "";
        for (int i = 0; i < mSelectedList.size(); i++) {
            int id = mSelectedList.get(i).getSourceid();
            selectedId = selectedId + id + ",";
        }
        // Needs at least one id; deleteCheckedItem only calls here with a non-empty selection.
        String mSelectedId = selectedId.substring(0, selectedId.length() - 1);
        params.addBodyParameter("sourceid", mSelectedId);
        params.addBodyParameter("sessionid", session);
        params.addBodyParameter("type", "2");
        // Logs the body parameters with the session id masked.
        getRequestParameters(params);

        // The rows were already removed locally, so success only confirms with a toast; a non-200
        // status shows the server's message.
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                LogUtils.i(TAG, "请求地址:" + Constants.URL_DELETE_SOURCE
                        + "\n请求结果:" + result.toString());

                JSONObject root = null;
                try {
                    root = new JSONObject(result);

                    String message = root.getString("message");
                    int status = root.optInt("status");
                    if (status == 200) {
                        ToastUtils.displayCenterToast(mActivity, "删除成功!");
                    } else {
                        ToastUtils.displayCenterToast(mActivity, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a failed request the list is reloaded from page 1, putting the locally
                // removed rows back from the server's data.
                ToastUtils.displayCenterToast(mActivity, "删除失败!");
                mPage = 1;
                initData(mPage);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after both success and error, so the progress dialog is closed either way.
                dismissDialog();
            }
        });
    }

    /**
     * Checks null and isShowing so it does nothing before any dialog has been created.
     */
    private void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }


    /**
     * Requests one page of the user's videos and passes the response to processData; the caller
     * chooses the page, normally mPage.
     */
    private void initData(int page) {
        RequestParams params = new RequestParams(Constants.URL_VIDEO_LIST);
        String session = LoginUtils.getUserSession(mActivity);
        // UI_TOP priority puts this list request ahead of other queued xUtils tasks.
        params.setPriority(Priority.UI_TOP);
        params.addBodyParameter("sessionid", session);
        params.addBodyParameter("page", page + "");
        // Logs the parameters through the shared helper under this screen's tag.
        CommonUtils.getRequestParameters(params, TAG + "我的视频请求参数:");

        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                // Ends the pull-to-refresh indicator on both success and error so the list does
                // not stay in its refreshing state.
                mListView.onRefreshComplete();
                loadingView.loadSuccess();
                LogUtils.i(TAG, "请求地址:" + Constants.URL_VIDEO_LIST
                        + "\n请求结果:" + result.toString());
                processData(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mListView.onRefreshComplete();
                loadingView.loadFailed();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

        // A retry asks for page 1, with mPage reset first.
        loadingView.setOnFailedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPage = 1;
                initData(mPage);
            }
        });

    }

    /**
     * Parses the list response, shows the empty view when total is "0", and on status 200 replaces
     * or extends the list depending on mPage.
     */
    private void processData(String json) {
        JSONObject root;
        try {
            root = new JSONObject(json);
            String message = root.getString("message");
            int status = root.optInt("status");

            // A missing result object or list array throws JSONException, which is caught below,
            // so nothing in the list changes.
            JSONObject jsonResult = root.getJSONObject("result");
            String total = jsonResult.getString("total");
            // With no videos at all the delete icon is made INVISIBLE, which also makes row clicks
            // skip both the upload and the detail branch.
            if ("0".equals(total)) {
                showEmptyLayout();
                mDeleteIv.setVisibility(View.INVISIBLE);
            }

            JSONArray jsonArray = jsonResult.getJSONArray("list");
            LogUtils.i(TAG, "JSONArray:" + jsonArray.length());
            // The status check comes after total and list are read, so a non-200 reply still needs
            // those fields to reach the toast.
            if (status == 200) {
                List<SourceVideo> sourceBeanList = SourceVideo.arraySourceVideoFromData(jsonArray.toString());
                // An empty page clears the list only when it is page 1; on later pages it just
                // returns without raising mPage.
                if (sourceBeanList == null || sourceBeanList.isEmpty()) {
                    LogUtils.i(TAG, "aaaaaaaaaaaaaaaaaaaaaaaa");
                    if (mPage == 1) {
                        mSourceBeanList.clear();
                        mAdapter = new MyVideoAdapter(mSourceBeanList, mActivity);
                        mListView.setAdapter(mAdapter);
                    }
                    return;
                }
                LogUtils.i(TAG, "bbbbbbbbbbbbbbbbb");
                // Page 1 replaces the list contents and any later page appends; both rebuild the
                // adapter around the shared list.
                if (mPage == 1) {
                    mSourceBeanList.clear();
                    mSourceBeanList.addAll(sourceBeanList);
                    mAdapter = new MyVideoAdapter(mSourceBeanList, mActivity);
                    mListView.setAdapter(mAdapter);
                } else {
                    mSourceBeanList.addAll(sourceBeanList);
                    mAdapter = new MyVideoAdapter(mSourceBeanList, mActivity);
                    mListView.setAdapter(mAdapter);
                    // Scrolls back near where appended rows start: after page 1 mPage is 2, so
                    // loading more selects position (2 - 1) * 10 - 3 = 7.
                    mListView.getRefreshableView().setSelection((mPage - 1) * 10 - 3);
                }
                // Raised only after a non-empty page with status 200, so the next load-more asks
                // for the following page.
                mPage++;
            } else {
                ToastUtils.displayToast(mActivity, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Inflates a fresh empty-state view and attaches it as the ListView's empty view, shown while
     * the adapter has no rows.
     */
    private void showEmptyLayout() {
        mEmptyView = LayoutInflater.from(mActivity).inflate(R.layout.empty_layout, null);
        ((TextView) mEmptyView.findViewById(R.id.empty_tv)).setText("您暂无回传记录");
        ((ImageView) mEmptyView.findViewById(R.id.empty_img)).setImageResource(R.mipmap.ic_list_empty);
        mListView.getRefreshableView().setEmptyView(mEmptyView);
    }

    /**
     * Binds SourceVideo beans to rows, caches one row view per position, shows upload progress on
     * the row being uploaded, and routes row clicks to selection, upload resume or the detail
     * screen.
     */
    class MyVideoAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        private List<SourceVideo> list;
        private MyVideoActivity activity;
        /**
         * Per-position initial checkbox states; every entry starts false, and getView then
         * overrides the checkbox from the bean's checked flag.
         */
        public HashMap<Integer, Boolean> ischeck;// 边框选框map集合
        // 选框的map集合（控制选框的显示或隐藏）
        public HashMap<Integer, Integer> visiblecheck;
        private ImageLoader imageLoader;
        private HashMap<Integer, View> mView;
        private ProgressBar mProgress;
        private TextView mProgressText;

        private TextView oLoadSuccess;
        private TextView oLoading;
        private TextView oLoadFail;

        /**
         * A new adapter is made on every data or mode change, so the maps built here always match
         * the list size at that moment.
         */
        public MyVideoAdapter(List<SourceVideo> list, MyVideoActivity activity) {
            super();
            this.list = list;
            this.activity = activity;
            imageLoader = ImageLoader.getInstance();
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mView = new HashMap<>();

            visiblecheck = new HashMap<Integer, Integer>();
            ischeck = new HashMap<Integer, Boolean>();

            // In getView a visiblecheck value of 0 shows the checkbox and 4 hides it, so this
            // branch decides checkbox visibility for every row.
            if (isMulChoice) {
                for (int i = 0; i < list.size(); i++) {
                    // 多选模式下显示CheckBox
                    ischeck.put(i, false);
                    visiblecheck.put(i, 0);

                }
            } else {
                for (int i = 0; i < list.size(); i++) {
                    // 默认隐藏CheckBox
                    ischeck.put(i, false);
                    visiblecheck.put(i, 4);

                }
            }

        }

        /**
         * Only swaps the list reference; callers still rebuild or notify the adapter to redraw.
         */
        public void setChecks(List<SourceVideo> data) {
            this.list = data;
        }


        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public SourceVideo getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Fills a row with title, views, upload status and thumbnail, attaches the upload observer
         * to the matching row, and sets the row click behavior.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views are cached by position in mView instead of reusing convertView, so each
            // position is inflated once per adapter instance.
            View view = mView.get(position);
            if (null == view) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.view_list_my_video_item, null);
                //显示复选框状态
                holder.mDeleteCb = (CheckBox) view.findViewById(R.id.my_image_text_cb);
                holder.mImage = (ImageView) view.findViewById(R.id.view_my_image_iv);
                holder.mVideoFlag = (ImageView) view.findViewById(R.id.view_video_flag);
                holder.mTitle = (TextView) view.findViewById(R.id.view_my_title_tv);
                holder.mNumber = (TextView) view.findViewById(R.id.view_my_number_tv);
                holder.mState = (TextView) view.findViewById(R.id.view_my_state_tv);
                holder.mViews = (TextView) view.findViewById(R.id.view_my_views_tv);
                //添加加载状态
                holder.mLoadSuccess = (TextView) view.findViewById(R.id.view_list_upload_success_tv);
                holder.mLoading = (TextView) view.findViewById(R.id.view_list_upload_ing_tv);
                holder.mLoadFail = (TextView) view.findViewById(R.id.view_list_upload_fail_tv);
                //添加进度条
                holder.verticalProgressBar = (ProgressBar) view.findViewById(R.id.civ);
                holder.verticalProgressTextView = (TextView) view.findViewById(R.id.progress_text);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.mVideoFlag.setVisibility(View.VISIBLE);
            // This initial state is overwritten below by the bean's own checked flag, which
            // decides what the checkbox finally shows.
            holder.mDeleteCb.setChecked(ischeck.get(position));
            if (visiblecheck.get(position) == 0) {
                // cb选框的显示状态为显示
                holder.mDeleteCb.setVisibility(View.VISIBLE);
            } else {
                // cb选框的显示状态为隐藏
                holder.mDeleteCb.setVisibility(View.INVISIBLE);
            }

            final SourceVideo bean = list.get(position);
            holder.mTitle.setText("" + bean.getTitle());
            holder.mViews.setText(bean.getViews() + "人观看");
            LogUtils.i(TAG, "bean.getTitle():" + bean.getTitle() + ",bean.getViews():" + bean.getViews());

            final int state = bean.getState(); //_state  视频回传状态 0：正在回传；1：回传成功；2：回传失败；
            if (state == 0) {
                holder.mLoadSuccess.setText("正在回传");
                Drawable drawable = getResources().getDrawable(R.drawable.shape_live_list_tv);
                holder.mLoadSuccess.setBackground(drawable);

                // A row still marked as uploading is shown as failed, with a toast, when no
                // network is available at bind time; the toast can appear once per bound row.
                if (!CommonUtils.isNetworkAvailable(mActivity)) {
                    ToastUtils.displayCenterToast(mActivity, "请检查网络设置!");
                    holder.mLoadSuccess.setText("回传失败");
                    Drawable bgDrawable = getResources().getDrawable(R.drawable.shape_live_list_fail_tv);
                    holder.mLoadSuccess.setBackground(bgDrawable);
                }

            } else if (state == 1) {
                holder.mLoadSuccess.setText("回传成功");
                Drawable drawable = getResources().getDrawable(R.drawable.shape_live_list_success_tv);
                holder.mLoadSuccess.setBackground(drawable);
                holder.verticalProgressBar.setVisibility(View.INVISIBLE);
                holder.verticalProgressTextView.setVisibility(View.INVISIBLE);
            } else if (state == 2) {
                holder.mLoadSuccess.setText("回传失败");
                Drawable drawable = getResources().getDrawable(R.drawable.shape_live_list_fail_tv);
                holder.mLoadSuccess.setBackground(drawable);
            }
            // Captured as final so the image loader's callback can set the bitmap on this row's
            // image view.
            final ImageView mImg = holder.mImage;
            imageLoader.loadImage(bean.getPhoto(), ImageUtil.getNormalImageOptions(), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    if (!CommonUtils.isNull(bean.getPhoto())) {
                        mImg.setImageBitmap(loadedImage);
                    }
                }
            });

            // The bean's checked flag wins over ischeck, so select-all and cancel keep their state
            // when rows are rebound.
            if (bean.isChecked()) {
                holder.mDeleteCb.setChecked(true);
            } else {
                holder.mDeleteCb.setChecked(false);
            }
            // Stores the row so the next getView for this position reuses it and its holder.
            mView.put(position, view);

            final ViewHolder finalHolder = holder;
            int itemId = bean.getSourceid();
            // The manager reports which sourceid is uploading, its progress and its preview
            // bitmap, and these are compared with this row.
            observable = UploadVideoManager.getObservable();
            int upLoadId = observable.getId();
            Bitmap videoBitmap = observable.getBitmap();

            // Only the row whose sourceid equals the upload manager's current id shows live
            // progress, while it is not yet done; every other row hides the bar.
            if (upLoadId == itemId && state != 1) {
                holder.verticalProgressBar.setVisibility(View.VISIBLE);
                holder.verticalProgressTextView.setVisibility(View.VISIBLE);
                if (videoBitmap != null) {
                    Bitmap bitmap = CommonUtils.bigBitmapToSmall(videoBitmap);
                    holder.mImage.setImageBitmap(bitmap);
                }

                int progress = observable.getProgress();
                // The bar runs inversely to the percentage: progress 30 sets the bar to 70 and the
                // text to "30%".
                holder.verticalProgressBar.setProgress(100 - progress);
                holder.verticalProgressTextView.setText(progress + "%");
                MyObserver myObserver = new MyObserver(holder.verticalProgressBar,
                        holder.verticalProgressTextView, holder.mLoadSuccess, holder.mLoading, holder.mLoadFail);
                // Only one observer is kept registered: the one from the previous binding is
                // removed before the new one, tied to this row's views, is added.
                if (mObserver != null) {
                    observable.deleteObserver(mObserver);
                }
                mObserver = myObserver;
                observable.addObserver(myObserver);
                // At 100% the bar and text are hidden even though the observer stays registered.
                if (progress == 100) {
                    holder.verticalProgressBar.setVisibility(View.GONE);
                    holder.verticalProgressTextView.setVisibility(View.GONE);
                }
            } else {
                holder.verticalProgressBar.setVisibility(View.GONE);
                holder.verticalProgressTextView.setVisibility(View.GONE);
            }

            /**
             * 点击重传视频文件并且启动UploadVideoService
             */
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In delete mode a click toggles the checkbox and adds or removes the bean in
                    // mSelectedList; the upload and detail branches below then do nothing because
                    // the delete icon is GONE.
                    if (isMulChoice) {
                        if (finalHolder.mDeleteCb.isChecked()) {
                            finalHolder.mDeleteCb.setChecked(false);
                            mSelectedList.remove(list.get(position));
                        } else {
                            finalHolder.mDeleteCb.setChecked(true);
                            mSelectedList.add(list.get(position));
                        }
                    }

                    int currentTruckId = bean.getSourceid();
                    //点击后弹出进度条
                    //只有未回传成功的视频可以点击续传
                    if (state != 1) {
                        // Only the last resumed id is kept, so clicking the same unfinished video
                        // twice in a row starts the service once, while clicking another video
                        // first allows it again.
                        if (lastTruckId != currentTruckId) {
                            // The visible delete icon marks normal mode with data loaded, so
                            // resume only happens outside delete mode.
                            if (mDeleteIv.getVisibility() == View.VISIBLE) {
                                List<Truck> trunk = bean.getTrunk();
                                lastTruckId = currentTruckId;//防止同一个视频文件重复启动服务。
                                String filePath = bean.getPath();
                                final ArrayList<String> failList = new ArrayList<>();
                                // Builds 1-based numbers of the trunks with state 0 or 3: trunk
                                // states [1, 0, 3] give failList ["2", "3"].
                                for (int i = 0; i < trunk.size(); i++) {
                                    int truckState = trunk.get(i).getState();
                                    //点击过的上传到一半的文件
                                    if (truckState == 0 || truckState == 3) {
                                        failList.add((i + 1) + "");
                                    }
                                }

                                // With no such trunk there is nothing to resume, so the click ends
                                // here, after lastTruckId has already been set to this id.
                                if (failList.size() == 0) {
                                    return;
                                }

                                finalHolder.verticalProgressBar.setVisibility(View.VISIBLE);
                                finalHolder.verticalProgressTextView.setVisibility(View.VISIBLE);

                                // When the manager reports exactly 1, the value stored through
                                // LoginUtils is shown instead.
                                int failProgress = observable.getProgress();
                                if (failProgress == 1) {
                                    failProgress = LoginUtils.getProgress(mActivity);
                                }
                                finalHolder.verticalProgressBar.setProgress(100 - failProgress);
                                finalHolder.verticalProgressTextView.setText(failProgress + "%");

                                finalHolder.mLoadSuccess.setText("正在回传");
                                Drawable drawable = getResources().getDrawable(R.drawable.shape_live_list_tv);
                                finalHolder.mLoadSuccess.setBackground(drawable);
                                // Resuming starts by constructing UploadVideoService with the
                                // video id, file path and the trunk numbers to send again.
                                new UploadVideoService(mActivity, currentTruckId, filePath, failList);
                                LogUtils.i(TAG, "开启上传服务UploadVideoService开始续传视频文件");
                                LogUtils.i(TAG, "断点续传参数:" +
                                        "truckId:" + currentTruckId + ",filePath" + filePath + ",failList" + failList.toString());


                                LogUtils.i(TAG + "onItemClick:", trunk.toString());
                                // The list is cleared after the call, so the service would see an
                                // empty list if it read it later instead of copying it.
                                failList.clear();
                            }
                        }
                    }

                    // Only finished uploads open the detail screen, and only in normal mode; the
                    // request code lets onActivityResult reload afterwards.
                    if (state == 1) {
                        if (mDeleteIv.getVisibility() == View.VISIBLE) {

                            Intent intent = new Intent(MyVideoActivity.this, VideoDetailActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("video_bean", bean);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, RESULT_BACK);
                        }
                    }
                }

            });

            return view;
        }

        /**
         * Called by the observer for every progress value; 100 hides the bar and marks the row
         * successful, and any other value shows it as uploading.
         */
        public void updateProgress(int data) {
            mProgress.setProgress(100 - data);
            mProgressText.setText(data + "%");
            if (data == 100) {
                mProgress.setVisibility(View.GONE);
                mProgressText.setVisibility(View.GONE);
                oLoadSuccess.setText("回传成功");
                oLoadSuccess.setBackground(getResources().getDrawable(R.drawable.shape_live_list_success_tv));
                LogUtils.i("progress == 100---->", "回传成功了");
            } else {
                oLoadSuccess.setText("正在回传");
                Drawable drawable = getResources().getDrawable(R.drawable.shape_live_list_tv);
                oLoadSuccess.setBackground(drawable);
            }
            LogUtils.i("我的视频列表进度条", data + "");
        }

        class ViewHolder {
            CheckBox mDeleteCb;
            ImageView mImage;
            ImageView mVideoFlag;
            TextView mTitle;
            TextView mNumber;
            TextView mState;
            TextView mViews;
            ProgressBar verticalProgressBar;
            TextView verticalProgressTextView;

            TextView mLoadSuccess;
            TextView mLoading;
            TextView mLoadFail;
            ImageView mLoadStateFail;
            ImageView mLoadStateSuccess;
        }

        /**
         * Observer attached to UploadVideoManager that forwards each update to updateProgress.
         */
        class MyObserver implements Observer {

            /**
             * Stores the row's views in the adapter's fields rather than its own, so
             * updateProgress always draws into the row of the most recently created observer.
             */
            public MyObserver(ProgressBar pv, TextView downText, TextView mLoadSuccess,
                              TextView Loading, TextView mLoadFail) {
                mProgress = pv;
                mProgressText = downText;
                oLoadSuccess = mLoadSuccess;
                oLoading = Loading;
                oLoadFail = mLoadFail;
            }

            @Override
            public void update(Observable observable, Object data) {
                // The data passed with each notification is taken as an Integer percentage.
                updateProgress((Integer) data);
            }

        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull from the top reloads from page 1; pull from the bottom loads the page mPage points
        // to, already one past the last loaded page.
        PullToRefreshBase.Mode mode = refreshView.getCurrentMode();
        switch (mode) {
            // 下拉刷新操作
            case PULL_FROM_START:
                mPage = 1;
                LogUtils.i(TAG + "刷新操作:", "PULL_FROM_START");
                initData(mPage);
                break;
            // 加载更多操作
            case PULL_FROM_END:
                LogUtils.i(TAG + "加载更多操作:", "PULL_FROM_END");
                initData(mPage);
                break;
            default:
                break;
        }
    }

    /**
     * 获取请求参数
     *
     * @param params 参数
     */
    private void getRequestParameters(RequestParams params) {
        // Joins the string parameters as key=value pairs separated by "&", printing "***" for
        // sessionid.
        List<KeyValue> keyValues = params.getStringParams();
        StringBuffer paramsBuffer = new StringBuffer();
        for (KeyValue kv : keyValues) {
            String key = kv.key;
            paramsBuffer.append(key);
            paramsBuffer.append("=");
            // 会话标识不写入日志
            String value = "sessionid".equals(key) ? "***" : kv.getValueStr();
            paramsBuffer.append(value);
            paramsBuffer.append("&");
        }
        String paramString = paramsBuffer.toString();
        // Drops the trailing "&"; this relies on at least one parameter having been added, as
        // deleteServerData always does.
        String sParamString = paramString.substring(0, paramString.length() - 1);
        LogUtils.i(TAG, "请求参数" + sParamString);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is checked, so any screen started for a result here that returns
        // RESULT_OK reloads the list from page 1.
        switch (resultCode) {
            case Activity.RESULT_OK:
                mPage = 1;
                LogUtils.i(TAG + "onActivityResult", "刷新");
                initData(mPage);
                break;
            default:
                break;
        }
    }

}
