package com.evdazo.f3.android.corea.personalcentre;

/**
 * 入参：获取用户信息 (app_terminal_user!getUserInfo).
 * 
 * APIClient.post sends each property as a form field named as its setter (setECID -> ECID);
 * a property left unset (null) is not sent.
 */
public class InGetUserInfo {
	private String ecid;
	private String msisdn;
	private int platform;
	private String userId;

	public String getECID() {
		return ecid;
	}

	public void setECID(String ecid) {
		this.ecid = ecid;
	}

	public String getMsisdn() {
		return msisdn;
	}

	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}

	public int getPlatform() {
		return platform;
	}

	public void setPlatform(int platform) {
		this.platform = platform;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
