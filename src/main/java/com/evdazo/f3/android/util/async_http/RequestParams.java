package com.evdazo.f3.android.util.async_http;

/**
 * 请求参数 (android-async-http)。
 */
public class RequestParams extends com.loopj.android.http.RequestParams {
}
