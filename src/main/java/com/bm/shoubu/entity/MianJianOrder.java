/*
 * Holds one exemption order with its staff contact, amount, plate and state; every value except
 * money is a string with a plain accessor.
 */
package com.bm.shoubu.entity;

/**
 * 免检订单
 */
public class MianJianOrder {

	/**
	 * orderId and orderNo are separate values; neither is derived from the other in this class.
	 */
	private String orderId;
	private String orderNo;
	private String real_name;	// 工作人员
	private String staffPhone;	// 工作人员电话
	private String orderDate;
	private String carplate;
	/**
	 * A boxed Double, so it is null until set and must be checked before unboxing or formatting.
	 */
	private Double money;
	private String address;
	/**
	 * A string code, not an enum; the codes are not ordered by progress, since 3 and 4 come after
	 * completed 2, so a numeric comparison says nothing about completion.
	 */
	private String complete;	// 1未完成 2已完成 3未支付 4未接单
	private String picUrl;	// 图片

	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public String getOrderNo() {
		return orderNo;
	}
	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}
	public String getReal_name() {
		return real_name;
	}
	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}
	public String getStaffPhone() {
		return staffPhone;
	}
	public void setStaffPhone(String staffPhone) {
		this.staffPhone = staffPhone;
	}
	public String getOrderDate() {
		return orderDate;
	}
	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}
	public String getCarplate() {
		return carplate;
	}
	public void setCarplate(String carplate) {
		this.carplate = carplate;
	}
	public Double getMoney() {
		return money;
	}
	public void setMoney(Double money) {
		this.money = money;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getComplete() {
		return complete;
	}
	public void setComplete(String complete) {
		this.complete = complete;
	}
	public String getPicUrl() {
		return picUrl;
	}
	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

}
