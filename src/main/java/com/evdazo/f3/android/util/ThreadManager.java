/*
 * Keeps a process-wide table of threads keyed by name, and a null name is ignored.
 */
package com.evdazo.f3.android.util;

import java.util.Hashtable;

/**
 * 后台线程登记表 (按线程名)。
 */
public class ThreadManager {

	private static final Hashtable<String, Thread> threads = new Hashtable<String, Thread>();

	/** 线程结束时注销 */
	public static void removeThread(String name) {
		if (name != null) {
			threads.remove(name);
		}
	}
}
