/*
 * Shows one image-and-text item, chosen by the integer "id" intent extra, as a header (date,
 * title, summary) above a list of photo and text rows. onCreate runs init to find views and set an
 * empty adapter, then setOnClickListener, then initData, which only sends the request for a
 * logged-in user. On HTTP success processData turns the JSON into an ImageTextBean stored in
 * imageBean, and display fills the header and swaps in a new DynamicAdapter built from its photos.
 * The share icon opens a dialog whose events go through sharelive to two shareWebPage modes or to
 * copying the link, all of which need imageBean set by a successful load. The share methods and
 * dismissDialog share the mDialog progress dialog.
 */
package com.calberia.juxian.activity.dynamic;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.calberia.juxian.R;
import com.calberia.juxian.activity.other.BaseFragmentActivity;
import com.calberia.juxian.bean.ImageTextBean;
import com.calberia.juxian.bean.PhotoBean;
import com.calberia.juxian.listener.DialogDismissListener;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.DateUtil;
import com.calberia.juxian.util.DialogUtils;
import com.calberia.juxian.util.IconfontUtils;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.LoginUtils;
import com.calberia.juxian.util.ProgressDialogUtils;
import com.calberia.juxian.util.ShareUtils;
import com.calberia.juxian.util.ToastUtils;
import com.calberia.juxian.view.LoadingView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 图文详情页
 */
public class DymicImageActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Log tag used by the request, parse and layout logs in this class and its adapter.
     */
    private static final String TAG = "DymicImageActivity";
    /**
     * Gives anonymous callbacks and the inner adapter a reference to the activity, where a bare
     * this would mean the inner object.
     */
    private DymicImageActivity mActivity = this;
    private TextView mtitle, mDate, mDigest, micTitle;
    private TextView mBack;
    /**
     * Item id from the "id" extra, 0 when the extra is absent; sent as the "id" request parameter.
     */
    private int imageId;
    private ListView mListview;
    /**
     * Replaced by display with a new adapter once data arrives.
     */
    private DynamicAdapter mAdapter;
    private LoadingView loadingView;
    private View headview;
    /**
     * Stays null until a code-200 response parses, and is reset to null by a failed parse or a
     * non-200 code; sharelive returns early while it is null, and the share and copy helpers read
     * it.
     */
    private ImageTextBean imageBean;
    private ImageView topShare;
    /**
     * Progress dialog created by each share method and closed by dismissDialog from the thumbnail
     * load callbacks; each share overwrites the previous reference.
     */
    private ProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init must run before setOnClickListener and initData, because both use the views and
        // loadingView it looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dymic_image);
        init();
        setOnClickListener();
        //网络请求
        initData();

    }


    /**
     * 初始化
     */
    private void init() {
        // Read once; a retry through initData reuses the same id.
        imageId = getIntent().getIntExtra("id", 0);
        mBack = (TextView) findViewById(R.id.my_top_back);
        mBack.setTypeface(IconfontUtils.getTypeface(mActivity));

        // The top bar's right-hand ImageView is shown with the share icon; onClick routes its id
        // to showDialog.
        topShare = (ImageView) findViewById(R.id.my_top_delete);
        topShare.setVisibility(View.VISIBLE);
        topShare.setImageDrawable(getResources().getDrawable(R.mipmap.share));
        mtitle = (TextView) findViewById(R.id.my_top_title);
        mtitle.setText("内容详情");
        // The header is inflated without a parent and added before the first setAdapter call, an
        // order that older ListView versions require.
        headview = LayoutInflater.from(mActivity).inflate(R.layout.layout_dny_head, null);
        mListview = (ListView) findViewById(R.id.list_text_image);
        mListview.addHeaderView(headview);
        mDigest = (TextView) headview.findViewById(R.id.tv_zhaiyao);
        mDate = (TextView) headview.findViewById(R.id.tv_videodesc_state);
        micTitle = (TextView) headview.findViewById(R.id.tv_actdes_title);

        // A null list makes the constructor use an empty list, so only the header shows until the
        // response arrives.
        mAdapter = new DynamicAdapter(null, mActivity);
        mListview.setAdapter(mAdapter);
        loadingView = (LoadingView) findViewById(R.id.video_desc_loading_view);
        loadingView.loading();
    }

    /**
     * 网络请求
     */
    private void initData() {
        // Called again here so a retry from the failed state returns the view to its loading
        // state.
        loadingView.loading();
        RequestParams params = new RequestParams(Constants.URL_PIC_IMAGE_DESC);
        // Connect timeout of 10000 ms; a timeout ends in onError.
        params.setConnectTimeout(10000);
        // When the user is not logged in, no request is sent and no retry listener is set, and the
        // loading view shows its failed state.
        if (!LoginUtils.isLogin(mActivity)) {
            ToastUtils.displayToast(mActivity, "您尚未登录");
            loadingView.loadFailed();
        } else {
            String session = LoginUtils.getUserSession(mActivity);
            LoginUtils.getUserToken(mActivity);
            params.addBodyParameter("sessionid", session);
            // imageId is sent as its decimal string, for example "0" when the extra was absent.
            params.addBodyParameter("id", imageId + "");
            CommonUtils.getRequestParameters(params, "DymicImageActivity活动列表");

            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtils.e(TAG, "请求地址:" + Constants.URL_PIC_IMAGE_DESC + "\n请求结果:" + result.toString());
                    // The loading view is cleared on any HTTP success. A non-200 code shows a toast
                    // and leaves the header empty; a parse error shows the failed state.
                    loadingView.loadSuccess();
                    // processData returns null for a non-200 code or a JSON error, and that null
                    // also replaces any earlier imageBean, so sharing stops until a later load
                    // succeeds.
                    imageBean = processData(result);
                    if (imageBean != null) {
                        display(imageBean);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Network errors and timeouts land here and show the failed state; tapping it
                    // runs the retry listener set below.
                    LogUtils.e(TAG, "onError:" + ex.toString());
                    loadingView.loadFailed();
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });

            // Set after the request is sent, on each logged-in pass; a tap reruns the whole of
            // initData, including the login check.
            loadingView.setOnFailedClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initData();
                }
            });
        }
    }

    /**
     * 解析
     * @param data
     */
    private ImageTextBean processData(String data) {
        try {
            // A body that is not a JSON object, or one without "message", throws here even when
            // the code would be 200, and ends in the catch block.
            JSONObject root = new JSONObject(data);
            //获取message值
            String message = root.getString("message");
            //获取返回结果的code类型，200为成功
            int status = root.optInt("code");
            if (status == 200) {
                // Every field is read with get*, so one missing or mistyped field, for example a
                // photo without "width", drops the whole item rather than that field.
                JSONObject jsonResult = root.getJSONObject("result");
                String titleStr = jsonResult.getString("title");
                int stateStr = jsonResult.getInt("state");
                long dateLong = jsonResult.getLong("date");
                String sumStr = jsonResult.getString("summary");
                String positionStr = jsonResult.getString("position");
                int column_idInt = jsonResult.getInt("column_id");
                String column_nameStr = jsonResult.getString("column_name");
                String tagStr = jsonResult.getString("tag");
                String urlStr = jsonResult.getString("url");
                int publish = jsonResult.getInt("is_publish");
                String interaction = jsonResult.getString("interaction");
                String interactiondesc1 = jsonResult.getString("interaction_desc1");
                String interactiondesc2 = jsonResult.getString("interaction_desc2");
                // An empty photos array gives an empty list: the adapter shows no rows and
                // getShareThumbUrl returns null.
                JSONArray jsonArray = jsonResult.getJSONArray("photos");
                List<PhotoBean> list = new ArrayList<PhotoBean>();
                // Photos are kept in response order, which is also the row order in the list.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject photoJson = jsonArray.getJSONObject(i);
                    int id = photoJson.getInt("id");
                    String photo = photoJson.getString("source");
                    String content = photoJson.getString("content");
                    String title = photoJson.getString("title");
                    int width = photoJson.getInt("width");
                    int height = photoJson.getInt("height");

                    PhotoBean bean = new PhotoBean();
                    bean.setId(id);
                    bean.setContent(content);
                    bean.setSource(photo);
                    bean.setTitle(title);
                    bean.setWidth(width);
                    bean.setHeight(height);
                    list.add(bean);
                }
                ImageTextBean bean = new ImageTextBean();
                bean.setTitle(titleStr);
                bean.setState(stateStr);
                bean.setDate(dateLong);
                bean.setSummary(sumStr);
                bean.setPosition(positionStr);
                bean.setColumn_id(column_idInt);
                bean.setColumn_name(column_nameStr);
                bean.setTag(tagStr);
                bean.setUrl(urlStr);
                bean.setIs_publish(publish);
                bean.setInteraction_desc1(interactiondesc1);
                bean.setInteraction(interaction);
                bean.setInteraction_desc2(interactiondesc2);
                bean.setPhotos(list);
                LogUtils.e("详情内容：——————》", titleStr + "  " + stateStr + " " + dateLong + "   " + sumStr + "         " + positionStr);
                return bean;

            } else {
                // Non-200 path: the server message is shown as a toast; loadSuccess has already
                // run, so the header stays empty rather than showing the failed state.
                ToastUtils.displayToast(mActivity, message);
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Moves the view to the failed state after onSuccess had just cleared it; the retry
            // listener from initData is already in place.
            loadingView.loadFailed();
            return null;
        }

    }


    /**
     * Both views use this activity's onClick, which tells them apart by view id.
     */
    private void setOnClickListener() {
        mBack.setOnClickListener(this);
        topShare.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_top_back:
                finish();
                break;
            case R.id.my_top_delete:
                showDialog();
                break;
            default:
                break;
        }
    }

    /**
     * 更新UI
     *
     * @param bean
     */
    private void display(ImageTextBean bean) {
        // The date is treated as seconds: multiplied by 1000L into milliseconds and passed to
        // DateUtil as a decimal string, for example 1500000000 becomes "1500000000000".
        String time = DateUtil.getStrTime("" + bean.getDate() * 1000L);
        mDate.setText(time);
        micTitle.setText(bean.getTitle());
        mDigest.setText(bean.getSummary());
        List<PhotoBean> list = bean.getPhotos();
        // A new adapter is built instead of updating the old one, so its constructor recomputes
        // the filtered preview list and screen width; setAdapter also resets the list's scroll
        // position.
        mAdapter = new DynamicAdapter(list, mActivity);
        mListview.setAdapter(mAdapter);
    }

    /**
     * Builds one row per PhotoBean; an entry with a source gets an image row with optional text,
     * and one without a source gets a text-only row.
     */
    class DynamicAdapter extends BaseAdapter {

        /**
         * All entries in response order; adapter positions index it directly, since ListView's
         * header wrapper already subtracts the header row.
         */
        private List<PhotoBean> photolist;
        private Context mContext;
        private int mScreenWidth;
        /**
         * Shared singleton loader used by every image row.
         */
        private ImageLoader mImageLoader = ImageLoader.getInstance();

        private BitmapFactory.Options mDecodingOptions;
        /**
         * Rebuilt on each image-row bind in showImageSize.
         */
        private DisplayImageOptions mOptions;
        /**
         * Only the entries whose source passes the null and CommonUtils.isNull checks; indexes
         * differ from photolist, e.g. [text, imgA, imgB] gives [imgA, imgB], so tapping position 2
         * opens index 1.
         */
        private List<PhotoBean> newPhotolist;
        /**
         * Index into newPhotolist of the last tapped image; one field shared by all rows and
         * overwritten on each tap.
         */
        private int selectID = 0;

        /**
         * Row type values: TYPE_1 for entries without a source, TYPE_2 for entries with one.
         */
        private class Type {
            public static final int TYPE_1 = 1;
            public static final int TYPE_2 = 2;
        }

        public DynamicAdapter(List<PhotoBean> list, Context context) {
            // A null list becomes an empty one, so getItem and getView never see null.
            if (list != null) {
                this.photolist = list;

            } else {
                this.photolist = new ArrayList<PhotoBean>();
            }
            mContext = context;

            newPhotolist = new ArrayList<PhotoBean>();
            for (int i = 0; i < photolist.size(); i++) {
                if (photolist.get(i).getSource() != null && !CommonUtils.isNull(photolist.get(i).getSource())) {
                    newPhotolist.add(photolist.get(i));
                }
            }

            // Screen width in pixels, read once per adapter and used as the largest width an image
            // row may take.
            mScreenWidth = mActivity.getResources().getDisplayMetrics().widthPixels;
        }

        @Override
        public int getCount() {
            // Counts every entry, text-only ones included, not just newPhotolist.
            int lenth = 0;
            if (photolist != null) {
                lenth = photolist.size();
            }
            return lenth;
        }

        @Override
        public PhotoBean getItem(int position) {
            return photolist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            PhotoBean photoBean = photolist.get(position);
            String image = photoBean.getSource();

            // A null or "" source makes a text row, anything else an image row; no other check is
            // made here.
            if (image == null || image.equals("")) {
                return Type.TYPE_1;
            } else {
                return Type.TYPE_2;
            }
        }

        @Override
        public int getViewTypeCount() {
            // ListView needs every returned view type to be below this count; the types are 1 and
            // 2, so 3 leaves room for index 2.
            return 3;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The names cross: TYPE_1 (no source) is built by getView2 and TYPE_2 (with source) by
            // getView1.
            int type = getItemViewType(position);
            switch (type) {
                case Type.TYPE_1:
                    convertView = getView2(position, convertView, parent);
                    break;
                case Type.TYPE_2:
                    convertView = getView1(position, convertView, parent);
                    break;
            }
            return convertView;
        }

        public View getView1(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Holder pattern; casting the tag back holds because ListView only passes in a
            // recycled view of the same view type.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_item_pic_desc, null);
                viewHolder.image = (ImageView) convertView.findViewById(R.id.iv_desc_pic);
                viewHolder.content = (TextView) convertView.findViewById(R.id.tv_pic_content);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            PhotoBean photoBean = photolist.get(position);
            // Size and image are set on every bind, because a recycled row still carries the
            // previous entry's size and picture.
            showImageSize(position, viewHolder.image);
            // Visibility is set both ways, since a reused row may have had its text hidden for an
            // earlier entry.
            if (CommonUtils.isNull(photoBean.getContent())) {
                viewHolder.content.setVisibility(View.GONE);
            } else {
                viewHolder.content.setVisibility(View.VISIBLE);
                viewHolder.content.setText(photoBean.getContent());
            }
            // A new listener is attached on every bind so it captures this row's position and not
            // a recycled one.
            viewHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finds the tapped entry's index in newPhotolist by matching source strings;
                    // the loop does not stop at a match, so with two equal sources the later index
                    // wins.
                    for (int i = 0; i < newPhotolist.size(); i++) {
                        if (photolist.get(position).getSource().equals(newPhotolist.get(i).getSource())) {
                            selectID = i;
                        }
                    }
                    Intent intent = new Intent(mActivity, ImagePreviewActivity.class);
                    // Passes the filtered list, the tapped entry's id and its index within that
                    // list to ImagePreviewActivity.
                    intent.putExtra("selected_path_extra", (Serializable) newPhotolist);
                    intent.putExtra("id", photolist.get(position).getId());
                    intent.putExtra("position_extra", selectID);
                    startActivity(intent);
                }
            });
            return convertView;
        }


        /**
         * Text-only row; the content is set without an empty check, so an entry with no text shows
         * an empty row.
         */
        public View getView2(final int position, View convertView, ViewGroup parent) {
            ViewHolder2 viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder2();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_item_text, null);
                viewHolder.content = (TextView) convertView.findViewById(R.id.tv_pic_content);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder2) convertView.getTag();

            }

            PhotoBean photoBean = photolist.get(position);
            viewHolder.content.setText(photoBean.getContent());
            return convertView;
        }

        /**
         * 设置图片的自适应大小
         *
         * @param position
         * @param image
         */
        private void showImageSize(int position, ImageView image) {
            // Layout params from the item layout are changed in place and set back on the view
            // below.
            ViewGroup.LayoutParams para = image.getLayoutParams();
            LogUtils.e(TAG, "layout height0: " + para.height);
            LogUtils.e(TAG, "layout width0: " + para.width);
            // 图片宽高按返回值的2倍显示，超出屏幕宽度时按比例缩放到屏幕宽度
            int width = photolist.get(position).getWidth() * 2;
            int height = photolist.get(position).getHeight() * 2;
            float a = (float) height / (float) width;
            if (width > mScreenWidth) {
                para.width = mScreenWidth;
                para.height = (int) ((float) mScreenWidth * a);
            } else {
                para.width = width;
                para.height = height;
            }
            image.setLayoutParams(para);
            // CENTER_CROP fills the computed box, cropping if the bitmap's ratio differs from the
            // reported width and height.
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The nor_pic placeholder shows while loading, for an empty URI and on failure;
            // RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888.
            mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.nor_pic).
                    showImageForEmptyUri(R.mipmap.nor_pic)
                    .showImageOnFail(R.mipmap.nor_pic).cacheInMemory(true)
                    .cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new SimpleBitmapDisplayer()).build();
            // Binding the URI to the ImageView lets the loader match each result to the view's
            // latest request when rows are recycled.
            mImageLoader.displayImage(photolist.get(position).getSource(), image, mOptions);
        }


        /**
         * Holder for image rows, built by getView1.
         */
        class ViewHolder {
            private ImageView image;
            private TextView content;
        }

        /**
         * Holder for text-only rows, built by getView2.
         */
        class ViewHolder2 {
            private TextView content;
        }
    }

    /**
     * 弹出分享对话框
     */
    private void showDialog() {
        // Only whichCase 1 is handled, and its whichEvent is passed on to sharelive; other cases
        // are ignored.
        DialogUtils.showShareNavigation(mActivity, new DialogDismissListener() {
            @Override
            public void onDialogEvents(int whichCase, int whichEvent) {
                switch (whichCase) {
                    case 1:
                        sharelive(whichEvent);
                        break;
                }
            }
        }, 1);
    }

    /**
     * 分享功能
     *
     * @param whichEvent
     */

    public void sharelive(int whichEvent) {
        // Before a successful load, or after one that failed, every share option does nothing.
        if (imageBean == null) {
            return;
        }
        // Event codes 1, 2 and 3 select the two share modes and link copying; any other value is
        // ignored.
        switch (whichEvent) {
            case 1://分享到微信好友
                shareToWx();
                break;
            case 2://分享到微信朋友圈
                shareToWxCircle();
                break;
            case 3://复制链接
                copyLink();
                break;
        }
    }

    /**
     * 分享到微信好友
     */
    private void shareToWx() {
        // The dialog is created before the thumbnail load starts and is closed in each of the
        // three final callbacks.
        mDialog = ProgressDialogUtils.creatProgressDialog(mActivity, "正在跳转...", true);
        // The first photo's source, if any, is loaded as the thumbnail image. On failure or cancel
        // the page is still shared, only without a bitmap.
        ImageLoader.getInstance().loadImage(getShareThumbUrl(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                dismissDialog();
                ShareUtils.shareWebPage(0, mActivity, null, imageBean.getUrl(), imageBean.getTitle(), imageBean.getSummary());
                LogUtils.e("DymicImageActivity微信分享", "地址--->" + imageBean.getUrl() + ",标题--->" + imageBean.getTitle() + ",内容--->" + imageBean.getSummary());
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                dismissDialog();
                ShareUtils.shareWebPage(0, mActivity, loadedImage, imageBean.getUrl(), imageBean.getTitle(), imageBean.getSummary());
                LogUtils.i("DymicImageActivity微信分享", "地址--->" + imageBean.getUrl() + ",标题--->" + imageBean.getTitle() + ",内容--->" + imageBean.getSummary());
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                dismissDialog();
                ShareUtils.shareWebPage(0, mActivity, null, imageBean.getUrl(), imageBean.getTitle(), imageBean.getSummary());
                LogUtils.i("DymicImageActivity微信分享", "地址--->" + imageBean.getUrl() + ",标题--->" + imageBean.getTitle() + ",内容--->" + imageBean.getSummary());

            }
        });

    }

    /**
     * 分享到微信朋友圈
     */
    private void shareToWxCircle() {
        // Uses shareWebPage mode 1 where shareToWx uses mode 0.
        mDialog = ProgressDialogUtils.creatProgressDialog(mActivity, "正在跳转...", true);
        // The first photo's source, if any, is used as the thumbnail. Apart from the first
        // argument of shareWebPage, this matches shareToWx.
        ImageLoader.getInstance().loadImage(getShareThumbUrl(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                dismissDialog();
                ShareUtils.shareWebPage(1, mActivity, null, imageBean.getUrl(), imageBean.getTitle(), imageBean.getSummary());
                LogUtils.i("DymicImageActivity微信分享", "地址--->" + imageBean.getUrl() + ",标题--->" + imageBean.getTitle() + ",内容--->" + imageBean.getSummary());

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                dismissDialog();
                ShareUtils.shareWebPage(1, mActivity, loadedImage, imageBean.getUrl(), imageBean.getTitle(), imageBean.getSummary());
                LogUtils.i("DymicImageActivity微信分享", "地址--->" + imageBean.getUrl() + ",标题--->" + imageBean.getTitle() + ",内容--->" + imageBean.getSummary());

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                dismissDialog();
                ShareUtils.shareWebPage(1, mActivity, null, imageBean.getUrl(), imageBean.getTitle(), imageBean.getSummary());
                LogUtils.i("DymicImageActivity微信分享", "地址--->" + imageBean.getUrl() + ",标题--->" + imageBean.getTitle() + ",内容--->" + imageBean.getSummary());

            }
        });

    }

    /**
     * 复制链接
     */
    private void copyLink() {
        // Reached only through sharelive, so imageBean is not null here.
        LogUtils.i("DymicImageActivity", "点击了onCopyLink");
        //获取剪贴板管理器
        ClipboardManager copy = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        // 创建普通字符型ClipData
        ClipData clip = ClipData.newPlainText("ju xian", imageBean.getUrl());
        // 将ClipData内容放到系统剪贴板里。
        copy.setPrimaryClip(clip);
        ToastUtils.displayCenterToast(mActivity, "您已成功复制到粘贴板!");
    }

    /**
     * Returns the first entry's source, or null if there are no photos; processData always sets a
     * list, so getPhotos is not null after a successful parse.
     */
    private String getShareThumbUrl() {
        List<PhotoBean> photos = imageBean.getPhotos();
        return photos.isEmpty() ? null : photos.get(0).getSource();
    }

    /**
     * Checks for null and for a dialog not showing, so repeated calls, or calls before any share,
     * do nothing.
     */
    private void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

}
