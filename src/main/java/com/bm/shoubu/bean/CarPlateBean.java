/*
 * Holder for a reply listing plate registration places, with a status string and the CarPlate
 * entries in data.
 */
package com.bm.shoubu.bean;

import com.bm.shoubu.entity.CarPlate;

import java.util.List;

/**
 * 上牌地点列表
 */
public class CarPlateBean {

	private String status;	// 1成功 0失败
	private List<CarPlate> data;

	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public List<CarPlate> getData() {
		return data;
	}
	public void setData(List<CarPlate> data) {
		this.data = data;
	}

}
