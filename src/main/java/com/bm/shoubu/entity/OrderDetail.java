/*
 * Serializable holder for the details of one order, covering the plate, dates, check name, phone,
 * coordinates, states and payment number. Every value is kept as given, and nothing is parsed,
 * validated or derived, so fields that are never set stay null.
 */
package com.bm.shoubu.entity;

import java.io.Serializable;

public class OrderDetail implements Serializable{

    private String carplate;
    private String orderdate;
    private String checkname;
    /**
     * Latitude and longitude are strings, so code that needs coordinates has to parse them and
     * deal with null or malformed text itself.
     */
    private String latitude;
    private String longitude;
    /**
     * safety is a boxed Double, so it is null until set, and unboxing it in arithmetic would then
     * throw NullPointerException.
     */
    private Double safety;
    private String apm;
    private String examineState;
    private String payState;
    private String paymentno;
	
    
    public String getApm() {
		return apm;
	}
	public void setApm(String apm) {
		this.apm = apm;
	}
	public Double getSafety() {
		return safety;
	}
	public void setSafety(Double safety) {
		this.safety = safety;
	}
	public String getCheckname() {
		return checkname;
	}
	public void setCheckname(String checkname) {
		this.checkname = checkname;
	}
	public String getPaymentno() {
		return paymentno;
	}
	public void setPaymentno(String paymentno) {
		this.paymentno = paymentno;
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
	
	/**
	 * These two fields are declared here among the methods, but they act like the others, with
	 * plain getters and setters further down.
	 */
	private String phone;
	private String plandate;
	

	public String getOrderdate() {
		return orderdate;
	}
	public void setOrderdate(String orderdate) {
		this.orderdate = orderdate;
	}
	public String getCarplate() {
		return carplate;
	}
	public void setCarplate(String carplate) {
		this.carplate = carplate;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getPlandate() {
		return plandate;
	}
	public void setPlandate(String plandate) {
		this.plandate = plandate;
	}
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	
}
