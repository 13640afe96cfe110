/*
 * Holds a region as an id and a display name, both plain strings with getters and setters and no
 * checks.
 */
package com.bm.shoubu.entity;

/**
 * 地区
 */
public class AddressInfo {

	private String regionId;
	private String regionName;

	public String getRegionId() {
		return regionId;
	}
	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}
	public String getRegionName() {
		return regionName;
	}
	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}

}
