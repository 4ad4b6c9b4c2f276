package com.evdazo.f3.android.util.async_http;

/**
 * 文本应答的回调 (android-async-http): onStart, onSuccess(int, String) → onSuccess(String),
 * onFailure(Throwable, String), onFinish, delivered on the looper of the thread that created the
 * handler.
 */
public class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
}
