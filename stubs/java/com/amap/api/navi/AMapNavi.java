/*
 * Stand-in for the AMapNavi engine of the AMap navigation SDK (a device service no registry
 * serves). One engine per application (getInstance), until destroy(). It accepts a drive route
 * between the given points and reports that guidance started; it computes no real route.
 * Reports go to the listeners registered at delivery time, posted to the main looper:
 *   addAMapNaviListener    -> onInitNaviSuccess (to that listener)
 *   calculateDriveRoute    -> onCalculateRouteSuccess, or onCalculateRouteFailure when a start or
 *                             end list is empty or holds an invalid coordinate (returns false)
 *   startNavi(type)        -> onStartNavi(type); returns false when no route was calculated
 * For runs: isNaviStarted() / getNaviType() tell whether guidance runs and of which type.
 */
package com.amap.api.navi;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.model.NaviLatLng;

public class AMapNavi {
	private static final int ERROR_INVALID_POINT = 3;

	private static AMapNavi instance;
	private static Context instanceContext;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<AMapNaviListener> listeners = new ArrayList<AMapNaviListener>();
	private boolean routeCalculated;
	private int naviType;// 0 while not guiding

	private AMapNavi() {
	}

	public static synchronized AMapNavi getInstance(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null || instanceContext != app) {
			instance = new AMapNavi();
			instanceContext = app;
		}
		return instance;
	}

	public void addAMapNaviListener(final AMapNaviListener listener) {
		if (listener == null || listeners.contains(listener)) {
			return;
		}
		listeners.add(listener);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listeners.contains(listener)) {
					listener.onInitNaviSuccess();
				}
			}
		});
	}

	public void removeAMapNaviListener(AMapNaviListener listener) {
		listeners.remove(listener);
	}

	public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to,
			List<NaviLatLng> wayPoints, int strategy) {
		routeCalculated = valid(from) && valid(to) && (wayPoints == null || wayPoints.isEmpty() || valid(wayPoints));
		final boolean ok = routeCalculated;
		post(new Report() {
			@Override
			public void to(AMapNaviListener l) {
				if (ok) {
					l.onCalculateRouteSuccess();
				} else {
					l.onCalculateRouteFailure(ERROR_INVALID_POINT);
				}
			}
		});
		return ok;
	}

	public boolean startNavi(final int type) {
		if (!routeCalculated) {
			return false;
		}
		naviType = type;
		post(new Report() {
			@Override
			public void to(AMapNaviListener l) {
				l.onStartNavi(type);
			}
		});
		return true;
	}

	public void stopNavi() {
		naviType = 0;
	}

	public void destroy() {
		stopNavi();
		routeCalculated = false;
		listeners.clear();
		handler.removeCallbacksAndMessages(null);
		synchronized (AMapNavi.class) {
			if (instance == this) {
				instance = null;
				instanceContext = null;
			}
		}
	}

	public boolean isNaviStarted() {
		return naviType != 0;
	}

	public int getNaviType() {
		return naviType;
	}

	private static boolean valid(List<NaviLatLng> points) {
		if (points == null || points.isEmpty()) {
			return false;
		}
		for (NaviLatLng p : points) {
			if (p == null || Math.abs(p.getLatitude()) > 90 || Math.abs(p.getLongitude()) > 180) {
				return false;
			}
		}
		return true;
	}

	private interface Report {
		void to(AMapNaviListener listener);
	}

	private void post(final Report report) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (AMapNaviListener l : new ArrayList<AMapNaviListener>(listeners)) {
					report.to(l);
				}
			}
		});
	}
}
