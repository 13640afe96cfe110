/*
 * Serializable record of one car's state: an id and a plate as strings, plus the int fields
 * wzCount and isCheck. The two ints default to 0 until set, and nothing here checks their range.
 */
package com.bm.shoubu.entity;

import java.io.Serializable;

public class CarStateInfo implements Serializable {

	private String carId;
	private String carplate;
	private int wzCount;
	private int isCheck;
	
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
	public int getWzCount() {
		return wzCount;
	}
	public void setWzCount(int wzCount) {
		this.wzCount = wzCount;
	}
	public int getIsCheck() {
		return isCheck;
	}
	public void setIsCheck(int isCheck) {
		this.isCheck = isCheck;
	}
	
}
