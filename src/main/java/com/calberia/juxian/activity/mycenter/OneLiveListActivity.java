/*
 * Displays the activity_one_live_list layout and adds no behavior beyond what BaseFragmentActivity
 * supplies.
 */
package com.calberia.juxian.activity.mycenter;

import android.os.Bundle;

import com.calberia.juxian.R;
import com.calberia.juxian.activity.other.BaseFragmentActivity;

public class OneLiveListActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_one_live_list);
	}

}
