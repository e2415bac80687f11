package com.amap.api.maps2d.model;

/**
 * Stand-in for the AMap 2D map SDK's marker image factory.
 */
public class BitmapDescriptorFactory {

	/**
	 * resId is ignored in this stub, unlike the SDK, which loads that drawable as the marker
	 * image.
	 */
	public static BitmapDescriptor fromResource(int resId) {
		return new BitmapDescriptor();
	}
}
