/*
 * Stand-in for CameraUpdate of the AMap map SDK (a renderer no registry serves): a camera move
 * made by CameraUpdateFactory and applied by AMap.animateCamera. A NaN zoom keeps the zoom.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public final class CameraUpdate {
	final LatLng target;
	final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
