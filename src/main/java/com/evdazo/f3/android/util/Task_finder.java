package com.evdazo.f3.android.util;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.File;

/**
 * 上传文件: POST multipart/form-data to url + params (the query string, e.g.
 * "ECID=602935&Msisdn=..."), the file in the part named {@value #FILE_PART}. The reply goes to
 * the handler (onStart, onSuccess(int, String), onFailure, onFinish).
 */
public class Task_finder {

	private static final String FILE_PART = "file";

	private final String url;
	private final String params;
	private final File file;
	private final ResponseHandlerInterface handler;

	public Task_finder(String url, String params, File file, ResponseHandlerInterface handler) {
		this.url = url;
		this.params = params;
		this.file = file;
		this.handler = handler;
	}

	public void execute() {
		String fullUrl = url;
		// Null or empty params leave url as given; otherwise the joiner depends on url, e.g.
		// "a?x=1" gives "a?x=1&y=2", "a" gives "a?y=2".
		if (params != null && params.length() > 0) {
			if (fullUrl.endsWith("?") || fullUrl.endsWith("&")) {
				fullUrl += params;
			} else {
				fullUrl += (fullUrl.contains("?") ? "&" : "?") + params;
			}
		}
		RequestParams requestParams = new RequestParams();
		try {
			requestParams.put(FILE_PART, file);
		} catch (Exception e) {
			// No file to send: report the failure the way a failed request would.
			LogManager.logEx(e);
			// Status 0 with no headers or body marks that no request was sent.
			handler.sendStartMessage();
			handler.sendFailureMessage(0, null, null, e);
			handler.sendFinishMessage();
			return;
		}
		ResponseJsonClient.getClient().post(fullUrl, requestParams, handler);
	}
}
