package com.evdazo.f3.android.util.base;

import android.util.Log;

/**
 * 调试日志 (只输出到 logcat)。Files of the client's own logs are written by
 * com.evdazo.f3.android.util.LogManager.
 */
public class LogUtil {

	public static final String TAG = "F3";

	public static void d(String msg) {
		// String.valueOf turns a null message into "null", since Log rejects a null message.
		Log.d(TAG, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void d(Class<?> cls, String msg) {
		Log.d(tagOf(cls), String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(Class<?> cls, String msg) {
		Log.e(tagOf(cls), String.valueOf(msg));
	}

	private static String tagOf(Class<?> cls) {
		if (cls == null) {
			return TAG;
		}
		// Anonymous classes have an empty simple name.
		String name = cls.getSimpleName();
		// For those the full binary name is used instead, e.g. Outer$1.
		return name.length() > 0 ? name : cls.getName();
	}
}
