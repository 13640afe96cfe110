/*
 * Holder for a parsed ad list reply: a status string, where 1 means success, and the list of ads
 * in data.
 */
package com.bm.shoubu.bean;

import com.bm.shoubu.custom.ADInfo;

import java.util.List;

/**
 * 广告列表
 */
public class ADInfoBean {

	private String status;	// 1成功 0失败
	private List<ADInfo> data;

	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public List<ADInfo> getData() {
		return data;
	}
	public void setData(List<ADInfo> data) {
		this.data = data;
	}

}
