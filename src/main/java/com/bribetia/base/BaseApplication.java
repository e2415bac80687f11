/*
 * Holds app-wide state: a static instance set in onCreate and the logged-in member. The member is
 * read lazily from APPUserData and saved through it on set. Also keeps a fixed map of service type
 * ids to names and a list of activities that exit finishes together.
 */
package com.bribetia.base;

import android.app.Activity;
import android.app.Application;

import com.bribetia.util.APPUserData;
import com.umeng.analytics.MobclickAgent;
import com.xy.ycb.entity.Member;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BaseApplication extends Application {

	/**
	 * Filled by addActivity; exit finishes each entry and then clears the list.
	 */
	private ArrayList<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		// Set here so getInstance returns the running application.
		instance = this;
		datas = new APPUserData(getApplicationContext());
		// 更新统计在线参数
		MobclickAgent.updateOnlineConfig(this);

		initTypes();
	}

	private Member member;
	private APPUserData datas;

	public Member getMember() {
		// The member is read from storage once and then cached; setMember updates both storage and
		// the cache.
		if (member == null) {

			datas = new APPUserData(getApplicationContext());
			// 读取信息
			member = datas.getMember();
		}
		return member;
	}

	public void setMember(Member u) {
		// datas is first set in onCreate, so this call depends on onCreate having run.
		datas.doSave(u);
		this.member = u;
	}
	
	// 服务种类
	private Map<Integer, String> types;
   //初始化服务的种类
	public void initTypes() {
		// Keys run from 1 to 8.
		types = new HashMap<Integer, String>();
		types.put(1, "维修");
		types.put(2, "保养");
		types.put(3, "美容");
		types.put(4, "洗车");
		types.put(5, "换轮胎");
		types.put(6, "换机油");
		types.put(7, "喷漆");
		types.put(8, "配件");
	}

	// 获取服务的种类名称
	public Map<Integer, String> getTypes() {
		// Rebuilds the map if it is read before initTypes has run.
		if (types == null) {
			initTypes();
		}
		return types;
	}

	private static BaseApplication instance;

	public static BaseApplication getInstance() {
		if (instance == null) {
			instance = new BaseApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void deleteActivity(Activity activity) {
		activities.remove(activity);
	}

	public void exit() {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}
}
