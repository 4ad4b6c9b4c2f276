/*
 * Holds one customer-service chat message as a mutable bean whose fields map one-to-one to the
 * columns of CsaDatabase's message table. MessageManager reads these fields when saving and fills
 * them when loading.
 */
package com.evdazo.f3.android.module.csa;

/**
 * 一条客服聊天消息 (收到的客服回复或自己发出的问题)，也是 MessageManager 保存的一行。
 */
public class ChatMsgItem {

	/** 本地数据库的行号 (_id)，保存后才有 */
	private String id;
	/** 客服 id */
	private int csId;
	/** 会话 id */
	private int conId;
	/** 服务器的消息 id；发送成功之前是临时的 guid */
	private String msgId;
	private String msgStr;
	/** yyyy-MM-dd HH:mm */
	private String addTime;
	/** 发送者名字 */
	private String name;
	/** true: 收到的消息; false: 自己发出的消息 */
	private boolean comMeg;
	private int msgType;
	/** 发送状态: 0 发送中, 1 已发送, -1 发送失败 */
	private int status;

	public ChatMsgItem() {
	}

	public String getId() {
		return id;
	}

	/**
	 * saveMessageToDB sets this to the new row id after inserting; getMessageListFromDB fills it
	 * from _id.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public int getCsId() {
		return csId;
	}

	public void setCsId(int csId) {
		this.csId = csId;
	}

	public int getConId() {
		return conId;
	}

	public void setConId(int conId) {
		this.conId = conId;
	}

	public String getMsgId() {
		return msgId;
	}

	/**
	 * updateMsgIdAndConIdByGuid finds rows by this value, so a temporary guid shared by two rows
	 * would update both.
	 */
	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getMsgStr() {
		return msgStr;
	}

	public void setMsgStr(String msgStr) {
		this.msgStr = msgStr;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isComMeg() {
		return comMeg;
	}

	/**
	 * Saved as 1 or 0 in is_com_msg; reading maps only 1 back to true.
	 */
	public void setComMeg(boolean comMeg) {
		this.comMeg = comMeg;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
