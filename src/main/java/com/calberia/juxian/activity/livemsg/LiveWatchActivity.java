/*
 * Lets the user choose who may watch a live session: anyone, paying viewers at a fee, or viewers
 * who know a passphrase. init restores the stored mode label, highlights the matching row and
 * shows that mode's input field. A row click only changes watchId and what is shown. complete()
 * reads both inputs, checks the one that belongs to the chosen mode, stores the mode label, its
 * value and watchId, then closes. A failed check returns and keeps the screen open.
 */
package com.calberia.juxian.activity.livemsg;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calberia.juxian.R;
import com.calberia.juxian.activity.other.BaseFragmentActivity;
import com.calberia.juxian.util.CommonUtils;
import com.calberia.juxian.util.IconfontUtils;
import com.calberia.juxian.util.PreCreateLiveUtil;
import com.calberia.juxian.util.ToastUtils;

public class LiveWatchActivity extends BaseFragmentActivity implements View.OnClickListener {

	private TextView mTitle;
	private TextView title;
	private TextView mRtitle;
	private CheckBox cbPublic,cbPay,cbCommand;
	private RelativeLayout rlpublic,rlpay,rlCommand;
	private LinearLayout llPay,llCommand;
	private EditText etPay,etCommand;
	LiveWatchActivity mActivity = this;
	/**
	 * The current mode: 0 is public, 1 is paid and 2 is passphrase. It decides which input row is
	 * visible and which branch complete() takes.
	 */
	int watchId;
	/**
	 * Text of the two inputs. init loads only the one for the restored mode, and complete()
	 * re-reads both from the fields.
	 */
	String payNum,commandNum;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live_watch);
		init();
		setListener();
	}

	private void init() {
		mTitle = (TextView) findViewById(R.id.my_top_back);
		mTitle.setTypeface(IconfontUtils.getTypeface(mActivity));
		title = (TextView) findViewById(R.id.my_top_title);
		title.setText("谁可以看");
		mRtitle = (TextView) findViewById(R.id.my_top_store);
		mRtitle.setVisibility(View.VISIBLE);
		mRtitle.setText(R.string.complete);
		cbPublic = (CheckBox)findViewById(R.id.live_public_watch_cb);
		cbPublic.setTypeface(IconfontUtils.getTypeface(mActivity));

		cbPay = (CheckBox) findViewById(R.id.live_pay_watch_cb);
		cbPay.setTypeface(IconfontUtils.getTypeface(mActivity));
		etPay = (EditText) findViewById(R.id.et_pay_num);

		cbCommand = (CheckBox) findViewById(R.id.live_command_watch_cb);
		cbCommand.setTypeface(IconfontUtils.getTypeface(mActivity));
		etCommand = (EditText)findViewById(R.id.et_command_num);

		rlpublic =(RelativeLayout) findViewById(R.id.watch_public);
		rlpay = (RelativeLayout) findViewById(R.id.watch_pay);
		rlCommand = (RelativeLayout) findViewById(R.id.watch_command);
		llPay = (LinearLayout) findViewById(R.id.ll_pay_num);
		llCommand = (LinearLayout) findViewById(R.id.ll_command_num);
		// For the three known labels, the stored label decides the restored mode, and each branch
		// sets watchId to match. Only the default branch, reached on an empty or unknown label,
		// shows public while leaving watchId at the value just read.
		String watchNumStr = PreCreateLiveUtil.getString(mActivity,"watch","");
		watchId = PreCreateLiveUtil.getInt(mActivity,"watchid",0);
		switch (watchNumStr){
			case "公开":
				cbPublic.setTextColor(IconfontUtils.getColor(mActivity,R.color.theme_color));
				cbPay.setTextColor(IconfontUtils.getColor(mActivity,R.color.app_bg));
				cbCommand.setTextColor(IconfontUtils.getColor(mActivity,R.color.app_bg));
				llPay.setVisibility(View.GONE);
				llCommand.setVisibility(View.GONE);
				watchId = 0;
				break;
			case "付费":
				cbPublic.setTextColor(IconfontUtils.getColor(mActivity,R.color.app_bg));
				cbPay.setTextColor(IconfontUtils.getColor(mActivity,R.color.theme_color));
				cbCommand.setTextColor(IconfontUtils.getColor(mActivity,R.color.app_bg));
				llPay.setVisibility(View.VISIBLE);
				llCommand.setVisibility(View.GONE);
				// Only the input for the restored mode is filled here. The other field is left as
				// the layout defines it.
				payNum = PreCreateLiveUtil.getString(mActivity,"moneynum","");
				etPay.setText(payNum);
				watchId = 1;
				break;
			case "口令":
				cbPublic.setTextColor(IconfontUtils.getColor(mActivity,R.color.app_bg));
				cbPay.setTextColor(IconfontUtils.getColor(mActivity,R.color.app_bg));
				cbCommand.setTextColor(IconfontUtils.getColor(mActivity,R.color.theme_color));
				llCommand.setVisibility(View.VISIBLE);
				llPay.setVisibility(View.GONE);
				commandNum = PreCreateLiveUtil.getString(mActivity,"commandcodenum","");
				etCommand.setText(commandNum);
				watchId = 2;
				break;
			default:
				cbPublic.setTextColor(IconfontUtils.getColor(mActivity,R.color.theme_color));
				cbPay.setTextColor(IconfontUtils.getColor(mActivity,R.color.app_bg));
				cbCommand.setTextColor(IconfontUtils.getColor(mActivity,R.color.app_bg));
				llPay.setVisibility(View.GONE);
				llCommand.setVisibility(View.GONE);
				break;
		}
	}

	private void setListener() {
		mRtitle.setOnClickListener(mActivity);
		mTitle.setOnClickListener(mActivity);
		rlCommand.setOnClickListener(mActivity);
		rlpublic.setOnClickListener(mActivity);
		rlpay.setOnClickListener(mActivity);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Each row click highlights one glyph, dims the other two and shows only the input
			// that mode needs, so exactly one mode looks selected.
			case R.id.watch_public:
				cbPublic.setTextColor(IconfontUtils.getColor(mActivity,R.color.theme_color));
				cbPay.setTextColor(IconfontUtils.getColor(mActivity,R.color.app_bg));
				cbCommand.setTextColor(IconfontUtils.getColor(mActivity,R.color.app_bg));
				llPay.setVisibility(View.GONE);
				llCommand.setVisibility(View.GONE);
				watchId = 0;
				break;
			case R.id.watch_pay:
				cbPublic.setTextColor(IconfontUtils.getColor(mActivity,R.color.app_bg));
				cbPay.setTextColor(IconfontUtils.getColor(mActivity,R.color.theme_color));
				cbCommand.setTextColor(IconfontUtils.getColor(mActivity,R.color.app_bg));
				llPay.setVisibility(View.VISIBLE);
				llCommand.setVisibility(View.GONE);
				watchId = 1;
				break;
			case R.id.watch_command:
				cbPublic.setTextColor(IconfontUtils.getColor(mActivity,R.color.app_bg));
				cbPay.setTextColor(IconfontUtils.getColor(mActivity,R.color.app_bg));
				cbCommand.setTextColor(IconfontUtils.getColor(mActivity,R.color.theme_color));
				llCommand.setVisibility(View.VISIBLE);
				llPay.setVisibility(View.GONE);
				watchId = 2;
				break;
			case R.id.my_top_store:
				complete();
				break;
			case R.id.my_top_back:
				finish();
				break;
		}
	}

	private void complete() {
		// trim() removes leading and trailing spaces, so the space check further down only catches
		// spaces inside the passphrase.
		payNum = etPay.getText().toString().trim();
		commandNum = etCommand.getText().toString().trim();
		// Both texts are stored before the mode checks. They therefore persist even when the other
		// mode is chosen or a check below returns early.
		PreCreateLiveUtil.setString(mActivity,"moneynum",payNum);
		PreCreateLiveUtil.setString(mActivity,"commandcodenum",commandNum);
		switch (watchId){
			case 0:
				PreCreateLiveUtil.setString(mActivity,"watch","公开");
				break;
			case 1:
				if (CommonUtils.isNull(payNum)){
					ToastUtils.displayToast(mActivity,"请您输入费用金额");
					etPay.requestFocus();
					return;
				}
				PreCreateLiveUtil.setString(mActivity,"watch","付费");
				// The fee is stored under "pay" as well as "moneynum". The passphrase likewise
				// goes to "command" as well as "commandcodenum".
				PreCreateLiveUtil.setString(mActivity,"pay",payNum);
				break;
			case 2:
				if (CommonUtils.isNull(commandNum)){
					ToastUtils.displayToast(mActivity,"请您输入口令");
					etCommand.requestFocus();
					return;
				}
				// A valid passphrase has 6 to 20 characters and no space. For example, "abc" (3
				// characters) and any 21-character text fail on length, while "abc 1234" passes
				// the length checks but fails the space check. The > 0 bound leaves empty text to
				// the isNull check above, and setError marks the field inline instead of showing a
				// toast.
				if (commandNum.length() < 6&&commandNum.length() > 0){
					etCommand.setError("请输入正确长度的口令");
					return;
				}
				if (commandNum.length() > 20){
					etCommand.setError("请输入正确长度的口令");
					return;
				}
				if (commandNum.contains(" ")){
					etCommand.setError("口令格式不正确");
					return;
				}
				PreCreateLiveUtil.setString(mActivity,"watch","口令");
				PreCreateLiveUtil.setString(mActivity,"command",commandNum);
				break;
			// A watchId outside 0 to 2 is stored as public.
			default:
				PreCreateLiveUtil.setString(mActivity,"watch","公开");
				break;
		}
		// This is reached only when the chosen mode passes its checks. An early return leaves the
		// stored label and watchid unchanged and keeps the screen open.
		PreCreateLiveUtil.setInt(mActivity,"watchid",watchId);
		finish();
	}

}
