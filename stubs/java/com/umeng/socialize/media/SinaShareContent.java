package com.umeng.socialize.media;

/**
 * Stand-in for the Umeng share SDK's Sina Weibo share content, made with its image.
 */
public class SinaShareContent extends BaseShareContent {

	public SinaShareContent(UMImage image) {
	}
}
