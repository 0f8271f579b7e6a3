/*
 * Shows one web page under a title bar: callers go through startActivity, which packs a title and
 * a URL as intent extras, and onCreate reads them back to set the title and load the page in a
 * JavaScript-enabled WebView.
 */
package com.calberia.juxian.activity.other;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.calberia.juxian.R;
import com.calberia.juxian.util.IconfontUtils;

/**
 * 通用网页界面: 标题栏 + WebView (帮助中心, 服务协议, 内容详情等)
 */
public class CommonWebActivity extends BaseFragmentActivity implements View.OnClickListener {

    private static final String TITLE_EXTRA = "title";
    private static final String URL_EXTRA = "url";

    private TextView mBackIv;
    private TextView mTitleTv;
    private WebView mWebView;

    /**
     * Both extras are read back in onCreate under the same key constants, so the constants tie the
     * two methods together.
     */
    public static void startActivity(Context context, String title, String url) {
        Intent intent = new Intent(context, CommonWebActivity.class);
        intent.putExtra(TITLE_EXTRA, title);
        intent.putExtra(URL_EXTRA, url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which would otherwise find
        // no views.
        setContentView(R.layout.activity_common_web);

        mBackIv = (TextView) findViewById(R.id.my_top_back);
        mBackIv.setTypeface(IconfontUtils.getTypeface(this));
        mBackIv.setOnClickListener(this);
        mTitleTv = (TextView) findViewById(R.id.my_top_title);
        mTitleTv.setText(getIntent().getStringExtra(TITLE_EXTRA));

        mWebView = (WebView) findViewById(R.id.common_web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // 页面内的链接在本界面打开, 不跳外部浏览器
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(getIntent().getStringExtra(URL_EXTRA));
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, so any other id falls through
        // without effect.
        switch (v.getId()) {
            case R.id.my_top_back:
                finish();
                break;
        }
    }
}
