package com.evdazo.f3.android.util.async_http;

import android.os.Message;

import com.evdazo.f3.android.util.base.FileUtils;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 应答的回调 (android-async-http)。
 * <p>
 * The reply is parsed on the callback thread itself, so the order is always onStart,
 * onSuccess(JSONObject) or onFailure(Throwable, JSONObject), onFinish. A successful reply that is
 * not JSON goes to onSuccess(int, String); a failed one whose body is not a JSON object gives
 * onFailure(Throwable, (JSONObject) null). With ResponseJsonClient.post(..., true, handler) the
 * last stored reply of the same request is first handed to {@link #onCache(String)}, and each
 * successful reply is stored for the next time.
 */
public class JsonHttpResponseHandler extends com.loopj.android.http.JsonHttpResponseHandler {

	private String cacheFile;

	/** Held until the request has finished: see AsyncHttpResponseHandler.IN_FLIGHT. */
	@Override
	protected void sendMessage(Message msg) {
		AsyncHttpResponseHandler.IN_FLIGHT.add(this);
		super.sendMessage(msg);
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == FINISH_MESSAGE) {
			AsyncHttpResponseHandler.IN_FLIGHT.remove(this);
		}
	}

	/** Where a successful reply is stored (set by ResponseJsonClient); null stores nothing. */
	public void setCacheFile(String cacheFile) {
		this.cacheFile = cacheFile;
	}

	/**
	 * 缓存的应答 (上次成功的应答文本)。
	 *
	 * @param content the stored reply, or null when there is none
	 */
	public void onCache(String content) {
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseBody) {
		Object json;
		try {
			// A body that is not valid JSON becomes a failure with a null object, and nothing is
			// cached.
			json = parseResponse(responseBody);
		} catch (JSONException e) {
			onFailure(statusCode, headers, e, (JSONObject) null);
			return;
		}
		// Only a reply that parsed is stored, so the cache never holds a body that fails here; a
		// write error does not stop the success callback.
		if (cacheFile != null && responseBody != null) {
			try {
				FileUtils.writeFile(responseBody, cacheFile, "UTF-8");
			} catch (Exception e) {
				// the cache is only a convenience
			}
		}
		if (json instanceof JSONObject) {
			onSuccess(statusCode, headers, (JSONObject) json);
		} else if (json instanceof JSONArray) {
			onSuccess(statusCode, headers, (JSONArray) json);
		} else {
			onSuccess(statusCode, responseBody);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable e) {
		// A body that does not parse leaves json null, so the object callback gets null instead of
		// an exception.
		Object json = null;
		try {
			json = parseResponse(responseBody);
		} catch (JSONException ex) {
			// not JSON
		}
		// An array body goes to the array failure callback; anything else gives the object one.
		if (json instanceof JSONArray) {
			onFailure(statusCode, headers, e, (JSONArray) json);
		} else {
			onFailure(statusCode, headers, e, json instanceof JSONObject ? (JSONObject) json : null);
		}
	}
}
