/*
 * Holds a process-wide Hashtable of running background tasks keyed by string. addTask keeps the
 * first value stored for a key, removeTask and getTask tolerate absent keys, and Hashtable rejects
 * null keys and null values.
 */
package com.evdazo.f3.android.module.pushb;

import java.util.Hashtable;

/**
 * 后台下载线程管理
 */
public class DownloadTaskManager {
	
	
	public static Hashtable<String, Object> objectTable;
	
	static {
		objectTable = new Hashtable<String, Object>();
	}
	
	public static void addTask(String key, Object value) {
		if (!objectTable.containsKey(key)) {
			objectTable.put(key, value); 
		}
	}
	
	public static void removeTask(String key) {
		if (objectTable.containsKey(key)) {
			objectTable.remove(key);
		}
	}
	
	public static boolean checkExsitTask(String key) {
		return objectTable.containsKey(key);
	}
	
	public static Object getTask(String key) {
		if (checkExsitTask(key)) {
			return objectTable.get(key);
		}
		return null;
	}

}
