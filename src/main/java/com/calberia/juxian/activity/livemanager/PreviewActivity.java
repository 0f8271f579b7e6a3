/*
 * Shows a web page in a WebView under a title bar and offers a share menu for it. startActivity
 * packs the title, URL, share text and cover image URL into Intent extras, and onCreate reads them
 * back, builds the views and loads the URL while a loading view runs until a page finishes
 * loading. The share icon opens a bottom dialog. The dialog's choice goes through sharelive either
 * to sharing the page, with or without a downloaded cover bitmap, or to copying the URL. The
 * WebView's pause, resume and destroy follow the activity lifecycle.
 */
package com.calberia.juxian.activity.livemanager;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.calberia.juxian.R;
import com.calberia.juxian.listener.DialogDismissListener;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.DialogUtils;
import com.calberia.juxian.util.IconfontUtils;
import com.calberia.juxian.util.LogUtils;
import com.calberia.juxian.util.ProgressDialogUtils;
import com.calberia.juxian.util.ShareUtils;
import com.calberia.juxian.util.ToastUtils;
import com.calberia.juxian.view.LoadingView;

/**
 * Describe: 预览h5
 */

public class PreviewActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "PreviewActivity";
    /**
     * Self reference, so the anonymous dialog and image-loading listeners can pass the activity
     * without writing PreviewActivity.this.
     */
    private PreviewActivity mActivity = this;
    private TextView mTitleTv;
    private TextView mBackIv;
    private View viewById;
    private LoadingView loadingView;
    private WebView mWebView;
    private ImageView topShare;
    private String mTitle;
    private String mUrl;
    /**
     * Each share call that loads an image creates a new dialog here, and dismissDialog closes it
     * from whichever image-loader callback fires.
     */
    private ProgressDialog mDialog;
    private String coverPic;
    private String content;

    /**
     * The extra keys written here must match the ones initData reads. title becomes the bar text,
     * url is the page to load and share, ncontent is the share description and picStr is the cover
     * image URL handed to ImageLoader.
     */
    public static void startActivity(Context context,String title,String url,String ncontent,String picStr) {
        Intent intent = new Intent(context,PreviewActivity.class);
        intent.putExtra("title_extra",title);
        intent.putExtra("url_extra",url);
        intent.putExtra("content",ncontent);
        intent.putExtra("picture",picStr);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters. initData must run first because initViews shows mTitle and
        // initDisplay loads mUrl, and setListeners needs the topShare that initViews assigns.
        setContentView(R.layout.activity_preview);
        initData();
        initViews();
        setListeners();
        initDisplay();
    }

    private void initData() {
        Intent intent = getIntent();
        // With no Intent the four fields stay null, so the title shows nothing and loadUrl
        // receives null.
        if (intent != null) {
            mTitle = intent.getStringExtra("title_extra");
            mUrl = intent.getStringExtra("url_extra");
            content = intent.getStringExtra("content");
            coverPic = intent.getStringExtra("picture");
        }
    }

    private void initViews() {
        mBackIv = (TextView) findViewById(R.id.my_top_back);
        mBackIv.setTypeface(IconfontUtils.getTypeface(this));

        // The top bar's delete slot is reused as the share button: it is made visible and given
        // the share icon, and onClick still matches it by R.id.my_top_delete.
        topShare = (ImageView) findViewById(R.id.my_top_delete);
        topShare.setVisibility(View.VISIBLE);
        topShare.setImageDrawable(getResources().getDrawable(R.mipmap.share));
        mBackIv.setVisibility(View.VISIBLE);
        mTitleTv = (TextView) findViewById(R.id.my_top_title);
        mTitleTv.setText(mTitle);
        mWebView = (WebView) findViewById(R.id.web_view);
        WebSettings webSettings = mWebView.getSettings();
        // JavaScript, DOM storage, and a wide viewport with overview mode let the page run its
        // scripts and zoom out to fit the screen width.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setLoadWithOverviewMode(true);

        loadingView = (LoadingView) findViewById(R.id.loading_view);
        // Stays in the loading state until onPageFinished switches it to success.
        loadingView.loading();
    }

    private void setListeners() {
        findViewById(R.id.my_top_back).setOnClickListener(this);
        topShare.setOnClickListener(this);
    }

    private void initDisplay() {
        mWebView.loadUrl(mUrl);
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any URL that CommonUtils.isNull does not flag is loaded into this same WebView,
                // and true is returned so the navigation stays here. A flagged URL returns false
                // and leaves handling to the WebView.
                boolean isHttp = false;
                if (!CommonUtils.isNull(url)) {
                    mWebView.loadUrl(url);
                    isHttp = true;
                }
                return isHttp;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after every finished load, including the pages that
                // shouldOverrideUrlLoading starts.
                loadingView.loadSuccess();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Back finishes the activity; the share icon opens the bottom share dialog.
        switch (v.getId()) {
            case R.id.my_top_back:
                finish();
                break;
            case R.id.my_top_delete:
                showDialog();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the lifecycle to the WebView so its page pauses and resumes together with the
        // activity.
        mWebView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.i(TAG, "onPause()");
        mWebView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.i(TAG, "onStop()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the WebView; it must not be used after this point.
        mWebView.destroy();
        LogUtils.i(TAG, "onDestroy()");
    }

    /**
     * 展示分享底部
     */
    private void showDialog() {
        // 底部分享
        DialogUtils.showShareNavigation(mActivity, new DialogDismissListener() {
            @Override
            public void onDialogEvents(int whichCase, int whichEvent) {
                // Only case 1 is acted on, and its whichEvent then picks the share action in
                // sharelive. Any other case is ignored.
                switch (whichCase) {
                    case 1:
                        sharelive(whichEvent);
                        break;
                }
            }
        }, 1);
    }

    public void sharelive(int whichEvent) {
        // For example, whichEvent 2 calls shareToWxCircle. Values outside 1 to 3 do nothing.
        switch (whichEvent) {
            case 1://微信好友
                shareToWx();
                break;
            case 2://朋友圈
                shareToWxCircle();
                break;
            case 3://复制连接
                copyLink();
                break;
        }
    }

    /**
     * 微信分享
     */
    private void shareToWx() {
        // The dialog is created before the image request so that every callback can dismiss it.
        // Whether loading fails, completes or is cancelled, the page is still shared, with the
        // bitmap only on completion and null otherwise.
        mDialog = ProgressDialogUtils.creatProgressDialog(mActivity, "正在跳转...", true);
        // coverPic is the picture extra from startActivity. ImageLoader fetches it asynchronously
        // and then calls exactly one of the outcome methods below.
        ImageLoader.getInstance().loadImage(coverPic, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                dismissDialog();
                ShareUtils.shareWebPage(0,mActivity,null,mUrl,mTitle,content);
                LogUtils.i("PreviewActivity微信分享", "地址--->" + mUrl + ",标题--->" + mTitle+",内容--->"+content);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                dismissDialog();
                ShareUtils.shareWebPage(0, mActivity, bitmap, mUrl, mTitle, content);
                LogUtils.i("PreviewActivity微信分享", "地址--->" + mUrl + ",标题--->" + mTitle+",内容--->"+content);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                dismissDialog();
                ShareUtils.shareWebPage(0,mActivity,null,mUrl,mTitle,content);
                LogUtils.i("PreviewActivity微信分享", "地址--->" + mUrl + ",标题--->" + mTitle+",内容--->"+content);
            }
        });
    }

    /**
     * 分享到微信圈
     */
    private void shareToWxCircle() {
        // Same flow as shareToWx, except that 1 instead of 0 is the first argument to
        // ShareUtils.shareWebPage.
        mDialog = ProgressDialogUtils.creatProgressDialog(mActivity, "正在跳转...", true);
        ImageLoader.getInstance().loadImage(coverPic, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                dismissDialog();
                ShareUtils.shareWebPage(1,mActivity,null,mUrl,mTitle,content);
                LogUtils.i("PreviewActivity微信分享", "地址--->" + mUrl + ",标题--->" + mTitle+",内容--->"+content);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                dismissDialog();
                ShareUtils.shareWebPage(1, mActivity, bitmap, mUrl, mTitle, content);
                LogUtils.i("PreviewActivity微信分享", "地址--->" + mUrl + ",标题--->" + mTitle+",内容--->"+content);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                dismissDialog();
                ShareUtils.shareWebPage(1,mActivity,null,mUrl,mTitle,content);
                LogUtils.i("PreviewActivity微信分享", "地址--->" + mUrl + ",标题--->" + mTitle+",内容--->"+content);
            }
        });
    }

    /**
     * 复制连接
     */
    private void copyLink() {
        LogUtils.i(TAG, "点击了onCopyLink");
        // 复制到剪切板
        ClipboardManager copy = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Puts mUrl on the system clipboard as plain text under this label, replacing any earlier
        // clip, and then confirms with a centered toast.
        ClipData clip = ClipData.newPlainText("ju xian", mUrl);
        copy.setPrimaryClip(clip);
        ToastUtils.displayCenterToast(mActivity, "您已成功复制到粘贴板!");
    }

    /**
     * 取消加载框
     */
    private void dismissDialog() {
        // Guards against null, when no share has started yet, and against a dialog that is already
        // closed, since every image-loader callback calls this.
        if (mDialog != null && mDialog.isShowing())
            mDialog.dismiss();
    }

}
