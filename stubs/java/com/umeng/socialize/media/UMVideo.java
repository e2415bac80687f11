package com.umeng.socialize.media;

/**
 * Stand-in for the Umeng share SDK's video: its address, title and thumbnail.
 */
public class UMVideo extends BaseMediaObject {

	private final String url;
	private UMImage thumb;
	private String title;

	public UMVideo(String url) {
		this.url = url;
	}

	public void setThumb(UMImage thumb) {
		this.thumb = thumb;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
