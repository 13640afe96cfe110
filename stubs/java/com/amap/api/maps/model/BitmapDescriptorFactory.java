/*
 * Stand-in for BitmapDescriptorFactory of the AMap map SDK (a renderer no registry serves).
 */
package com.amap.api.maps.model;

public final class BitmapDescriptorFactory {
	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resId) {
		return new BitmapDescriptor(resId);
	}
}
