package com.evdazo.f3.android.util.async_http;

import android.os.Message;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * 文本应答的回调 (android-async-http): onStart, onSuccess(int, String) → onSuccess(String),
 * onFailure(Throwable, String), onFinish, delivered on the looper of the thread that created the
 * handler.
 */
public class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

	/**
	 * android-async-http 1.4.4 reaches a handler from its looper through a weak reference only, so a
	 * handler that nothing else holds may be collected before its callbacks run. Each handler is
	 * held here from its first message until its request has finished.
	 */
	static final Set<Object> IN_FLIGHT = Collections.synchronizedSet(
			Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>()));

	@Override
	protected void sendMessage(Message msg) {
		// Adding on every message is harmless: the set holds each handler at most once, by
		// identity.
		IN_FLIGHT.add(this);
		super.sendMessage(msg);
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Only the finish message releases the handler, after its own callback has run.
		if (msg.what == FINISH_MESSAGE) {
			IN_FLIGHT.remove(this);
		}
	}
}
