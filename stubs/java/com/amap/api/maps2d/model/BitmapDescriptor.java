package com.amap.api.maps2d.model;

/**
 * Stand-in for the AMap 2D map SDK's marker image: a drawable resource.
 */
public class BitmapDescriptor {
	final int resId;

	BitmapDescriptor(int resId) {
		this.resId = resId;
	}
}
