/*
 * Pairs a fee type label with an amount; money is a boxed Double, so it reads null until set.
 */
package com.bm.shoubu.entity;

import java.io.Serializable;

/**
 * 费用项
 */
public class Cost implements Serializable {

	private String costtype;
	private Double money;

	public String getCosttype() {
		return costtype;
	}
	public void setCosttype(String costtype) {
		this.costtype = costtype;
	}
	public Double getMoney() {
		return money;
	}
	public void setMoney(Double money) {
		this.money = money;
	}

}
