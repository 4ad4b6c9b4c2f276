/*
 * Registers or syncs this client's user with the central server in a single call to run(), on the
 * caller's thread. The request carries device and version fields, and the parser picks UserID and
 * Password out of a successful XML reply. On success those are stored in preferences and in the
 * static Constants fields, along with the IMSI read before the request. Passing a number and a
 * verification code adds them to the request and turns on the success broadcast.
 */
package com.evdazo.f3.android.corea.manager;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.Response;

import org.w3c.dom.Document;

/**
 * 在中心服务器注册或同步本客户端的用户，得到用户号码与密码，记下所属的 SIM 卡。带号码与验证码时为短信验证码注册。
 */
public class AsyncUserThread {

	private Context context;
	private String msisdn;
	private String verCode;
	private boolean notify;

	public AsyncUserThread(Context context) {
		this(context, false);
	}

	/** notify：成功后发出用户同步成功的广播 */
	public AsyncUserThread(Context context, boolean notify) {
		this.context = context;
		this.notify = notify;
	}

	public AsyncUserThread(Context context, String msisdn, String verCode) {
		this(context, true);
		this.msisdn = msisdn;
		this.verCode = verCode;
	}

	/** 同步成功时返回 true */
	public boolean run() {
		final PreferencesManager pm = new PreferencesManager(context);
		String imsi = Engine.getMe(context).getImsi();
		ContentValues cv = new ContentValues();
		cv.put("ECID", "602935");
		cv.put("IMEI", Engine.getIMEI(context));
		cv.put("IMSI", imsi);
		cv.put("Platform", "a");
		cv.put("Version", Engine.getVersionCode(context));
		cv.put("UA", Engine.getUa());
		if (msisdn != null) {
			cv.put("Msisdn", msisdn);
			cv.put("VerificationCode", verCode);
		}
		// An array lets the anonymous parser hand back both values; they stay null when the reply
		// is not a success.
		final String[] user = new String[2];
		Response response = new Response() {
			@Override
			public Response parseXML(Document doc) {
				getDefaultNode(doc, this);
				if (isResult()) {
					user[0] = getNodeByTagName(doc, "UserID");
					user[1] = getNodeByTagName(doc, "Password");
				}
				return this;
			}
		};
		try {
			response = response.execute(Constants.getCentralInterfaceServer(context) + Constants.INTERFACE_ASYNC_USER, cv);
		} catch (Exception e) {
			LogManager.logEx(e);
			return false;
		}
		// A successful reply with a missing or empty UserID still counts as failure, so nothing is
		// stored.
		if (response == null || !response.isResult() || user[0] == null || user[0].length() == 0) {
			return false;
		}
		pm.setUserId(user[0]);
		pm.setUserPassword(user[1]);
		// Stores the IMSI read before the request, tying the saved user to that SIM.
		pm.setSIMId(imsi);
		Constants.userId = user[0];
		Constants.password = user[1];
		if (notify) {
			context.sendBroadcast(new Intent(Constants.BROADCAST_ASYNC_USER_SUCCESS));
		}
		return true;
	}
}
