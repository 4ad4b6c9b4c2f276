/*
 * Holds one new-message notice: its raw content, the sender id and the source flag, with getters,
 * setters and a toString for logging.
 */
package com.evdazo.f3.android.module.pushb;

/**
 * 新消息提醒：推送通道 (百度、个推) 或服务器查询 (GetMsgNotifyThread) 得到的一条提醒，内容中含消息包的地址
 * "http://.../&lt;pushId&gt;.&lt;ext&gt;"。TTMsgManager.receiveMessage 据此建一条待下载的消息。
 */
public class TTMessageNotify {

	/** notifFrom: 由服务器查询得到；推送通道送来的提醒保持默认的 0 */
	public static final int NOTIFY_FROM_SEARCH = 1;

	/**
	 * Stored exactly as given; this class does not parse the package address inside it.
	 */
	private String msgContent;
	private String fromUserId;
	/** 提醒的来源，下载时以参数 f 告知服务器 */
	private int notifFrom = 0;

	public TTMessageNotify() {
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public String getFromUserId() {
		return fromUserId;
	}

	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
	}

	public int getNotifFrom() {
		return notifFrom;
	}

	public void setNotifFrom(int notifFrom) {
		this.notifFrom = notifFrom;
	}

	@Override
	public String toString() {
		// Unlike a message's toString, this prints the whole content.
		return "TTMessageNotify{from=" + fromUserId + ", notifFrom=" + notifFrom + ", content=" + msgContent + "}";
	}
}
