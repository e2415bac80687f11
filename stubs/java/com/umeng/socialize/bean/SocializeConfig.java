package com.umeng.socialize.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Umeng share SDK's settings, shared by the whole app (SSO handlers add their
 * platform to it): the platforms the chooser offers and the order they come in.
 */
public class SocializeConfig {

	private static final SocializeConfig CONFIG = new SocializeConfig();

	private final List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>();
	private final List<SHARE_MEDIA> order = new ArrayList<SHARE_MEDIA>();

	private SocializeConfig() {
		// 默认平台
		platforms.add(SHARE_MEDIA.SINA);
		platforms.add(SHARE_MEDIA.TENCENT);
		platforms.add(SHARE_MEDIA.DOUBAN);
		platforms.add(SHARE_MEDIA.RENREN);
	}

	public static SocializeConfig getSocializeConfig() {
		return CONFIG;
	}

	public void addPlatform(SHARE_MEDIA platform) {
		if (!platforms.contains(platform)) {
			platforms.add(platform);
		}
	}

	public void removePlatform(SHARE_MEDIA platform) {
		platforms.remove(platform);
	}

	/** There is no sign-in through the platforms' own apps here, so this changes nothing. */
	public void removeSsoHandler(SHARE_MEDIA platform) {
	}

	/** Each call puts the given platforms after those ordered before. */
	public void setPlatformOrder(SHARE_MEDIA... platforms) {
		for (SHARE_MEDIA p : platforms) {
			order.remove(p);
			order.add(p);
		}
	}

	/** The platforms offered: the ordered ones first, then the rest as they were added. */
	public List<SHARE_MEDIA> getPlatforms() {
		List<SHARE_MEDIA> list = new ArrayList<SHARE_MEDIA>();
		for (SHARE_MEDIA p : order) {
			if (platforms.contains(p)) {
				list.add(p);
			}
		}
		for (SHARE_MEDIA p : platforms) {
			if (!list.contains(p)) {
				list.add(p);
			}
		}
		return list;
	}
}
