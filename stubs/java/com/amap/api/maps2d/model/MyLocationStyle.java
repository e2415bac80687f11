package com.amap.api.maps2d.model;

/**
 * Stand-in for the AMap 2D map SDK's look of the "my location" dot (builder). Nothing is drawn
 * here, so the look is not kept.
 */
public class MyLocationStyle {

	public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
		return this;
	}

	public MyLocationStyle strokeColor(int color) {
		return this;
	}

	public MyLocationStyle radiusFillColor(int color) {
		return this;
	}

	public MyLocationStyle strokeWidth(float width) {
		return this;
	}
}
