package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

/**
 * Stand-in for the Umeng share SDK's 微信朋友圈 share content.
 */
public class CircleShareContent extends BaseShareContent {
}
