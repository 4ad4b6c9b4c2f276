/*
 * Plain holder for one user log entry: a timestamp, a type, the user's number, a message id, a
 * push id and a link. It is filled either through the full constructor or through the setters, and
 * read back through the getters.
 */
package com.evdazo.f3.android.util;

/**
 * 一条用户日志 (查看或操作)，由 LogManager 保存在 t_user_log 中，SendLogTask 上传。
 */
public class OUserLog {

	/** 操作日志 */
	public static final int LOG_TYPE_ACTION = 1;
	/** 查看日志 */
	public static final int LOG_TYPE_VIEW = 2;

	private long logTime;
	/**
	 * Neither the constructor nor setLogType checks the value against LOG_TYPE_ACTION or
	 * LOG_TYPE_VIEW, so any int can be stored here.
	 */
	private int logType;
	private String misdn;
	private String msgId;
	private String pushId;
	private String link;

	/**
	 * Leaves logTime and logType at 0 and the four strings null until the setters run; a logType
	 * of 0 matches neither constant.
	 */
	public OUserLog() {
	}

	public OUserLog(long logTime, int logType, String misdn, String msgId, String pushId,
			String link) {
		this.logTime = logTime;
		this.logType = logType;
		this.misdn = misdn;
		this.msgId = msgId;
		this.pushId = pushId;
		this.link = link;
	}

	/** 记录时间 (毫秒) */
	public long getLogTime() {
		return logTime;
	}

	public void setLogTime(long logTime) {
		this.logTime = logTime;
	}

	/** 1: 操作, 其它: 查看 */
	public int getLogType() {
		return logType;
	}

	public void setLogType(int logType) {
		this.logType = logType;
	}

	/** 用户号码 */
	public String getMisdn() {
		return misdn;
	}

	public void setMisdn(String misdn) {
		this.misdn = misdn;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getPushId() {
		return pushId;
	}

	public void setPushId(String pushId) {
		this.pushId = pushId;
	}

	/** 查看的链接，或操作的描述 */
	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
