package com.evdazo.f3.android.module.csa;

import android.os.AsyncTask;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.module.videob.CallBack;
import com.evdazo.f3.android.util.Response;

import org.json.JSONObject;

// 客服接口的Task：把请求 JSON 发到 Csa/<action>，在 UI 线程把应答交给 CallBack
class CsaTask extends AsyncTask<Object, Object, Object> {

	private final String action;
	/**
	 * Taken from the first param in doInBackground and used in onPostExecute.
	 */
	private CallBack callback;

	CsaTask(String action) {
		this.action = action;
	}

	@Override
	protected Object doInBackground(Object... params) {
		// params order: CallBack, request JSON, module type (the URL's ModuleType).
		callback = (CallBack) params[0];
		// The casts fail with ClassCastException if the params order changes.
		JSONObject jsonObject = (JSONObject) params[1];
		Response response = new Response();
		return response.execute(Constants.GetCsaUrl(action, params[2]), jsonObject);
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// The reply's JSONObject, or null when the request failed, on the UI thread.
		callback.doCallBack(result);
	}
}
