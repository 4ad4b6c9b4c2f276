/*
 * Posts the JSON body to the live-list interface without a ModuleType parameter and hands the raw
 * response to a CallBack on the UI thread.
 */
package com.evdazo.f3.android.module.videob;

import android.os.AsyncTask;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.util.Response;

import org.json.JSONObject;

//获取视频数据的Task
class GetVideoListTask extends AsyncTask<Object, Object, Object>{
	
	private CallBack callback;
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Object doInBackground(Object... params) {
		
		// Arguments are the CallBack and then the JSON body; any further argument is not read.
		callback =(CallBack)params[0];
		JSONObject jsonObject = (JSONObject)params[1];
		Response response = new Response();
		Object object = response.execute(Constants.INTERFACE_VIDEOB_GET_LIVE_LIST, jsonObject);
		
		return object;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		
		callback.doCallBack(result);
		
	}
	
	
}
