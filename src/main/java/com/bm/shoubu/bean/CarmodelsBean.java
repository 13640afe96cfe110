/*
 * Holder for a car model list reply, with a status string (1 for success) and the Carmodels
 * entries in data.
 */
package com.bm.shoubu.bean;

import com.bm.shoubu.entity.Carmodels;

import java.util.List;

/**
 * 车型列表
 */
public class CarmodelsBean {

	private String status;	// 1成功 0失败
	private List<Carmodels> data;

	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public List<Carmodels> getData() {
		return data;
	}
	public void setData(List<Carmodels> data) {
		this.data = data;
	}

}
