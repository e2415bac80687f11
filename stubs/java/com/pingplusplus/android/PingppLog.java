package com.pingplusplus.android;

/**
 * Stand-in for the Ping++ payment library's log switch.
 */
public class PingppLog {
	public static boolean DEBUG = false;
}
