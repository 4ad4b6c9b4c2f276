package com.evdazo.f3.android.util;

import android.content.ContentValues;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.util.async_http.JsonHttpResponseHandler;
import com.evdazo.f3.android.util.async_http.JsonRequestParams;
import com.evdazo.f3.android.util.base.FileUtils;
import com.evdazo.f3.android.util.base.StringUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

/**
 * 异步接口调用 (android-async-http AsyncHttpClient)。The handler's callbacks arrive on the looper
 * of the thread that created the handler.
 * <ul>
 * <li>get: HTTP GET, the parameters as URL query.</li>
 * <li>post: HTTP POST, the ContentValues as a form (application/x-www-form-urlencoded, UTF-8).
 * With useCache, a JsonHttpResponseHandler first gets onCache(last stored reply or null), and a
 * successful reply is stored in {@code Constants.TT_LOCAL_CACHE + "http_" + md5(url?params) +
 * ".json"}.</li>
 * </ul>
 */
public class ResponseJsonClient {

	private static final int TIMEOUT = 20000;

	private static AsyncHttpClient client;

	/**
	 * One client is shared by all calls and created on first use. The method is synchronized so
	 * two threads cannot each create one.
	 */
	static synchronized AsyncHttpClient getClient() {
		if (client == null) {
			client = new AsyncHttpClient();
			client.setTimeout(TIMEOUT);
		}
		return client;
	}

	public static void get(String url, JsonRequestParams params, ResponseHandlerInterface handler) {
		getClient().get(url, params, handler);
	}

	public static void post(String url, ContentValues values, boolean useCache,
			ResponseHandlerInterface handler) {
		RequestParams params = new RequestParams();
		// Sorted, so the same values always give the same cache key.
		Map<String, String> sorted = new TreeMap<String, String>();
		if (values != null) {
			for (Map.Entry<String, Object> entry : values.valueSet()) {
				Object value = entry.getValue();
				sorted.put(entry.getKey(), value == null ? "" : String.valueOf(value));
			}
		}
		for (Map.Entry<String, String> entry : sorted.entrySet()) {
			params.put(entry.getKey(), entry.getValue());
		}
		if (useCache && handler instanceof JsonHttpResponseHandler) {
			JsonHttpResponseHandler jsonHandler = (JsonHttpResponseHandler) handler;
			String cacheFile = Constants.TT_LOCAL_CACHE + "http_"
					+ StringUtil.toMD5(url + "?" + sorted) + ".json";
			String cached = null;
			try {
				if (new File(cacheFile).isFile()) {
					cached = FileUtils.readFile(cacheFile, "UTF-8");
				}
			} catch (Exception e) {
				// If the read fails, the error is logged and cached stays null.
				LogManager.logEx(e);
			}
			jsonHandler.setCacheFile(cacheFile);
			// Runs on the caller's thread before the request is sent. The argument is null when no
			// cache file exists or the read failed.
			jsonHandler.onCache(cached);
		}
		getClient().post(url, params, handler);
	}
}
