package com.evdazo.f3.android.util.base;

/**
 * Base64 编码 / 解码 (标准字母表，带填充)。
 */
public class Base64 {

	/** 编码为一行 Base64 文本 */
	public static String encode(byte[] data) {
		if (data == null) {
			return "";
		}
		// NO_WRAP keeps the output on one line.
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

	/** 解码 Base64 文本；换行与空白被忽略，非法输入抛出 IllegalArgumentException */
	public static byte[] decode(String text) {
		if (text == null) {
			// Null decodes to an empty array instead of throwing.
			return new byte[0];
		}
		return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
	}
}
