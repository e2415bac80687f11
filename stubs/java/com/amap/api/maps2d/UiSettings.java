package com.amap.api.maps2d;

/**
 * Stand-in for the AMap 2D map SDK's map controls settings. No controls are drawn here, so
 * nothing is kept.
 */
public class UiSettings {

	public void setMyLocationButtonEnabled(boolean enabled) {
	}
}
