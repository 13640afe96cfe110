/*
 * Holder for a vehicle detail reply: the status string plus a single CarInfo object in data, not a
 * list.
 */
package com.bm.shoubu.bean;

import com.bm.shoubu.entity.CarInfo;

/**
 * 车辆详情
 */
public class CarInfoBean {

	private String status;	// 1成功 0失败
	private CarInfo data;

	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public CarInfo getData() {
		return data;
	}
	public void setData(CarInfo data) {
		this.data = data;
	}

}
