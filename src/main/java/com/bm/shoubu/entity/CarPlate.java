/*
 * Describes a place for registering plates on new cars: a name, an address text and a coordinate
 * pair.
 */
package com.bm.shoubu.entity;

/**
 * 新车上牌地点
 */
public class CarPlate {

	private String cpName;
	private String cpPosition;	// 地址
	/**
	 * Primitive doubles, so an unset coordinate reads as 0.0 rather than null, and a real position
	 * at 0,0 cannot be told apart from an unset one.
	 */
	private double latitude;
	private double longitude;

	public String getCpName() {
		return cpName;
	}
	public void setCpName(String cpName) {
		this.cpName = cpName;
	}
	public String getCpPosition() {
		return cpPosition;
	}
	public void setCpPosition(String cpPosition) {
		this.cpPosition = cpPosition;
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

}
