package com.evdazo.f3.android.corea.personalcentre;

/**
 * 出参：用户是否设置了密码, {code, notice, status}: status 1 when the user has no password yet
 * (an old user), 0 when he has one.
 */
public class OutCheckPassword extends BaseResponse {
	/**
	 * An Integer, so an answer without status gives null rather than 0.
	 */
	private Integer status;

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}
}
