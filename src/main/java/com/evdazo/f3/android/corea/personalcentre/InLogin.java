package com.evdazo.f3.android.corea.personalcentre;

/**
 * 入参：登录 (app_terminal_login!login).
 * 
 * APIClient.post sends each property as a form field named as its setter (setClientType -> ClientType);
 * a property left unset (null) is not sent.
 */
public class InLogin {
	private String clientType;
	private String ecid;
	private String imei;
	private String msisdn;
	private String password;
	private int platform;
	private String ua;
	private int version;

	public String getClientType() {
		return clientType;
	}

	public void setClientType(String clientType) {
		this.clientType = clientType;
	}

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

	public String getMsisdn() {
		return msisdn;
	}

	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getPlatform() {
		return platform;
	}

	public void setPlatform(int platform) {
		this.platform = platform;
	}

	public String getUA() {
		return ua;
	}

	public void setUA(String ua) {
		this.ua = ua;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}
}
