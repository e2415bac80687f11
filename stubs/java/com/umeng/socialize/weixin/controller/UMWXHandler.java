package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

/**
 * Stand-in for the Umeng share SDK's WeChat handler: WeChat, or WeChat Moments after
 * setToCircle(true).
 */
public class UMWXHandler extends UMSsoHandler {

	private boolean toCircle;

	public UMWXHandler(Context context, String appId) {
	}

	public void setToCircle(boolean toCircle) {
		this.toCircle = toCircle;
	}

	/** Nothing is sent to WeChat here, so title and link are not kept. */
	public void setTitle(String title) {
	}

	public void setTargetUrl(String url) {
	}

	@Override
	protected SHARE_MEDIA getPlatform() {
		return toCircle ? SHARE_MEDIA.WEIXIN_CIRCLE : SHARE_MEDIA.WEIXIN;
	}
}
