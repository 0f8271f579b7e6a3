/*
 * Lets the user pick one of five positions and saves the pick as an int under the "machine" key
 * through PreCreateLiveUtil. onCreate inflates the layout, init() finds the views and highlights
 * the row matching the stored value, and setListener() routes taps on the five rows and the two
 * top-bar buttons to onClick. A row tap recolours the five checkboxes so only the chosen one uses
 * theme_color, and records the position in machineId. Only the complete button saves machineId,
 * through complete(), before finishing. Back finishes without writing, so taps made since opening
 * are dropped.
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

public class MachineActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Reference to this activity, used as the context for IconfontUtils and PreCreateLiveUtil and
     * as the click listener, which works because the class implements View.OnClickListener.
     */
    MachineActivity mActivity = this;
    /**
     * These view fields stay null until init() runs, so setListener() and onClick() rely on
     * onCreate calling init() first.
     */
    private RelativeLayout rlmachineOne;
    private CheckBox machineOneCb;
    private RelativeLayout rlmachineTwo;
    private CheckBox machineTwoCb;
    private TextView mTitle;
    private TextView title;
    private TextView mRtitle;
    private TextView tvMachineOne;
    private TextView tvChat;
    private RelativeLayout machineThree;
    private TextView tvMachineThree;
    private RelativeLayout machineFour;
    private TextView tvMachineFour;
    private RelativeLayout machineFive;
    private TextView tvMachineFive;
    /**
     * The five checkboxes show the choice only through text colour: theme_color for the chosen one
     * and app_bg for the others. This class never sets their checked state, so that state does not
     * record the choice.
     */
    private CheckBox machineThreeCb;
    private CheckBox machinefourCb;
    private CheckBox machineFiveCb;
    /**
     * Chosen position, 1 to 5. It is seeded from the stored value in init() and replaced when a
     * row is tapped; for any other value complete() falls back to 1.
     */
    int machineId;
    /**
     * Order matters here. The layout must be set before init() looks up views, and init() must
     * fill the fields before setListener() attaches handlers, or those calls would hit null
     * references.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_machine);
        init();
        setListener();

    }

    /**
     * Finds each view in the inflated layout and gives the back text and the five checkboxes the
     * IconfontUtils typeface. It sets the title, shows the complete button, then restores the
     * highlight from storage.
     */
    private void init() {
        mTitle = (TextView) findViewById(R.id.my_top_back);
        mTitle.setTypeface(IconfontUtils.getTypeface(mActivity));
        title = (TextView) findViewById(R.id.my_top_title);
        title.setText("机位选择");
        mRtitle = (TextView) findViewById(R.id.my_top_store);
        // The complete button in the top bar is shown here; it is the only path through which the
        // choice gets saved.
        mRtitle.setVisibility(View.VISIBLE);
        mRtitle.setText(R.string.complete);
        tvMachineOne = (TextView) findViewById(R.id.tv_machine_one);
        rlmachineOne = (RelativeLayout) findViewById(R.id.machine_one);
        rlmachineTwo = (RelativeLayout) findViewById(R.id.machine_two);
        tvChat = (TextView) findViewById(R.id.tv_chat);
        machineThree = (RelativeLayout) findViewById(R.id.machine_three);
        tvMachineThree = (TextView) findViewById(R.id.tv_machine_three);
        machineFour = (RelativeLayout) findViewById(R.id.machine_four);
        tvMachineFour = (TextView) findViewById(R.id.tv_machine_four);
        machineFive = (RelativeLayout) findViewById(R.id.machine_five);
        tvMachineFive = (TextView) findViewById(R.id.tv_machine_five);
        machineOneCb = (CheckBox) findViewById(R.id.live_machine_one_cb);
        machineOneCb.setTypeface(IconfontUtils.getTypeface(mActivity));
        machineTwoCb = (CheckBox) findViewById(R.id.live_machine_two__cb);
        machineTwoCb.setTypeface(IconfontUtils.getTypeface(mActivity));
        machineThreeCb = (CheckBox) findViewById(R.id.live_machine_three_cb);
        machineThreeCb.setTypeface(IconfontUtils.getTypeface(mActivity));
        machinefourCb = (CheckBox) findViewById(R.id.live_machine_four_cb);
        machinefourCb.setTypeface(IconfontUtils.getTypeface(mActivity));
        machineFiveCb = (CheckBox) findViewById(R.id.live_machine_five_cb);
        machineFiveCb.setTypeface(IconfontUtils.getTypeface(mActivity));
        // The value read under "machine", with 0 as the third argument, is copied into machineId
        // unchanged, even outside 1 to 5, so complete() sees it if no row is tapped.
        int machineNum=PreCreateLiveUtil.getInt(mActivity,"machine",0);
        machineId=machineNum;
        // Each numbered case colours exactly one checkbox theme_color and the other four app_bg,
        // matching the onClick row case with the same number.
        switch (machineNum){
            case 1:
                machineOneCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.theme_color));
                machineTwoCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.app_bg));
                machineThreeCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.app_bg));
                machinefourCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.app_bg));
                machineFiveCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.app_bg));
                break;
            case 2:
                machineOneCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.app_bg));
                machineTwoCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.theme_color));
                machineThreeCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.app_bg));
                machinefourCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.app_bg));
                machineFiveCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.app_bg));
                break;
            case 3:
                machineOneCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.app_bg));
                machineTwoCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.app_bg));
                machineThreeCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.theme_color));
                machinefourCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.app_bg));
                machineFiveCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.app_bg));
                break;
            case 4:
                machineOneCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.app_bg));
                machineTwoCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.app_bg));
                machineThreeCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.app_bg));
                machinefourCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.theme_color));
                machineFiveCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.app_bg));
                break;
            case 5:
                machineOneCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.app_bg));
                machineTwoCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.app_bg));
                machineThreeCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.app_bg));
                machinefourCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.app_bg));
                machineFiveCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.theme_color));
                break;
            // Any other value highlights row one, which agrees with what complete() would store
            // for it. Example: a stored 7 shows row one and machineId stays 7, so complete without
            // a tap writes 1.
            default:
                machineOneCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.theme_color));
                machineTwoCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.app_bg));
                machineThreeCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.app_bg));
                machinefourCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.app_bg));
                machineFiveCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.app_bg));
                break;
        }
    }

    /**
     * Handlers go on the five row layouts rather than on the checkboxes, so onClick sees the row
     * ids machine_one to machine_five. The back and complete texts in the top bar share the same
     * handler.
     */
    private void setListener() {
        mTitle.setOnClickListener(mActivity);
        mRtitle.setOnClickListener(mActivity);
        rlmachineOne.setOnClickListener(mActivity);
        rlmachineTwo.setOnClickListener(mActivity);
        machineThree.setOnClickListener(mActivity);
        machineFour.setOnClickListener(mActivity);
        machineFive.setOnClickListener(mActivity);
    }

    /**
     * Handles two kinds of tap. A row tap changes only the highlight and machineId, while the
     * top-bar buttons close the screen and save first only for complete.
     */
    @Override
    public void onClick(View v) {
        // Any id not listed below falls through the switch with no effect.
        switch (v.getId()){
            case R.id.machine_one:
                machineOneCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.theme_color));
                machineTwoCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.app_bg));
                machineThreeCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.app_bg));
                machinefourCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.app_bg));
                machineFiveCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.app_bg));
                // A row tap changes only the in-memory choice; storage is touched only by
                // complete().
                machineId=1;
                break;
            case R.id.machine_two:
                machineOneCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.app_bg));
                machineTwoCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.theme_color));
                machineThreeCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.app_bg));
                machinefourCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.app_bg));
                machineFiveCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.app_bg));
                machineId=2;
                break;
            case R.id.machine_three:
                machineOneCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.app_bg));
                machineTwoCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.app_bg));
                machineThreeCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.theme_color));
                machinefourCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.app_bg));
                machineFiveCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.app_bg));
                machineId=3;
                break;
            case R.id.machine_four:
                machineOneCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.app_bg));
                machineTwoCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.app_bg));
                machineThreeCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.app_bg));
                machinefourCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.theme_color));
                machineFiveCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.app_bg));
                machineId=4;
                break;
            case R.id.machine_five:
                machineOneCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.app_bg));
                machineTwoCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.app_bg));
                machineThreeCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.app_bg));
                machinefourCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.app_bg));
                machineFiveCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.theme_color));
                machineId=5;
                break;
            // complete() runs before finish() so the choice is written as the screen closes.
            case R.id.my_top_store:
                complete();
                finish();
                break;
            // Back finishes without calling complete(), so the stored value keeps what it held on
            // entry.
            case R.id.my_top_back:
                finish();
                break;
        }
    }

    /**
     * Writes machineId to the "machine" key. Example: tapping row three, then row five, then
     * complete leaves machineId at 5, and 5 is stored. If no row was tapped, the stored position is
     * written back, or 1 when none in range was stored.
     */
    private void complete() {
        // Each case writes a literal rather than machineId itself, which limits what reaches the
        // "machine" key to 1 through 5.
        switch (machineId){
            case 1:
                PreCreateLiveUtil.setInt(mActivity,"machine",1);
                break;
            case 2:
                PreCreateLiveUtil.setInt(mActivity,"machine",2);
                break;
            case 3:
                PreCreateLiveUtil.setInt(mActivity,"machine",3);
                break;
            case 4:
                PreCreateLiveUtil.setInt(mActivity,"machine",4);
                break;
            case 5:
                PreCreateLiveUtil.setInt(mActivity,"machine",5);
                break;
            default:
                PreCreateLiveUtil.setInt(mActivity,"machine",1);
                break;
        }
    }
}
