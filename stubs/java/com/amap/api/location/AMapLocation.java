/*
 * Stand-in for AMapLocation of the AMap location SDK (a device service no registry serves): one
 * result of AMapLocationClient. errorCode 0 is a fix; then province, city and address are never
 * null ("" when the platform Geocoder knows nothing).
 */
package com.amap.api.location;

public class AMapLocation {
	private int errorCode;
	private String errorInfo = "success";
	private int locationType;
	private double latitude;
	private double longitude;
	private String address = "";
	private String province = "";
	private String city = "";

	// A fix
	AMapLocation(int locationType, double latitude, double longitude, String province, String city,
			String address) {
		this.locationType = locationType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.province = province;
		this.city = city;
		this.address = address;
	}

	// No fix
	AMapLocation(int errorCode, String errorInfo) {
		this.errorCode = errorCode;
		this.errorInfo = errorInfo;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	// 1: GPS, 5: network (wifi), 0 when there is no fix
	public int getLocationType() {
		return locationType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddress() {
		return address;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}
}
