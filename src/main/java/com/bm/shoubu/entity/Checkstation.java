/*
 * Describes one inspection station for listing and mapping, mixing primitive and boxed fields,
 * which decides whether an absent value reads as zero or null.
 */
package com.bm.shoubu.entity;

import java.io.Serializable;

/**
 * 检测站
 */
public class Checkstation implements Serializable {

	private String id;
	private String checkname;
	private String address;
	private String cooperate;	// 0未合作
	/**
	 * A primitive int, so an unset status is 0, which is none of the three listed codes.
	 */
	private int reslutStatus;	// 1红 2橙 3绿
	private double latitude;
	private double longitude;
	/**
	 * Float and Integer are boxed, so these two can be null when unset; unboxing them into float
	 * or int without a check throws NullPointerException.
	 */
	private Float score;	// 评分
	private Integer surplus;	// 剩余车位
	/**
	 * Kept as text rather than a number, so sorting by distance needs parsing; string order would
	 * put "100" before "20".
	 */
	private String distance;	// 距离（米）

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCheckname() {
		return checkname;
	}
	public void setCheckname(String checkname) {
		this.checkname = checkname;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getCooperate() {
		return cooperate;
	}
	public void setCooperate(String cooperate) {
		this.cooperate = cooperate;
	}
	public int getReslutStatus() {
		return reslutStatus;
	}
	public void setReslutStatus(int reslutStatus) {
		this.reslutStatus = reslutStatus;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public Float getScore() {
		return score;
	}
	public void setScore(Float score) {
		this.score = score;
	}
	public Integer getSurplus() {
		return surplus;
	}
	public void setSurplus(Integer surplus) {
		this.surplus = surplus;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}

}
