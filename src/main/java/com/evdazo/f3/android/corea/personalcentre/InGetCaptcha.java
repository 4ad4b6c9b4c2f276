package com.evdazo.f3.android.corea.personalcentre;

/**
 * 入参：获取验证码 (app_terminal_login!getCaptcha); OperType 1 注册, 2 密码, 3 更换手机号.
 * 
 * APIClient.post sends each property as a form field named as its setter (setECID -> ECID);
 * a property left unset (null) is not sent.
 */
public class InGetCaptcha {
	private String ecid;
	private String msisdn;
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

	public int getOperType() {
		return operType;
	}

	public void setOperType(int operType) {
		this.operType = operType;
	}
}
