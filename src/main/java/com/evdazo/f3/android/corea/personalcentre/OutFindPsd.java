/*
 * Response bean for the password call: code and notice come from BaseResponse, and the nested bean
 * carries userId; bean stays null when the JSON has no bean object.
 */
package com.evdazo.f3.android.corea.personalcentre;

/**
 * 出参：找回/修改密码, {code, notice, bean: {userId}}.
 */
public class OutFindPsd extends BaseResponse {
	private OutFindPsdBean bean;

	public OutFindPsdBean getBean() {
		return bean;
	}

	public void setBean(OutFindPsdBean bean) {
		this.bean = bean;
	}

	public static class OutFindPsdBean {
		private String userId;

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}
	}
}
