package com.evdazo.f3.android.corea.personalcentre;

/**
 * 入参：签到或分享得积分 (point!updatePoint); PointType 0 签到, 4 短信, 5 新浪微博, 6 微信.
 * 
 * APIClient.post sends each property as a form field named as its setter (setECID -> ECID);
 * a property left unset (null) is not sent.
 */
public class InUpdatePoint {
	private String ecid;
	private String msisdn;
	private int platform;
	private String pointNum;
	private int pointType;
	private String userId;

	public String getECID() {
		return ecid;
	}

	public void setECID(String ecid) {
		this.ecid = ecid;
	}

	public String getMsisdn() {
		return msisdn;
	}

	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}

	public int getPlatform() {
		return platform;
	}

	public void setPlatform(int platform) {
		this.platform = platform;
	}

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

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public String toString() {
		return "InUpdatePoint" + APIClient.fields(this);
	}
}
