package com.evdazo.f3.android.corea.personalcentre;

/**
 * 入参：自动登录 (app_terminal_login!autoLogin): the device that logged in before.
 * 
 * APIClient.post sends each property as a form field named as its setter (setECID -> ECID);
 * a property left unset (null) is not sent.
 */
public class InAutoLogin {
	private String ecid;
	private String imei;

	public String getECID() {
		return ecid;
	}

	public void setECID(String ecid) {
		this.ecid = ecid;
	}

	public String getIMEI() {
		return imei;
	}

	public void setIMEI(String imei) {
		this.imei = imei;
	}
}
