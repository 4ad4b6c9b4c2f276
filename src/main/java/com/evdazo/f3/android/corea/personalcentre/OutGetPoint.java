package com.evdazo.f3.android.corea.personalcentre;

/**
 * 出参：积分, {code, notice, bean: {pointNum, sharePoint}}: the user's points and the points one
 * share earns.
 */
public class OutGetPoint extends BaseResponse {
	private OutGetPointBean bean;

	public OutGetPointBean getBean() {
		return bean;
	}

	public void setBean(OutGetPointBean bean) {
		this.bean = bean;
	}

	public static class OutGetPointBean {
		/**
		 * Both values arrive as strings, null when absent; parse them before doing arithmetic.
		 */
		private String pointNum;
		private String sharePoint;

		public String getPointNum() {
			return pointNum;
		}

		public void setPointNum(String pointNum) {
			this.pointNum = pointNum;
		}

		public String getSharePoint() {
			return sharePoint;
		}

		public void setSharePoint(String sharePoint) {
			this.sharePoint = sharePoint;
		}
	}
}
