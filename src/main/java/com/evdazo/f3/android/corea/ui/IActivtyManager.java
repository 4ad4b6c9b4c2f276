package com.evdazo.f3.android.corea.ui;

import android.content.Context;
import android.content.Intent;

/**
 * 页面管理：嵌入在主页 tab 中的页面通过它在 tab 内跳转。
 * The home shell implements it and hands itself to Engine.getInstance().setActivityManager.
 */
public interface IActivtyManager {

	void startNewActivity(Class<?> classType, Intent intent);

	void startNewActivity(Class<?> classType, Intent intent, int requestCode);

	void goBack();

	void goHome();

	/**
	 * The forwarder gets the outcome through its onActivityResult with this same requestCode.
	 */
	void startForwardActivity(IActivityForwarder fowader, Intent intent, int requestCode);

	void startTopActivity(Class<?> classType, Intent intent);

	Context getContext();
}
