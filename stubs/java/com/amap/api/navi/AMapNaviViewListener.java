/*
 * Stand-in for AMapNaviViewListener of the AMap navigation SDK (a renderer no registry serves):
 * the buttons of the navigation view that close it.
 */
package com.amap.api.navi;

public interface AMapNaviViewListener {
	// The user left guidance from the view
	void onNaviCancel();

	// The back button of the view; true when the listener handled it
	boolean onNaviBackClick();
}
