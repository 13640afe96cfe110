/*
 * Holder for a region list reply, pairing the status string (1 for success, 0 for failure) with
 * the AddressInfo entries.
 */
package com.bm.shoubu.bean;

import com.bm.shoubu.entity.AddressInfo;

import java.util.List;

/**
 * 地区列表
 */
public class AddressBean {

	private String status;	// 1成功 0失败
	private List<AddressInfo> data;

	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public List<AddressInfo> getData() {
		return data;
	}
	public void setData(List<AddressInfo> data) {
		this.data = data;
	}

}
