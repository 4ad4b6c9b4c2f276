/*
 * Response bean for register and login: code and notice come from BaseResponse, and the nested
 * bean carries the account's userId; bean is null when the JSON sends none.
 */
package com.evdazo.f3.android.corea.personalcentre;

/**
 * 出参：注册或登录, {code, notice, bean: {userId}}.
 */
public class OutRegister extends BaseResponse {
	private OutRegisterBean bean;

	public OutRegisterBean getBean() {
		return bean;
	}

	public void setBean(OutRegisterBean bean) {
		this.bean = bean;
	}

	public static class OutRegisterBean {
		private String userId;

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}
	}
}
