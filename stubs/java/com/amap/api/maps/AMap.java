/*
 * Stand-in for AMap of the AMap map SDK (a renderer no registry serves): the map of a MapView. It
 * keeps the markers the app adds (getMapScreenMarkers()) and the camera (getCameraPosition()), and
 * draws nothing.
 *
 * Taps: the real map turns a touch into one of the three calls below; here a run makes them.
 *   clickMarker(marker): the marker click listener, then (unless it returns true) the marker's
 *     info window is shown.
 *   clickInfoWindow(marker): the info window click listener, if that marker's window is shown.
 *   clickMap(latLng): the map click listener.
 */
package com.amap.api.maps;

import java.util.ArrayList;
import java.util.List;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

public class AMap {
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private final UiSettings uiSettings = new UiSettings();
	// The real SDK starts over Beijing
	private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10);
	private OnMarkerClickListener markerClickListener;
	private OnMapClickListener mapClickListener;
	private OnInfoWindowClickListener infoWindowClickListener;

	AMap() {
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void clear() {
		for (Marker m : new ArrayList<Marker>(markers)) {
			m.remove();
		}
	}

	public void animateCamera(CameraUpdate update) {
		LatLng target = update.target != null ? update.target : camera.target;
		float zoom = Float.isNaN(update.zoom) ? camera.zoom : update.zoom;
		camera = new CameraPosition(target, zoom);
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, markers);
		markers.add(marker);
		return marker;
	}

	// The markers on the map, in the order they were added
	public List<Marker> getMapScreenMarkers() {
		return new ArrayList<Marker>(markers);
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	// A tap on a marker
	public void clickMarker(Marker marker) {
		if (!markers.contains(marker)) {
			return;
		}
		boolean handled = markerClickListener != null && markerClickListener.onMarkerClick(marker);
		if (!handled) {
			marker.showInfoWindow();
		}
	}

	// A tap on a marker's info window; nothing happens when that window is not shown
	public void clickInfoWindow(Marker marker) {
		if (marker.isInfoWindowShown() && infoWindowClickListener != null) {
			infoWindowClickListener.onInfoWindowClick(marker);
		}
	}

	// A tap on the map away from the markers
	public void clickMap(LatLng latLng) {
		if (mapClickListener != null) {
			mapClickListener.onMapClick(latLng);
		}
	}
}
