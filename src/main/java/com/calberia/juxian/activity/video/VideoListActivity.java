/*
 * Shows a paged, pull-to-refresh list of one column's uploaded videos and ties each row to the
 * upload progress that UploadVideoManager publishes. onCreate reads the column id and title from
 * the intent. getDataFromServer then fetches a page, and processData parses it into mData,
 * rebuilds MyVideoListAdapter and advances mPage. The adapter's getView gives each row one of
 * three states (uploading, uploaded or failed) from the bean's state and the manager's current id,
 * and registers a MyObserver through setUploadObserver so that progress updates reach the
 * uploading row. Tapping a failed row resends its failed parts through UploadVideoService, tapping
 * an uploaded row opens VideoDescActivity, and the swipe-revealed delete removes the row once the
 * server confirms.
 */
package com.calberia.juxian.activity.video;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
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
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.calberia.juxian.Manager.UploadVideoManager;
import com.calberia.juxian.R;
import com.calberia.juxian.activity.dynamic.VideoLoadActivity;
import com.calberia.juxian.activity.other.BaseFragmentActivity;
import com.calberia.juxian.bean.Truck;
import com.calberia.juxian.bean.VideoListBean;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.service.UploadVideoService;
import com.calberia.juxian.util.CacheUtils;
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

import java.io.File;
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
 * 视频上传列表
 */
public class VideoListActivity extends BaseFragmentActivity implements PullToRefreshBase.OnRefreshListener<ListView>, View.OnClickListener {
    private static final String TAG = "VideoListActivity";
    /**
     * Same instance as this, used where inner classes and callbacks need the activity as a
     * Context.
     */
    private VideoListActivity mActivity = VideoListActivity.this;
    /**
     * Next page to request: it is reset to 1 for a refresh or a column switch and incremented
     * after each page that processData accepts, so a pull from the end asks for the page after the
     * last one loaded.
     */
    private int mPage = 1;//当前页默认1
    private boolean mIsRefresh;//是否刷新
    private PullToRefreshListView mListView;
    /**
     * Rows shown by the adapter. Page 1 replaces the contents and later pages append. The adapter
     * and the delete path hold this same list, so a deletion there changes it too.
     */
    private List<VideoListBean> mData;//列表数据

    private TextView topBack;//回退按键
    private TextView addlive;//添加视频
    private TextView toptitle;//标题
    private ImageView addAct;
    /**
     * Column id sent as "id" with each list request and as column_id on delete. It is -1 when the
     * intent carries none, and it is replaced by the "lid" value returned from the detail or
     * upload screen.
     */
    private int code;//栏目id
    private MyVideoListAdapter mAdapter;//适配器
    /**
     * Request code for VideoDescActivity; onActivityResult handles it as case 1.
     */
    private int requestact = 1;
    private String name;
    /**
     * Request code for VideoLoadActivity; onActivityResult handles it as case 2.
     */
    private int request = 2;
    int lastTruckId = 0;
    private LoadingView loadingView;//加载页面
    private View mEmptyView;//空页面
    /**
     * Upload manager, assigned in getView. It has to be set before setUploadObserver adds an
     * observer; that holds because observers are registered only in getView and in a row tap, both
     * after this assignment.
     */
    private UploadVideoManager observable;
    /**
     * Filled by MyObserver from the manager when an upload reports 0. The row tap builds its own
     * local list instead of using this one.
     */
    private ArrayList<String> failList;
    /**
     * The observer this activity has registered with the manager, or null. It is changed only
     * through setUploadObserver.
     */
    private MyVideoListAdapter.MyObserver mUploadObserver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        // The column id ("code", -1 if absent) and the title ("name") come from the launching
        // intent. init must run before setListener and initData because both use the views and the
        // mData list it creates.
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
        // Unregisters the observer so the manager stops pushing progress into this activity's
        // views once it is destroyed.
        setUploadObserver(null);
        super.onDestroy();
    }

    /**
     * Swaps the registered observer: the old one is removed from the manager before the new one is
     * added, and passing null only removes.
     */
    private void setUploadObserver(MyVideoListAdapter.MyObserver observer) {
        if (mUploadObserver != null) {
            observable.deleteObserver(mUploadObserver);
        }
        mUploadObserver = observer;
        if (observer != null) {
            observable.addObserver(observer);
        }
    }

    /**
     * 初始化控件
     */
    private void init() {
        SwipeLayoutManager.getInstance().closeOpenInstance();
        mListView = (PullToRefreshListView) findViewById(R.id.pull_column_list_view);
        // Proxy (false, true) sets the footer labels used when loading more; proxy (true, false)
        // sets the header labels used when refreshing.
        mListView.getLoadingLayoutProxy(false, true).setPullLabel("加载更多");
        mListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中...");
        mListView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载");
        mListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
        mListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("更新中...");
        mListView.getLoadingLayoutProxy(true, false).setReleaseLabel("松开更新");
        // Both pull directions are handled by onRefresh.
        mListView.setOnRefreshListener(this);
        topBack = (TextView) findViewById(R.id.my_top_back);
        topBack.setTypeface(IconfontUtils.getTypeface(mActivity));
        addAct = (ImageView) findViewById(R.id.my_top_delete);
        toptitle = (TextView) findViewById(R.id.my_top_title);
        toptitle.setText(name);
        addlive = (TextView) findViewById(R.id.my_add_live);
        addlive.setTypeface(IconfontUtils.getTypefaceHome(mActivity));//typeface
        addlive.setTextColor(IconfontUtils.getColor(mActivity, R.color.theme_color));
        addlive.setVisibility(View.VISIBLE);
        loadingView = (LoadingView) findViewById(R.id.column_loading_view);
        // Created here so that processData can fill it when the first request returns.
        mData = new ArrayList<VideoListBean>();
    }

    /**
     * 设置监听器
     */
    private void setListener() {
        topBack.setOnClickListener(this);
        addAct.setOnClickListener(this);
        addlive.setOnClickListener(this);
    }

    /**
     * Column id and title from the last returned result; code2 is copied into code.
     */
    int code2;
    String lidname;

    /**
     * 回传处理
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without an intent is ignored and leaves the column and list as they were.
        if (data != null) {
            switch (requestCode) {
                // Both request codes act the same way: adopt the returned column ("lid", 0 if
                // absent), show its name as the title and reload. mPage is reset before
                // setRefreshing, so the refresh requests page 1 whichever pull direction onRefresh
                // sees.
                case 1:
                    code2 = data.getIntExtra("lid", 0);
                    lidname = data.getStringExtra("lidname");
                    toptitle.setText(lidname);
                    code = code2;
                    mPage = 1;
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
            }
        }
    }

    /**
     * 下拉刷新监听器
     *
     * @param refreshView
     */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        mIsRefresh = true;
        // The mode tells which edge was pulled. The start edge restarts at page 1. The end edge
        // requests mPage, which processData has already advanced past the last loaded page.
        PullToRefreshBase.Mode mode = refreshView.getCurrentMode();
        switch (mode) {
            case PULL_FROM_START:
                mPage = 1;
                LogUtils.i(TAG + "刷新操作:", "PULL_FROM_START");
                getDataFromServer(mPage);
                break;
            case PULL_FROM_END:
                LogUtils.i(TAG + "加载更多操作:", "PULL_FROM_END");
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
            //添加视频点击事件
            case R.id.my_add_live:
                // The upload screen receives the column id and name and is started with request
                // code 2, so a result that carries a column reloads the list.
                Intent intent = new Intent(mActivity, VideoLoadActivity.class);
                intent.putExtra("jump", 2);
                intent.putExtra("name", name);
                intent.putExtra("lidid", code);
                startActivityForResult(intent, request);
                break;
            default:
                break;
        }
    }

    /**
     * 加载页面数据
     */
    private void initData() {
        // Shows the loading state before the first request; the request callbacks later switch it
        // to success or failure.
        loadingView.loading();
        getDataFromServer(mPage);
    }

    /**
     * 获取网络数据
     *
     * @param page
     */
    private void getDataFromServer(int page) {
        // Requests one page of the current column's videos with the user's session; for example,
        // code 5 and page 2 send id=5 and page=2.
        RequestParams params = new RequestParams(Constants.URL_VIDEO_UPLOAD_LIST);
        String useID = LoginUtils.getUserSession(mActivity);
        params.addBodyParameter("sessionid", useID);
        params.addBodyParameter("id", "" + code);
        params.addBodyParameter("page", "" + page);
        CommonUtils.getRequestParameters(params, TAG + "请求参数：");
        // Each callback ends the pull-to-refresh animation, so the list can be pulled again after
        // a success, an error or a cancel.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mListView.onRefreshComplete();
                loadingView.loadSuccess();
                LogUtils.e(TAG, "请求地址：" + Constants.URL_VIDEO_UPLOAD_LIST + "\n请求结果：" + result.toString());
                // The reply is parsed first and then cached under the list URL alone, not per
                // column or page.
                processData(result);
                CacheUtils.setCache(Constants.URL_VIDEO_UPLOAD_LIST, result, mActivity);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mListView.onRefreshComplete();
                // Only an error switches the loading view to its failed state; a tap on that view
                // uses the retry listener set below.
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
                // Retrying from the failure view always asks for page 1, so mPage is reset first.
                mPage = 1;
                getDataFromServer(mPage);
            }
        });
    }

    /**
     * 解析整理数据
     *
     * @param json
     */
    private void processData(String json) {
        try {
            // message is required: without it getString throws and the whole reply is only
            // printed. code defaults to 0 when it is absent.
            JSONObject root = new JSONObject(json);
            String message = root.getString("message");
            int status = root.optInt("code");
            JSONArray jsonArray = root.optJSONArray("result");
            // Without a result array nothing changes except a toast of the server's message.
            if (jsonArray == null) {
                ToastUtils.displayToast(mActivity, message);
                return;
            }
            LogUtils.i(TAG, "resultArray:" + jsonArray.length());
            //空页面
            if (jsonArray.length() == 0 && mData.isEmpty()) {
                showEmptyLayout();
            } else {
                // A server code other than 200, or a reply without result, shows the server's
                // message. A reply that is not valid JSON, or lacks message, is only printed.
                if (status == 200) {
                    // The result array is serialized again and handed to VideoListBean's parser; a
                    // null list leaves everything unchanged.
                    ArrayList<VideoListBean> list = (ArrayList<VideoListBean>) VideoListBean.arraySourceVideoFromData(jsonArray.toString());
                    if (list != null) {
                        if (list.isEmpty() && mData.isEmpty()) {
                        } else {
                            // Page 1 replaces all rows and scrolls to the top. A later page
                            // appends and scrolls to its first new row, counting 20 rows per page:
                            // when page 2 arrives, mPage is 2 here and the selection is (2 - 1) *
                            // 20 = 20.
                            if (mPage == 1) {
                                mData.clear();
                                mData.addAll(list);
                                // A new adapter is built for every accepted page, so every row's
                                // state is rebuilt by getView from the beans and the manager.
                                mAdapter = new MyVideoListAdapter(mActivity, mData);
                                mListView.setAdapter(mAdapter);
                                mListView.getRefreshableView().setSelection(0);
                            } else {
                                mData.addAll(list);
                                mAdapter = new MyVideoListAdapter(mActivity, mData);
                                mListView.setAdapter(mAdapter);
                                mListView.getRefreshableView().setSelection((mPage - 1) * 20);
                            }
                            // Advanced only after a page is accepted, so a failed request or a
                            // non-200 reply leaves the same page to be requested again.
                            mPage++;

                        }
                    }
                } else {
                    ToastUtils.displayToast(mActivity, message);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示空页面
     */
    private void showEmptyLayout() {

        // A new empty view is inflated on each call and set as the inner ListView's empty view.
        mEmptyView = LayoutInflater.from(mActivity).inflate(R.layout.empty_layout, null);
        ((TextView) mEmptyView.findViewById(R.id.empty_tv)).setText("暂无视频");
        ((ImageView) mEmptyView.findViewById(R.id.empty_img)).setImageResource(R.mipmap.ic_list_empty);
        mListView.getRefreshableView().setEmptyView(mEmptyView);
    }

    /**
     * 视频列表适配器
     */
    class MyVideoListAdapter extends BaseAdapter {
        private TextView oLoading;//视频回传中
        private TextView oLoadFail;//视频回传失败
        private Context context;
        private List<VideoListBean> list;
        private ManagerExitDialog managerExitDialog;
        private ImageLoader imageLoader;
        private DisplayImageOptions mOptions;//图片显示设置
        private ProgressDialog mDialog;

        /**
         * Binds the list passed in, which is mData from processData, so the rows that deleteVideo
         * removes disappear from the activity's data as well.
         */
        public MyVideoListAdapter(Context context, final List<VideoListBean> list) {
            this.list = list;
            this.context = context;
            imageLoader = ImageLoader.getInstance();
            mOptions = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.mipmap.nor_pic)
                    .showImageOnLoading(R.mipmap.nor_pic)
                    .showImageOnFail(R.mipmap.nor_pic)
                    .cacheOnDisc(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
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
            // Row ids are positions, so they shift when a row is deleted.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            // Rows are recycled, so a reused row arrives showing the previous row's views. The
            // branches below therefore set text and visibility explicitly instead of relying on
            // the layout's defaults.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_item_video_list, null);
                viewHolder.swipeLayout = (SwipeLayout) convertView.findViewById(R.id.swip_layout);
                View contentView = viewHolder.swipeLayout.getContentView();
                viewHolder.corverpic = (ImageView) contentView.findViewById(R.id.iv_column_photo);
                viewHolder.retryImage = (ImageView) contentView.findViewById(R.id.iv_reupload);
                viewHolder.progressBar = (ProgressBar) contentView.findViewById(R.id.civ);
                viewHolder.state = (TextView) contentView.findViewById(R.id.tv_if_update_live);
                viewHolder.date = (TextView) contentView.findViewById(R.id.tv_media_date);
                viewHolder.title = (TextView) contentView.findViewById(R.id.tv_media_name);
                viewHolder.content = (TextView) contentView.findViewById(R.id.tv_media_state);
                viewHolder.progressText = (TextView) contentView.findViewById(R.id.progress_text);

                viewHolder.deleteTv = (TextView) viewHolder.swipeLayout.getDeleteView().findViewById(R.id.delete_video);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final VideoListBean videoListBean = list.get(position);
            viewHolder.title.setText(videoListBean.getTitle());
            viewHolder.date.setText(videoListBean.getDate());
            // The manager is fetched for every row; this activity field is what setUploadObserver
            // and the observers read later.
            observable = UploadVideoManager.getObservable();
            final ImageView image = viewHolder.corverpic;
            // The tag records which bean the image currently belongs to. Image callbacks compare
            // against it so that a late cover does not land on a row that has been recycled.
            image.setTag(videoListBean);
            // If the registered observer writes to this holder's progress bar, the holder is being
            // reused for another row. The observer is therefore removed before the row is rebound,
            // and an uploading row registers a new one below.
            if (mUploadObserver != null && mUploadObserver.mProgress == viewHolder.progressBar) {
                setUploadObserver(null);
            }
            Bitmap videobitmap = observable.getBitmap();
            // Exactly one of the three branches applies: a state other than 1 with the manager's
            // current id (uploading), state 1 (uploaded), or a state other than 1 with a different
            // id (failed). Example: a bean with state 0 and id 42 shows as uploading while the
            // manager's id is 42.
            if (videoListBean.getState() != 1 && observable.getId() == videoListBean.getId()) {
                viewHolder.state.setText("正在回传");
                viewHolder.state.setTextColor(context.getResources().getColor(R.color.manager_live_yes));
                viewHolder.content.setText(videoListBean.getDesc());
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                viewHolder.progressText.setVisibility(View.VISIBLE);
                viewHolder.retryImage.setVisibility(View.GONE);
                // Without a network the row shows as failed with the retry icon. The observer and
                // the progress views set in this branch stay in place.
                if (!CommonUtils.isNetworkAvailable(context)) {
                    ToastUtils.displayCenterToast(context, "请检查网络设置！");
                    viewHolder.state.setText("回传失败");
                    viewHolder.state.setTextColor(context.getResources().getColor(R.color.manager_live_end));
                    viewHolder.retryImage.setVisibility(View.VISIBLE);
                }
                // A new observer replaces the previous one each time an uploading row is bound. It receives
                // the manager's progress pushes for that row's views.
                MyObserver myObserver = new MyObserver(viewHolder.progressBar, viewHolder.progressText, viewHolder.state, viewHolder.retryImage);
                setUploadObserver(myObserver);
                // The manager's bitmap, shrunk by CommonUtils, is the cover of the uploading row;
                // without it the placeholder is shown.
                if (videobitmap != null) {
                    Bitmap bitmap = CommonUtils.bigBitmapToSmall(videobitmap);
                    viewHolder.corverpic.setImageBitmap(bitmap);
                } else {
                    image.setImageDrawable(getResources().getDrawable(R.mipmap.nor_pic));
                }
                int progress = observable.getProgress();

                LogUtils.e("当前的进度", progress + "    " + position);
                // The bar runs opposite to the text: at 30 percent the text reads 30% and the bar
                // is set to 100 - 30 = 70.
                viewHolder.progressText.setText(progress + "%");
                viewHolder.progressBar.setProgress(100 - progress);
                // At 100 the progress views are hidden. The observer's own update at 100 also
                // starts the list refresh that loads the server's new state.
                if (progress == 100) {
                    viewHolder.progressBar.setVisibility(View.GONE);
                    viewHolder.progressText.setVisibility(View.GONE);
                    if (viewHolder.retryImage.getVisibility() == View.VISIBLE) {
                        viewHolder.retryImage.setVisibility(View.GONE);
                    }
                }
            } else if (videoListBean.getState() == 1) {
                viewHolder.state.setText("回传成功");
                viewHolder.state.setTextColor(context.getResources().getColor(R.color.manager_live_no));
                viewHolder.progressBar.setVisibility(View.GONE);
                viewHolder.progressText.setVisibility(View.GONE);
                viewHolder.retryImage.setVisibility(View.GONE);
                // Uploaded rows show the description, duration and size joined by "|".
                viewHolder.content.setText(videoListBean.getDesc() + "|" + videoListBean.getDuration() + "|" + videoListBean.getSize());
                // The cover is fetched separately rather than displayed into the view. Because of
                // that the placeholder is shown first and the cover is applied only in the callback,
                // only while the view still shows this row and the bean's photo field is not null.
                image.setImageDrawable(getResources().getDrawable(R.mipmap.nor_pic));
                imageLoader.loadImage(videoListBean.getPhoto(), ImageUtil.getNormalImageOptions(), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        if (!(CommonUtils.isNull(videoListBean.getPhoto())) && image.getTag() == videoListBean) {
                            image.setImageBitmap(loadedImage);
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        if (image.getTag() == videoListBean) {
                            image.setImageDrawable(getResources().getDrawable(R.mipmap.nor_pic));
                        }
                    }
                });
            } else if (videoListBean.getState() != 1 && observable.getId() != videoListBean.getId()) {
                // Any other row that is not uploaded shows as failed, with the retry icon, the
                // placeholder cover and no progress.
                viewHolder.state.setText("回传失败");
                viewHolder.state.setTextColor(context.getResources().getColor(R.color.manager_live_end));
                viewHolder.retryImage.setVisibility(View.VISIBLE);
                viewHolder.content.setText(videoListBean.getDesc());
                image.setImageDrawable(getResources().getDrawable(R.mipmap.nor_pic));
                if (viewHolder.progressBar.getVisibility() == View.VISIBLE) {
                    viewHolder.progressBar.setVisibility(View.GONE);
                    viewHolder.progressText.setVisibility(View.GONE);
                }
            }
            LogUtils.e("管理器的资源id", "管理的资源id" + observable.getId() + "管理的position：   " + position);
            final ViewHolder holder = viewHolder;
            // What a tap does depends on what the row currently shows. A visible retry icon on a
            // bean whose state is not 1 resends the upload, the state text 回传成功 opens the details,
            // and any other tap does nothing.
            viewHolder.swipeLayout.setOnSwipeLayoutClickListener(new SwipeLayout.OnSwipeLayoutClickListener() {
                @Override
                public void onClick() {
                    if (holder.retryImage.getVisibility() == View.VISIBLE && videoListBean.getState() != 1) {
                        int currenTrunkId = videoListBean.getId();
                        String failpath = videoListBean.getPath();
                        // Resending needs the original file to exist on the device at the bean's
                        // path; otherwise only a toast is shown.
                        File file = new File(videoListBean.getPath());
                        if (file.exists() && file.isFile()) {
                            holder.progressBar.setVisibility(View.VISIBLE);
                            holder.progressText.setVisibility(View.VISIBLE);
                            // The starting percentage comes from the manager; when the manager
                            // reports exactly 1, the value stored by LoginUtils is used instead.
                            int failProgress = observable.getProgress();
                            if (failProgress == 1) {
                                failProgress = LoginUtils.getProgress(mActivity);
                            }
                            holder.progressBar.setProgress(100 - failProgress);
                            holder.progressText.setText(failProgress + "%");
                            holder.retryImage.setVisibility(View.GONE);
                            holder.state.setText("正在回传");
                            holder.state.setTextColor(context.getResources().getColor(R.color.manager_live_yes));

                            // Parts are numbered from 1, and each part whose Truck state is 0 or 3
                            // is listed for resending. Example: part states [2, 0, 2, 3] give
                            // ["2", "4"].
                            ArrayList<String> failList = new ArrayList<String>();
                            List<Truck> trunk = videoListBean.getTrunk();
                            for (int i = 0; i < trunk.size(); i++) {
                                int trunkState = trunk.get(i).getState();
                                if (trunkState == 0 || trunkState == 3) {
                                    failList.add("" + (i + 1));
                                }
                            }
                            // Only a non-empty list starts UploadVideoService, which receives the
                            // bean's id, the file path and the part numbers.
                            if (failList.size() != 0) {
                                // The row follows the resent parts' progress, as a row bound while uploading does.
                                setUploadObserver(new MyObserver(holder.progressBar, holder.progressText, holder.state, holder.retryImage));
                                new UploadVideoService(mActivity, currenTrunkId, failpath, failList);
                                LogUtils.e(TAG, "开启上传服务UploadVideoService开始续传视频文件");
                                LogUtils.e(TAG, "断点续传参数:" + "truckId:" + currenTrunkId + ",filePath" + failpath + ",failList" + failList.toString());
                                LogUtils.e(TAG + "onItemClick:", trunk.toString());
                                // The cover comes from the manager's bitmap when there is one;
                                // otherwise it is loaded from the bean's photo URL, with the same
                                // tag check as in getView.
                                Bitmap failbitmap = observable.getBitmap();


                                if (failbitmap != null) {
                                    holder.corverpic.setImageBitmap(failbitmap);
                                } else {
                                    imageLoader.loadImage(videoListBean.getPhoto(), ImageUtil.getNormalImageOptions(), new SimpleImageLoadingListener() {
                                        @Override
                                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                            super.onLoadingComplete(imageUri, view, loadedImage);
                                            if (!(CommonUtils.isNull(videoListBean.getPhoto())) && image.getTag() == videoListBean) {
                                                image.setImageBitmap(loadedImage);
                                            }
                                        }

                                        @Override
                                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                            if (image.getTag() == videoListBean) {
                                                image.setImageDrawable(getResources().getDrawable(R.mipmap.nor_pic));
                                            }
                                        }
                                    });
                                }
                                failList.clear();
                            }
                        } else {
                            ToastUtils.displayCenterToast(context, "该视频已不存在!");
                        }

                    } else if ("回传成功".equals(holder.state.getText().toString())) {
                        Intent intent = new Intent(mActivity, VideoDescActivity.class);
                        int actId = videoListBean.getId();
                        String date = videoListBean.getDate();
                        String path = videoListBean.getPath();
                        intent.putExtra("id", actId);
                        intent.putExtra("date", date);
                        intent.putExtra("path", path);
                        // Started with request code 1, so a returned column reloads the list in
                        // onActivityResult.
                        startActivityForResult(intent, requestact);
                    }

                }
            });

            viewHolder.deleteTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The delete removes the item with this row's id once the server confirms,
                    // using the current column.
                    deleteDialog(context, list, position, videoListBean.getId(), code).show();
                }
            });

            return convertView;
        }

        /**
         * Requests a page of the current column again, takes the entry at the given position and
         * resends its parts whose state is 0 or 3. A network error instead marks the passed views
         * as failed.
         */
        private void getFailDataFromServer(int page, final ProgressBar progressBar, final TextView progresstext, final ImageView imageView, final TextView state, final int position) {
            RequestParams params = new RequestParams(Constants.URL_VIDEO_UPLOAD_LIST);
            String useID = LoginUtils.getUserSession(mActivity);
            params.addBodyParameter("sessionid", useID);
            params.addBodyParameter("id", "" + code);
            params.addBodyParameter("page", "" + page);
            CommonUtils.getRequestParameters(params, TAG + "请求参数：");
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtils.e(TAG, "请求地址：" + Constants.URL_VIDEO_UPLOAD_LIST + "\n失败的请求结果：" + result.toString());
                    ArrayList<VideoListBean> list = processFailData(result);
                    int currenTrunkId = list.get(position).getId();
                    List<Truck> trunk = list.get(position).getTrunk();
                    String filePath = list.get(position).getPath();
                    ArrayList<String> failList = new ArrayList<String>();
                    for (int i = 0; i < trunk.size(); i++) {
                        int trunkState = trunk.get(i).getState();
                        if (trunkState == 0 || trunkState == 3) {
                            failList.add("" + (i + 1));
                        }
                    }
                    if (failList.size() != 0) {
                        new UploadVideoService(mActivity, currenTrunkId, filePath, failList);
                        LogUtils.e(TAG, "开启上传服务UploadVideoService开始续传视频文件");
                        LogUtils.e(TAG, "断点续传参数:" + "truckId:" + currenTrunkId + ",filePath" + filePath + ",failList" + failList.toString());
                        LogUtils.e(TAG + "onItemClick:", trunk.toString());
                        failList.clear();
                        ToastUtils.displayToast(context, "回传失败，无法查看详情");
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Toast.makeText(x.app(), "网络连接不可用，请稍后重试", Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                    progresstext.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                    state.setText("回传失败");
                    state.setTextColor(context.getResources().getColor(R.color.manager_live_end));
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    mListView.onRefreshComplete();
                }

                @Override
                public void onFinished() {

                }
            });
        }


        /**
         * 删除视频
         */
        private void deleteVideo(final int videoId, int columnId, final List<VideoListBean> list, final int itemPosition) {
            // The dialog is created before the login check so that both paths can close it through
            // dismissDialog.
            mDialog = ProgressDialogUtils.creatProgressDialog(mActivity, "请稍后...", false);
            RequestParams params = new RequestParams(Constants.URL_DELETE_VIDEO_UPLOAD_DESC);
            if (!LoginUtils.isLogin(mActivity)) {
                ToastUtils.displayToast(mActivity, "您尚未登录");
                dismissDialog();
            } else {
                String session = LoginUtils.getUserSession(mActivity);
                LoginUtils.getUserToken(mActivity);
                params.addBodyParameter("sessionid", session);
                params.addBodyParameter("id", "" + videoId);
                // The server receives the video id together with the column it belongs to.
                params.addBodyParameter("column_id", "" + columnId);
                CommonUtils.getRequestParameters(params, TAG + "活动列表");
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        LogUtils.i(TAG, "请求地址:" + Constants.URL_DELETE_VIDEO_UPLOAD_DESC + "\n请求结果:" + result.toString());
                        try {
                            JSONObject root = new JSONObject(result);
                            String endmessage = root.getString("message");
                            int status = root.optInt("code");
                            if (status == 200) {
                                ToastUtils.displayToast(mActivity, "删除成功");
                                // The removal is by id, so it removes the row originally clicked
                                // wherever it is in the list now.
                                for (int i = 0; i < list.size(); i++) {
                                    if (list.get(i).getId() == videoId) {
                                        list.remove(i);
                                        break;
                                    }
                                }
                                // The adapter redraws from the shared list, so the deleted row
                                // disappears without a new request.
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
                        Toast.makeText(x.app(), "网络连接不可用，请稍后重试", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {
                        // onFinished closes the progress dialog after a success, an error or a
                        // cancel.
                        dismissDialog();
                    }
                });
            }
        }

        /**
         * Returns the parsed beans only for code 200. Any other code shows a toast of the message
         * and returns null. A missing message or result array, or any other JSON error, also
         * returns null.
         */
        private ArrayList<VideoListBean> processFailData(String json) {
            try {
                JSONObject root = new JSONObject(json);
                String message = root.getString("message");
                int status = root.optInt("code");
                JSONArray jsonArray = root.getJSONArray("result");
                LogUtils.i(TAG, "resultArray:" + jsonArray.length());
                if (status == 200) {
                    return (ArrayList<VideoListBean>) VideoListBean.arraySourceVideoFromData(jsonArray.toString());

                } else {
                    ToastUtils.displayToast(mActivity, message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * 显示删除提示框
         *
         * @param list
         * @param position
         * @param id
         * @param columnid
         * @return
         */
        private ManagerExitDialog deleteDialog(Context context, final List<VideoListBean> list, final int position, final int id, final int columnid) {
            // The confirm button closes the dialog and then sends the delete; the cancel and exit
            // buttons only close it. The created dialog is also kept in managerExitDialog.
            ManagerExitDialog.Builder builder = new ManagerExitDialog.Builder(context);
            builder.setMessage(VideoListActivity.this.getResources().getString(R.string.manager_video_delete));
            builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    deleteVideo(id, columnid, list, position);
                }
            });
            //取消
            builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            //退出
            builder.setExitButton(new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            managerExitDialog = builder.create(false);
            return managerExitDialog;
        }

        /**
         * 取消进度条
         */
        private void dismissDialog() {
            // Does nothing when no dialog has been created or it is already closed.
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }

        /**
         * 进度条
         */
        class MyObserver implements Observer {
            // Each observer keeps the views of the row it was made for.
            private TextView oLoadSuccess;//视频回传成功
            private ProgressBar mProgress;//进度条
            private TextView mProgressText;//进度百分比
            private ImageView reFailView;

            public MyObserver(ProgressBar progressBar, TextView progressText, TextView loadSuccess, ImageView failView) {
                mProgress = progressBar;
                mProgressText = progressText;
                oLoadSuccess = loadSuccess;
                reFailView = failView;
            }

            @Override
            public void update(Observable o, Object arg) {
                // The manager has to pass the progress as an Integer: the cast unboxes it, and an
                // argument of any other type throws ClassCastException.
                updateProgress((int) arg);
            }

            public void updateProgress(int data) {
                // Uses the same inverted bar as getView: the bar is set to 100 minus the
                // percentage.
                mProgress.setProgress(100 - data);
                mProgressText.setText(data + "%");

                // 100 marks success and starts a list refresh, so the row is rebound from the
                // server's state. Values between 1 and 99 only move the bar and the text.
                if (data == 100) {
                    mProgress.setVisibility(View.GONE);
                    mProgressText.setVisibility(View.GONE);
                    oLoadSuccess.setText("回传成功");
                    oLoadSuccess.setTextColor(context.getResources().getColor(R.color.manager_live_no));
                    mListView.setRefreshing(true);
                    LogUtils.i("progress == 100---->", "回传成功了");
                } else if (data == 0) {
                    reFailView.setVisibility(View.VISIBLE);
                    mProgress.setVisibility(View.GONE);
                    mProgressText.setVisibility(View.GONE);
                    failList = observable.getList();
                    oLoadSuccess.setText("回传失败");
                    oLoadSuccess.setTextColor(context.getResources().getColor(R.color.manager_live_end));
                }
                LogUtils.i("我的视频列表进度条", "" + data);
            }
        }

    }

    /**
     * Views of one row, looked up once when the row is inflated and kept as its tag for reuse.
     */
    class ViewHolder {
        private TextView title;
        private TextView date;
        private TextView state;
        private TextView content;
        private ImageView corverpic;
        private ProgressBar progressBar;
        private TextView progressText;//进度百分比
        private ImageView retryImage;
        private SwipeLayout swipeLayout;
        private TextView deleteTv;
    }
}
