/*
 * Sends SMS in one of two ways. openSmsEdit opens the system editor and leaves sending to the
 * user. sendSMS sends directly through SmsManager without sent or delivery reports, so true only
 * means the system took the request.
 */
package com.evdazo.f3.android.util.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;

import java.util.ArrayList;

/**
 * 短信工具。
 */
public class SmsUtil {

	/** 打开系统短信编辑界面，正文为 body，收件人留空 */
	public static void openSmsEdit(Context context, String body) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", body);
		// Starting an activity from a context that is not an activity requires
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * 直接发送短信 (长短信自动拆分)。
	 *
	 * @return false when the number is empty or the system refused the message
	 */
	public static boolean sendSMS(String number, String text) {
		if (number == null || number.trim().length() == 0 || text == null) {
			return false;
		}
		try {
			SmsManager smsManager = SmsManager.getDefault();
			ArrayList<String> parts = smsManager.divideMessage(text);
			// divideMessage splits text that is longer than one SMS, and those parts go out as one
			// multipart message. The number is trimmed in both branches.
			if (parts.size() > 1) {
				smsManager.sendMultipartTextMessage(number.trim(), null, parts, null, null);
			} else {
				smsManager.sendTextMessage(number.trim(), null, text, null, null);
			}
			return true;
		} catch (Exception e) {
			LogUtil.e(SmsUtil.class, e.toString());
			return false;
		}
	}
}
