package com.evdazo.f3.android.module.snsb;

import android.content.Context;
import android.text.TextUtils;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.util.Response;
import com.evdazo.f3.android.util.base.LogUtil;

import org.json.JSONObject;

/**
 * 圈子用户：the user's id on the circle server. The id belongs to the logged-in number
 * (PreferencesManager.getUserNewPhone); the first time a number is seen it is registered as a
 * client user with UserRegClient, and the id is kept in SNSPreferencesManager.
 */
public class SNSUserManager {

	private static SNSUserManager instance;

	private Context context;

	private SNSUserManager() {
	}

	/** The one manager, working with the given context's application. */
	public static synchronized SNSUserManager getInstance(Context context) {
		if (instance == null) {
			instance = new SNSUserManager();
		}
		// Each call rebinds to the application context, so an Activity passed in is never held by
		// the singleton.
		instance.context = context.getApplicationContext();
		return instance;
	}

	/**
	 * 当前用户在圈子服务器上的 id；0 when nobody is logged in or the registration failed. May call
	 * the server, so it is not for the main thread.
	 */
	public synchronized int getUserID() {
		// The method is synchronized, so concurrent callers wait for one registration instead of
		// each registering.
		SNSPreferencesManager prefs = new SNSPreferencesManager(context);
		String msisdn = prefs.getUserNewPhone();
		// Logged out: a stored id is cleared so that the next login registers again.
		if (TextUtils.isEmpty(msisdn)) {
			if (prefs.getUID() != 0) {
				prefs.setUID(0, "");
			}
			return 0;
		}
		// The stored id is reused only if it is positive and was registered for this same number.
		// A change of number registers anew.
		if (prefs.getUID() > 0 && msisdn.equals(prefs.getUIDMsisdn())) {
			return prefs.getUID();
		}
		try {
			JSONObject request = new JSONObject();
			request.put("ECID", "602935");
			request.put("Msisdn", msisdn);
			JSONObject result = new Response().execute(Constants.SNSB_SERVER_DOMAIN
					+ Constants.METHOD_USERREGCLIENT, request);
			// Success needs Result true and a positive UID. Any other reply, or an exception,
			// falls through to clearing the stored id.
			if (result != null && result.optBoolean("Result") && result.optInt("UID") > 0) {
				prefs.setUID(result.getInt("UID"), msisdn);
				return result.getInt("UID");
			}
			LogUtil.d("SNSUserManager", "UserRegClient: " + result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A UID of another number is not this user's.
		prefs.setUID(0, "");
		return 0;
	}
}
