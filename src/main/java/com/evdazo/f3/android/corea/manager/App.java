/*
 * Initialises process-wide services when the application starts: the shared image loader with its
 * default configuration and the crash handler. It also holds the new-message reminder flag that
 * other code reads and sets.
 */
package com.evdazo.f3.android.corea.manager;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 客户端的 Application：图片加载器的初始化，以及新消息提醒的状态。
 */
public class App extends Application {

	/** 0：本次未提醒过新消息，1：已提醒（不再响铃） */
	private int notify_State = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		CrashHandler.getInstance().init(this);
	}

	public int getNotify_State() {
		return notify_State;
	}

	public void setNotify_State(int notify_State) {
		this.notify_State = notify_State;
	}
}
