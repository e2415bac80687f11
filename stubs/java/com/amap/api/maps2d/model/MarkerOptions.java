package com.amap.api.maps2d.model;

/**
 * Stand-in for the AMap 2D map SDK's marker settings (builder). Nothing is drawn here, so only
 * the title, which a marker answers, is kept.
 */
public class MarkerOptions {
	String title;

	public MarkerOptions anchor(float u, float v) {
		return this;
	}

	/**
	 * The position is dropped in this stub, unlike the SDK, where it places the marker.
	 */
	public MarkerOptions position(LatLng position) {
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}
}
