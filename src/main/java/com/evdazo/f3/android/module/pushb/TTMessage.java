/*
 * Holds the fields of one push message, with one getter and one setter per field and no other
 * logic. The setters store values unchecked; status, read and type are kept side by side and never
 * kept in step by this class. A new instance has id 0, which marks an unsaved row, null strings,
 * zero numbers and false flags, until a reader or caller fills it in.
 */
package com.evdazo.f3.android.module.pushb;

import java.io.Serializable;

/**
 * 一条推送消息 (表 t_msg 的一行)。
 * <p>
 * Serializable, because it travels in intents: the download broadcast ("TTMessage") and the
 * viewer (TTViewUI, "item"). Status: 10 草稿, 20 发送中, 30 已发送, 35 已送达, 40 发送失败, 45 对方已读,
 * 50 下载中, 60 下载失败, 70 待手动下载, 80 已下载未读, 90 已读。
 */
public class TTMessage implements Serializable {

	/**
	 * Kept fixed because Java serialization checks it when a message passed in an intent is read
	 * back.
	 */
	private static final long serialVersionUID = 1L;

	/** 本地主键 _id，未保存时为 0 */
	private int id;
	/** 服务器的消息 ID (msg_id) */
	private String ttId;
	/** 消息在 TT_STORE 下的目录名 */
	private String folderName;
	/** 推送 ID (push_id) */
	private String mailId;
	/** 下载参数 "?WID=..&LoginMsisdn=..&MD5Verify=..&f=.." */
	private String url;
	/** true: 收到的消息，false: 发出的消息 */
	private boolean received;
	private String fromUserId;
	/** 收件人，多个时以逗号分隔 */
	private String toUserId;
	private String contactName;
	private String subject;
	/** 推送的原始内容 */
	private String content;
	/** 消息时间 (毫秒) */
	private long time;
	/**
	 * Separate from status, whose codes also include read states (45, 80, 90); nothing here keeps
	 * the two in agreement.
	 */
	private boolean read;
	/** 已尝试下载的次数 */
	private int tryNumber;
	/**
	 * Meant to hold one of the codes listed on the class, but the setter accepts any int.
	 */
	private int status;
	/** 消息类型 ID (type_id)，0 为无类型 */
	private int type;
	/** 消息包大小 (字节) */
	private long size;
	/** 1: 保密消息，不可转发 */
	private int isPrivate;
	private String forwardId;
	private boolean locked;
	/** 是否要求回执 */
	private boolean report;
	private int editType;
	private String attachmentId;
	/**
	 * A plain String; this class does not parse or split it.
	 */
	private String attachments;
	/** 消息提醒的来源，见 TTMessageNotify */
	private int notifyFrom;
	private String reMark;

	/** 列表批量删除时是否选中 */
	public boolean isChecked = false;

	/**
	 * Every field starts at its Java default, so id 0 marks an unsaved message until setId is
	 * called.
	 */
	public TTMessage() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTtId() {
		return ttId;
	}

	public void setTtId(String ttId) {
		this.ttId = ttId;
	}

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public String getMailId() {
		return mailId;
	}

	public void setMailId(String mailId) {
		this.mailId = mailId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isReceived() {
		return received;
	}

	public void setReceived(boolean received) {
		this.received = received;
	}

	public String getFromUserId() {
		return fromUserId;
	}

	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
	}

	public String getToUserId() {
		return toUserId;
	}

	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public int getTryNumber() {
		return tryNumber;
	}

	public void setTryNumber(int tryNumber) {
		this.tryNumber = tryNumber;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	/**
	 * An int, not a boolean: 1 marks a private message, and any other value is returned unchanged.
	 */
	public int getIsPrivate() {
		return isPrivate;
	}

	public void setIsPrivate(int isPrivate) {
		this.isPrivate = isPrivate;
	}

	public String getForwardId() {
		return forwardId;
	}

	public void setForwardId(String forwardId) {
		this.forwardId = forwardId;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public boolean isReport() {
		return report;
	}

	public void setReport(boolean report) {
		this.report = report;
	}

	public int getEditType() {
		return editType;
	}

	public void setEditType(int editType) {
		this.editType = editType;
	}

	public String getAttachmentId() {
		return attachmentId;
	}

	public void setAttachmentId(String attachmentId) {
		this.attachmentId = attachmentId;
	}

	public String getAttachments() {
		return attachments;
	}

	public void setAttachments(String attachments) {
		this.attachments = attachments;
	}

	public int getNotifyFrom() {
		return notifyFrom;
	}

	public void setNotifyFrom(int notifyFrom) {
		this.notifyFrom = notifyFrom;
	}

	public String getReMark() {
		return reMark;
	}

	public void setReMark(String reMark) {
		this.reMark = reMark;
	}

	@Override
	public String toString() {
		// Lists only the id, routing, subject, status, type, tryNumber and time fields; content,
		// url, attachments and the rest are left out, and null strings print as "null".
		return "TTMessage{id=" + id + ", ttId=" + ttId + ", mailId=" + mailId + ", folderName=" + folderName
				+ ", received=" + received + ", from=" + fromUserId + ", to=" + toUserId + ", subject=" + subject
				+ ", status=" + status + ", type=" + type + ", tryNumber=" + tryNumber + ", time=" + time + "}";
	}
}
