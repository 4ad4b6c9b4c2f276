/*
 * Fetches client parameters from the central server in a blocking run(). While reading a
 * successful reply, the parser stores the returned server addresses, registration description and
 * registration type in preferences. On success it records the installed version code and clears
 * the main and module server addresses before calling Constants.InitValue, which runs with the new
 * preferences already in place.
 */
package com.evdazo.f3.android.corea.manager;

import android.content.ContentValues;
import android.content.Context;

import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.Response;
import com.evdazo.f3.android.util.base.StringUtil;

import org.w3c.dom.Document;

/**
 * 从中心服务器取客户端参数：服务器地址、注册说明与注册方式。
 */
public class GetClientParams {

	private Context context;

	public GetClientParams(Context context) {
		this.context = context;
	}

	/** 成功时返回 true，并按新参数重新取服务器地址 */
	public boolean run() {
		final PreferencesManager pm = new PreferencesManager(context);
		ContentValues cv = new ContentValues();
		cv.put("ECID", "602935");
		cv.put("IMEI", Engine.getIMEI(context));
		cv.put("Platform", "a");
		cv.put("Version", Engine.getVersionCode(context));
		Response response = new Response() {
			@Override
			public Response parseXML(Document doc) {
				getDefaultNode(doc, this);
				if (isResult()) {
					pm.setCentralServer(getNodeByTagName(doc, "CentralServer"));
					pm.setHttpMainServer(getNodeByTagName(doc, "HttpMainServer"));
					pm.savePreference("MCRegistDescription_PREFERENCE", getNodeByTagName(doc, "MCRegistDescription"));
					// A missing or non-numeric UserRegistType is stored as 0.
					pm.setUserRegistType(StringUtil.convertToInt(getNodeByTagName(doc, "UserRegistType"), 0));
				}
				return this;
			}
		};
		try {
			response = response.execute(Constants.getCentralInterfaceServer(context) + Constants.INTERFACE_GET_CLIENTPARAM, cv);
		} catch (Exception e) {
			LogManager.logEx(e);
			return false;
		}
		// An exception or an unsuccessful reply leaves the stored version code and the server
		// constants unchanged.
		if (response == null || !response.isResult()) {
			return false;
		}
		pm.setVersionCode(Engine.getVersionCode(context));
		Constants.MAIN_INTERFACE_SERVER = "";
		Constants.MODULE_INTERFACE_SERVER = "";
		Constants.InitValue(context);
		return true;
	}
}
