/*
 * Response bean for the user-info call, holding BaseResponse's code and notice plus a nested bean
 * of profile fields bound from JSON by setter name. The int and long fields take 0 when the JSON
 * omits them, and the string fields stay null. The bean itself is null when the answer carries
 * none.
 */
package com.evdazo.f3.android.corea.personalcentre;

/**
 * 出参：用户信息, {code, notice, bean: {name, msisdn, singinStatue, signIn, icon, phonePublic,
 * birthday, address, signature, sex}}. signIn 1: signed in today; singinStatue: the sign-in
 * button's text; birthday: seconds since 1970, 0 for none; sex 1 男, 2 女; phonePublic 1 or 0.
 */
public class OutGetUserInfo extends BaseResponse {
	private OutGetUserInfoBean bean;

	public OutGetUserInfoBean getBean() {
		return bean;
	}

	public void setBean(OutGetUserInfoBean bean) {
		this.bean = bean;
	}

	public static class OutGetUserInfoBean {
		private String name;
		private String msisdn;
		/**
		 * The accessors are spelled getSinginStatue and setSinginStatue to match the JSON key
		 * exactly; a binder that matches by name leaves the value null under any other spelling.
		 */
		private String singinStatue;
		/**
		 * 1 when the user has signed in today.
		 */
		private int signIn;
		private String icon;
		private int phonePublic;
		/**
		 * A long, so a seconds value such as 1000000000 times 1000 gives 1000000000000
		 * milliseconds without the overflow an int would hit past 2147483647; 0 means no birthday.
		 */
		private long birthday;
		private String address;
		private String signature;
		/**
		 * 1 男, 2 女.
		 */
		private int sex;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getMsisdn() {
			return msisdn;
		}

		public void setMsisdn(String msisdn) {
			this.msisdn = msisdn;
		}

		public String getSinginStatue() {
			return singinStatue;
		}

		public void setSinginStatue(String singinStatue) {
			this.singinStatue = singinStatue;
		}

		public int getSignIn() {
			return signIn;
		}

		public void setSignIn(int signIn) {
			this.signIn = signIn;
		}

		public String getIcon() {
			return icon;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}

		public int getPhonePublic() {
			return phonePublic;
		}

		public void setPhonePublic(int phonePublic) {
			this.phonePublic = phonePublic;
		}

		public long getBirthday() {
			return birthday;
		}

		public void setBirthday(long birthday) {
			this.birthday = birthday;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public String getSignature() {
			return signature;
		}

		public void setSignature(String signature) {
			this.signature = signature;
		}

		public int getSex() {
			return sex;
		}

		public void setSex(int sex) {
			this.sex = sex;
		}
	}
}
