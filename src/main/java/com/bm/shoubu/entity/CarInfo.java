/*
 * Carries one vehicle's record as string properties with unchecked getters and setters;
 * implementing Serializable lets instances go through Java serialization.
 */
package com.bm.shoubu.entity;

import java.io.Serializable;

/**
 * 车辆信息
 */
public class CarInfo implements Serializable {

	private String carId;
	private String carplate;
	/**
	 * A code kept as a string rather than an int, so compare it with string equality such as
	 * "1".equals(carType), not with ==.
	 */
	private String carType;	// 1小型 2中型 3重型
	private String owner;	// 车主
	private String motorNo;	// 发动机号
	private String carNo;	// 车架号
	/**
	 * Both dates are unparsed strings and no format is checked here, so any date arithmetic must
	 * parse them first.
	 */
	private String buyDate;	// 购车日期
	private String endDate;	// 车险到期
	private String models;	// 车型
	/**
	 * A string although it holds a count, so callers must parse it before arithmetic; it stays
	 * null until set.
	 */
	private String weizhangNumber;	// 违章次数（本地设置）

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
	public String getCarType() {
		return carType;
	}
	public void setCarType(String carType) {
		this.carType = carType;
	}
	public String getOwner() {
		return owner;
	}
	public void setOwner(String owner) {
		this.owner = owner;
	}
	public String getMotorNo() {
		return motorNo;
	}
	public void setMotorNo(String motorNo) {
		this.motorNo = motorNo;
	}
	public String getCarNo() {
		return carNo;
	}
	public void setCarNo(String carNo) {
		this.carNo = carNo;
	}
	public String getBuyDate() {
		return buyDate;
	}
	public void setBuyDate(String buyDate) {
		this.buyDate = buyDate;
	}
	public String getEndDate() {
		return endDate;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	public String getModels() {
		return models;
	}
	public void setModels(String models) {
		this.models = models;
	}
	public String getWeizhangNumber() {
		return weizhangNumber;
	}
	public void setWeizhangNumber(String weizhangNumber) {
		this.weizhangNumber = weizhangNumber;
	}

}
