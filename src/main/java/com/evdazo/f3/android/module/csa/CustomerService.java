/*
 * Holds one customer service entry as values set once in the constructor; only the id, duty, name
 * and icon address are exposed through getters.
 */
package com.evdazo.f3.android.module.csa;

/**
 * 一个客服 (服务器 getcustomerservice 列表的一项)，在 CsMainUI 中是一个标签。
 */
public class CustomerService {

	private int csId;
	private String ecId;
	private String ecCId;
	/** 职责，显示为标签的文字 */
	private String duty;
	/** 客服名字，显示在收到的消息上 */
	private String name;
	private int orderNum;
	private int status;
	/** 客服头像地址 */
	private String iconUrl;

	/**
	 * Values are stored as given, with no checks or defaults.
	 */
	public CustomerService(int csId, String ecId, String ecCId, String duty,
			String name, int orderNum, int status, String iconUrl) {
		this.csId = csId;
		this.ecId = ecId;
		this.ecCId = ecCId;
		this.duty = duty;
		this.name = name;
		this.orderNum = orderNum;
		this.status = status;
		this.iconUrl = iconUrl;
	}

	public int getCsId() {
		return csId;
	}

	public String getDuty() {
		return duty;
	}

	public String getName() {
		return name;
	}

	public String getIconUrl() {
		return iconUrl;
	}
}
