/*
 * An abstract activity base that, on create, builds the query helper and the application reference
 * and registers itself with BaseApplication. It reports page start and end, and resume and pause,
 * to the MobclickAgent analytics agent. It also offers toast, wallpaper, screen-size and
 * page-start helpers. A small list store in an ACache is built from dataSave, which appends a map
 * as JSON under a name and records its index under name plus id, dataDel, which blanks that slot,
 * and isData, which checks the recorded index.
 */
package com.bribetia.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.umeng.analytics.MobclickAgent;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

import org.afinal.simplecache.ACache;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity 基础类
 */

public abstract class BaseOldActivity extends Activity {

	public BaseApplication app;
	protected AQuery aq;
	private  ACache mCache;
	
	/**
	 * Created on first use and reused afterwards.
	 */
	public ACache getCacheData(){
		if(mCache == null){
			mCache =  ACache.get(this);
		}
		return mCache;
	}
	
	protected void initObj() {
		aq = new AQuery(this);
		app = (BaseApplication) getApplication();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before registration so aq and app are ready for subclasses.
		initObj();
		BaseApplication.getInstance().addActivity(this);		
	}

	/**
	 * @param msg
	 *            提示信息
	 * @param duration
	 *            显示时长：短时间0、长时间1
	 */
	protected void showToast(String msg, int duration) {
		Toast.makeText(aq.getContext(), msg, duration).show();
	}

	protected void showToast(int msgRes, int duration) {
		Toast.makeText(aq.getContext(), msgRes, duration).show();
	}


	public void setWallpaper(String path) throws IOException {
		WallpaperManager wpManager = WallpaperManager.getInstance(this);
		wpManager.setBitmap(BitmapFactory.decodeFile(path));
		showToast("已将该图片设置为壁纸",Toast.LENGTH_SHORT);
	}

	/**
	 * 获得屏幕宽度
	 */
	public int getScreenWidth() {
		// Width in pixels of the default display.
		return this.getWindowManager().getDefaultDisplay().getWidth();
	}

	/**
	 * 获得屏幕高度
	 */
	public int getScreenHeight() {
		return this.getWindowManager().getDefaultDisplay().getHeight();
	}

	/**
	 * 获取当前类名称
	 */
	public String getClsName() {
		return this.getClass().getName();
	}

	public Activity getAct() {
		return this;
	}
	
	protected void skipPage(Class<? extends Activity> clz) {
		Intent intent = new Intent(this, clz);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClsName());
		MobclickAgent.onResume(this);
	}

	protected void skipPage(Class<? extends Activity> clz, Bundle extras) {
		Intent intent = new Intent(this, clz);
		if (extras != null) {
			intent.putExtras(extras);
		}
		startActivity(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClsName());
		MobclickAgent.onPause(this);
	}

	/**
	 * For example, saving {id=7} then {id=9} under "fav" gives a two-item array, with "fav7" set
	 * to "0" and "fav9" set to "1"; saving id 7 again appends a duplicate and points "fav7" at
	 * "2".
	 */
	public void dataSave(String name, Map<String, Object> datamap){
		JSONObject jsonObject = new JSONObject(datamap);
		JSONArray jsonCollpost = null;
		try {
			if(getCacheData().get(name) == null){
				jsonCollpost = new JSONArray();
			}else{
				jsonCollpost = getCacheData().getAsJSONArray(name);
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		jsonCollpost.put(jsonObject);
		getCacheData().put(name, jsonCollpost);
		getCacheData().put(name+datamap.get("id"), jsonCollpost.length()-1+"");
	}
	

	@SuppressLint("NewApi")
	public void dataDel(String name, String id){
		JSONArray jsonCollpost = getCacheData().getAsJSONArray(name);
		try {
			// Puts null in place of the entry, so later indexes kept under name+id still point at
			// their own items.
			int index = Integer.parseInt(getCacheData().getAsString(name+id));
			jsonCollpost.put(index,null);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getCacheData().put(name, jsonCollpost);
		// Blanking the index makes isData report false for this id.
		getCacheData().put(name+id, "");
	}

	public boolean isData(String name, String id){
		String index = getCacheData().getAsString(name+id);
		// A missing or blank index counts as not stored.
		if(index == null || index.equals("") || (Integer.parseInt(index) < 0)){
			return false;
		}else{
			return true;
		}
	}
}
