/*
 * Describes one violation with date, place, act, fine and points, all kept as strings.
 */
package com.bm.shoubu.entity;

import java.io.Serializable;

/**
 * 违章明细
 */
public class WeiZhangDetail implements Serializable {

	private String date;
	private String area;	// 地点
	private String act;	// 违章行为
	/**
	 * Unlike the summary's Double fine, money here is a string, so totals over details need
	 * parsing first.
	 */
	private String money;
	private String fen;

	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
	public String getAct() {
		return act;
	}
	public void setAct(String act) {
		this.act = act;
	}
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public String getFen() {
		return fen;
	}
	public void setFen(String fen) {
		this.fen = fen;
	}

}
