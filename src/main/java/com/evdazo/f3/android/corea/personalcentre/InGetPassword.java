/*
 * Request bean for app_terminal_login!updatePassword that adds the new password and the
 * verification code to the BaseRequest fields; APIClient sends them as Password and
 * VerificationCode and leaves either out when it is null.
 */
package com.evdazo.f3.android.corea.personalcentre;

/**
 * 入参：找回/修改密码 (app_terminal_login!updatePassword).
 */
public class InGetPassword extends BaseRequest {
	private String password;
	private String verificationCode;

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getVerificationCode() {
		return verificationCode;
	}

	public void setVerificationCode(String verificationCode) {
		this.verificationCode = verificationCode;
	}
}
