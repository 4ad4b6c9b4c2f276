package com.evdazo.f3.android.module.pushb;

/**
 * 通讯录中的一个联系人：姓名与号码 (TTContactManager 读取手机与 SIM 卡通讯录时使用)。
 */
public class TTContactInfo {

	/**
	 * Both fields stay null until set; there is no constructor taking them.
	 */
	public String contactName;
	public String userNumber;
	/** 选择联系人时是否选中 */
	public boolean isChecked = false;

	public TTContactInfo() {
	}
}
