/*
 * Serializable order summary. It holds descriptive strings, an overall total, a list of Cost
 * entries, three numbered counts and totals, and one additional total. It only stores values:
 * totalMoney is not computed here from cost or from the numbered totals, so whatever fills the
 * object decides whether they agree.
 */
package com.bm.shoubu.entity;

import java.io.Serializable;
import java.util.List;

public class OrderInfo implements Serializable{
	
	private String carplate;
	private String checkName;
	private String date;
	private String ap_pm;
	private String surplus;
	private String status;
	private String type;
	private Double totalMoney;// 各项费用的总和
	/**
	 * Holds whatever list reference was set, or null until set, and setCost stores it without
	 * copying it here.
	 */
	private List<Cost> cost;

	/**
	 * The three counts are kept as strings, so reading one as a number needs parsing.
	 */
	private String countCar1;
	private String countCar2;
	private String countCar3;
	/**
	 * All four extra totals are boxed Doubles that can be null, so check them before unboxing or
	 * adding them.
	 */
	private Double totalMoney1;
	private Double totalMoney2;
	private Double totalMoney3;
	private Double totalMoneyAdd;
	
	
	public Double getTotalMoney1() {
		return totalMoney1;
	}
	public void setTotalMoney1(Double totalMoney1) {
		this.totalMoney1 = totalMoney1;
	}
	public Double getTotalMoney2() {
		return totalMoney2;
	}
	public void setTotalMoney2(Double totalMoney2) {
		this.totalMoney2 = totalMoney2;
	}
	public Double getTotalMoney3() {
		return totalMoney3;
	}
	public void setTotalMoney3(Double totalMoney3) {
		this.totalMoney3 = totalMoney3;
	}
	public Double getTotalMoneyAdd() {
		return totalMoneyAdd;
	}
	public void setTotalMoneyAdd(Double totalMoneyAdd) {
		this.totalMoneyAdd = totalMoneyAdd;
	}
	public String getCountCar1() {
		return countCar1;
	}
	public void setCountCar1(String countCar1) {
		this.countCar1 = countCar1;
	}
	public String getCountCar2() {
		return countCar2;
	}
	public void setCountCar2(String countCar2) {
		this.countCar2 = countCar2;
	}
	public String getCountCar3() {
		return countCar3;
	}
	public void setCountCar3(String countCar3) {
		this.countCar3 = countCar3;
	}
	public String getCarplate() {
		return carplate;
	}
	public void setCarplate(String carplate) {
		this.carplate = carplate;
	}
	public String getCheckName() {
		return checkName;
	}
	public void setCheckName(String checkName) {
		this.checkName = checkName;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getAp_pm() {
		return ap_pm;
	}
	public void setAp_pm(String ap_pm) {
		this.ap_pm = ap_pm;
	}
	public String getSurplus() {
		return surplus;
	}
	public void setSurplus(String surplus) {
		this.surplus = surplus;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public Double getTotalMoney() {
		return totalMoney;
	}
	public void setTotalMoney(Double totalMoney) {
		this.totalMoney = totalMoney;
	}
	public List<Cost> getCost() {
		return cost;
	}
	public void setCost(List<Cost> cost) {
		this.cost = cost;
	}
	
	
}
