/*
 * Keeps one process-wide stack of live activities, so the app can find the top one and finish them
 * all on exit. Each activity is added at most once, and finishActivity removes it again.
 * finishAllActivity finishes every entry and then clears the stack. getAppManager is synchronized,
 * but the stack operations themselves are not.
 */
package com.obreto.netops.app.main;

import android.app.Activity;
import android.content.Context;

import com.obreto.netops.app.common.ErrorInfo;
import com.obreto.netops.app.exception.BaseException;

import java.util.Stack;

/**
 * 应用程序Activity管理类: 用于Activity管理和应用程序退出
 */
public class AppManager {

	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance;

	private AppManager() {
	}

	/**
	 * 单一实例
	 */
	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * 添加Activity到堆栈(已在堆栈中的不重复添加)
	 */
	public void addActivity(Activity activity) {
		// contains compares with equals, which for activities means the same instance, so one
		// activity is never pushed twice.
		if (!activityStack.contains(activity)) {
			activityStack.add(activity);
		}
	}

	/**
	 * 获取当前Activity(堆栈中最后一个压入的), 堆栈为空时返回null
	 */
	public Activity currentActivity() {
		if (activityStack.isEmpty()) {
			return null;
		}
		return activityStack.lastElement();
	}

	/**
	 * 结束指定的Activity并移出堆栈
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			// Removal comes before finishing, so the entry leaves the stack even when the activity
			// was already finishing.
			activityStack.remove(activity);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 结束所有Activity
	 */
	private void finishAllActivity() {
		// The loop runs over a copy, so finish callbacks that call finishActivity and change the
		// stack cannot break the iteration.
		for (Activity activity : activityStack.toArray(new Activity[0])) {
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		activityStack.clear();
	}

	/**
	 * 退出应用程序: 结束所有Activity
	 */
	public void AppExit(Context context) {
		try {
			// Any exception during shutdown is reported instead of crashing the exit.
			finishAllActivity();
		} catch (Exception e) {
			BaseException.uploadException(ErrorInfo.KEY_68001, e);
		}
	}
}
