package com.umeng.socialize.media;

/**
 * Stand-in for the Umeng share SDK's QQ空间 share content.
 */
public class QZoneShareContent extends BaseShareContent {
}
