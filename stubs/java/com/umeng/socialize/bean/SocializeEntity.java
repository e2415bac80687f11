package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng share SDK's share record handed to SnsPostListener.onComplete; the app
 * reads nothing from it.
 */
public class SocializeEntity {
}
