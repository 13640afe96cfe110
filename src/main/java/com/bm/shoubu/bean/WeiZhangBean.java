/*
 * Holder for a traffic violation list reply, with a status string (1 for success) and the WeiZhang
 * entries in data.
 */
package com.bm.shoubu.bean;

import com.bm.shoubu.entity.WeiZhang;

import java.util.List;

/**
 * 违章列表
 */
public class WeiZhangBean {

	private String status;	// 1成功 0失败
	private List<WeiZhang> data;

	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public List<WeiZhang> getData() {
		return data;
	}
	public void setData(List<WeiZhang> data) {
		this.data = data;
	}

}
