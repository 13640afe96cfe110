/*
 * Stand-in for AMapLocationListener of the AMap location SDK (a device service no registry
 * serves). AMapLocationClient calls it on the main thread.
 */
package com.amap.api.location;

public interface AMapLocationListener {
	void onLocationChanged(AMapLocation location);
}
