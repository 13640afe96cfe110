/*
 * Stand-in for UiSettings of the AMap map SDK (a renderer no registry serves): the settings of
 * the map's own controls, kept as given (the stand-in map draws no controls).
 */
package com.amap.api.maps;

public class UiSettings {
	private int zoomPosition;
	private int logoPosition;

	UiSettings() {
	}

	public void setZoomPosition(int position) {
		zoomPosition = position;
	}

	public void setLogoPosition(int position) {
		logoPosition = position;
	}
}
