/*
 * Holder for a booking order list reply, with a status string (1 for success) and the Orders
 * entries in data.
 */
package com.bm.shoubu.bean;

import com.bm.shoubu.entity.Orders;

import java.util.List;

/**
 * 预约订单列表
 */
public class OrdersBean {

	private String status;	// 1成功 0失败
	private List<Orders> data;

	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public List<Orders> getData() {
		return data;
	}
	public void setData(List<Orders> data) {
		this.data = data;
	}

}
