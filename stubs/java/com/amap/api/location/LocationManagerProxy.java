package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the AMap location SDK, done with Android's own location device and geocoder:
 * fixes come from LocationManager's network provider (the last known fix first, then updates),
 * the city from Geocoder's locality; listeners are called on the main thread. No fix or no
 * location permission means no call. Tests may hand in the geocoder with setGeocoder.
 */
public class LocationManagerProxy {

	private static Geocoder testGeocoder;

	private final Context context;
	private final LocationManager manager;
	private final Map<AMapLocationListener, LocationListener> relays = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		this.context = context;
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** For tests: the geocoder that names the city (null = a new Geocoder for each fix). */
	public static void setGeocoder(Geocoder geocoder) {
		testGeocoder = geocoder;
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	/** This stand-in always locates by network only. */
	public void setGpsEnable(boolean enable) {
	}

	/** provider is the SDK's name ("lbs"); the network provider is used for it. */
	public void requestLocationData(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		LocationListener relay = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				deliver(location, listener);
			}
		};
		try {
			final Location last = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance,
					relay, Looper.getMainLooper());
			relays.put(listener, relay);
			if (last != null) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// 回调前已 removeUpdates 的不再通知
						if (relays.containsKey(listener)) {
							deliver(last, listener);
						}
					}
				});
			}
		} catch (SecurityException e) {
			// 无定位权限：不回调
		}
	}

	private void deliver(Location fix, AMapLocationListener listener) {
		String city = "";
		try {
			Geocoder geocoder = testGeocoder != null ? testGeocoder : new Geocoder(context);
			List<Address> list = geocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
			if (!list.isEmpty() && list.get(0).getLocality() != null) {
				city = list.get(0).getLocality();
			}
		} catch (IOException e) {
			// 无地理编码服务：城市为空
		}
		listener.onLocationChanged(new AMapLocation(fix, city));
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener relay = relays.remove(listener);
		if (relay != null) {
			manager.removeUpdates(relay);
		}
	}

	public void destroy() {
		for (LocationListener relay : relays.values()) {
			manager.removeUpdates(relay);
		}
		relays.clear();
	}
}
