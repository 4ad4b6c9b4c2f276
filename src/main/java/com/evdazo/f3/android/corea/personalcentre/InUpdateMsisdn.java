/*
 * Request bean for changing the phone number, which sends OperType and VerificationCode beside the
 * BaseRequest fields; operType is an int, so it is always sent, as 0 when it was never set.
 */
package com.evdazo.f3.android.corea.personalcentre;

/**
 * 入参：更换手机号 (app_terminal_login!updateMsisdn); Msisdn is the new number, OperType 3.
 */
public class InUpdateMsisdn extends BaseRequest {
	private int operType;
	private String verificationCode;

	public int getOperType() {
		return operType;
	}

	public void setOperType(int operType) {
		this.operType = operType;
	}

	public String getVerificationCode() {
		return verificationCode;
	}

	public void setVerificationCode(String verificationCode) {
		this.verificationCode = verificationCode;
	}
}
