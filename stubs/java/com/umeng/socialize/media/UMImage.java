package com.umeng.socialize.media;

import android.content.Context;

/**
 * Stand-in for the Umeng share SDK's image: a drawable resource and the link it opens.
 */
public class UMImage extends BaseMediaObject {

	private final int resId;
	private String targetUrl;

	public UMImage(Context context, int resId) {
		this.resId = resId;
	}

	public void setTargetUrl(String url) {
		targetUrl = url;
	}
}
