/*
 * A list row with a title, a state label and a checkbox. It inflates its layout into itself and
 * exposes the checkbox state so a caller can read or set each row's selection.
 */
package com.calberia.juxian.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calberia.juxian.R;
import com.calberia.juxian.bean.LiveBean;

public class LiveItemView extends LinearLayout {

	private TextView mLiveTitle;
	private TextView mStateTv;
	private CheckBox mCheckBox;
	public LiveItemView(Context context, LiveBean liveBean) {
		super(context);
		// Binds the children before setData runs, so the view fields are set by then.
		inflate(context, R.layout.view_live_item, this);
		initView();
		setData(liveBean);
	}

	/**
	 * The XML constructor binds the views but no bean.
	 */
	public LiveItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.view_live_item, this);
		initView();
	}
	private void initView() {
		mLiveTitle=(TextView) findViewById(R.id.view_live_tv_title);
		mStateTv=(TextView) findViewById(R.id.view_live_state_tv);
		mCheckBox=(CheckBox) findViewById(R.id.view_live_cb);
	}

	private void setData(LiveBean liveBean) {
	}
	/**
	 * The checkbox is the only store of the selection; the state lives in the view and not in the
	 * bean.
	 */
	public boolean isCheck() {
		return mCheckBox.isChecked();
	}

	public void setCheck(boolean isCheck) {
		this.mCheckBox.setChecked(isCheck);
	}

}
