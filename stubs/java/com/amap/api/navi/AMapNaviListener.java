/*
 * Stand-in for AMapNaviListener of the AMap navigation SDK (a device service no registry serves):
 * what the AMapNavi engine reports, always on the main thread.
 */
package com.amap.api.navi;

public interface AMapNaviListener {
	void onInitNaviSuccess();

	void onCalculateRouteSuccess();

	void onCalculateRouteFailure(int errorCode);

	void onStartNavi(int naviType);
}
