/*
 * Request bean for checking a verification code, which sends VerificationCode, and OperType,
 * always sent because it is an int, beside the BaseRequest fields.
 */
package com.evdazo.f3.android.corea.personalcentre;

/**
 * 入参：校验验证码 (app_terminal_login!checkCaptcha).
 */
public class IncheckCaptcha extends BaseRequest {
	private String verificationCode;
	private int operType;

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
