/*
 * Response bean for sign-in and share rewards: code and notice come from BaseResponse, and the
 * nested bean's pointNum is kept as a String rather than parsed into a number.
 */
package com.evdazo.f3.android.corea.personalcentre;

/**
 * 出参：签到/分享得积分, {code, notice, bean: {pointNum}}: the points just earned.
 */
public class OutUpdatePoint extends BaseResponse {
	private OutUpdatePointBean bean;

	public OutUpdatePointBean getBean() {
		return bean;
	}

	public void setBean(OutUpdatePointBean bean) {
		this.bean = bean;
	}

	public static class OutUpdatePointBean {
		private String pointNum;

		public String getPointNum() {
			return pointNum;
		}

		public void setPointNum(String pointNum) {
			this.pointNum = pointNum;
		}
	}
}
