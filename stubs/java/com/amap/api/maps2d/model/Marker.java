package com.amap.api.maps2d.model;

/**
 * Stand-in for the AMap 2D map SDK's marker: the title it was added with and an object the app
 * attaches.
 */
public class Marker {

	private final MarkerOptions options;
	private Object object;

	public Marker(MarkerOptions options) {
		this.options = options;
	}

	public String getTitle() {
		return options.title;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public Object getObject() {
		return object;
	}
}
