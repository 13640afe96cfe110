/*
 * Holder for an exemption order list reply, with a status string (1 for success) and the
 * MianJianOrder entries in data.
 */
package com.bm.shoubu.bean;

import com.bm.shoubu.entity.MianJianOrder;

import java.util.List;

/**
 * 免检订单列表
 */
public class MianJianOrderBean {

	private String status;	// 1成功 0失败
	private List<MianJianOrder> data;

	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public List<MianJianOrder> getData() {
		return data;
	}
	public void setData(List<MianJianOrder> data) {
		this.data = data;
	}

}
