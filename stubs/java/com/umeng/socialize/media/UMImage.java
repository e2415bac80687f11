package com.umeng.socialize.media;

import android.content.Context;

/**
 * Stand-in for the Umeng share SDK's image. Nothing is sent to a platform here, so its resource
 * and link are not kept.
 */
public class UMImage extends BaseMediaObject {

	public UMImage(Context context, int resId) {
	}

	public void setTargetUrl(String url) {
	}
}
