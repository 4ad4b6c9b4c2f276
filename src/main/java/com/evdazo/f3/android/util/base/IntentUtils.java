/*
 * Builds an intent that opens the dialer with the number filled in, without placing the call.
 */
package com.evdazo.f3.android.util.base;

import android.content.Intent;
import android.net.Uri;

/**
 * 常用 Intent。
 */
public class IntentUtils {

	/** 打开拨号界面并填入号码 */
	public static Intent getCall(String phone) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + (phone == null ? "" : phone.trim())));
		// NEW_TASK lets a non-activity context start it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
}
