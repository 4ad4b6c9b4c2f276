package com.evdazo.f3.android.util;

import java.util.Locale;
import java.util.UUID;

/**
 * 生成全局唯一标识。
 */
public class GuidCreator {

	/**
	 * @param style 1: "xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx"; any other value: the same 32 hex
	 *            digits in upper case without dashes
	 */
	public String createNewGuid(int style) {
		String guid = UUID.randomUUID().toString();
		if (style == 1) {
			return guid;
		}
		// 32 upper-case hex characters, e.g. 550E8400E29B41D4A716446655440000.
		return guid.replace("-", "").toUpperCase(Locale.US);
	}
}
