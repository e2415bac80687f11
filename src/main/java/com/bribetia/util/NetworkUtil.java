/*
 * Reports and changes connectivity for the caller. The WiFi and GPS checks read system services.
 * Mobile data is switched by a reflective call on the ConnectivityManager given to the
 * constructor, and GPS is toggled by a broadcast to the settings app.
 */
package com.bribetia.util;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.lang.reflect.Method;

/**
 * 网络与 GPS 状态：判断 WiFi，开关移动数据，判断并切换 GPS。
 */
public class NetworkUtil {

	private Context context;
	private ConnectivityManager cm;

	public NetworkUtil(Context context, ConnectivityManager cm) {
		this.context = context;
		this.cm = cm;
	}

	/** 当前在用的网络是否为 WiFi */
	public boolean isWiFiActive() {
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the info is null, which counts as not WiFi.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** 开关移动数据：系统的 setMobileDataEnabled（隐藏方法，新系统已没有），没有或无权限时不做 */
	public void gprsEnable(boolean enable) {
		try {
			// The method is looked up by name at run time because it is not in the public API; any
			// other failure is only printed.
			Method m = cm.getClass().getMethod("setMobileDataEnabled", boolean.class);
			m.invoke(cm, enable);
		} catch (NoSuchMethodException e) {
			// 新系统没有这个方法：什么也不做
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isGPSEnable() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Tells whether the GPS provider is switched on in settings, not whether a fix exists.
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/** 通过系统设置的电源控件广播切换 GPS（只在旧系统上起作用） */
	public void toggleGPS() {
		Intent intent = new Intent();
		intent.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
		intent.addCategory("android.intent.category.ALTERNATIVE");
		intent.setData(Uri.parse("custom:3"));
		context.sendBroadcast(intent);
	}
}
