package com.evdazo.f3.android.corea.personalcentre;

/**
 * 出参：自动登录, {code, notice, bean: {status, userId, msisdn}}: status 0 when the device's user
 * is known (then userId and msisdn are that user's), 1 when not.
 */
public class OutAutoLogin extends BaseResponse {
	/**
	 * Null when the answer has no bean; check isSuccess before reading it.
	 */
	private OutAutoLoginBean bean;

	public OutAutoLoginBean getBean() {
		return bean;
	}

	public void setBean(OutAutoLoginBean bean) {
		this.bean = bean;
	}

	public static class OutAutoLoginBean {
		/**
		 * Absent in the answer, status stays 0, which reads as a known user, so check the code
		 * first.
		 */
		private int status;
		private String userId;
		private String msisdn;

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public String getMsisdn() {
			return msisdn;
		}

		public void setMsisdn(String msisdn) {
			this.msisdn = msisdn;
		}
	}
}
