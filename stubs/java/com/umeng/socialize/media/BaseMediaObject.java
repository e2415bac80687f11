package com.umeng.socialize.media;

/**
 * Stand-in for the Umeng share SDK's base of shared media (image, video).
 */
public abstract class BaseMediaObject {
}
