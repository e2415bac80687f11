package com.umeng.socialize.media;

/**
 * Stand-in for the Umeng share SDK's per-platform share content. Nothing is sent to a platform
 * here, so text, title, link, image and media are not kept.
 */
public abstract class BaseShareContent {

	public void setShareContent(String text) {
	}

	public void setTitle(String title) {
	}

	public void setTargetUrl(String url) {
	}

	public void setShareImage(UMImage image) {
	}

	public void setShareMedia(BaseMediaObject media) {
	}
}
