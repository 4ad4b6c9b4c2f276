package com.evdazo.f3.android.module.videob;

/**
 * Callback invoked by the list tasks on the UI thread with the raw task result; the argument's
 * type depends on which task calls it.
 */
public abstract class CallBack {
	/**
	 * 回调任务
	 * @params data 执行回调时传入的结果
	 */
	public abstract void doCallBack(Object data);
}
