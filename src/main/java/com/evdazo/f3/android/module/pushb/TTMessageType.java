package com.evdazo.f3.android.module.pushb;

import java.io.Serializable;

/**
 * 消息类型 (表 t_msg_type 的一行)：消息按类型分组显示在收件箱的图标页。
 * <p>
 * Serializable, because InboxIconUI hands it to InboxListUI ("msgType"). Status: 0 打开, 1 屏蔽,
 * 2 删除 (Constants.MSGTYPE_STATUS_*). Order and version start at -1, "not given": saveMsgType
 * leaves a negative value out, so a type read without them keeps what its row holds.
 */
public class TTMessageType implements Serializable {

	/**
	 * noreadCount is serialized too, so InboxListUI gets the count as it was at hand-off.
	 */
	private static final long serialVersionUID = 1L;

	/** 本地主键 _id，0 为未保存 */
	private int id;
	/** 服务器的类型 ID (MsgTypeID) */
	private int typeId;
	private String typeName;
	/** 图标文件 ID (/PushB/File?fileid=) */
	private String iconKey;
	private String ecId;
	/**
	 * 0 is the open status, so a type built without a status is shown.
	 */
	private int status = 0;
	/** 排序，大的在前 */
	private int order = -1;
	/** 类型模版的版本 */
	private int version = -1;
	/** 未读消息数 (不存库) */
	private int noreadCount;

	public TTMessageType() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getIconKey() {
		return iconKey;
	}

	public void setIconKey(String iconKey) {
		this.iconKey = iconKey;
	}

	public String getEcId() {
		return ecId;
	}

	public void setEcId(String ecId) {
		this.ecId = ecId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getNoreadCount() {
		return noreadCount;
	}

	public void setNoreadCount(int noreadCount) {
		this.noreadCount = noreadCount;
	}

	@Override
	public String toString() {
		// Leaves out iconKey and ecId.
		return "TTMessageType{id=" + id + ", typeId=" + typeId + ", name=" + typeName + ", status=" + status
				+ ", order=" + order + ", version=" + version + ", noread=" + noreadCount + "}";
	}
}
