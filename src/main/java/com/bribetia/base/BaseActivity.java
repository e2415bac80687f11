/*
 * Base activity that gives each screen an AQuery helper, a reference to the application, toast and
 * page-jump helpers, and analytics page tracking. It also stores lists of records in an ACache.
 * onCreate builds aq and registers the activity with BaseApplication, so the helpers that use aq
 * must not run before it. dataSave appends a record under a key and writes its array position
 * under key plus the record's id. dataDel blanks that slot by id, and isData checks whether that
 * position entry still exists.
 */
package com.bribetia.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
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

public abstract class BaseActivity extends FragmentActivity {
	
	private ACache mCache;
	/**
	 * Created on first use and then reused, so every cache call in this class shares one ACache
	 * bound to this activity.
	 */
	public ACache getCacheData(){
		if (mCache==null) {
			mCache=ACache.get(this);
		}
		return mCache;
	}

	/** aq 是AQuery访问UI的对象 */
	protected AQuery aq;
	public BaseApplication app;
	protected void initObj() {
		aq = new AQuery(this);
		app=(BaseApplication) getApplication();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initObj();
		// Registers this activity so BaseApplication.exit can finish it along with the others.
		BaseApplication.getInstance().addActivity(this);
		
		
	}

	protected void showToast(String msg, int duration) {
		Toast.makeText(aq.getContext(), msg, duration).show();
	}

	protected void showToast(int msg, int duration) {
		Toast.makeText(aq.getContext(), msg, duration).show();
	}

	/************ 壁纸 ***************/
	public void setWallpaper(String path) throws IOException {
		// The file at path is decoded to a bitmap and handed to the system wallpaper; the toast
		// shows only if setBitmap returns without throwing IOException.
		WallpaperManager wpm = WallpaperManager.getInstance(this);
		wpm.setBitmap(BitmapFactory.decodeFile(path));
		showToast("已将该图片设置为壁纸", Toast.LENGTH_SHORT);
	}

	public int getScreenWidth() {
		return getWindowManager().getDefaultDisplay().getWidth();
	}

	public int getScreenHeight() {
		return getWindowManager().getDefaultDisplay().getHeight();
	}

	/**
	 * The full class name is the page name sent to analytics in onResume and onPause.
	 */
	public String getClsName() {
		return this.getClass().getName();
	}

	public Activity getAct() {
		return this;
	}

	/****************************** 页面跳转 start ****************************************/

	// 直接跳转
	protected void skipPage(Class<? extends Activity> clz) {
		Intent intent = new Intent(BaseActivity.this, clz);
		startActivity(intent);
	}

	// 跳转
	protected void skipPage(Class<? extends Activity> clz, Bundle bData) {
		Intent intent = new Intent(BaseActivity.this, clz);
		// Extras are copied only when a bundle is given; with null this behaves like the
		// one-argument overload.
		if (bData != null) {
			intent.putExtras(bData);
		}
		startActivity(intent);
	}

	/****************************** 页面跳转 end ****************************************/

	@Override
	protected void onResume() {
		super.onResume();
		// Start and end are both keyed by getClsName, so each onResume/onPause pair reports one
		// visit to this class.
		MobclickAgent.onPageStart(this.getClsName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClsName());
		MobclickAgent.onPause(this);
	}

	// 数据添加
		public void dataSave(String key, Map<String, Object> map) {
			// Example: saving records with ids 5 and 7 under "fav" gives the array [r5, r7] and
			// the position entries "fav5" -> "0" and "fav7" -> "1"; a map without "id" is indexed
			// under key followed by "null".
			JSONObject jsonObject=new JSONObject(map);
			JSONArray jsonArray=null;
			try {
				// A missing key starts a new array; otherwise the stored array is read back and
				// extended.
				if (getCacheData().get(key)==null) {
					jsonArray=new JSONArray();
				}else{
					jsonArray=getCacheData().getAsJSONArray(key);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			 jsonArray.put(jsonObject);

			 getCacheData().put(key, jsonArray);
			 //把id的索引存进缓存，便于随机删除
			getCacheData().put(key+map.get("id"), jsonArray.length()-1+"");
		}
		
		//数据删除
		@SuppressLint("NewApi")
		public void dataDel(String key,String id) {
			// Example: deleting id 5 from [r5, r7] leaves [null, r7], and "fav7" still reads 1;
			// deleting 5 again makes parseInt("") throw, which is caught, so the array is saved
			// unchanged.
			JSONArray jsonArray=getCacheData().getAsJSONArray(key);
			try {
				//用 null 来占位，这样其他数据索引就不会乱
				jsonArray.put(Integer.parseInt(getCacheData().getAsString(key + id)), null);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			getCacheData().put(key, jsonArray);
			//删除后把存索引的值置空
			getCacheData().put(key + id, "");
		}
		
		//判断是否存在
		public boolean isData(String key,String id) {
			// True only when the position entry holds a number of zero or more; a missing entry or
			// the empty string left by dataDel gives false.
			String value=getCacheData().getAsString(key + id);
			return value == null || value .equals("") || Integer.parseInt(value) < 0 ? false : true;
		}


}
