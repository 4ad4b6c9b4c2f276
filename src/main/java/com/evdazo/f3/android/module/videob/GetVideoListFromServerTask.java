/*
 * Loads the video list through VideoListManager on a background thread and passes the list to a
 * CallBack on the UI thread.
 */
package com.evdazo.f3.android.module.videob;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

import org.json.JSONObject;

public class GetVideoListFromServerTask extends AsyncTask<Object, Object, List<VideoListItem>>{
	
	private CallBack callback;
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected List<VideoListItem> doInBackground(Object... params) {
		
		// Expects the CallBack, a Context, the JSON body and an Integer video type, in that order;
		// the callback is kept in a field because onPostExecute only receives the result.
		callback = (CallBack)params[0];
		Context aContext = (Context) params[1];
		JSONObject jsonObject = (JSONObject) params[2];
		int videoType =(Integer) params[3];
		
		List<VideoListItem> listVideoItems =  VideoListManager.getVideoListFromServer(aContext, jsonObject, videoType);
		
		return listVideoItems;
	}
	
	@Override
	protected void onPostExecute(List<VideoListItem> result) {
		super.onPostExecute(result);
		// Runs on the UI thread after super, with the list that doInBackground returned.
		callback.doCallBack(result);
	}
	
}
