/*
 * Holder for a vehicle list reply: the status, the CarInfo entries in data, and total, the vehicle
 * count kept as a string that callers must parse themselves.
 */
package com.bm.shoubu.bean;

import com.bm.shoubu.entity.CarInfo;

import java.util.List;

/**
 * 车辆列表
 */
public class CarInfoListBean {

	private String status;	// 1成功 0失败
	private String total;	// 车辆总数
	private List<CarInfo> data;

	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getTotal() {
		return total;
	}
	public void setTotal(String total) {
		this.total = total;
	}
	public List<CarInfo> getData() {
		return data;
	}
	public void setData(List<CarInfo> data) {
		this.data = data;
	}

}
