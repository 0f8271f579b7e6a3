/*
 * Shows a two-choice publish screen whose starting state comes from the launching intent and hands
 * the final choice back to the caller instead of storing it. init() reads the boolean extra
 * "ispublic" (default true) and the int extra "content" (default 0), then checks and highlights
 * the matching checkbox and picks the description text. Row taps move the check and highlight.
 * Complete returns the choice as the boolean extra "public", and back finishes without setting a
 * result in this class.
 */
package com.calberia.juxian.activity.livemsg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calberia.juxian.R;
import com.calberia.juxian.activity.other.BaseFragmentActivity;
import com.calberia.juxian.util.IconfontUtils;

import java.util.ArrayList;
import java.util.List;

public class PublicActivity extends BaseFragmentActivity implements View.OnClickListener{

    private PublicActivity mActivity = PublicActivity.this;
    private CheckBox cbnotPublic;
    private CheckBox cbPublic;
    /**
     * Holds both checkboxes so a selection change can clear and dim every entry in one loop before
     * marking the chosen one.
     */
    private List<CheckBox> cbList;
    private TextView back;
    private TextView title;
    private TextView complete;
    private RelativeLayout rlpublic;
    private RelativeLayout rlcanclePub;
    /**
     * Starts as the caller's "ispublic" value and is overwritten by complete(); only complete()'s
     * return value leaves the screen.
     */
    private boolean isChecked;
    private TextView publishContent;
    /**
     * Only 1 selects the image description; every other value, including the default 0, selects
     * the video description.
     */
    private int content;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public);
        init();
        setOnListener();
    }

    private void init() {
        cbnotPublic = (CheckBox) findViewById(R.id.live_notpublic_cb);
        cbnotPublic.setTypeface(IconfontUtils.getTypeface(mActivity));
        cbPublic = (CheckBox) findViewById(R.id.live_public_cb);
        cbPublic.setTypeface(IconfontUtils.getTypeface(mActivity));
        rlcanclePub = (RelativeLayout) findViewById(R.id.close);
        rlpublic = (RelativeLayout) findViewById(R.id.open);
        title = (TextView) findViewById(R.id.my_top_title);
        title.setText("是否发布");
        back = (TextView) findViewById(R.id.my_top_back);
        back.setTypeface(IconfontUtils.getTypeface(mActivity));
        complete = (TextView) findViewById(R.id.my_top_store);
        publishContent = (TextView) findViewById(R.id.textView9);
        complete.setVisibility(View.VISIBLE);
        complete.setText("完成");
        cbList = new ArrayList<>();
        cbList.add(cbPublic);
        cbList.add(cbnotPublic);
        Intent intent=getIntent();
        isChecked=intent.getBooleanExtra("ispublic",true);
        content=intent.getIntExtra("content",0);
        // Resetting both boxes first leaves exactly one checked after the branch below, whatever
        // value arrived.
        for (CheckBox tv : cbList) {
            tv.setTextColor(IconfontUtils.getColor(mActivity, R.color.app_bg));
            tv.setChecked(false);
        }
        if (!isChecked){
            cbnotPublic.setTextColor(IconfontUtils.getColor(mActivity, R.color.theme_color));
            cbnotPublic.setChecked(true);
        }else {
            cbPublic.setTextColor(IconfontUtils.getColor(mActivity, R.color.theme_color));
            cbPublic.setChecked(true);
        }
        if (content==1){
            publishContent.setText(getResources().getString(R.string.show_publish_image));
        }else {
            publishContent.setText(getResources().getString(R.string.show_publish_video));
        }
    }

    private void setOnListener() {
        back.setOnClickListener(this);
        complete.setOnClickListener(this);
        rlpublic.setOnClickListener(this);
        rlcanclePub.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.open:
                // Clearing and then setting keeps exactly one box checked, which complete()
                // depends on because it reads only cbnotPublic.
                for (CheckBox tv : cbList) {
                    tv.setChecked(false);
                    tv.setTextColor(IconfontUtils.getColor(mActivity, R.color.app_bg));
                }
                cbPublic.setTextColor(IconfontUtils.getColor(mActivity, R.color.theme_color));
                cbPublic.setChecked(true);
                break;
            case R.id.close:
                for (CheckBox tv : cbList) {
                    tv.setChecked(false);
                    tv.setTextColor(IconfontUtils.getColor(mActivity, R.color.app_bg));
                }
                cbnotPublic.setTextColor(IconfontUtils.getColor(mActivity, R.color.theme_color));
                cbnotPublic.setChecked(true);
                break;
            case R.id.my_top_store:
                // The choice travels in the "public" extra of the result intent; setResult has to
                // come before finish() for the caller to receive it.
                boolean isPublic= complete();
                Intent intent=new Intent();
                intent.putExtra("public", isPublic);
                setResult(0, intent);
                finish();
                break;
            case R.id.my_top_back:

                finish();
                break;
        }
    }

    /**
     * Reads only whether cbnotPublic is checked: checked gives false and unchecked gives true.
     * Because exactly one box is checked, the result is true exactly when cbPublic is the checked
     * box.
     */
    private boolean complete() {
       if (cbnotPublic.isChecked()){
           isChecked=false;
       }else {
           isChecked=true;
       }
        return isChecked;
    }

}
