/*
 * Describes a booked inspection order with payment data, the chosen station, plan date and
 * half-day, location and the payment and test states. Primitive fields default to zero when
 * absent, while the boxed amount defaults to null.
 */
package com.bm.shoubu.entity;

import java.io.Serializable;

/**
 * 检测预约订单
 */
public class Orders implements Serializable {

	private String orderid;
	private String paymentno;
	private String carId;
	/**
	 * A single string, so a company order needs splitting on commas to get each plate; for "A1,B2"
	 * split(",") gives two entries.
	 */
	private String carplate;	// 企业订单为逗号分隔的多个车牌
	private String checkid;
	private String checkname;
	private String orderdate;
	private String plandate;
	/**
	 * A primitive int, so an unset value reads 0 and looks the same as morning.
	 */
	private int apm;	// 0上午 1下午
	/**
	 * A boxed Double, null until set; unbox it only after a null check.
	 */
	private Double safety;	// 金额
	private double latitude;
	private double longitude;
	/**
	 * Payment and test progress are separate string codes, so an order can be paid yet not tested,
	 * and each must be checked on its own.
	 */
	private String payState;	// 0未支付 1已支付 2已取消
	private String examineState;	// 0未检测 1检测中 2通过 3未通过
	/**
	 * An int that defaults to 0, which reads as no rebooking left when the value was never set.
	 */
	private int againNum;	// 可重新预约次数

	public String getOrderid() {
		return orderid;
	}
	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}
	public String getPaymentno() {
		return paymentno;
	}
	public void setPaymentno(String paymentno) {
		this.paymentno = paymentno;
	}
	public String getCarId() {
		return carId;
	}
	public void setCarId(String carId) {
		this.carId = carId;
	}
	public String getCarplate() {
		return carplate;
	}
	public void setCarplate(String carplate) {
		this.carplate = carplate;
	}
	public String getCheckid() {
		return checkid;
	}
	public void setCheckid(String checkid) {
		this.checkid = checkid;
	}
	public String getCheckname() {
		return checkname;
	}
	public void setCheckname(String checkname) {
		this.checkname = checkname;
	}
	public String getOrderdate() {
		return orderdate;
	}
	public void setOrderdate(String orderdate) {
		this.orderdate = orderdate;
	}
	public String getPlandate() {
		return plandate;
	}
	public void setPlandate(String plandate) {
		this.plandate = plandate;
	}
	public int getApm() {
		return apm;
	}
	public void setApm(int apm) {
		this.apm = apm;
	}
	public Double getSafety() {
		return safety;
	}
	public void setSafety(Double safety) {
		this.safety = safety;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public String getPayState() {
		return payState;
	}
	public void setPayState(String payState) {
		this.payState = payState;
	}
	public String getExamineState() {
		return examineState;
	}
	public void setExamineState(String examineState) {
		this.examineState = examineState;
	}
	public int getAgainNum() {
		return againNum;
	}
	public void setAgainNum(int againNum) {
		this.againNum = againNum;
	}

}
