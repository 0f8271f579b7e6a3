/*
 * Lets the user choose between the open and close rows and saves the choice as one of two fixed
 * strings under the "isvideo" key through PreCreateLiveUtil. init() reads the stored string,
 * highlights the matching checkbox and keeps the choice in isopen. Row taps update the highlight
 * and isopen. Only the complete button writes isopen back before finishing; back closes without
 * writing.
 */
package com.calberia.juxian.activity.livemsg;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calberia.juxian.R;
import com.calberia.juxian.activity.other.BaseFragmentActivity;
import com.calberia.juxian.util.IconfontUtils;
import com.calberia.juxian.util.PreCreateLiveUtil;

public class ShowVideoActivity extends BaseFragmentActivity implements View.OnClickListener {

    ShowVideoActivity mActivity = this;
    private TextView mTitle;
    private TextView title;
    private TextView mRtitle;
    private RelativeLayout close;
    private RelativeLayout open;
    private TextView tvClose;
    private TextView tvPublicWatch;
    private CheckBox cb_close;
    private CheckBox cb_open;
    /**
     * Starts false by field default, which is also the state kept when the stored string matches
     * neither value.
     */
    private boolean isopen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_video);
        init();
        setListener();
    }

    private void init() {
        mTitle = (TextView) findViewById(R.id.my_top_back);
        mTitle.setTypeface(IconfontUtils.getTypeface(mActivity));
        title = (TextView) findViewById(R.id.my_top_title);
        title.setText("显示视频片段");
        mRtitle = (TextView) findViewById(R.id.my_top_store);
        mRtitle.setVisibility(View.VISIBLE);
        mRtitle.setText(R.string.complete);
        close = (RelativeLayout) findViewById(R.id.close);
        tvClose = (TextView) findViewById(R.id.tv_close);
        open = (RelativeLayout) findViewById(R.id.open);
        tvPublicWatch = (TextView) findViewById(R.id.tv_public_watch);
        cb_open = (CheckBox) findViewById(R.id.live_open_cb);
        cb_open.setTypeface(IconfontUtils.getTypeface(mActivity));
        cb_close = (CheckBox) findViewById(R.id.live_close_cb);
        cb_close.setTypeface(IconfontUtils.getTypeface(mActivity));
        // Only exact matches of the two strings are recognised; any other stored value goes to the
        // final branch.
        String isvideoStr=PreCreateLiveUtil.getString(mActivity,"isvideo","");
        if ("开启".equals(isvideoStr)){
            isopen=true;
            cb_open.setTextColor(IconfontUtils.getColor(mActivity, R.color.theme_color));
            cb_close.setTextColor(IconfontUtils.getColor(mActivity, R.color.app_bg));
        }else if ("关闭".equals(isvideoStr)){
            isopen=false;
            cb_open.setTextColor(IconfontUtils.getColor(mActivity, R.color.app_bg));
            cb_close.setTextColor(IconfontUtils.getColor(mActivity, R.color.theme_color));
        }else {
            cb_open.setTextColor(IconfontUtils.getColor(mActivity, R.color.app_bg));
            cb_close.setTextColor(IconfontUtils.getColor(mActivity, R.color.theme_color));
        }

    }

    private void setListener() {
        mTitle.setOnClickListener(mActivity);
        mRtitle.setOnClickListener(mActivity);
        // Taps go to the row layouts, whose ids open and close are what onClick switches on.
        close.setOnClickListener(mActivity);
        open.setOnClickListener(mActivity);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.open:
                cb_open.setTextColor(IconfontUtils.getColor(mActivity, R.color.theme_color));
                cb_close.setTextColor(IconfontUtils.getColor(mActivity, R.color.app_bg));
                isopen=true;
                break;
            case R.id.close:
                cb_open.setTextColor(IconfontUtils.getColor(mActivity, R.color.app_bg));
                cb_close.setTextColor(IconfontUtils.getColor(mActivity, R.color.theme_color));
                isopen=false;
                break;
            // completeBt() runs before finish() so the choice is stored; after any completion the
            // key holds one of the two strings.
            case R.id.my_top_store:
                completeBt();
                finish();
                break;
            case R.id.my_top_back:
                finish();
                break;
        }
    }

    /**
     * Maps isopen to the first or second string. The two branches cover both boolean values, so
     * every call writes.
     */
    private void completeBt() {
        if (isopen){
            PreCreateLiveUtil.setString(mActivity,"isvideo","开启");
        }else if (!isopen){
            PreCreateLiveUtil.setString(mActivity,"isvideo","关闭");
        }
    }
}
