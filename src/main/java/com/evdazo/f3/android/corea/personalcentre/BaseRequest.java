package com.evdazo.f3.android.corea.personalcentre;

/**
 * 入参的公共项：企业号、设备号、手机号、用户 id 与平台。
 * 
 * APIClient.post sends each property as a form field named as its setter (setECID -> ECID);
 * a property left unset (null) is not sent.
 */
public class BaseRequest {
	private String ecid;
	private String imei;
	private String msisdn;
	private String userId;
	/**
	 * An Integer, so it is left out until set. The setter takes an int, so once set it cannot be
	 * unset.
	 */
	private Integer platform;

	/**
	 * The field names come from the getters: ecid is sent as ECID and imei as IMEI.
	 */
	public String getECID() {
		return ecid;
	}

	public void setECID(String ecid) {
		this.ecid = ecid;
	}

	public String getIMEI() {
		return imei;
	}

	public void setIMEI(String imei) {
		this.imei = imei;
	}

	public String getMsisdn() {
		return msisdn;
	}

	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public Integer getPlatform() {
		return platform;
	}

	public void setPlatform(int platform) {
		this.platform = platform;
	}
}
