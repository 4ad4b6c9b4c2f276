/*
 * Uses the stored context to send broadcasts that carry only an action string, with no extras or
 * target.
 */
package com.evdazo.f3.android.util;

import android.content.Context;
import android.content.Intent;

/**
 * 发送应用内广播。
 */
public class BroadcastSender {

	private final Context context;

	public BroadcastSender(Context context) {
		this.context = context;
	}

	public void broadcast(String action) {
		context.sendBroadcast(new Intent(action));
	}
}
