/*
 * Static helpers for turning pattern text into a Date and for describing a millisecond timestamp
 * relative to the current time. Each call builds its own SimpleDateFormat, so no formatter is
 * shared between threads.
 */
package com.evdazo.f3.android.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间工具。
 */
public class DateTimeUtil {

	/** 按 pattern 解析，失败返回 null */
	public static Date stringToDate(String text, String pattern) {
		if (text == null) {
			return null;
		}
		try {
			// parse(String) reads from the start and ignores any text after the pattern has
			// matched. Text that does not match raises ParseException and yields null. An invalid
			// pattern throws IllegalArgumentException, which is not caught here.
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(text.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * 与现在相比的时间说明: "刚刚" (under a minute, or in the future), "N分钟前", "N小时前" (today),
	 * "昨天 HH:mm", "MM-dd HH:mm" (this year), else "yyyy-MM-dd".
	 */
	public static String getCompareDateStr(long time) {
		long now = System.currentTimeMillis();
		long diff = now - time;
		if (diff < 60 * 1000L) {
			return "刚刚";
		}
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		Calendar today = Calendar.getInstance();
		today.setTimeInMillis(now);
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		// This is checked before the midnight test, so anything under an hour old gets minutes
		// even if it falls before midnight. For example, a diff of 150000 ms gives 2分钟前.
		if (diff < 60 * 60 * 1000L) {
			return (diff / (60 * 1000L)) + "分钟前";
		}
		// Reached only when the diff is at least an hour. Integer division rounds down, so 7190000
		// ms (1 h 59 m 50 s) gives 1小时前.
		if (time >= today.getTimeInMillis()) {
			return (diff / (60 * 60 * 1000L)) + "小时前";
		}
		// Covers the 24 hours before today's midnight. Anything older falls through to the year
		// check.
		if (time >= today.getTimeInMillis() - 24 * 60 * 60 * 1000L) {
			return "昨天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(time));
		}
		Calendar current = Calendar.getInstance();
		current.setTimeInMillis(now);
		if (then.get(Calendar.YEAR) == current.get(Calendar.YEAR)) {
			return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(time));
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
	}
}
