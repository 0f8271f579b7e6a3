/*
 * Keeps one process-wide stack of live activities so any code can reach the top one or finish them
 * all; the instance is created lazily inside a synchronized getInstance.
 */
package com.calberia.juxian.util;

import android.app.Activity;

import java.util.Stack;

/**
 * 界面栈管理: 界面创建时入栈, 销毁时出栈
 */
public class ActivitiesManager {
    private static ActivitiesManager instance;
    private Stack<Activity> activityStack = new Stack<Activity>();

    private ActivitiesManager() {
    }

    public static synchronized ActivitiesManager getInstance() {
        if (instance == null) {
            instance = new ActivitiesManager();
        }
        return instance;
    }

    public void pushActivity(Activity activity) {
        activityStack.push(activity);
    }

    public void removeActivity(Activity activity) {
        // Removes the first equal entry wherever it sits in the stack; an activity that is not in
        // the stack is ignored.
        activityStack.remove(activity);
    }

    /**
     * 结束并移除栈顶界面
     */
    public void popActivity() {
        if (!activityStack.isEmpty()) {
            activityStack.pop().finish();
        }
    }

    /**
     * 结束所有界面
     */
    public void popAllActivities() {
        // Each activity is popped before finish is called, so a later removeActivity for it finds
        // nothing to remove.
        while (!activityStack.isEmpty()) {
            activityStack.pop().finish();
        }
    }

    /**
     * 栈顶界面, 栈空时为 null
     */
    public Activity getCurrentActivity() {
        return activityStack.isEmpty() ? null : activityStack.peek();
    }
}
