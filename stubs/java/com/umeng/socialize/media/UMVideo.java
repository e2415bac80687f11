package com.umeng.socialize.media;

/**
 * Stand-in for the Umeng share SDK's video. Nothing is sent to a platform here, so its address,
 * title and thumbnail are not kept.
 */
public class UMVideo extends BaseMediaObject {

	public UMVideo(String url) {
	}

	public void setThumb(UMImage thumb) {
	}

	public void setTitle(String title) {
	}
}
