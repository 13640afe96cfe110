/*
 * Holds a brand name and its initial; only getters exist, with no setters.
 */
package com.bm.shoubu.entity;

/**
 * 车辆品牌
 */
public class Carmake {

	private String makeName;
	private String initial;	// 首字母

	public String getMakeName() {
		return makeName;
	}

	public String getInitial() {
		return initial;
	}
}
