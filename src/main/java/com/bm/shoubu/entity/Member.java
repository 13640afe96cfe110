/*
 * All properties are strings with plain accessors, so numeric-looking codes such as gender or
 * verification state must be compared as text; any instance may have only some of its fields
 * filled.
 */
package com.bm.shoubu.entity;

import java.io.Serializable;

/**
 * 用户（登录、注册的请求数据，以及登录返回的用户信息）
 */
public class Member implements Serializable {

	private String phone;
	private String password;
	/**
	 * Only a second copy of the password; nothing in this class compares the two values.
	 */
	private String verify_password;	// 确认密码
	private String phone_verifyCody;	// 验证码
	/**
	 * Its accessors are spelled getmId and setmId with a lower-case m; any code or mapping that
	 * finds them by name depends on that exact spelling.
	 */
	private String mId;	// 用户id
	private String memberName;
	private String photo;	// 头像地址
	private String birthday;
	private String address;
	/**
	 * Gender and both verification states are string codes, and the setters do no checks, so an
	 * unknown or null value passes through unchanged.
	 */
	private String gender;	// 0男 1女 2不显示
	private String nameAuth;	// 实名认证 2已认证
	private String companyAuth;	// 企业认证 2已认证

	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getVerify_password() {
		return verify_password;
	}
	public void setVerify_password(String verify_password) {
		this.verify_password = verify_password;
	}
	public String getPhone_verifyCody() {
		return phone_verifyCody;
	}
	public void setPhone_verifyCody(String phone_verifyCody) {
		this.phone_verifyCody = phone_verifyCody;
	}
	public String getmId() {
		return mId;
	}
	public void setmId(String mId) {
		this.mId = mId;
	}
	public String getMemberName() {
		return memberName;
	}
	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}
	public String getPhoto() {
		return photo;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getNameAuth() {
		return nameAuth;
	}
	public void setNameAuth(String nameAuth) {
		this.nameAuth = nameAuth;
	}
	public String getCompanyAuth() {
		return companyAuth;
	}
	public void setCompanyAuth(String companyAuth) {
		this.companyAuth = companyAuth;
	}

}
