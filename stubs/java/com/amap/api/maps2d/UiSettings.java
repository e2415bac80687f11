package com.amap.api.maps2d;

/**
 * Stand-in for the AMap 2D map SDK's map controls settings.
 */
public class UiSettings {
	private boolean myLocationButtonEnabled;

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}
}
