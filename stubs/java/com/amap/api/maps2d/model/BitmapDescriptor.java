package com.amap.api.maps2d.model;

/**
 * Stand-in for the AMap 2D map SDK's marker image. Nothing is drawn here, so it holds nothing.
 */
public class BitmapDescriptor {
}
