/*
 * Sends log entries to logcat, to one text file per day under the crash folder, and to the user
 * log table of the client database. System log calls write to logcat first, then append to today's
 * file, swallowing any storage failure. Each user log call opens a new DataBaseHelper under a
 * shared lock and closes it afterwards, so callers never hold a database handle. getUserLog and
 * deleteUserLog take the same upTo time, so passing one value to both removes exactly the entries
 * that were read for upload.
 */
package com.evdazo.f3.android.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.evdazo.f3.android.corea.manager.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 客户端日志。
 * <ul>
 * <li>系统日志 (logSysInfo, logSysConnect, logEx, logPushForGeiTui): logcat, and one text file a
 * day, {@code Constants.TT_CRASH + "sys_yyyyMMdd.log"}, one line per entry:
 * {@code [yyyy-MM-dd HH:mm:ss][KIND] text}. deleteSysLog removes old day files.</li>
 * <li>用户日志 (logUserView, logUserAction): rows of table t_user_log of DataBaseHelper, read by
 * getUserLog and removed by deleteUserLog once SendLogTask has uploaded them.</li>
 * <li>d(...): logcat only.</li>
 * </ul>
 */
public class LogManager {

	public static final String TAG = "F3";

	/** 日志时间格式 */
	public static String dateFormat = "yyyy-MM-dd HH:mm:ss";

	/** 系统日志保留天数 (deleteSysLog(null)) */
	private static final int SYS_LOG_KEEP_DAYS = 7;

	private static final String SYS_LOG_PREFIX = "sys_";
	private static final String SYS_LOG_SUFFIX = ".log";
	/**
	 * yyyyMMdd is fixed width, so day file names sort in date order as plain strings. deleteSysLog
	 * relies on this.
	 */
	private static final String SYS_LOG_DAY = "yyyyMMdd";

	/**
	 * fileLock orders appends and deletions of the day files between threads. dbLock orders the
	 * opening and use of the user log table.
	 */
	private static final Object fileLock = new Object();
	private static final Object dbLock = new Object();

	// ------------------------------------------------------------ logcat

	public static void d(String msg) {
		// String.valueOf turns a null message into the text "null", so logcat always receives a
		// string.
		Log.d(TAG, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	// ------------------------------------------------------------ 系统日志

	public static void logSysInfo(String info) {
		Log.i(TAG, String.valueOf(info));
		writeSysLog("INFO", info);
	}

	/** 一次接口调用的结果 */
	public static void logSysConnect(String url, boolean success, String notice) {
		// A null url or notice appears as the text "null" in the line.
		String text = url + " result=" + success + " notice=" + notice;
		Log.i(TAG, text);
		writeSysLog("CONNECT", text);
	}

	/** 异常 (含堆栈) */
	public static void logEx(Throwable ex) {
		if (ex == null) {
			return;
		}
		// Logcat gets the exception text with its stack. The file gets the full printStackTrace
		// output, including any caused-by chain.
		Log.e(TAG, ex.toString(), ex);
		StringWriter sw = new StringWriter();
		ex.printStackTrace(new PrintWriter(sw));
		writeSysLog("EXCEPTION", sw.toString());
	}

	/** 推送 (个推) 日志 */
	public static void logPushForGeiTui(String info) {
		Log.i(TAG, String.valueOf(info));
		writeSysLog("PUSH", info);
	}

	/**
	 * 删除旧的系统日志。
	 *
	 * @param before day files older than this day are deleted; null keeps the last
	 *            {@link #SYS_LOG_KEEP_DAYS} days
	 */
	public static void deleteSysLog(Date before) {
		// With a null argument the limit becomes six days ago, since 7-1 = 6, so today and the six
		// days before it are kept. Only the day part of the limit is used; its time of day is
		// ignored.
		Calendar limit = Calendar.getInstance();
		if (before != null) {
			limit.setTime(before);
		} else {
			limit.add(Calendar.DAY_OF_MONTH, -(SYS_LOG_KEEP_DAYS - 1));
		}
		String limitDay = new SimpleDateFormat(SYS_LOG_DAY, Locale.US).format(limit.getTime());
		synchronized (fileLock) {
			// listFiles returns null when the folder is missing or cannot be listed; there is then
			// nothing to delete.
			File[] files = new File(Constants.TT_CRASH).listFiles();
			if (files == null) {
				return;
			}
			for (File file : files) {
				String name = file.getName();
				if (name.startsWith(SYS_LOG_PREFIX) && name.endsWith(SYS_LOG_SUFFIX)) {
					// Takes the text between "sys_" and ".log". The comparison below is plain
					// string order, so a name such as "sys_.log" yields an empty day that sorts
					// first and is deleted.
					String day = name.substring(SYS_LOG_PREFIX.length(),
							name.length() - SYS_LOG_SUFFIX.length());
					if (day.compareTo(limitDay) < 0) {
						file.delete();
					}
				}
			}
		}
	}

	/** 今天的系统日志文件 */
	public static File getSysLogFile() {
		// The path is built from the current date on each call, so entries written after midnight
		// go to a new file without any rollover step.
		return new File(Constants.TT_CRASH, SYS_LOG_PREFIX
				+ new SimpleDateFormat(SYS_LOG_DAY, Locale.US).format(new Date()) + SYS_LOG_SUFFIX);
	}

	private static void writeSysLog(String kind, String text) {
		try {
			// The timestamp is taken before the lock, so when threads race, lines in the file can
			// be a moment out of order.
			String line = "[" + new SimpleDateFormat(dateFormat, Locale.CHINA).format(new Date())
					+ "][" + kind + "] " + text + "\n";
			synchronized (fileLock) {
				File file = getSysLogFile();
				File dir = file.getParentFile();
				// When the folder is missing and cannot be created, the write ends quietly instead
				// of throwing.
				if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
					return;
				}
				// Opens in append mode. Each entry opens, writes and closes the file, so no handle
				// stays open between calls.
				OutputStream out = new FileOutputStream(file, true);
				try {
					// UTF-8 keeps Chinese text intact whatever the platform's default charset is.
					out.write(line.getBytes("UTF-8"));
				} finally {
					out.close();
				}
			}
		} catch (Throwable e) {
			// No storage: logcat already has the entry.
		}
	}

	// ------------------------------------------------------------ 用户日志

	/**
	 * 记录一次查看。
	 *
	 * @param link   the link viewed (or the kind of view, e.g. "1")
	 * @param pushId the message's push id
	 * @param msgId  the message's server id
	 */
	public static void logUserView(Context context, String link, String pushId, String msgId) {
		saveUserLog(context, OUserLog.LOG_TYPE_VIEW, link, pushId, msgId);
	}

	/** 记录一次操作 */
	public static void logUserAction(Context context, String action) {
		saveUserLog(context, OUserLog.LOG_TYPE_ACTION, action, "", "");
	}

	private static void saveUserLog(Context context, int type, String link, String pushId,
			String msgId) {
		DataBaseHelper db = null;
		try {
			ContentValues values = new ContentValues();
			// Milliseconds at insert time. getUserLog and deleteUserLog select rows against this
			// value.
			values.put("log_time", System.currentTimeMillis());
			values.put("log_type", type);
			values.put("msisdn", new PreferencesManager(context).getUserId(""));
			// Null arguments are stored as empty strings, so readers of t_user_log get "" rather
			// than NULL.
			values.put("msg_id", msgId == null ? "" : msgId);
			values.put("push_id", pushId == null ? "" : pushId);
			values.put("link", link == null ? "" : link);
			synchronized (dbLock) {
				db = new DataBaseHelper(context);
				db.insert(DataBaseHelper.TABLE_USER_LOG, values);
			}
		} catch (Exception e) {
			// A failure goes to the system log instead of propagating, so callers cannot tell that
			// the entry was lost.
			logEx(e);
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/** 时间不晚于 upTo (毫秒) 的用户日志，按时间先后 */
	public static List<OUserLog> getUserLog(Context context, long upTo) {
		List<OUserLog> logs = new ArrayList<OUserLog>();
		DataBaseHelper db = null;
		Cursor cursor = null;
		try {
			synchronized (dbLock) {
				db = new DataBaseHelper(context);
				// Sorting by _id after log_time keeps insertion order among entries logged in the
				// same millisecond.
				cursor = db.selectByConditionsAndOrder(DataBaseHelper.TABLE_USER_LOG,
						"log_time <= ?", new String[] { String.valueOf(upTo) }, "log_time, _id");
				// All rows are copied into the list while the lock is held and before the cursor
				// closes, so the returned objects do not depend on the database.
				while (cursor.moveToNext()) {
					logs.add(new OUserLog(
							cursor.getLong(cursor.getColumnIndexOrThrow("log_time")),
							cursor.getInt(cursor.getColumnIndexOrThrow("log_type")),
							cursor.getString(cursor.getColumnIndexOrThrow("msisdn")),
							cursor.getString(cursor.getColumnIndexOrThrow("msg_id")),
							cursor.getString(cursor.getColumnIndexOrThrow("push_id")),
							cursor.getString(cursor.getColumnIndexOrThrow("link"))));
				}
			}
		} catch (Exception e) {
			// On error, the rows read so far are returned; the list is never null and may be
			// empty.
			logEx(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return logs;
	}

	/** 删除时间不晚于 upTo (毫秒) 的用户日志 */
	public static void deleteUserLog(Context context, long upTo) {
		DataBaseHelper db = null;
		try {
			synchronized (dbLock) {
				db = new DataBaseHelper(context);
				// Uses the same log_time <= upTo condition as getUserLog, so with equal upTo it
				// removes the rows that call returned.
				db.getWritableDatabase().delete(DataBaseHelper.TABLE_USER_LOG, "log_time <= ?",
						new String[] { String.valueOf(upTo) });
			}
		} catch (Exception e) {
			logEx(e);
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
}
