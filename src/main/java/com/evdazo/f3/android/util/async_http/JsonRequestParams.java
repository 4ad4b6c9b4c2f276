package com.evdazo.f3.android.util.async_http;

/**
 * JSON 接口的请求参数 (ResponseJsonClient.get 把它们作为 URL 查询参数发送)。
 */
public class JsonRequestParams extends RequestParams {
}
