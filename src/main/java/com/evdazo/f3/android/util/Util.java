/*
 * Small helpers: the phone check is handed to StringUtil.IsUserNumber, and copy puts plain text on
 * the system clipboard.
 */
package com.evdazo.f3.android.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.evdazo.f3.android.util.base.StringUtil;

/**
 * 杂项工具。
 */
public class Util {

	/** 是否是手机号码 (1 开头的 11 位数字) */
	public static boolean isPhoneNumber(String number) {
		return StringUtil.IsUserNumber(number);
	}

	/** 复制文本到剪贴板 */
	public static void copy(String text, Context context) {
		ClipboardManager clipboard = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// Nothing is copied when there is no clipboard service, and null text is copied as an
		// empty string.
		if (clipboard != null) {
			clipboard.setPrimaryClip(ClipData.newPlainText("text", text == null ? "" : text));
		}
	}
}
