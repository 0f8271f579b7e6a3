/*
 * Shows the signed-in user's uploaded image-text items in a pull-to-refresh list that is fetched
 * from the server page by page. It also offers a multi-select mode for deleting items and shows
 * live progress for the item that is currently uploading. onCreate builds the views, requests page
 * 1 and wires the listeners, and processData parses each response into mSourceBeanList. That list,
 * mSelectedList and isMulChoice are shared by the activity and the inner ImageTextAdapter. Most
 * mode changes rebuild the adapter, whose constructor reads isMulChoice, so the flag must be set
 * before the new adapter is created.
 */
package com.calberia.juxian.activity.mycenter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.calberia.juxian.Manager.UploadPhotoManager;
import com.calberia.juxian.R;
import com.calberia.juxian.activity.other.BaseFragmentActivity;
import com.calberia.juxian.bean.SourceBean;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.service.UploadPhotoService;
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
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Serves as its own click listener for the title-bar and delete-bar buttons, and as the
 * pull-to-refresh listener for both pull directions.
 */
public class MyImageTextActivity extends BaseFragmentActivity implements
        View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView> {

    private MyImageTextActivity mActivity = this;
    private String TAG = "MyImageTextActivity";
    private PullToRefreshListView mListView;
    private TextView mBackIv;
    private TextView mTitleTv;
    private ImageView mDeleteIv;
    private TextView mCancelTv;
    private LinearLayout mDeleteLayout;
    private TextView mSelectAllTv;
    private TextView mDeleteTv;
    private List<SourceBean> mSourceBeanList = new ArrayList<>();
    private ImageTextAdapter mAdapter;
    /**
     * Starts at 1 and is set back to 1 by a pull from the start or a failed delete; processData
     * increments it only after a non-empty page arrives.
     */
    private int mPage = 1;                  //列表请求页数
    /**
     * Read by the ImageTextAdapter constructor to pick checkbox visibility, and by each row's
     * click listener to decide whether a tap toggles selection.
     */
    private boolean isMulChoice = false;    //是否多选
    /**
     * Filled by row taps in multi-select mode and by selectAllItem, and cleared on entering or
     * leaving delete mode; its source ids form the delete request.
     */
    private List<SourceBean> mSelectedList;     //已经选中的值
    private ProgressDialog mDialog = null;
    private boolean isSelectAll = false;
    private LoadingView loadingView;
    private View mEmptyView;
    /**
     * Assigned in getView the first time a row is bound, so it stays null until the list shows
     * data, which is why onDestroy checks it.
     */
    private UploadPhotoManager observable;
    /**
     * Holds the single observer registered with the upload manager; getView swaps it and onDestroy
     * removes it so the manager stops holding and notifying it after the activity is gone.
     */
    private Observer mUploadObserver;

    /**
     * Called from the delete request's onFinished; it does nothing when no dialog was created or
     * the dialog is already closed.
     */
    private void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_image_text);
        // initViews must run first because initData's callbacks and its retry listener use
        // loadingView and mListView.
        initViews();
        initData(1);
        setListeners();
    }

    @Override
    protected void onDestroy() {
        if (observable != null && mUploadObserver != null) {
            observable.deleteObserver(mUploadObserver);
            mUploadObserver = null;
        }
        super.onDestroy();
    }

    private void initViews() {
        // Created here so it exists before any click or delete can reach it.
        mSelectedList = new ArrayList<>();
        mBackIv = (TextView) findViewById(R.id.my_top_back);
        //  设置左上角字体
        mBackIv.setTypeface(IconfontUtils.getTypeface(mActivity));

        mTitleTv = (TextView) findViewById(R.id.my_top_title);
        mDeleteIv = (ImageView) findViewById(R.id.my_top_delete);
        mCancelTv = (TextView) findViewById(R.id.my_top_store);
        mDeleteLayout = (LinearLayout) findViewById(R.id.my_delete_layout);
        mSelectAllTv = (TextView) findViewById(R.id.my_select_all_tv);
        mDeleteTv = (TextView) findViewById(R.id.my_delete_tv);
        mListView = (PullToRefreshListView) findViewById(R.id.live_list_view);
        loadingView = (LoadingView) findViewById(R.id.loading_view);
        // The loading state stays on screen until initData's callback calls loadSuccess or
        // loadFailed.
        loadingView.loading();

        mTitleTv.setText(R.string.my_image_text);
        // The my_top_store view is reused as the cancel button and is made visible only in delete
        // mode.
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
                // Subtracts one to map the ListView position to the data index, treating position
                // 0 as the list's header row.
                SourceBean sourceBean = mSourceBeanList.get(position - 1);
                // Toggles only the bean's checked flag; getView copies that flag to the row
                // checkbox during the refresh below.
                if (sourceBean.isChecked()) {
                    sourceBean.setChecked(false);
                } else {
                    sourceBean.setChecked(true);
                }
                // The adapter keeps its cached row views, so the same views are rebound with the
                // new flag.
                mAdapter.setChecks(mSourceBeanList);
                mAdapter.notifyDataSetChanged();
            }
        });

    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.my_select_all_tv:
                //全选
                if (!isSelectAll) {
                    mSelectAllTv.setText("撤销");
                    selectAllItem();
                } else {
                    mSelectAllTv.setText("全选");
                    cancelAllItem();
                }
                break;
            case R.id.my_delete_tv:
                //删除按钮
                deleteCheckedItem();
                break;

            case R.id.my_top_store:
                //取消按钮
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

    //删除选中的条目
    public void deleteCheckedItem() {

        // With nothing selected, only a toast appears and the list stays in delete mode.
        if (mSelectedList.size() == 0) {
            ToastUtils.displayCenterToast(mActivity, "请您先选择要删除的图文!");
        } else {
            isMulChoice = false;
            //取消多选按钮
            for (int i = 0; i < mSelectedList.size(); i++) {
                for (int j = 0; j < mSourceBeanList.size(); j++) {
                    if (mSelectedList.get(i).getSourceid() == mSourceBeanList.get(j).getSourceid()) {
                        mSourceBeanList.remove(j);
                    }
                }
            }
            //删除服务器数据并刷新列表
            deleteServerData(mSelectedList);
            showLayoutNormal();
        }
    }

    //取消全选
    private void cancelAllItem() {
        // Clears every bean's flag so that the rebuilt adapter draws all rows unchecked.
        Iterator<SourceBean> iterator = mSourceBeanList.iterator();
        while (iterator.hasNext()) {
            SourceBean sourceBean = iterator.next();
            sourceBean.setChecked(false);
        }
        mSelectedList.clear();
        mAdapter.setChecks(mSourceBeanList);
        // A new adapter drops the row views cached in mView, so every row is inflated again and
        // redrawn from the beans.
        mAdapter = new ImageTextAdapter(mSourceBeanList, mActivity);
        mListView.setAdapter(mAdapter);
        isSelectAll = false;
    }

    //选择全部数据
    public void selectAllItem() {
        // Clearing first means pressing select-all twice does not add each bean twice.
        mSelectedList.clear();
        Iterator<SourceBean> iterator = mSourceBeanList.iterator();
        while (iterator.hasNext()) {
            SourceBean sourceBean = iterator.next();
            sourceBean.setChecked(true);
            mSelectedList.add(sourceBean);
        }
        mAdapter.setChecks(mSourceBeanList);
        mAdapter = new ImageTextAdapter(mSourceBeanList, mActivity);
        mListView.setAdapter(mAdapter);
        isSelectAll = true;
    }

    private void showLayoutToDelete() {
        isMulChoice = true;
        mSelectedList.clear();
        mDeleteIv.setVisibility(View.GONE);
        mCancelTv.setVisibility(View.VISIBLE);
        mDeleteLayout.setVisibility(View.VISIBLE);
        for (int i = 0; i < mSourceBeanList.size(); i++) {
            //每个checkbox显示都为0，隐藏都为4
            mAdapter.visiblecheck.put(i, CheckBox.VISIBLE);
        }
        //刷新
        mAdapter = new ImageTextAdapter(mSourceBeanList, mActivity);
        // The new adapter sees isMulChoice as true and therefore marks every checkbox VISIBLE.
        mListView.setAdapter(mAdapter);
    }

    private void showLayoutNormal() {
        // Resets every piece of selection state before the adapter is rebuilt, so the new adapter
        // hides all checkboxes.
        isMulChoice = false;
        mSelectedList.clear();
        for (SourceBean sourceBean : mSourceBeanList) {
            sourceBean.setChecked(false);
        }
        isSelectAll = false;
        mSelectAllTv.setText("全选");
        //刷新
        mAdapter = new ImageTextAdapter(mSourceBeanList, mActivity);
        mListView.setAdapter(mAdapter);
        mDeleteLayout.setVisibility(View.GONE);
        mDeleteIv.setVisibility(View.VISIBLE);
        mCancelTv.setVisibility(View.GONE);

    }


    /**
     * Needs a non-empty list: ids 3 and 8 give "3,8," and the substring trims the last comma to
     * "3,8". With an empty list the substring would throw, and deleteCheckedItem only calls this
     * when at least one item is selected.
     */
    private void deleteServerData(List<SourceBean> mSelectedList) {
        // Stored in the field so that onFinished can dismiss it.
        mDialog = ProgressDialogUtils.creatProgressDialog(mActivity, "正在删除...", true);
        RequestParams params = new RequestParams(Constants.URL_DELETE_SOURCE);
        String session = LoginUtils.getUserSession(mActivity);
        LoginUtils.getUserToken(mActivity);
        String selectedId = "";
        for (int i = 0; i < mSelectedList.size(); i++) {
            int id = mSelectedList.get(i).getSourceid();
            selectedId += id + ",";
        }
        String mSelectedId = selectedId.substring(0, selectedId.length() - 1);
        params.addBodyParameter("sourceid", mSelectedId);
        params.addBodyParameter("sessionid", session);
        params.addBodyParameter("type", "1");
        CommonUtils.getRequestParameters(params, TAG + "删除我的图文列表条目");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.i(TAG, "请求地址:" + Constants.URL_DELETE_SOURCE + "\n" + "请求结果:" + result.toString());
                JSONObject root = null;
                try {
                    root = new JSONObject(result);
                    String message = root.getString("message");
                    int status = root.optInt("status");
                    // Success does not reload, because the items were already removed from the
                    // local list.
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
                ToastUtils.displayCenterToast(mActivity, "删除失败!");
                // On failure the local removal no longer matches the server, so the list is
                // reloaded from page 1.
                mPage = 1;
                initData(mPage);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // onFinished follows success, error and cancellation alike, so the dialog is
                // closed in every case.
                dismissDialog();
            }
        });
    }

    /**
     * The page argument only sets the request; processData decides between replacing and appending
     * by reading mPage, and every caller passes mPage.
     */
    private void initData(int page) {
        RequestParams params = new RequestParams(Constants.URL_MY_PHOTO_LIST);
        String session = LoginUtils.getUserSession(mActivity);
        LoginUtils.getUserToken(mActivity);
        params.addBodyParameter("sessionid", session);
        params.addBodyParameter("page", page + "");
        CommonUtils.getRequestParameters(params, TAG + "我的图文列表");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Ends both the first-load state and any pull-to-refresh spinner before the body
                // is parsed.
                loadingView.loadSuccess();
                mListView.onRefreshComplete();
                LogUtils.i(TAG, "请求地址:" + Constants.URL_MY_PHOTO_LIST + "\n" + "请求结果:" + result.toString());
                processData(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mListView.onRefreshComplete();
                loadingView.loadFailed();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

        // The listener is registered again on every request. A retry asks for mPage, the page
        // that has not been loaded yet, and leaves mPage as it is.
        loadingView.setOnFailedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData(mPage);
            }
        });
    }

    /**
     * Expects status, message and a result object holding total and list; a missing key throws
     * JSONException, which is logged, and the list is left as it was.
     */
    private void processData(String str) {
        JSONObject root = null;
        try {
            root = new JSONObject(str);
            String message = root.getString("message");
            int status = root.optInt("status");
            JSONObject jsonResult = root.getJSONObject("result");
            String total = jsonResult.getString("total");
            // total is compared as a string, and the empty view is shown only once the adapter has
            // no items.
            if ("0".equals(total)) {
                showEmptyLayout();
                mDeleteIv.setVisibility(View.INVISIBLE);
            }
            JSONArray jsonArray = jsonResult.getJSONArray("list");
            if (status == 200) {
                List<SourceBean> sourceBeanList = SourceBean.arraySourceBeanFromData(jsonArray.toString());
                if (sourceBeanList != null && !sourceBeanList.isEmpty()) {
                    // Page 1 replaces the list, as on a pull from the start; later pages are
                    // appended.
                    if (mPage == 1) {
                        mSourceBeanList.clear();
                        mSourceBeanList.addAll(sourceBeanList);
                        mAdapter = new ImageTextAdapter(mSourceBeanList, mActivity);
                        mListView.setAdapter(mAdapter);
                    } else {
                        mSourceBeanList.addAll(sourceBeanList);
                        mAdapter = new ImageTextAdapter(mSourceBeanList, mActivity);
                        mListView.setAdapter(mAdapter);
                        // Assumes ten items per page: after page 2 loads, (2-1)*10-3 = 7, so the
                        // view lands near the end of the first ten rows instead of jumping back to
                        // the top when the adapter is replaced.
                        mListView.getRefreshableView().setSelection((mPage - 1) * 10 - 3);
                    }
                    // Only a non-empty page advances mPage, so pulling from the end after an empty
                    // page asks for the same page again.
                    mPage++;
                } else if (sourceBeanList != null && mPage == 1) {
                    mSourceBeanList.clear();
                    mAdapter = new ImageTextAdapter(mSourceBeanList, mActivity);
                    mListView.setAdapter(mAdapter);
                }
            } else {
                // A non-200 status shows the server's message and keeps the current list.
                ToastUtils.displayToast(mActivity, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates a new empty view on each call; the ListView shows it only while its adapter has no
     * items.
     */
    private void showEmptyLayout() {
        mEmptyView = LayoutInflater.from(mActivity).inflate(R.layout.empty_layout, null);
        TextView textView = (TextView) mEmptyView.findViewById(R.id.empty_tv);
        textView.setText("您暂无回传记录");
        ImageView emptyImg = (ImageView) mEmptyView.findViewById(R.id.empty_img);
        emptyImg.setImageResource(R.mipmap.ic_list_empty);
        mListView.getRefreshableView().setEmptyView(mEmptyView);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pull from the start reloads page 1, and a pull from the end asks for the next page
        // held in mPage.
        PullToRefreshBase.Mode mode = refreshView.getCurrentMode();
        switch (mode) {
            case PULL_FROM_START:
                mPage = 1;
                LogUtils.i(TAG + "刷新操作:", "PULL_FROM_START");
                initData(mPage);
                break;
            case PULL_FROM_END:
                LogUtils.i(TAG + "加载更多操作:", "PULL_FROM_END");
                initData(mPage);
                break;
        }
    }

    /**
     * Any message it receives stops the upload service; getView and updateProgress post it with a
     * delay of one or two seconds.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 关闭服务
            UploadPhotoService.stopUploadService(mActivity);

        }
    }

    /**
     * Binds the beans to rows and draws the upload progress on the row whose source id matches the
     * upload manager's current id.
     */
    class ImageTextAdapter extends BaseAdapter {

        private LayoutInflater inflater = null;
        private TextView progressText;
        private List<SourceBean> list;
        private MyImageTextActivity activity;
        private ImageLoader imageLoader;
        private ProgressBar mProgress;
        /**
         * Caches one row view per position; getView ignores the recycled view the ListView passes
         * in, so each position keeps its own view for the life of this adapter.
         */
        private HashMap<Integer, View> mView;
        public HashMap<Integer, Integer> visiblecheck;//用来记录是否可见
        /**
         * Every entry is false at construction; getView applies it and then overrides it with the
         * bean's own checked flag.
         */
        public HashMap<Integer, Boolean> ischeck;

        /**
         * Fills visiblecheck and ischeck only for the indexes the list has at construction, and
         * getView unboxes both maps by position, so the adapter is rebuilt whenever the list
         * grows.
         */
        public ImageTextAdapter(List<SourceBean> list, MyImageTextActivity activity) {
            this.list = list;
            this.activity = activity;
            imageLoader = ImageLoader.getInstance();
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mView = new HashMap<>();
            visiblecheck = new HashMap<>();
            ischeck = new HashMap<>();
            if (isMulChoice) {
                for (int i = 0; i < list.size(); i++) {
                    ischeck.put(i, false);
                    visiblecheck.put(i, CheckBox.VISIBLE);
                }
            } else {
                for (int i = 0; i < list.size(); i++) {
                    ischeck.put(i, false);
                    visiblecheck.put(i, CheckBox.INVISIBLE);
                }
            }
        }

        /**
         * Only replaces the list reference; the two maps keep the entries they were given at
         * construction.
         */
        public void setChecks(List<SourceBean> data) {
            this.list = data;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public SourceBean getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
             // The recycled view from the ListView is replaced by this position's cached view, or
             // by null on the first bind.
             convertView = mView.get(position);
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = inflater.inflate(R.layout.view_list_my_image_text_item, null);
                holder.mDeleteCb = (CheckBox) convertView.findViewById(R.id.my_image_text_cb);
                holder.mImage = (ImageView) convertView.findViewById(R.id.view_my_image_iv);
                holder.mLoadStateFail = (ImageView) convertView.findViewById(R.id.view_my_image_fail);
                holder.mLoadStateSuccess = (ImageView) convertView.findViewById(R.id.view_my_image_success);
                holder.mTitle = (TextView) convertView.findViewById(R.id.view_my_title_tv);
                holder.mNumber = (TextView) convertView.findViewById(R.id.view_my_number_tv);
                holder.mState = (TextView) convertView.findViewById(R.id.view_my_state_tv);
                holder.verticalProgressBar = (ProgressBar) convertView.findViewById(R.id.civ);
                holder.verticalProgressTextView = (TextView) convertView.findViewById(R.id.progress_text);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Resources res = mActivity.getResources();
            Drawable dra = res.getDrawable(R.color.white);
            // The background is reset to white on every bind.
            convertView.setBackground(dra);
            holder.mDeleteCb.setChecked(ischeck.get(position));

            int i = visiblecheck.get(position);
            if (i == CheckBox.VISIBLE) {
                holder.mDeleteCb.setVisibility(CheckBox.VISIBLE);
            } else {
                holder.mDeleteCb.setVisibility(CheckBox.INVISIBLE);

            }
            //设置数据
            final SourceBean bean = list.get(position);
            holder.mTitle.setText(bean.getTitle() + "");
            int state = bean.getState();
            // The status text shows 0 as uploading, 1 as succeeded and 2 as failed; any other
            // value leaves the views as the cached row last drew them.
            if (state == 0) {
                holder.mState.setText("正在回传");
                holder.mState.setTextColor(CommonUtils.getColor(mActivity, R.color.theme_color));
                holder.mLoadStateFail.setVisibility(View.GONE);
                holder.mLoadStateSuccess.setVisibility(View.GONE);
            } else if (state == 1) {
                holder.mState.setText("回传成功");
                holder.mState.setTextColor(CommonUtils.getColor(mActivity, R.color.gray));
                holder.mLoadStateFail.setVisibility(View.GONE);
                holder.mLoadStateSuccess.setVisibility(View.VISIBLE);
                // 延迟关闭上传服务
                MyHandler mHandler = new MyHandler();
                mHandler.sendEmptyMessageDelayed(0, 1000);

            } else if (state == 2) {
                holder.mState.setText("回传失败");
                holder.mState.setTextColor(CommonUtils.getColor(mActivity, R.color.red));
                holder.mLoadStateFail.setVisibility(View.VISIBLE);
                holder.mLoadStateSuccess.setVisibility(View.GONE);
            }

            final ImageView mImg = holder.mImage;
            // Loads through a listener and sets the bitmap into the image view captured for this
            // row.
            imageLoader.loadImage(bean.getPhoto(), ImageUtil.getNormalImageOptions(), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    mImg.setImageBitmap(loadedImage);
                }
            });

            final ViewHolder holder1 = holder;
            // Outside multi-select mode a tap does nothing; inside it, the tap toggles the
            // checkbox and adds the bean to or removes it from mSelectedList.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (isMulChoice) {
                        if (holder1.mDeleteCb.isChecked()) {
                            holder1.mDeleteCb.setChecked(false);
                            mSelectedList.remove(list.get(position));
                        } else {
                            holder1.mDeleteCb.setChecked(true);
                            mSelectedList.add(list.get(position));
                        }
                    }
                }
            });

            // The bean's flag wins over the ischeck value applied earlier in this method.
            if (bean.isChecked()) {
                holder.mDeleteCb.setChecked(true);
            } else {
                holder.mDeleteCb.setChecked(false);
            }
            mView.put(position, convertView);


            int itemId = bean.getSourceid();
            // 从上传管理类得到当前上传项的id
            observable = UploadPhotoManager.getObservable();
            int uploadId = observable.getUploadId();
            if (uploadId == itemId) {
                String photoPath = observable.getPhotoPath();
                // 设置上传进度和显示
                holder.verticalProgressBar.setVisibility(View.VISIBLE);
                holder.verticalProgressTextView.setVisibility(View.VISIBLE);
                if (!CommonUtils.isNull(photoPath)) {
                    BitmapFactory.Options options = new BitmapFactory.Options();

                    //图片大小缩小为原来的二分之一
                    options.inSampleSize = 2;
                    // With inSampleSize 2 both sides are halved, so a 4000x3000 photo decodes as
                    // 2000x1500, about a quarter of the pixels.
                    Bitmap bitmap = BitmapFactory.decodeFile(photoPath, options);
                    holder.mImage.setImageBitmap(bitmap);
                }
                int progress = observable.getProgress();
                // The bar runs inverted: at 30 percent uploaded the bar is set to 70 while the
                // text reads 30%.
                holder.verticalProgressBar.setProgress(100 - progress);
                holder.verticalProgressTextView.setText(progress + "%");
                MyObserver myObserver = new MyObserver(holder.verticalProgressBar, holder.verticalProgressTextView);
                // Every bind of the uploading row replaces the previous observer. Each MyObserver
                // constructor replaces the adapter's single mProgress and progressText, so all
                // updates go to the row that was bound most recently.
                if (mUploadObserver != null) {
                    observable.deleteObserver(mUploadObserver);
                }
                mUploadObserver = myObserver;
                observable.addObserver(myObserver);
                // 上传完成后，隐藏进度并延迟关闭上传服务
                if (progress == 100) {
                    holder.verticalProgressBar.setVisibility(View.GONE);
                    holder.verticalProgressTextView.setVisibility(View.GONE);
                    MyHandler handler = new MyHandler();
                    handler.sendEmptyMessageDelayed(0, 2000);
                }
            } else {
                {
                    holder.verticalProgressBar.setVisibility(View.GONE);
                    holder.verticalProgressTextView.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        /**
         * Writes to mProgress and progressText, which exist only after a MyObserver has been
         * constructed; MyObserver.update is its only caller.
         */
        public void updateProgress(int progress) {
            // 101/102 are UploadPhotoManager's done/failed, not percentages: the bar ends as at 100 and
            // the list reloads to show the server's state.
            if (progress > 100) {
                mListView.setRefreshing(true);
                progress = 100;
            }
            mProgress.setProgress(100 - progress);
            progressText.setText(progress + "%");
            // At 100, whether reported directly or capped from a larger value above, the progress
            // views are hidden and the service stop is scheduled.
            if (progress == 100) {
                mProgress.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                MyHandler handler = new MyHandler();
                handler.sendEmptyMessageDelayed(0, 2000);
                LogUtils.i(TAG, "上传服务关闭");
            }
            LogUtils.i("我的图文列表进度条", progress + "");
        }

        class MyObserver implements Observer {

            /**
             * Repoints the adapter-wide progress views at this row.
             */
            public MyObserver(ProgressBar verticalProgressBar, TextView verticalProgressTextView) {
                mProgress = verticalProgressBar;
                progressText = verticalProgressTextView;
            }

            @Override
            public void update(Observable observable, Object data) {
                // The manager must pass an Integer, because it is cast and unboxed here.
                int progress = (int) data;
                // 更新进度
                updateProgress(progress);
            }
        }


    }

    /**
     * Holds the child views of one inflated row; it is stored as the row's tag and read back when
     * the cached view is reused.
     */
    class ViewHolder {
        ImageView mImage;
        TextView mTitle;
        TextView mNumber;
        TextView mState;
        CheckBox mDeleteCb;
        ImageView mLoadStateFail;
        ImageView mLoadStateSuccess;
        TextView verticalProgressTextView;// 上传进度的百分比
        ProgressBar verticalProgressBar;
    }
}
