/*
 * Lets the broadcaster pick one camera seat out of up to five and returns its number to the
 * caller. The incoming seatid pre-checks a box and sets seatId, and seatnum decides how many seat
 * rows are made visible. Each row click clears every box, checks its own and updates seatId. The
 * complete button sends seatId back with result code 3, and the caller uses it to pick the push
 * address from its seat list.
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

public class SeatSetActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	SeatSetActivity mActivity = this;
	private TextView mBack;// 返回键
	private TextView mTitle;// 标题
	private TextView mRtitle; // 完成
	private TextView tvMachineOne;// 机位1
	private RelativeLayout rlmachineOne;
	private RelativeLayout rlmachineTwo;
	private RelativeLayout machineThree;
	private RelativeLayout machineFour;
	private RelativeLayout machineFive;
	/**
	 * Holds all five boxes in no useful order; it is only walked to clear and grey them all.
	 */
	List<CheckBox> list;
	private TextView tvChat;
	private CheckBox machineOneCb;// 机位1
	private CheckBox machineTwoCb;// 机位2
	private CheckBox machineThreeCb;// 机位3
	private CheckBox machinefourCb;// 机位4
	private CheckBox machineFiveCb;// 机位5
	private TextView tvMachineFive;// 机位5
	private TextView tvMachineFour;// 机位4
	private TextView tvMachineThree;// 机位3
	/**
	 * Seat number 1 to 5 returned on complete; init and every onClick branch keep it in step with
	 * the checked box.
	 */
	private int seatId;
	/**
	 * Kept in a field so setSeatNum can read seatnum after init has stored it.
	 */
	Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seat_set);
		init();
		setListener();
	}

	private void init() {
		intent = getIntent();
		mBack = (TextView) findViewById(R.id.my_top_back);
		mBack.setTypeface(IconfontUtils.getTypeface(mActivity));
		mTitle = (TextView) findViewById(R.id.my_top_title);
		mTitle.setText("选择机位");
		mRtitle = (TextView) findViewById(R.id.my_top_store);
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
		list = new ArrayList<CheckBox>();
		list.add(machineOneCb);
		list.add(machineFiveCb);
		list.add(machinefourCb);
		list.add(machineTwoCb);
		list.add(machineThreeCb);
		// Missing, 0 or out-of-range ids take the default branch and select seat 1.
		int id = intent.getIntExtra("seatid", 1);
		switch (id) {
		case 1:
			machineOneCb.setChecked(true);
			machineOneCb.setTextColor(IconfontUtils.getColor(mActivity,
					R.color.theme_color));
			seatId = 1;
			break;
		case 2:
			machineTwoCb.setChecked(true);
			machineTwoCb.setTextColor(IconfontUtils.getColor(mActivity,
					R.color.theme_color));
			seatId = 2;
			break;
		case 3:
			machineThreeCb.setChecked(true);
			machineThreeCb.setTextColor(IconfontUtils.getColor(mActivity,
					R.color.theme_color));
			seatId = 3;
			break;
		case 4:
			machinefourCb.setChecked(true);
			machinefourCb.setTextColor(IconfontUtils.getColor(mActivity,
					R.color.theme_color));
			seatId = 4;
			break;
		case 5:
			machineFiveCb.setChecked(true);
			machineFiveCb.setTextColor(IconfontUtils.getColor(mActivity,
					R.color.theme_color));
			seatId = 5;
			break;
		default:
			machineOneCb.setChecked(true);
			machineOneCb.setTextColor(IconfontUtils.getColor(mActivity,
					R.color.theme_color));
			seatId = 1;
			break;
		}
		// Relies on the intent field stored at the start of init.
		setSeatNum();
	}

	/**
	 * 选择机位数
	 */
	private void setSeatNum() {
		// Rows 1 to seatNum are made visible, so 3 shows seats one to three, while 0 or more than
		// 5 shows only the first; rows beyond seatNum are not touched here and keep the layout's
		// visibility.
		int seatNum = intent.getIntExtra("seatnum", 1);
		switch (seatNum) {
		case 1:
			rlmachineOne.setVisibility(View.VISIBLE);
			break;
		case 2:
			rlmachineOne.setVisibility(View.VISIBLE);
			rlmachineTwo.setVisibility(View.VISIBLE);
			break;
		case 3:
			rlmachineOne.setVisibility(View.VISIBLE);
			rlmachineTwo.setVisibility(View.VISIBLE);
			machineThree.setVisibility(View.VISIBLE);
			break;
		case 4:
			rlmachineOne.setVisibility(View.VISIBLE);
			rlmachineTwo.setVisibility(View.VISIBLE);
			machineThree.setVisibility(View.VISIBLE);
			machineFour.setVisibility(View.VISIBLE);
			break;
		case 5:
			rlmachineOne.setVisibility(View.VISIBLE);
			rlmachineTwo.setVisibility(View.VISIBLE);
			machineThree.setVisibility(View.VISIBLE);
			machineFour.setVisibility(View.VISIBLE);
			machineFive.setVisibility(View.VISIBLE);
			break;
		default:
			rlmachineOne.setVisibility(View.VISIBLE);
			break;
		}
	}

	private void setListener() {
		mBack.setOnClickListener(this);
		// Click listeners go on the rows, not on the check boxes themselves.
		mRtitle.setOnClickListener(this);
		rlmachineOne.setOnClickListener(this);
		rlmachineTwo.setOnClickListener(this);
		machineThree.setOnClickListener(this);
		machineFour.setOnClickListener(this);
		machineFive.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.machine_one:
			// Clearing every box first keeps the choice single; each row branch below repeats this
			// pattern.
			for (CheckBox cb : list) {
				cb.setChecked(false);
				cb.setTextColor(IconfontUtils.getColor(mActivity,
						R.color.app_bg));
			}
			machineOneCb.setChecked(true);
			machineOneCb.setTextColor(IconfontUtils.getColor(mActivity,
					R.color.theme_color));
			seatId = 1;
			break;
		case R.id.machine_two:
			for (CheckBox cb : list) {
				cb.setChecked(false);
				cb.setTextColor(IconfontUtils.getColor(mActivity,
						R.color.app_bg));
			}
			machineTwoCb.setChecked(true);
			machineTwoCb.setTextColor(IconfontUtils.getColor(mActivity,
					R.color.theme_color));
			seatId = 2;
			break;
		case R.id.machine_three:
			for (CheckBox cb : list) {
				cb.setChecked(false);
				cb.setTextColor(IconfontUtils.getColor(mActivity,
						R.color.app_bg));
			}
			machineThreeCb.setChecked(true);
			machineThreeCb.setTextColor(IconfontUtils.getColor(mActivity,
					R.color.theme_color));
			seatId = 3;
			break;
		case R.id.machine_four:
			for (CheckBox cb : list) {
				cb.setChecked(false);
				cb.setTextColor(IconfontUtils.getColor(mActivity,
						R.color.app_bg));
			}
			machinefourCb.setChecked(true);
			machinefourCb.setTextColor(IconfontUtils.getColor(mActivity,
					R.color.theme_color));
			seatId = 4;
			break;
		case R.id.machine_five:
			for (CheckBox cb : list) {
				cb.setChecked(false);
				cb.setTextColor(IconfontUtils.getColor(mActivity,
						R.color.app_bg));
			}
			machineFiveCb.setChecked(true);
			machineFiveCb.setTextColor(IconfontUtils.getColor(mActivity,
					R.color.theme_color));
			seatId = 5;
			break;
		case R.id.my_top_store:
			// Sends whatever seatId holds, so pressing complete without tapping a row returns the
			// pre-selected seat.
			complete(seatId);
			break;
		case R.id.my_top_back:
			// No result is set, so the caller gets null data and keeps its current seat and
			// address.
			finish();
			break;
		// Any other view reaching this handler resets the choice to seat 1.
		default:
			for (CheckBox cb : list) {
				cb.setChecked(false);
				cb.setTextColor(IconfontUtils.getColor(mActivity,
						R.color.app_bg));
			}
			machineOneCb.setChecked(true);
			machineOneCb.setTextColor(IconfontUtils.getColor(mActivity,
					R.color.theme_color));
			seatId = 1;
			break;
		}
	}

	private void complete(int id) {
		Intent intent = new Intent();
		intent.putExtra("seaturlid", id);
		// Result code 3 is not checked by LiveParameterActivity, which reads seaturlid with 1 as
		// its default.
		setResult(3, intent);
		finish();
	}
}
