/*
 * A serializable record of one circle member, filled through setters and read through getters.
 * Every string field starts as an empty string, but only the setters for userName and msisdn turn
 * a null argument into "". The other setters store null as given, so their getters can return null
 * after a set. Booleans and ints start as false and 0, so a member built from a reply that lacks a
 * field reads as not public, not a client and gender false.
 */
package com.evdazo.f3.android.module.snsb;

import java.io.Serializable;

/**
 * 圈子成员 (GetUsersByCID, GetUserByUID).
 * <p>
 * The plain fields are the member's record as the EC keeps it; the New_ fields are what the member
 * shows on the own card (name, address, avatar, gender 0 female / 1 male, signature, whether phone
 * calls and SMS are offered). client: the member uses this client (no invitation needed).
 */
public class YYUser implements Serializable {

	/**
	 * Fixed so that the serialized form changes only with incompatible field changes, not with
	 * every recompilation.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String userName = "";
	private String msisdn = "";
	private String city = "";
	private String company = "";
	private String address = "";
	private String userAvatar = "";
	private String position = "";
	private String email = "";
	private String qq = "";
	private boolean ispublic;
	/**
	 * A boolean, whereas new_Gender is an int, so moving a value between the two needs an explicit
	 * mapping.
	 */
	private boolean gender;
	private int uType;
	private boolean client;
	private String new_UserName = "";
	private String new_Address = "";
	private String new_AvatarImgUrl = "";
	private int new_Gender;
	/**
	 * Kept as a boolean, while YYUserCardUI sends New_ispublic to the server as the number 1 or 0.
	 */
	private boolean new_ispublic;
	private String new_Signature = "";

	public void setId(int id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		// A null argument becomes "", so getUserName never returns null once this setter has run.
		this.userName = userName == null ? "" : userName;
	}

	public String getMsisdn() {
		return msisdn;
	}

	public void setMsisdn(String msisdn) {
		// Same null guard as setUserName, so getMsisdn is never null once this setter has run.
		this.msisdn = msisdn == null ? "" : msisdn;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getUserAvatar() {
		return userAvatar;
	}

	public void setUserAvatar(String userAvatar) {
		this.userAvatar = userAvatar;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public void setIspublic(boolean ispublic) {
		this.ispublic = ispublic;
	}

	public boolean isGender() {
		return gender;
	}

	public void setGender(boolean gender) {
		this.gender = gender;
	}

	public void setuType(int uType) {
		this.uType = uType;
	}

	public boolean isClient() {
		return client;
	}

	public void setClient(boolean client) {
		this.client = client;
	}

	public String getNew_UserName() {
		return new_UserName;
	}

	public void setNew_UserName(String new_UserName) {
		this.new_UserName = new_UserName;
	}

	public String getNew_Address() {
		return new_Address;
	}

	public void setNew_Address(String new_Address) {
		this.new_Address = new_Address;
	}

	public String getNew_AvatarImgUrl() {
		return new_AvatarImgUrl;
	}

	public void setNew_AvatarImgUrl(String new_AvatarImgUrl) {
		this.new_AvatarImgUrl = new_AvatarImgUrl;
	}

	public int getNew_Gender() {
		return new_Gender;
	}

	public void setNew_Gender(int new_Gender) {
		this.new_Gender = new_Gender;
	}

	public boolean getNew_ispublic() {
		return new_ispublic;
	}

	public void setNew_ispublic(boolean new_ispublic) {
		this.new_ispublic = new_ispublic;
	}

	public String getNew_Signature() {
		return new_Signature;
	}

	public void setNew_Signature(String new_Signature) {
		this.new_Signature = new_Signature;
	}
}
