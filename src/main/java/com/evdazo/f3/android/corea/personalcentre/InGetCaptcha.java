package com.evdazo.f3.android.corea.personalcentre;

/**
 * 入参：获取验证码 (app_terminal_login!getCaptcha); OperType 1 注册, 2 密码, 3 更换手机号.
 */
public class InGetCaptcha extends BaseRequest {
	/**
	 * An int, so OperType is always sent, as 0 unless set.
	 */
	private int operType;

	public int getOperType() {
		return operType;
	}

	public void setOperType(int operType) {
		this.operType = operType;
	}
}
