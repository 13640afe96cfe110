/*
 * Stand-in for CustomTmcView of the AMap navigation SDK (a traffic bar; not served by any
 * registry). The app only names the type (an unused field of GPSNaviActivity), so it is an empty
 * view.
 */
package com.amap.api.navi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class CustomTmcView extends View {
	public CustomTmcView(Context context) {
		super(context);
	}

	public CustomTmcView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
