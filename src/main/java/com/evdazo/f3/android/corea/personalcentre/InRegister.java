package com.evdazo.f3.android.corea.personalcentre;

/**
 * 入参：注册 (app_terminal_login!register).
 * 
 * APIClient.post sends each property as a form field named as its setter (setClientType -> ClientType);
 * a property left unset (null) is not sent.
 */
public class InRegister extends BaseRequest {
	private String clientType;
	private String password;
	private String ua;
	private String verificationCode;
	private int version;

	public String getClientType() {
		return clientType;
	}

	public void setClientType(String clientType) {
		this.clientType = clientType;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUA() {
		return ua;
	}

	public void setUA(String ua) {
		this.ua = ua;
	}

	public String getVerificationCode() {
		return verificationCode;
	}

	public void setVerificationCode(String verificationCode) {
		this.verificationCode = verificationCode;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	/** The fields as sent, the password left out. */
	@Override
	public String toString() {
		// For example, InRegister{ClientType=x, UA=y, Version=0}, since Version is an int and
		// always present.
		java.util.Map<String, String> fields = APIClient.fields(this);
		fields.remove("Password");
		return "InRegister" + fields;
	}
}
