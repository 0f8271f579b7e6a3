/*
 * Lets the user choose which interaction features (chat, dynamic and reward) are on for a live
 * session before it is created. init reads the three stored flags and the "inter" extra, colours
 * each row's glyph to match, and picks which rows and texts are shown. A row click only flips the
 * in-memory flag. The flags are written through PreCreateLiveUtil only when complete() runs from
 * the top-right button, which then closes the screen. The back button closes the screen without
 * storing anything.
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
import com.calberia.juxian.util.ToastUtils;

public class InteractActivity extends BaseFragmentActivity implements View.OnClickListener {

	private TextView mTitle;
	private TextView tilte;
	private TextView mRtitle;
	private TextView tvChat,tvDynamic,tvReward;
	private TextView tvward,tvContent;
	private CheckBox cbChat,cbReward,cbdynamic;
	private RelativeLayout rlChat,rlDynamic,rlReward;
	private View lineView;
	InteractActivity mActivity = this;
	/**
	 * Selection state for the three rows. init sets it from storage and onClick flips it, so the
	 * initializer on isChat is overwritten before it is read.
	 */
	boolean isChat = true,isreward,isdynamic;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interact);
		init();
		setListener();
	}

	private void init() {
		// Picks the layout variant. Values 1 and 3 hide the dynamic row and value 2 shows it. Any
		// other value, including the default 0 when the extra is absent, leaves the layout's own
		// visibility and texts in place.
		int interID = getIntent().getIntExtra("inter",0);

		mTitle = (TextView) findViewById(R.id.my_top_back);
		// These views draw icon-font glyphs, so they need the icon typeface. On the checkboxes,
		// the text colour shows whether a feature is on, not a checked state.
		mTitle.setTypeface(IconfontUtils.getTypeface(mActivity));
		tilte = (TextView) findViewById(R.id.my_top_title);
		tilte.setText("互动组件");
		mRtitle = (TextView) findViewById(R.id.my_top_store);
		mRtitle.setVisibility(View.VISIBLE);
		mRtitle.setText(R.string.complete);

		tvChat = (TextView) findViewById(R.id.tv_chat);
		tvDynamic = (TextView) findViewById(R.id.tv_dynamic);
		tvReward = (TextView) findViewById(R.id.tv_reward);
		cbChat = (CheckBox) findViewById(R.id.live_chat_cb);
		cbChat.setTypeface(IconfontUtils.getTypeface(mActivity));

		cbdynamic = (CheckBox) findViewById(R.id.live_dynamic_cb);
		cbdynamic.setTypeface(IconfontUtils.getTypeface(mActivity));

		cbReward = (CheckBox) findViewById(R.id.live_reward_cb);
		cbReward.setTypeface(IconfontUtils.getTypeface(mActivity));
		rlChat = (RelativeLayout)findViewById(R.id.rl_chat);
		rlDynamic = (RelativeLayout) findViewById(R.id.rl_dynamic);
		rlReward = (RelativeLayout) findViewById(R.id.rl_reward);
		tvward =(TextView)findViewById(R.id.tv_reward_content);
		tvContent =  (TextView)findViewById(R.id.tv_chat_content);

		lineView = (View)findViewById(R.id.view1);
		// Chat defaults to on and the other two features default to off when nothing is stored
		// yet. theme_color marks an enabled feature and app_bg a disabled one, here and in
		// onClick.
		isChat = PreCreateLiveUtil.getBoolean(mActivity,"chat",true);
		if (isChat){
			cbChat.setTextColor(IconfontUtils.getColor(mActivity,R.color.theme_color));

		}else if (!isChat){
			cbChat.setTextColor(IconfontUtils.getColor(mActivity,R.color.app_bg));

		}else {
			cbChat.setTextColor(IconfontUtils.getColor(mActivity,R.color.theme_color));
		}
		isdynamic = PreCreateLiveUtil.getBoolean(mActivity,"dynamic",false);
		if (isdynamic){
			cbdynamic.setTextColor(IconfontUtils.getColor(mActivity,R.color.theme_color));

		}else if (!isdynamic){
			cbdynamic.setTextColor(IconfontUtils.getColor(mActivity,R.color.app_bg));

		}else {
			cbdynamic.setTextColor(IconfontUtils.getColor(mActivity,R.color.app_bg));
		}

		isreward = PreCreateLiveUtil.getBoolean(mActivity,"reward",false);
		if (isreward){
			cbReward.setTextColor(IconfontUtils.getColor(mActivity,R.color.theme_color));
		}else if (!isreward){
			cbReward.setTextColor(IconfontUtils.getColor(mActivity,R.color.app_bg));
		}else {
			cbReward.setTextColor(IconfontUtils.getColor(mActivity,R.color.app_bg));
		}
		switch (interID){
			case 1:
				rlDynamic.setVisibility(View.GONE);
				lineView.setVisibility(View.GONE);
				tvContent.setText(getResources().getString(R.string.video_msg));
				tvward.setText(getResources().getString(R.string.reward_msg_video));
				break;
			case 2:
				rlDynamic.setVisibility(View.VISIBLE);
				lineView.setVisibility(View.VISIBLE);
				tvContent.setText(getResources().getString(R.string.chat_msg));
				tvward.setText(getResources().getString(R.string.reward_msg));
				break;
			case 3:
				// Besides hiding the dynamic row, case 3 relabels the chat row as comments.
				tvChat.setText("评论");
				rlDynamic.setVisibility(View.GONE);
				lineView.setVisibility(View.GONE);
				tvContent.setText(getResources().getString(R.string.pic_msg));
				tvward.setText(getResources().getString(R.string.reward_msg_image));
				break;
			default:
				break;
		}

	}

	private void setListener() {
		// Each click goes to this activity's onClick, which dispatches on the view id.
		mRtitle.setOnClickListener(mActivity);
		mTitle.setOnClickListener(mActivity);
		rlChat.setOnClickListener(mActivity);
		rlDynamic.setOnClickListener(mActivity);
		rlReward.setOnClickListener(mActivity);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_dynamic:
				// The ternary is a plain negation. Each row click inverts its flag and recolours
				// the glyph to match, and nothing is stored until complete().
				isdynamic = !isdynamic?true:false;
				if (isdynamic){
					cbdynamic.setTextColor(IconfontUtils.getColor(mActivity,R.color.theme_color));
				}else {
					cbdynamic.setTextColor(IconfontUtils.getColor(mActivity,R.color.app_bg));
				}
				break;
			case R.id.rl_chat:
				isChat = !isChat?true:false;
				if (isChat){
					cbChat.setTextColor(IconfontUtils.getColor(mActivity,R.color.theme_color));
				}else {
					cbChat.setTextColor(IconfontUtils.getColor(mActivity,R.color.app_bg));
				}
				break;

			case R.id.rl_reward:
				isreward = !isreward?true:false;
				if (isreward){
					cbReward.setTextColor(IconfontUtils.getColor(mActivity,R.color.theme_color));
				}else {
					cbReward.setTextColor(IconfontUtils.getColor(mActivity,R.color.app_bg));
				}

				break;
			case R.id.my_top_store:
				complete();
				break;
			case R.id.my_top_back:
				finish();
				break;
		}
	}

	/**
	 * The at-least-one check runs before anything is stored. An all-off choice is therefore
	 * not saved, and the toast keeps the screen open.
	 */
	private void complete() {
		// The dynamic flag counts only while its row is visible. For example, with inter=1 the row
		// is gone, so chat off and reward off show the toast even if dynamic is still true from
		// storage.
		if (!isreward&&!isChat&&(!isdynamic||rlDynamic.getVisibility()!=View.VISIBLE)){
			ToastUtils.displayToast(mActivity,"至少选择一项");
			return;
		}
		// All three flags are written, including dynamic while its row is hidden, so a hidden
		// dynamic choice keeps the value it was loaded with.
		if (isChat){
			PreCreateLiveUtil.setBoolean(mActivity,"chat",true);
		}else if (!isChat){
			PreCreateLiveUtil.setBoolean(mActivity,"chat",false);
		}else {
			PreCreateLiveUtil.setBoolean(mActivity,"chat",true);
		}
		if (isdynamic){
			PreCreateLiveUtil.setBoolean(mActivity,"dynamic",true);
		}else if (!isdynamic){
			PreCreateLiveUtil.setBoolean(mActivity,"dynamic",false);
		}else {
			PreCreateLiveUtil.setBoolean(mActivity,"dynamic",false);
		}

		if (isreward){
			PreCreateLiveUtil.setBoolean(mActivity,"reward",true);
		}else if (!isreward){
			PreCreateLiveUtil.setBoolean(mActivity,"reward",false);
		}else {
			PreCreateLiveUtil.setBoolean(mActivity,"reward",false);
		}

		finish();
	}

}
