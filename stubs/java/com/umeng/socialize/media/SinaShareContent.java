package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Stand-in for the Umeng share SDK's Sina Weibo share content, made with its image.
 */
public class SinaShareContent extends BaseShareContent {

	public SinaShareContent(UMImage image) {
		setShareImage(image);
	}

	@Override
	public SHARE_MEDIA getTargetPlatform() {
		return SHARE_MEDIA.SINA;
	}
}
