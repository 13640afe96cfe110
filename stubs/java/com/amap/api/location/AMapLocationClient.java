/*
 * Stand-in for AMapLocationClient of the AMap location SDK (a device service no registry serves).
 * It reports the platform's own fix: the newest LocationManager.getLastKnownLocation of the gps,
 * network and passive providers, with province, city and address from the platform Geocoder
 * (Locale.CHINA). With no fix it reports error code 12.
 *
 * startLocation posts the first report to the main looper, so the listener set at delivery time
 * gets it (the app sets it after startLocation). Once mode reports one time; otherwise a report
 * follows every interval ms until stopLocation or onDestroy. Nothing is reported after those.
 *
 * For runs (Robolectric): set the fix on the application context's LocationManager with
 * shadowOf(lm).setLastKnownLocation("gps", location), and the address on the Geocoder that all
 * clients share: shadowOf(AMapLocationClient.getGeocoder(context)).setFromLocation(addresses).
 */
package com.amap.api.location;

import java.util.List;
import java.util.Locale;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
	private static final int ERROR_NO_FIX = 12;
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER,
			LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER };

	private static Context geocoderContext;
	private static Geocoder geocoder;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private AMapLocationListener listener;
	private boolean started;
	private boolean destroyed;

	private final Runnable delivery = new Runnable() {
		@Override
		public void run() {
			if (!started || destroyed) {
				return;
			}
			// Plan the next report first, so the listener may stop or restart the client
			if (option.isOnceLocation()) {
				started = false;
			} else {
				long interval = option.getInterval() > 0 ? option.getInterval() : 2000;
				handler.postDelayed(this, interval);
			}
			AMapLocation location = locate();
			if (listener != null) {
				listener.onLocationChanged(location);
			}
		}
	};

	public AMapLocationClient(Context context) {
		Context app = context.getApplicationContext();
		this.context = app != null ? app : context;
	}

	// The Geocoder all clients of this application use
	public static synchronized Geocoder getGeocoder(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (geocoder == null || geocoderContext != app) {
			geocoderContext = app;
			geocoder = new Geocoder(app, Locale.CHINA);
		}
		return geocoder;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		if (option != null) {
			this.option = option;
		}
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void startLocation() {
		if (destroyed) {
			return;
		}
		started = true;
		handler.removeCallbacks(delivery);
		handler.post(delivery);
	}

	public void stopLocation() {
		started = false;
		handler.removeCallbacks(delivery);
	}

	public void onDestroy() {
		stopLocation();
		destroyed = true;
		listener = null;
	}

	private AMapLocation locate() {
		Location best = null;
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm != null) {
			for (String provider : PROVIDERS) {
				Location l = null;
				try {
					l = lm.getLastKnownLocation(provider);
				} catch (RuntimeException e) {
					// no permission, or no such provider
				}
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			}
		}
		if (best == null) {
			return new AMapLocation(ERROR_NO_FIX, "定位失败: no last known location from the gps, network or passive provider");
		}
		double lat = best.getLatitude();
		double lng = best.getLongitude();
		String province = "", city = "", address = "";
		if (option.isNeedAddress()) {
			try {
				List<Address> found = getGeocoder(context).getFromLocation(lat, lng, 1);
				if (found != null && !found.isEmpty()) {
					Address a = found.get(0);
					province = orEmpty(a.getAdminArea());
					city = orEmpty(a.getLocality());
					address = orEmpty(a.getAddressLine(0));
				}
			} catch (Exception e) {
				// no geocoder or no answer: the fields stay ""
			}
		}
		int type = LocationManager.GPS_PROVIDER.equals(best.getProvider()) ? 1 : 5;
		return new AMapLocation(type, lat, lng, province, city, address);
	}

	private static String orEmpty(String s) {
		return s == null ? "" : s;
	}
}
