/*
 * Holder for a booking order detail reply: the status plus a single OrderDetail object in data,
 * not a list.
 */
package com.bm.shoubu.bean;

import com.bm.shoubu.entity.OrderDetail;

/**
 * 预约订单详情
 */
public class OrderDetailBean {

	private String status;	// 1成功 0失败
	private OrderDetail data;

	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public OrderDetail getData() {
		return data;
	}
	public void setData(OrderDetail data) {
		this.data = data;
	}

}
