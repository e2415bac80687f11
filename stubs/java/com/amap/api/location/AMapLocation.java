package com.amap.api.location;

import android.location.Location;

/**
 * Stand-in for the AMap location SDK's fix: an Android Location plus the city it lies in ("" when
 * the geocoder gave none).
 */
public class AMapLocation extends Location {

	private final String city;

	public AMapLocation(Location fix, String city) {
		super(fix);
		this.city = city;
	}

	public String getCity() {
		return city;
	}
}
