package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng share SDK's platform list (only the platforms the app names), each with
 * the name the share chooser shows.
 */
public enum SHARE_MEDIA {
	SINA("新浪微博"), TENCENT("腾讯微博"), DOUBAN("豆瓣"), RENREN("人人网"),
	QQ("QQ"), QZONE("QQ空间"), WEIXIN("微信"), WEIXIN_CIRCLE("微信朋友圈");

	private final String label;

	SHARE_MEDIA(String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		return label;
	}
}
