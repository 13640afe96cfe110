/*
 * Stand-in for Marker of the AMap map SDK (a renderer no registry serves): a marker kept by AMap,
 * with its title, snippet, position, icon (getIcons()), object (null when none was set) and
 * whether its info window is shown. Only one info window of a map is shown at a time.
 * AMap.clickMarker shows it.
 */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class Marker {
	private final List<Marker> mapMarkers;
	private LatLng position;
	private final BitmapDescriptor icon;
	private String title;
	private String snippet;
	private Object object;
	private boolean infoWindowShown;

	// Made by AMap.addMarker; mapMarkers is the map's list, which holds this marker
	public Marker(MarkerOptions options, List<Marker> mapMarkers) {
		this.mapMarkers = mapMarkers;
		this.position = options.getPosition();
		this.icon = options.getIcon();
	}

	// The marker's icon (the stand-in keeps one)
	public ArrayList<BitmapDescriptor> getIcons() {
		ArrayList<BitmapDescriptor> icons = new ArrayList<BitmapDescriptor>();
		if (icon != null) {
			icons.add(icon);
		}
		return icons;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public Object getObject() {
		return object;
	}

	public void showInfoWindow() {
		for (Marker other : mapMarkers) {
			other.infoWindowShown = false;
		}
		infoWindowShown = mapMarkers.contains(this);
	}

	public void hideInfoWindow() {
		infoWindowShown = false;
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}

	public void remove() {
		infoWindowShown = false;
		mapMarkers.remove(this);
	}
}
