/*
 * Shows one column's picture-text entries in a pull-to-refresh list, loaded page by page from the
 * server, with each row showing its upload state. onCreate reads the column id and title, wires
 * the views, then initData calls getDataFromServer, whose reply goes to processData. processData
 * either replaces the rows (page 1) or appends them, and advances mPage. The adapter marks the row
 * whose id matches UploadPhotoManager's current upload and registers a MyObserver for it, which
 * updates that row as progress values arrive. Deleting a row goes through a confirmation dialog
 * and a server call, and returning from the detail or upload screen with a result switches the
 * column and refreshes.
 */
package com.calberia.juxian.activity.pictext;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.calberia.juxian.Manager.UploadPhotoManager;
import com.calberia.juxian.R;
import com.calberia.juxian.activity.dynamic.PictureLoadActivity;
import com.calberia.juxian.bean.PicTextBean;
import com.calberia.juxian.bean.VideoListBean;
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
import com.calberia.juxian.view.ManagerExitDialog;
import com.calberia.juxian.view.SwipeLayout;
import com.calberia.juxian.view.SwipeLayoutManager;

import java.util.ArrayList;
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
 * 我的图片列表
 */

public class PicTextListActivity extends AppCompatActivity implements
        PullToRefreshBase.OnRefreshListener<ListView>, View.OnClickListener {
    /**
     * Log tag used by processData and by the adapter's delete and parse code.
     */
    private static final String TAG = "PicTextListActivity";
    /**
     * Points at this activity, so inner classes and callbacks have a Context for requests, toasts
     * and intents.
     */
    private PicTextListActivity mActivity = this;
    private TextView topBack;
    private ImageView addAct;
    private TextView addlive;
    private PullToRefreshListView mListView;
    private TextView toptitle;
    /**
     * Page number sent with the next list request. processData increments it after each page it
     * applies, and it goes back to 1 on pull-from-start, retry and column change.
     */
    private int mPage = 1;
    private boolean mIsRefresh;
    private LoadingView loadingView;
    private List<PicTextBean> mData;
    private MyImageListAdapter mAdapter;
    private View mEmptyView;
    /**
     * Column id sent as "id" in the list request. It comes from the "code" extra (-1 when absent)
     * and is later replaced by the "lid" a child screen returns.
     */
    private int code;
    /**
     * Column title, shown in the top bar and passed to PictureLoadActivity.
     */
    private String name;
    int code2;
    String lidname;
    /**
     * Request code used when opening PicTextDescActivity from a row.
     */
    private int requestact = 1;
    /**
     * Request code used when opening PictureLoadActivity from the add button.
     */
    private int request = 2;
    private int lidId;
    private ArrayList<String> failList;
    int lastTruckId = 0;
    /**
     * The one observer the adapter has registered on UploadPhotoManager's shared observable. The
     * adapter replaces it on each rebind, and onDestroy removes it.
     */
    private Observer mUploadObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init must run before setListener because the listeners attach to views that init looks
        // up. mPage is set to 1 before the first request.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_text_list);
        Intent intent = getIntent();
        code = intent.getIntExtra("code", -1);
        name = intent.getStringExtra("name");
        init();
        setListener();
        mPage = 1;
        initData();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the observer so the shared observable stops calling into this activity's row
        // views once the activity is gone.
        if (mUploadObserver != null) {
            UploadPhotoManager.getObservable().deleteObserver(mUploadObserver);
            mUploadObserver = null;
        }
        super.onDestroy();
    }

    private void init() {
        SwipeLayoutManager.getInstance().closeOpenInstance();
        mListView = (PullToRefreshListView) findViewById(R.id.pull_column_list_view);
        // getLoadingLayoutProxy(false, true) addresses only the end (load-more) layout. The (true,
        // false) calls below address only the start (refresh) layout.
        mListView.getLoadingLayoutProxy(false, true).setPullLabel("加载更多");
        mListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中...");
        mListView.getLoadingLayoutProxy(false, true).setReleaseLabel(
                "松开加载");

        mListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
        mListView.getLoadingLayoutProxy(true, false).setRefreshingLabel(
                "更新中...");
        mListView.getLoadingLayoutProxy(true, false).setReleaseLabel(
                "松开更新");
        // Every pull gesture comes to onRefresh, which picks the page by the pull direction.
        mListView.setOnRefreshListener(this);

        topBack = (TextView) findViewById(R.id.my_top_back);
        topBack.setTypeface(IconfontUtils.getTypeface(mActivity));
        addAct = (ImageView) findViewById(R.id.my_top_delete);
        toptitle = (TextView) findViewById(R.id.my_top_title);
        toptitle.setText(name);
        addlive = (TextView) findViewById(R.id.my_add_live);
        addlive.setTypeface(IconfontUtils.getTypefaceHome(mActivity));
        addlive.setTextColor(IconfontUtils.getColor(mActivity, R.color.theme_color));
        addlive.setVisibility(View.VISIBLE);
        loadingView = (LoadingView) findViewById(R.id.column_loading_view);
        // Created once. The same list object is handed to every adapter built later, so removals
        // and state changes made inside the adapter also change mData.
        mData = new ArrayList<PicTextBean>();
    }


    private void setListener() {
        topBack.setOnClickListener(this);
        addAct.setOnClickListener(this);
        addlive.setOnClickListener(this);
        // Paging is driven only by the pull-from-end gesture in onRefresh, not by this listener.
        mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the child screen finishes without a result Intent, the column, title and rows stay
        // as they were.
        if (data != null) {
            switch (requestCode) {
                // Both request codes are handled the same way: take "lid" (0 when absent) and
                // "lidname", switch to that column, restart at page 1 and start a refresh.
                case 1:
                    code2 = data.getIntExtra("lid", 0);
                    lidname = data.getStringExtra("lidname");
                    toptitle.setText(lidname);
                    code = code2;
                    mPage = 1;
                    // Starts a refresh programmatically, which ends in onRefresh and a new request
                    // for the new column.
                    mListView.setRefreshing(true);
                    break;
                case 2:
                    code2 = data.getIntExtra("lid", 0);
                    lidname = data.getStringExtra("lidname");
                    toptitle.setText(lidname);
                    code = code2;
                    mPage = 1;
                    mListView.setRefreshing(true);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // PULL_FROM_START reloads page 1. PULL_FROM_END requests mPage, which already points past
        // the last page applied. For example, after page 1 is shown mPage is 2, so pulling up asks
        // for page 2. Any other mode sends no request.
        mIsRefresh = true;
        PullToRefreshBase.Mode mode = refreshView.getCurrentMode();
        switch (mode) {
            case PULL_FROM_START:
                mPage = 1;
                LogUtils.e("PicTextListActivity刷新操作:", "PULL_FROM_START");
                getDataFromServer(mPage);
                break;
            case PULL_FROM_END:
                LogUtils.e("PicTextListActivity加载更多操作:", "PULL_FROM_END");
                getDataFromServer(mPage);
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
                // Opens the upload screen with jump 3, the current title and column id. Its result
                // arrives in onActivityResult under request code 2.
                Intent intent = new Intent(mActivity, PictureLoadActivity.class);
                intent.putExtra("jump", 3);

                intent.putExtra("name", name);
                intent.putExtra("lidid", code);
                startActivityForResult(intent, request);
                break;
            default:
                break;
        }
    }

    private void initData() {
        // Only the first load shows the full-screen loading state. Later refreshes show only the
        // pull-to-refresh indicator.
        loadingView.loading();
        getDataFromServer(mPage);
    }

    private void getDataFromServer(final int page) {
        // GET request with the session, the column id and the page. Every callback ends the
        // refresh indicator, and onSuccess also leaves the loading state before parsing.
        RequestParams params = new RequestParams(Constants.URL_PIC_IMAGE_LIST);
        String session = LoginUtils.getUserSession(mActivity);
        params.addBodyParameter("sessionid", session);
        params.addBodyParameter("id", "" + code);
        params.addBodyParameter("page", "" + page);
        CommonUtils.getRequestParameters(params, "PicTextListActivity请求参数：");
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                mListView.onRefreshComplete();
                loadingView.loadSuccess();
                LogUtils.e("PicTextListActivity", "请求地址：" + Constants.URL_PIC_IMAGE_LIST + "\n请求结果：" + result.toString());
                processData(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mListView.onRefreshComplete();
                // Switches the loading view to its failed state, whose retry click is wired below.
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
        // The retry listener is attached again on every request. A retry asks for page 1, with mPage reset first.
        loadingView.setOnFailedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPage = 1;
                getDataFromServer(mPage);
            }
        });
    }

    private void processData(String json) {
        // Checks run in order: no "result" array shows the server message, an empty array with no
        // rows yet shows the empty view, and status 200 applies the rows; any other status shows
        // the message. A missing "message" throws, and the catch leaves the screen unchanged.
        try {

            JSONObject root = new JSONObject(json);
            String message = root.getString("message");
            int status = root.optInt("code");
            JSONArray jsonArray = root.optJSONArray("result");
            if (jsonArray == null) {
                ToastUtils.displayToast(mActivity, message);
                return;
            }
            LogUtils.i(TAG, "resultArray:" + jsonArray.length());

            // The empty view is chosen only when nothing is loaded yet. An empty page 1 on refresh
            // with rows present goes to the status-200 branch instead and clears the list.
            if (jsonArray.length() == 0 && mData.isEmpty()) {
                showEmptyLayout();
            } else if (status == 200) {
                ArrayList<PicTextBean> arrayList = (ArrayList<PicTextBean>) PicTextBean.arraySourceVideoFromData(jsonArray.toString());
                // A null parse result changes nothing. An empty page is still applied while rows
                // exist. For example, an empty page 3 with 40 rows already shown keeps the 40
                // rows, selects position 38 and moves mPage to 4.
                if (arrayList != null && (!arrayList.isEmpty() || !mData.isEmpty())) {
                    if (mPage == 1) {
                        mData.clear();
                        mData.addAll(arrayList);
                        // A new adapter is built on every page, and setting it resets the scroll
                        // position, so each branch sets the selection afterwards.
                        mAdapter = new MyImageListAdapter(mActivity, mData);
                        mListView.setAdapter(mAdapter);
                        mListView.getRefreshableView().setSelection(0);
                    } else {
                        mData.addAll(arrayList);
                        mAdapter = new MyImageListAdapter(mActivity, mData);
                        mListView.setAdapter(mAdapter);
                        // Returns the view to near the end of the previous page, assuming 20 rows
                        // per page. For mPage 2 this selects (2-1)*20-2 = 18, two rows above the
                        // first new row at 20.
                        mListView.getRefreshableView().setSelection((mPage - 1) * 20 - 2);
                    }
                    // mPage advances only when rows were applied, so a failed or rejected reply
                    // repeats the same page next time.
                    mPage++;
                }
            } else {
                ToastUtils.displayToast(mActivity, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showEmptyLayout() {
        // Inflated on each call. The ListView shows the empty view whenever its adapter is missing
        // or holds no rows.
        mEmptyView = LayoutInflater.from(mActivity).inflate(
                R.layout.empty_layout, null);
        TextView api_content = (TextView) mEmptyView.findViewById(R.id.empty_tv);
        api_content.setText("暂无图文");
        ImageView api_icon = (ImageView) mEmptyView.findViewById(R.id.empty_img);
        api_icon.setImageResource(R.mipmap.ic_list_empty);
        mListView.getRefreshableView().setEmptyView(mEmptyView);
    }

    /**
     * Any message stops the upload service. MyObserver sends one 100 ms after reporting success
     * (101) or failure (102).
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UploadPhotoService.stopUploadService(mActivity);
        }
    }

    /**
     * Binds rows from the list shared with the activity. The progress view fields below belong to
     * the adapter, not to each observer, so they always hold the views given to the most recent
     * MyObserver.
     */
    class MyImageListAdapter extends BaseAdapter {
        private List<PicTextBean> list;
        private Context context;
        private UploadPhotoManager observable;
        private ImageLoader imageLoader;
        private DisplayImageOptions mOptions;
        private TextView oLoadSuccess;
        private ProgressBar mProgress;
        private TextView mProgressText;
        private ImageView reFailView;
        private ManagerExitDialog managerExitDialog;
        /**
         * List index that the current observer marks as succeeded or failed.
         */
        private int itemposition;
        private TextView oLoading;
        private TextView oLoadFail;
        private ProgressDialog mDialog;


        public MyImageListAdapter(Context context, List<PicTextBean> list) {
            this.list = list;
            this.context = context;
            imageLoader = ImageLoader.getInstance();
            mOptions = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.mipmap.nor_pic)
                    .showImageOnLoading(R.mipmap.nor_pic)
                    .showImageOnFail(R.mipmap.nor_pic).cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new SimpleBitmapDisplayer()).build();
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
            // Uses the row position as the item id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_list_pic_item, null);
                viewHolder.swipeLayout = (SwipeLayout) convertView.findViewById(R.id.swip_layout);
                View content = viewHolder.swipeLayout.getContentView();
                viewHolder.corverpic = (ImageView) content.findViewById(R.id.iv_column_photo);
                viewHolder.retryImage = (ImageView) content.findViewById(R.id.iv_reupload);
                viewHolder.progressBar = (ProgressBar) content.findViewById(R.id.civ);
                viewHolder.state = (TextView) content.findViewById(R.id.tv_if_update_live);
                viewHolder.date = (TextView) content.findViewById(R.id.tv_media_date);
                viewHolder.title = (TextView) content.findViewById(R.id.tv_media_name);
                viewHolder.content = (TextView) content.findViewById(R.id.tv_media_state);
                viewHolder.progressText = (TextView) content.findViewById(R.id.progress_text);
                viewHolder.deleteTv = (TextView) viewHolder.swipeLayout.getDeleteView().findViewById(R.id.delete_video);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final PicTextBean picListBean = list.get(position);
            viewHolder.title.setText(picListBean.getTitle());
            viewHolder.date.setText(picListBean.getDate());
            observable = UploadPhotoManager.getObservable();
            LogUtils.e("id", "打印的id" + observable.getUploadId() + "hge1wsfwf" + picListBean.getId());
            final ImageView image = viewHolder.corverpic;
            // The bean itself is the tag, so the image callbacks compare identity to tell whether
            // this view still shows the same entry.
            image.setTag(picListBean);
            // Resets a recycled view to the placeholder. Only succeeded rows load a real photo.
            image.setImageResource(R.mipmap.nor_pic);
            // Only the row whose id equals getUploadId() gets an observer. Every rebind of that
            // row replaces the previous observer on the shared manager.
            if (picListBean.getState() != 1 && observable.getUploadId() == picListBean.getId()) {
                // An uploading row shows progress even without a network. A failure label then
                // replaces "uploading", but the observer is still attached below.
                viewHolder.state.setText("正在回传");
                viewHolder.state.setTextColor(context.getResources().getColor(R.color.manager_live_yes));
                viewHolder.content.setText(picListBean.getDesc());
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                viewHolder.progressText.setVisibility(View.VISIBLE);
                if (!CommonUtils.isNetworkAvailable(context)) {
                    ToastUtils.displayCenterToast(context, "请检查网络设置！");
                    viewHolder.state.setText("回传失败");
                    viewHolder.state.setTextColor(context.getResources().getColor(R.color.manager_live_end));
                }
                if (mUploadObserver != null) {
                    observable.deleteObserver(mUploadObserver);
                }
                MyObserver myObserver = new MyObserver(viewHolder.progressBar, viewHolder.progressText, viewHolder.state, viewHolder.retryImage, position);
                mUploadObserver = myObserver;
                observable.addObserver(myObserver);
                // Shows the manager's current progress at once, without waiting for the next
                // update.
                int progress = observable.getProgress();
                LogUtils.e("当前的进度", progress + "    " + position);
                viewHolder.progressText.setText(progress + "%");
                // The bar is filled inversely, so it shrinks as the upload advances. At 30% it is
                // set to 70.
                viewHolder.progressBar.setProgress(100 - progress);
                // At exactly 100 the bar, the text and the retry icon are hidden. The final
                // outcome comes later through the observer as 101 or 102.
                if (progress == 100) {
                    viewHolder.progressBar.setVisibility(View.GONE);
                    viewHolder.progressText.setVisibility(View.GONE);
                    if (viewHolder.retryImage.getVisibility() == View.VISIBLE) {
                        viewHolder.retryImage.setVisibility(View.GONE);
                    }
                }
            } else if (picListBean.getState() == 1) {
                // A succeeded row hides the progress views, which a recycled view may still show,
                // and adds the entry's number to its description.
                viewHolder.state.setText("回传成功");
                viewHolder.state.setTextColor(context.getResources().getColor(R.color.manager_live_no));
                viewHolder.progressBar.setVisibility(View.GONE);
                viewHolder.progressText.setVisibility(View.GONE);
                viewHolder.content.setText(picListBean.getDesc() + "|" + picListBean.getNumber());
                // loadImage with a listener writes into the ImageView captured for this bind,
                // unless the view has been rebound since. A
                // blank photo URL leaves the default placeholder in place.
                imageLoader.loadImage(picListBean.getPhoto(), ImageUtil.getNormalImageOptions(), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        if (image.getTag() == picListBean && !CommonUtils.isNull(picListBean.getPhoto())) {
                            image.setImageBitmap(loadedImage);
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        if (image.getTag() == picListBean) {
                            image.setImageDrawable(getResources().getDrawable(R.mipmap.nor_pic));
                        }
                    }
                });
            } else if (picListBean.getState() != 1 && observable.getUploadId() != picListBean.getId()) {
                // A failed row is any entry not yet succeeded that is not the current upload.
                viewHolder.state.setText("回传失败");
                viewHolder.state.setTextColor(context.getResources().getColor(R.color.manager_live_end));
                viewHolder.content.setText(picListBean.getDesc());
                // Hides progress views left visible when this view was last bound to an uploading
                // row.
                if (viewHolder.progressBar.getVisibility() == View.VISIBLE) {
                    viewHolder.progressBar.setVisibility(View.GONE);
                    viewHolder.progressText.setVisibility(View.GONE);
                }
            }
            LogUtils.e("管理器的资源id", "管理的资源id" + observable.getUploadId() + "管理的position：   " + position);
            // Opens the detail screen only when the row currently reads "回传成功". Because this
            // compares the shown label, a row an observer has just marked as succeeded becomes
            // clickable without a rebind.
            viewHolder.swipeLayout.setOnSwipeLayoutClickListener(new SwipeLayout.OnSwipeLayoutClickListener() {
                @Override
                public void onClick() {
                    if ("回传成功".equals(viewHolder.state.getText().toString())) {
                        Intent intent = new Intent(mActivity, PicTextDescActivity.class);
                        int actId = picListBean.getId();
                        String date = picListBean.getDate();
                        intent.putExtra("id", actId);
                        intent.putExtra("date", date);
                        startActivityForResult(intent, requestact);
                    }
                }
            });

            viewHolder.deleteTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position and list are captured at bind time. The delete dialog removes
                    // the entry with this id when the server confirms.
                    deleteDialog(context, list, position, picListBean.getId(), code).show();

                }
            });
            // The same view may come back as convertView for another position, so every listener
            // above is re-set on each bind.
            return convertView;

        }


        /**
         * The progress dialog is created before the login check so dismissDialog has one to close
         * on either path. A reply with code 200 removes the entry and refreshes the rows; any
         * other code shows the server message.
         */
        private void deleteVideo(final int videoId, int columnId, final List<PicTextBean> list, final int itemPosition) {
            // The progress dialog is dismissed in onFinished, which runs after success, error or
            // cancel, or at once when not logged in.
            mDialog = ProgressDialogUtils.creatProgressDialog(mActivity, "请稍后...", false);
            RequestParams params = new RequestParams(Constants.URL_PIC_IMAGE_DELETE_LIST);
            boolean isLogin = LoginUtils.isLogin(mActivity);
            if (!isLogin) {
                ToastUtils.displayToast(mActivity, "您尚未登录");
                dismissDialog();
            } else {
                String session = LoginUtils.getUserSession(mActivity);
                // Fetches the user token, but the request sends only the session, the entry id and
                // the column id.
                LoginUtils.getUserToken(mActivity);

                params.addBodyParameter("sessionid", session);
                params.addBodyParameter("id", "" + videoId);
                params.addBodyParameter("column_id", "" + columnId);
                CommonUtils.getRequestParameters(params, "PicTextListActivity活动列表");
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        LogUtils.i(TAG, "请求地址:" + Constants.URL_DELETE_VIDEO_UPLOAD_DESC + "\n请求结果:" + result.toString());
                        try {
                            JSONObject root = new JSONObject(result);
                            String endmessage = root.getString("message");
                            int resultCode = root.optInt("code");
                            if (resultCode == 200) {
                                ToastUtils.displayToast(mActivity, "删除成功");
                                // The removal is by id, so it removes the row originally clicked
                                // wherever it is in the list now.
                                for (int i = 0; i < list.size(); i++) {
                                    if (list.get(i).getId() == videoId) {
                                        list.remove(i);
                                        break;
                                    }
                                }
                                // Rebinds the visible rows. Since list is the activity's mData,
                                // the activity's data shrinks as well.
                                notifyDataSetChanged();
                            } else {
                                ToastUtils.displayToast(mActivity, endmessage);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        LogUtils.i(TAG, "onError:" + ex.toString());
                        // Uses the xUtils application context for the toast, so it does not depend
                        // on this activity still being shown.
                        Toast.makeText(x.app(), "网络连接不可用，请稍后重试", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {
                        dismissDialog();
                    }
                });
            }
        }

        /**
         * Parses a reply into VideoListBean items when the code is 200. Otherwise it shows the
         * message and returns null, and it also returns null when the JSON or its "result" array
         * is missing.
         */
        private ArrayList<VideoListBean> processFailData(String json) {
            try {
                JSONObject root = new JSONObject(json);
                String message = root.getString("message");
                int status = root.optInt("code");
                JSONArray jsonArray = root.getJSONArray("result");
                LogUtils.i(TAG, "resultArray:" + jsonArray.length());
                if (status == 200) {
                    ArrayList<VideoListBean> arrayList = (ArrayList<VideoListBean>) VideoListBean.arraySourceVideoFromData(jsonArray.toString());
                    return arrayList;
                } else {
                    ToastUtils.displayToast(mActivity, message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }


        /**
         * The constructor writes into the adapter's shared fields rather than its own, so creating
         * a new observer also redirects an earlier one to the new views.
         */
        class MyObserver implements Observer {
            public MyObserver(ProgressBar progressBar, TextView text, TextView loadSucces, ImageView reUploadImage, int itemPosition) {
                mProgress = progressBar;
                mProgressText = text;
                oLoadSuccess = loadSucces;
                reFailView = reUploadImage;
                itemposition = itemPosition;
            }

            @Override
            public void update(Observable observable, Object data) {
                // The observable's notify argument must be an Integer. Any other object, or null,
                // makes the cast throw.
                int progress = (int) data;
                updateProgress(progress);
            }

            public void updateProgress(int progress) {
                // Values 0 to 100 are percentages, and 101 and 102 are final outcomes. The text is
                // set before the checks, so the views are hidden after briefly getting "101%" or
                // "102%".
                mProgress.setProgress(100 - progress);
                mProgressText.setText(progress + "%");
                if (progress == 101) {
                    mProgress.setVisibility(View.GONE);
                    mProgressText.setVisibility(View.GONE);
                    oLoadSuccess.setText("回传成功");
                    oLoadSuccess.setTextColor(context.getResources().getColor(R.color.manager_live_no));
                    // Marks the entry succeeded in the shared list, so a later rebind takes the
                    // succeeded branch. The refresh below then reloads the rows from the server.
                    list.get(itemposition).setState(1);

                    mListView.setRefreshing(true);
                    LogUtils.e("刷新的次数", "刷新的次数");
                    new MyHandler().sendEmptyMessageDelayed(0, 100);
                    LogUtils.i("progress == 100---->", "回传成功了");

                } else if (progress == 102) {
                    mProgress.setVisibility(View.GONE);
                    mProgressText.setVisibility(View.GONE);
                    oLoadSuccess.setText("回传失败");
                    oLoadSuccess.setTextColor(context.getResources().getColor(R.color.manager_live_end));
                    // Marks the entry with state 2, which counts as not succeeded, and shows the
                    // failure label directly on the row.
                    list.get(itemposition).setState(2);
                    new MyHandler().sendEmptyMessageDelayed(0, 100);
                }
                LogUtils.i("我的视频列表进度条", "" + progress);
            }
        }


        /**
         * Holds one row's views, looked up once when the row is inflated and reused for each
         * rebind.
         */
        class ViewHolder {
            private ImageView corverpic;
            private TextView state;
            private TextView date;
            private TextView title;
            private TextView content;
            private ImageView retryImage;
            private ProgressBar progressBar;
            private TextView progressText;
            private SwipeLayout swipeLayout;
            private TextView deleteTv;
        }

        private void dismissDialog() {
            // Does nothing when no dialog exists yet or it is already hidden.
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }

        /**
         * Builds the delete confirmation. The positive button dismisses the dialog and calls
         * deleteVideo with the entry id and column id. The negative and exit buttons only dismiss
         * it. The built dialog is also kept in managerExitDialog.
         */
        private ManagerExitDialog deleteDialog(final Context context, final List<PicTextBean> list, final int position, final int id, final int columnid) {
            ManagerExitDialog.Builder builder =
                    new ManagerExitDialog.Builder(context);
            builder.setMessage(getResources()
                    .getString(R.string.manager_image_delete));
            builder.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                            deleteVideo(id, columnid, list, position);
                        }
                    });
            builder.setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                        }
                    });
            builder.setExitButton(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            managerExitDialog = builder.create(false);

            return managerExitDialog;

        }


    }

}
