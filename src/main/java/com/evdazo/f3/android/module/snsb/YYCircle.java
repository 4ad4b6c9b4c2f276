package com.evdazo.f3.android.module.snsb;

import java.io.Serializable;

/**
 * 圈子 (one circle of GetCirclesList, also kept in the per-module SNS table).
 * <p>
 * auditStatus is the current user's state in the circle: 0 not applied, 1 joined, 2 under review,
 * 3 refused (auditRemark says why); defaultCircle 1 marks a circle every user sees.
 */
public class YYCircle implements Serializable {

	/**
	 * Serialized copies are read back against this value. Keep it while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String cname = "";
	private String imgurl = "";
	private String description = "";
	/**
	 * A new object has 0, which means not applied.
	 */
	private int auditStatus;
	private String auditRemark = "";
	private int defaultCircle;
	/**
	 * This is the count as the server sent it. It is stored with the list and only refreshed by
	 * the next fetch.
	 */
	private int noReadCount;
	private int userCount;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		// The String setters turn null into "", so values read back from the database (getString
		// may give null) never come out null.
		this.cname = cname == null ? "" : cname;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl == null ? "" : imgurl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description == null ? "" : description;
	}

	public int getAuditStatus() {
		return auditStatus;
	}

	public void setAuditStatus(int auditStatus) {
		this.auditStatus = auditStatus;
	}

	public String getAuditRemark() {
		return auditRemark;
	}

	public void setAuditRemark(String auditRemark) {
		this.auditRemark = auditRemark == null ? "" : auditRemark;
	}

	public int getDefaultCircle() {
		return defaultCircle;
	}

	public void setDefaultCircle(int defaultCircle) {
		this.defaultCircle = defaultCircle;
	}

	public int getNoReadCount() {
		return noReadCount;
	}

	public void setNoReadCount(int noReadCount) {
		this.noReadCount = noReadCount;
	}

	public int getUserCount() {
		return userCount;
	}

	public void setUserCount(int userCount) {
		this.userCount = userCount;
	}
}
