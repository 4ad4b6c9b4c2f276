package com.evdazo.f3.android.corea.personalcentre;

/**
 * 入参：校验验证码 (app_terminal_login!checkCaptcha).
 * 
 * APIClient.post sends each property as a form field named as its setter (setECID -> ECID);
 * a property left unset (null) is not sent.
 */
public class IncheckCaptcha {
	private String ecid;
	private String msisdn;
	private String verificationCode;
	private int operType;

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

	public String getVerificationCode() {
		return verificationCode;
	}

	public void setVerificationCode(String verificationCode) {
		this.verificationCode = verificationCode;
	}

	public int getOperType() {
		return operType;
	}

	public void setOperType(int operType) {
		this.operType = operType;
	}
}
