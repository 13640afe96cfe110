/*
 * Stand-in for AMapLocationClientOption of the AMap location SDK (a device service no registry
 * serves): the settings the app gives AMapLocationClient. Only the once flag, the interval and
 * the address flag change what the stand-in client does; the rest is kept as given.
 */
package com.amap.api.location;

public class AMapLocationClientOption {
	public enum AMapLocationMode {
		Hight_Accuracy, Battery_Saving, Device_Sensors
	}

	private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
	private boolean needAddress = true;
	private boolean onceLocation;
	private boolean wifiActiveScan = true;
	private boolean mockEnable;
	private long interval = 2000;

	public void setLocationMode(AMapLocationMode locationMode) {
		this.locationMode = locationMode;
	}

	public void setNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public boolean isNeedAddress() {
		return needAddress;
	}

	public void setOnceLocation(boolean onceLocation) {
		this.onceLocation = onceLocation;
	}

	public boolean isOnceLocation() {
		return onceLocation;
	}

	public void setWifiActiveScan(boolean wifiActiveScan) {
		this.wifiActiveScan = wifiActiveScan;
	}

	public void setMockEnable(boolean mockEnable) {
		this.mockEnable = mockEnable;
	}

	// Milliseconds between two fixes when not in once mode
	public void setInterval(long interval) {
		this.interval = interval;
	}

	public long getInterval() {
		return interval;
	}
}
