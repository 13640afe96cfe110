/*
 * Holds one detail response: a status string, the order record under data, and a list of step
 * entries under details. It only stores and returns these three values, so each stays null until
 * set.
 */
package com.bm.shoubu.bean;

import com.bm.shoubu.entity.MianJianOrder;
import com.bm.shoubu.entity.MianJianOrderStep;

import java.util.List;

/**
 * 
 * Class: MianJianOrderDetailBean
 * Description: 包含了  订单详细信息  还有 每个步骤包含几个小步骤
 */
public class MianJianOrderDetailBean  {

	private String status;
	private MianJianOrder data;
	private List<MianJianOrderStep> details;
	
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public MianJianOrder getData() {
		return data;
	}
	public void setData(MianJianOrder data) {
		this.data = data;
	}
	public List<MianJianOrderStep> getDetails() {
		return details;
	}
	public void setDetails(List<MianJianOrderStep> details) {
		this.details = details;
	}
	
	
}
