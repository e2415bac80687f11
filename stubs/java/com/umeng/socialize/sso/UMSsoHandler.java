package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

/**
 * Stand-in for the Umeng share SDK's platform handler: addToSocialSDK offers its platform in the
 * share chooser. There is no sign-in to the platforms here, so app ids and keys are not kept.
 */
public abstract class UMSsoHandler {

	/** The platform this handler is for. */
	protected abstract SHARE_MEDIA getPlatform();

	public void addToSocialSDK() {
		SocializeConfig.getSocializeConfig().addPlatform(getPlatform());
	}
}
