/*
 * String helpers that accept null: parsing, phone-number checks, time-based names, XML escaping,
 * MD5 hex digests and closing a pull-to-refresh list. There is no state apart from one shared
 * Random, and getTTFolderName reads it under the class lock.
 */
package com.evdazo.f3.android.util.base;

import com.evdazo.f3.android.util.udview.PullToRefreshListView;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * 字符串工具。
 */
public class StringUtil {

	/** 手机号码: 1 开头的 11 位数字 */
	private static final Pattern USER_NUMBER = Pattern.compile("^1[3-9]\\d{9}$");

	private static final Random RANDOM = new Random();

	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** 转换为整数，null、空串或非数字返回 defValue */
	public static int convertToInt(String str, int defValue) {
		if (str == null) {
			return defValue;
		}
		try {
			// The input is trimmed, so " 42 " gives 42, while "4.2", "" or a value beyond the int
			// range gives defValue.
			return Integer.parseInt(str.trim());
		} catch (NumberFormatException e) {
			return defValue;
		}
	}

	/** 是否是手机号码 (11 位，1 开头) */
	public static boolean IsUserNumber(String number) {
		// The number is trimmed first and its second digit must be 3–9, e.g. " 13812345678 "
		// matches and 12812345678 does not.
		return number != null && USER_NUMBER.matcher(number.trim()).matches();
	}

	/** 当前时间，按 pattern 格式化，例如 "yyyy-MM-dd HH:mm:ss" */
	public static String getCurrentTime(String pattern) {
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
	}

	/** WebView 加载本地文件时放在绝对路径前的前缀 */
	public static String getHtmlLocalPath() {
		return "file://";
	}

	/** 转义 XML 特殊字符，null 返回 "" */
	public static String getSafeXmlString(String str) {
		if (str == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(str.length() + 16);
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/** 新消息的存放目录名: 时间 (毫秒) 加 4 位随机数，例如 "20240131093005123_0427" */
	public static synchronized String getTTFolderName() {
		// Two calls in the same millisecond share the timestamp, and the random suffix 0000–9999
		// tells them apart in most cases.
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date())
				+ "_" + String.format(Locale.US, "%04d", RANDOM.nextInt(10000));
	}

	/** MD5 摘要 (UTF-8)，32 位小写十六进制；null 按 "" 计算 */
	public static String toMD5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest((str == null ? "" : str).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest) {
				// Each byte gives two hex digits, high nibble first, and masking with 0xf drops
				// the sign, e.g. byte -1 gives "ff".
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			// Java platforms must support MD5 and UTF-8, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 结束下拉刷新：when a refresh is running, the pull header is closed. Returns the new
	 * refreshing flag, which is always false.
	 */
	public static boolean finishedRefresh(boolean isRefreshing, PullToRefreshListView refreshView) {
		// Whether or not a refresh was running, the caller gets false back to store as its flag.
		if (isRefreshing && refreshView != null) {
			refreshView.onRefreshComplete();
		}
		return false;
	}
}
