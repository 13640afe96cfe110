/*
 * Stand-in for AMapNaviView of the AMap navigation SDK (a renderer no registry serves): an empty
 * view that keeps the listener the activity gives it. It draws no map or guidance, so it has
 * nothing to do in the lifecycle calls the activity forwards to it.
 *
 * Taps: a run makes them, as AMap's clickMarker does for the map.
 *   clickBack(): the view's back button, onNaviBackClick of the listener.
 *   clickCancel(): leaving guidance (the real view's exit dialog confirmed), onNaviCancel.
 */
package com.amap.api.navi;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AMapNaviView extends FrameLayout {
	private AMapNaviViewListener listener;

	public AMapNaviView(Context context) {
		super(context);
	}

	public AMapNaviView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		listener = null;
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void setAMapNaviViewListener(AMapNaviViewListener listener) {
		this.listener = listener;
	}

	// A tap on the view's back button
	public void clickBack() {
		if (listener != null) {
			listener.onNaviBackClick();
		}
	}

	// A tap that leaves guidance
	public void clickCancel() {
		if (listener != null) {
			listener.onNaviCancel();
		}
	}
}
