/*
 * Holder for a vehicle status list reply, with the status, the CarStateInfo entries and a count.
 */
package com.bm.shoubu.bean;

import com.bm.shoubu.entity.CarStateInfo;

import java.util.List;

/**
 * 车辆状态列表
 */
public class CarStateInfoBean {

	private String status;	// 1成功 0失败
	/**
	 * The vehicle total is kept as a string and read through getConut.
	 */
	private String conut;	// 车辆总数
	private List<CarStateInfo> data;

	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getConut() {
		return conut;
	}
	public void setConut(String conut) {
		this.conut = conut;
	}
	public List<CarStateInfo> getData() {
		return data;
	}
	public void setData(List<CarStateInfo> data) {
		this.data = data;
	}

}
