/*
 * Request bean for editing the user's profile. Every field is an object type and starts null, so
 * APIClient.fields sends only the fields a caller has set, each under its getter's name, such as
 * Signature or PhonePublic.
 */
package com.evdazo.f3.android.corea.personalcentre;

/**
 * 入参：修改用户资料 (app_terminal_user!updateUserInfo); only the fields set are changed.
 */
public class InUpdateUserInfo extends BaseRequest {
	private String signature;
	private String address;
	private String name;
	/**
	 * An Integer, so sex stays null and unsent until set; setSex takes an int, so once set it
	 * cannot be put back to null.
	 */
	private Integer sex;
	private String birthday;
	private String icon;
	/**
	 * Same as sex: stays null and unsent until setPhonePublic is called.
	 */
	private Integer phonePublic;

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public Integer getPhonePublic() {
		return phonePublic;
	}

	public void setPhonePublic(int phonePublic) {
		this.phonePublic = phonePublic;
	}
}
