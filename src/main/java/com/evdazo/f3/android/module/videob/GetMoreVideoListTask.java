/*
 * Posts a JSON body to the live-list interface on a background thread, with the module type as a
 * query parameter, and hands the raw response to a CallBack on the UI thread.
 */
package com.evdazo.f3.android.module.videob;

import android.os.AsyncTask;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.util.Response;

import org.json.JSONObject;

//获取更多数据的Task
class GetMoreVideoListTask extends AsyncTask<Object, Object, Object>{
	private CallBack callback;
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Object doInBackground(Object... params) {
		// execute must get the CallBack, the JSON body and an Integer module type, in that order;
		// other types throw ClassCastException.
		callback = (CallBack)params[0];
		JSONObject jsonObject = (JSONObject)params[1];
		int videoType = (Integer) params[2];
		Response response = new Response();
		// For example, videoType 5 appends ?ModuleType=5 to the interface address.
		String url = Constants.INTERFACE_VIDEOB_GET_LIVE_LIST + "?ModuleType=" +videoType;
		Object object = response.execute(url, jsonObject);
		
		return object;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		// The callback runs before super here.
		callback.doCallBack(result);
		super.onPostExecute(result);
	}
	
	
}
