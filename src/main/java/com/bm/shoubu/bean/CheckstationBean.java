/*
 * Holder for an inspection station list reply, with a status string (1 for success) and the
 * Checkstation entries in data.
 */
package com.bm.shoubu.bean;

import com.bm.shoubu.entity.Checkstation;

import java.util.List;

/**
 * 检测站列表
 */
public class CheckstationBean {

	private String status;	// 1成功 0失败
	private List<Checkstation> data;

	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public List<Checkstation> getData() {
		return data;
	}
	public void setData(List<Checkstation> data) {
		this.data = data;
	}

}
