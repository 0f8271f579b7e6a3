/*
 * Lets the user turn the appointment display on or off and keeps the choice in PreCreateLiveUtil
 * under the key "isopen" as "开启" or "关闭". init reads the stored value into ischecked and colors
 * the open and close boxes to match. Tapping either row changes the flag and the colors. The
 * complete button writes the flag back and finishes, while back finishes without saving.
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

/**
 * 创建预约活动时添加是否"开启"(关闭)显示预约功能
 */
public class AppointActivity extends BaseFragmentActivity implements View.OnClickListener{

    AppointActivity mActivity = this;
    private TextView mTitle;
    private TextView mRtitle;
    private TextView title;
    private CheckBox cb_open,cb_close;
    private RelativeLayout rlClose,rlOpen;
    /**
     * Holds the actual selection, where true means open. The visible choice is shown by text
     * color; this flag, not the checkbox state, is what gets saved.
     */
    private boolean ischecked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appoint);
        init();
        setListener();
    }

    private void init(){
        mTitle = (TextView) findViewById(R.id.my_top_back);
        mTitle.setTypeface(IconfontUtils.getTypeface(mActivity));
        title = (TextView) findViewById(R.id.my_top_title);
        mRtitle = (TextView) findViewById(R.id.my_top_store);
        mRtitle.setVisibility(View.VISIBLE);
        mRtitle.setText(R.string.complete);
        title.setText("显示预约功能");

        cb_open = (CheckBox) findViewById(R.id.live_open_cb);
        // Toggles the open box's checked state once. The selection the user sees is set by the
        // text colors below.
        cb_open.toggle();

        cb_open.setTypeface(IconfontUtils.getTypeface(mActivity));

        cb_close = (CheckBox) findViewById(R.id.live_close_cb);

        cb_close.setTypeface(IconfontUtils.getTypeface(mActivity));

        rlClose = (RelativeLayout) findViewById(R.id.rl_close);
        rlOpen = (RelativeLayout) findViewById(R.id.rl_open);
        // The empty default means nothing has been saved yet. That case and any unknown value fall
        // into the last branch, which behaves like "关闭" and shows the close option selected.
        String isopenStr = PreCreateLiveUtil.getString(mActivity, "isopen", "");
        if (isopenStr.equals("开启")) {
            ischecked = true;
            cb_open.setTextColor(IconfontUtils.getColor(mActivity, R.color.theme_color));
            cb_close.setTextColor(IconfontUtils.getColor(mActivity, R.color.app_bg));
        } else if (isopenStr.equals("关闭")) {
            ischecked = false;
            cb_close.setTextColor(IconfontUtils.getColor(mActivity, R.color.theme_color));
            cb_open.setTextColor(IconfontUtils.getColor(mActivity, R.color.app_bg));
        } else {
            ischecked = false;
            cb_close.setTextColor(IconfontUtils.getColor(mActivity, R.color.theme_color));
            cb_open.setTextColor(IconfontUtils.getColor(mActivity, R.color.app_bg));
        }
    }

    private void setListener(){
        mTitle.setOnClickListener(mActivity);
        mRtitle.setOnClickListener(mActivity);
        rlOpen.setOnClickListener(mActivity);
        rlClose.setOnClickListener(mActivity);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_open:
                // Each row tap gives its own box the theme color and the other box the background
                // color, then sets ischecked. Nothing is stored until the complete button is
                // pressed.
                cb_open.setTextColor(IconfontUtils.getColor(mActivity, R.color.theme_color));
                cb_close.setTextColor(IconfontUtils.getColor(mActivity, R.color.app_bg));
                ischecked = true;
                break;
            case R.id.rl_close:
                cb_close.setTextColor(IconfontUtils.getColor(mActivity, R.color.theme_color));
                cb_open.setTextColor(IconfontUtils.getColor(mActivity, R.color.app_bg));
                ischecked = false;
                break;
            case R.id.my_top_store:
                // Saves before finishing so that the next reader of "isopen" sees the new value.
                completeBt();
                finish();
                break;
            case R.id.my_top_back:
                finish();
                break;
        }
    }

    private void completeBt() {
        // true stores "开启" and anything else stores "关闭". These exact strings are what init
        // compares against.
        if (ischecked) {
            PreCreateLiveUtil.setString(mActivity, "isopen", "开启");
        } else if (!ischecked) {
            PreCreateLiveUtil.setString(mActivity, "isopen", "关闭");
        }
    }
}
