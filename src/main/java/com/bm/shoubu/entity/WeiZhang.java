/*
 * Sums up one vehicle's violations as count, points and fine, with the per-violation entries in a
 * list.
 */
package com.bm.shoubu.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 车辆违章汇总
 */
public class WeiZhang implements Serializable {

	private String carplate;
	/**
	 * Count and points are strings while the fine is a boxed Double, so only the fine can be added
	 * up directly.
	 */
	private String count;	// 违章次数
	private String fen;	// 扣分
	private Double money;	// 罚款
	/**
	 * Null until set; nothing here keeps its size in step with count.
	 */
	private List<WeiZhangDetail> lists;

	public String getCarplate() {
		return carplate;
	}
	public void setCarplate(String carplate) {
		this.carplate = carplate;
	}
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public String getFen() {
		return fen;
	}
	public void setFen(String fen) {
		this.fen = fen;
	}
	public Double getMoney() {
		return money;
	}
	public void setMoney(Double money) {
		this.money = money;
	}
	public List<WeiZhangDetail> getLists() {
		return lists;
	}
	public void setLists(List<WeiZhangDetail> lists) {
		this.lists = lists;
	}

}
