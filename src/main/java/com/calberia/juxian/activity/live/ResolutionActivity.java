/*
 * Shows four picture-quality rows as a single-choice list and returns the chosen resolution index,
 * bitrate and id to the caller. The incoming resid pre-checks one box, and checkClarity turns
 * whichever box is checked into the three values. Row clicks only move the check mark. The
 * complete button derives the values again and sends them back with result code 4.
 */
package com.calberia.juxian.activity.live;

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

public class ResolutionActivity extends BaseFragmentActivity implements View.OnClickListener{
    private ResolutionActivity mActivity = this;
    private TextView tvback;
    private TextView tvComplete;
    private TextView tvtitle;
    private RelativeLayout rl360;
    private RelativeLayout rl480;
    private RelativeLayout rl540;
    private RelativeLayout rl720;
    private CheckBox mCheckBox360;
    private CheckBox mCheckBox480;
    private CheckBox mCheckBox540;
    private CheckBox mCheckBox720;
    private TextView mInstructionsTv;
    /**
     * Resolution index 0 to 3, bitrate and id 1 to 4, always set together by checkClarity.
     */
    private int videoResolution;
    private int videoBitRate;
    private int resoluId;
    /**
     * Every option box, so a click handler can clear them all before checking one.
     */
    private List<CheckBox> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resolution);
        init();
        setListener();
    }

    private void init(){
        Intent intent = getIntent();
        mCheckBox360 = (CheckBox) findViewById(R.id.live_clarity_rb360);
        mCheckBox480 = (CheckBox) findViewById(R.id.live_clarity_rb480);
        mCheckBox540 = (CheckBox) findViewById(R.id.live_clarity_rb540);
        mCheckBox720 = (CheckBox) findViewById(R.id.live_clarity_rb720);
        mCheckBox360.setTypeface(IconfontUtils.getTypeface(mActivity));
        mCheckBox480.setTypeface(IconfontUtils.getTypeface(mActivity));
        mCheckBox540.setTypeface(IconfontUtils.getTypeface(mActivity));
        mCheckBox720.setTypeface(IconfontUtils.getTypeface(mActivity));
        rl360 = (RelativeLayout) findViewById(R.id.rl_live_clarity_rb360);
        rl480 = (RelativeLayout) findViewById(R.id.rl_live_clarity_rb480);
        rl540 = (RelativeLayout) findViewById(R.id.rl_live_clarity_rb540);
        rl720 = (RelativeLayout) findViewById(R.id.rl_live_clarity_rb720);
        tvback = (TextView) findViewById(R.id.my_top_back);
        tvback.setTypeface(IconfontUtils.getTypeface(mActivity));
        tvComplete = (TextView) findViewById(R.id.my_top_store);
        tvComplete.setVisibility(View.VISIBLE);
        tvComplete.setText("完成");
        tvtitle = (TextView) findViewById(R.id.my_top_title);
        tvtitle.setText("清晰度");
        list = new ArrayList<CheckBox>();
        list.add(mCheckBox360);
        list.add(mCheckBox480);
        list.add(mCheckBox540);
        list.add(mCheckBox720);

        // Defaults to 3 when missing; ids outside 1 to 4 also land on 540P.
        int id = intent.getIntExtra("resid", 3);
        switch(id){
            case 1:
                mCheckBox360.setChecked(true);
                break;
            case 2:
                mCheckBox480.setChecked(true);
                break;
            case 3:
                mCheckBox540.setChecked(true);
                break;
            case 4:
                mCheckBox720.setChecked(true);
                break;
            default:
                mCheckBox540.setChecked(true);
                break;
        }
        // Derives the values and colours the pre-checked box, since the pre-check above sets no
        // colour.
        checkClarity();
    }
    private void setListener(){
        rl360.setOnClickListener(this);
        rl480.setOnClickListener(this);
        rl540.setOnClickListener(this);
        rl720.setOnClickListener(this);
        tvback.setOnClickListener(this);
        tvComplete.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.rl_live_clarity_rb360:
                // Clearing and greying all four boxes first keeps exactly one checked; the
                // returned values are not updated until complete is pressed.
                for(CheckBox cb:list){
                    cb.setChecked(false);
                    cb.setTextColor(IconfontUtils.getColor(mActivity,R.color.app_bg));
                }
                    mCheckBox360.setChecked(true);
                mCheckBox360.setTextColor(IconfontUtils.getColor(mActivity, R.color.theme_color));
                    break;
            case R.id.rl_live_clarity_rb480:
                for(CheckBox cb:list){
                    cb.setChecked(false);
                    cb.setTextColor(IconfontUtils.getColor(mActivity,R.color.app_bg));
                }
                    mCheckBox480.setChecked(true);
                mCheckBox480.setTextColor(IconfontUtils.getColor(mActivity,R.color.theme_color));
                break;
            case R.id.rl_live_clarity_rb540:
                for(CheckBox cb:list){
                    cb.setChecked(false);
                    cb.setTextColor(IconfontUtils.getColor(mActivity,R.color.app_bg));
                }
                    mCheckBox540.setChecked(true);
                mCheckBox540.setTextColor(IconfontUtils.getColor(mActivity,R.color.theme_color));
                break;
            case R.id.rl_live_clarity_rb720:
                for(CheckBox cb:list){
                    cb.setChecked(false);
                    cb.setTextColor(IconfontUtils.getColor(mActivity,R.color.app_bg));
                }
                    mCheckBox720.setChecked(true);
                mCheckBox720.setTextColor(IconfontUtils.getColor(mActivity,R.color.theme_color));
                break;
            case R.id.my_top_store:
                // Must run before complete so the reply reflects the last row tapped rather than
                // the state when the screen opened.
                checkClarity();
                complete();
                break;
            case R.id.my_top_back:
                // Finishing without setResult gives the caller null data, which it treats as no
                // change.
                finish();
                break;
        }
    }
    private void checkClarity(){
        // Boxes are tested in the order 360, 480, 540, and if none of them is checked the else
        // branch picks 720; for example, 480 checked gives index 1, bitrate 800 and id 2.
        if(mCheckBox360.isChecked()){
            videoResolution= 0;
            videoBitRate=500;
            resoluId = 1;
            mCheckBox360.setTextColor(IconfontUtils.getColor(mActivity,R.color.theme_color));
        }else if(mCheckBox480.isChecked()){
            videoResolution= 1;
            videoBitRate=800;
            resoluId = 2;
            mCheckBox480.setTextColor(IconfontUtils.getColor(mActivity,R.color.theme_color));
        }else if(mCheckBox540.isChecked()){
            videoResolution=2;
            videoBitRate=1000;
            resoluId = 3;
            mCheckBox540.setTextColor(IconfontUtils.getColor(mActivity,R.color.theme_color));
        }else{
            videoResolution=3;
            videoBitRate=1200;

            resoluId = 4;
            mCheckBox720.setTextColor(IconfontUtils.getColor(mActivity,R.color.theme_color));
        }
    }

    private void complete(){
        Intent intent = new Intent();
        intent.putExtra("video_resolution",videoResolution);
        intent.putExtra("video_bitrate",videoBitRate);
        intent.putExtra("resid",resoluId);
        // Result code 4 is sent, but LiveParameterActivity looks only at its own request code and
        // a non-null intent.
        setResult(4,intent);
        finish();
    }

}
