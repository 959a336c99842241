/*
 * Holds live activities in push order so currentActivity can return the newest one. Entries are
 * strong references until removeActivity runs.
 */
package com.zalrelin.network;

import android.app.Activity;

import java.util.Stack;

/**
 * Activity栈：BaseActivity在onCreate时入栈，onDestroy时出栈
 */
public class AppManager {

	private static final AppManager instance = new AppManager();

	private final Stack<Activity> activityStack = new Stack<Activity>();

	public static AppManager getAppManager() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void removeActivity(Activity activity) {
		// Removes by equals, first match only; an activity that is not in the stack is ignored.
		activityStack.remove(activity);
	}

	/**
	 * 当前（最后入栈）的Activity，栈为空时返回null
	 */
	public Activity currentActivity() {
		return activityStack.isEmpty() ? null : activityStack.lastElement();
	}
}
