/*
 * Wraps a list of Oil entries; the list is null until setList is called.
 */
package com.bm.shoubu.entity;

import java.util.List;

/**
 * 油价
 */
public class OilStatus {

	private List<Oil> list;

	public List<Oil> getList() {
		return list;
	}
	public void setList(List<Oil> list) {
		this.list = list;
	}

}
