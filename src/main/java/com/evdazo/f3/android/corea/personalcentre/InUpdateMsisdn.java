package com.evdazo.f3.android.corea.personalcentre;

/**
 * 入参：更换手机号 (app_terminal_login!updateMsisdn); Msisdn is the new number, OperType 3.
 * 
 * APIClient.post sends each property as a form field named as its setter (setECID -> ECID);
 * a property left unset (null) is not sent.
 */
public class InUpdateMsisdn {
	private String ecid;
	private String imei;
	private int operType;
	private String msisdn;
	private String userId;
	private String verificationCode;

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

	public int getOperType() {
		return operType;
	}

	public void setOperType(int operType) {
		this.operType = operType;
	}

	public String getMsisdn() {
		return msisdn;
	}

	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getVerificationCode() {
		return verificationCode;
	}

	public void setVerificationCode(String verificationCode) {
		this.verificationCode = verificationCode;
	}
}
