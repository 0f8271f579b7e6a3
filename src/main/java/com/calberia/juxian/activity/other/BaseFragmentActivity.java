/*
 * Base activity that pushes each instance onto the shared ActivitiesManager after creation and
 * removes it in onDestroy; subclasses must call super in both to stay tracked.
 */
package com.calberia.juxian.activity.other;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.calberia.juxian.util.ActivitiesManager;

/**
 * 所有界面的基类: 创建时入栈, 销毁时出栈
 */
public class BaseFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivitiesManager.getInstance().pushActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivitiesManager.getInstance().removeActivity(this);
    }
}
