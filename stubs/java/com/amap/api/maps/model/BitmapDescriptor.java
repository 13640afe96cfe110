/*
 * Stand-in for BitmapDescriptor of the AMap map SDK (a renderer no registry serves): a marker
 * icon, kept as its drawable resource id (getResId(), for runs: the real one has no such member).
 */
package com.amap.api.maps.model;

public class BitmapDescriptor {
	private final int resId;

	BitmapDescriptor(int resId) {
		this.resId = resId;
	}

	public int getResId() {
		return resId;
	}
}
