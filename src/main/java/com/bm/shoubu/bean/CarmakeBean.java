/*
 * Holder for a car brand list reply. It has getters only, so fields are filled without setters.
 */
package com.bm.shoubu.bean;

import com.bm.shoubu.entity.Carmake;

import java.util.List;

/**
 * 车辆品牌列表
 */
public class CarmakeBean {

	private String status;	// 1成功 0失败
	private List<Carmake> data;

	public String getStatus() {
		return status;
	}

	public List<Carmake> getData() {
		return data;
	}
}
