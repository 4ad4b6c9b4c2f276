/*
 * Holds, without setters, the SIM's IMSI, the device IMEI and the user number as Engine.getMe
 * assembles them.
 */
package com.evdazo.f3.android.corea.manager;

/**
 * 本机用户：SIM 卡的 IMSI、设备 IMEI 与用户号码。
 */
public class OClientUser {

	private String imsi;
	private String imei;
	private String msisdn;

	public OClientUser(String imsi, String imei, String msisdn) {
		this.imsi = imsi;
		this.imei = imei;
		this.msisdn = msisdn;
	}

	public String getImsi() {
		return imsi;
	}

	public String getImei() {
		return imei;
	}

	/** 用户号码，未同步时为空 */
	public String getMsisdn() {
		return msisdn;
	}
}
