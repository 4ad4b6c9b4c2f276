/*
 * Keeps one process-wide stack of activities so that they can be finished together. Callers get
 * the single instance, which is created lazily, then push each activity once and pop one or all of
 * them. Every method synchronizes on the class or the instance, so calls from different threads do
 * not interleave.
 */
package com.evdazo.f3.android.util;

import android.app.Activity;

import java.util.Stack;

/**
 * 界面栈: screens that push themselves here can be closed together, e.g. after a login or a
 * registration (popAllActivity).
 */
public class ScreenManager {

	private static ScreenManager instance;

	private final Stack<Activity> activities = new Stack<Activity>();

	private ScreenManager() {
	}

	public static synchronized ScreenManager getScreenManager() {
		if (instance == null) {
			instance = new ScreenManager();
		}
		return instance;
	}

	public synchronized void pushActivity(Activity activity) {
		// Duplicates are ignored, so an activity that is pushed twice is finished only once.
		if (activity != null && !activities.contains(activity)) {
			activities.push(activity);
		}
	}

	/** 关闭并移除一个界面 */
	public synchronized void popActivity(Activity activity) {
		if (activity != null) {
			activities.remove(activity);
			// An activity that is already finishing is left alone, and its entry is removed either
			// way.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/** 关闭所有登记的界面 */
	public synchronized void popAllActivity() {
		while (!activities.isEmpty()) {
			// Activities come off the top, so the one pushed most recently is finished first.
			Activity activity = activities.pop();
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
