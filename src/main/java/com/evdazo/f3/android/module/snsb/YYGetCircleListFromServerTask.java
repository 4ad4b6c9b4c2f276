package com.evdazo.f3.android.module.snsb;

import android.content.Context;
import android.os.AsyncTask;

import com.evdazo.f3.android.module.videob.CallBack;

import java.util.LinkedList;

import org.json.JSONObject;

/**
 * 从服务器取圈子列表. execute(CallBack, Context, request JSON, module type as Integer): makes sure
 * the user has an id on the circle server, fetches the list, stores it, and gives the callback the
 * LinkedList of YYCircle, or null when it could not be had.
 */
public class YYGetCircleListFromServerTask extends AsyncTask<Object, Object, LinkedList<YYCircle>> {

	private CallBack callback;

	@Override
	protected LinkedList<YYCircle> doInBackground(Object... params) {
		// The params order is fixed: callback, Context, request JSONObject, Integer module type.
		// Other types throw ClassCastException, and a null Integer throws NullPointerException.
		callback = (CallBack) params[0];
		Context context = (Context) params[1];
		JSONObject request = (JSONObject) params[2];
		int moduleType = (Integer) params[3];
		// Joining, posting and quitting send this id, so it is settled before the list is shown.
		SNSUserManager.getInstance(context).getUserID();
		return YYCircleListManager.getCircleListFromServer(context, request, moduleType);
	}

	@Override
	protected void onPostExecute(LinkedList<YYCircle> result) {
		// This runs on the main thread. The result is null on any failure, so the callback must
		// handle null.
		callback.doCallBack(result);
	}
}
