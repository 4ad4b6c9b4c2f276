/*
 * Request bean for earning points that adds PointNum and PointType to the BaseRequest fields;
 * PointType is an int, so it is always sent, as 0 when it was never set.
 */
package com.evdazo.f3.android.corea.personalcentre;

/**
 * 入参：签到或分享得积分 (point!updatePoint); PointType 0 签到, 4 短信, 5 新浪微博, 6 微信.
 */
public class InUpdatePoint extends BaseRequest {
	private String pointNum;
	private int pointType;

	public String getPointNum() {
		return pointNum;
	}

	public void setPointNum(String pointNum) {
		this.pointNum = pointNum;
	}

	public int getPointType() {
		return pointType;
	}

	public void setPointType(int pointType) {
		this.pointType = pointType;
	}

	/**
	 * Prints the same map that APIClient.fields builds for sending, with entries sorted by field
	 * name.
	 */
	@Override
	public String toString() {
		return "InUpdatePoint" + APIClient.fields(this);
	}
}
