/*
 * Main screen after startup, holding four fragments and keeping the shared member's location, city
 * and login fields up to date. onCreate shows the dbg view, builds the fragments and starts
 * network location, then logs in again with stored credentials and asks Umeng for updates. The dbg
 * view is hidden by whichever comes first, the update answer or a 3-second background timer. A
 * location fix whose city does not match the member's city fetches the server city list and offers
 * a dialog to switch. Confirming rewrites the member's city and reloads the home fragment. Back
 * must be pressed twice within waitTime to exit.
 */
package com.xy.ycb.act;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.bribetia.base.BaseAdActivity;
import com.bribetia.base.BaseApplication;
import com.bribetia.util.Const;
import com.bribetia.util.ImageSrcUtil;
import com.bribetia.util.JSONUtil;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.xy.ycb.R;
import com.xy.ycb.dialog.DlgLoading;
import com.xy.ycb.entity.Member;
import com.xy.ycb.fragment.FmCS;
import com.xy.ycb.fragment.FmFitting;
import com.xy.ycb.fragment.FmHome;
import com.xy.ycb.fragment.FmUser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class ActHome extends BaseAdActivity implements  AMapLocationListener {
	private LocationManagerProxy mLocationManagerProxy;
	private DlgLoading dlg;
	/**
	 * Kept as a field so the city-switch dialog can make the home fragment reload.
	 */
	private FmHome Fm;
	private long waitTime = 2000;
	/**
	 * Time of the last Back press that only showed the hint; starting at 0 makes the first press
	 * always show the hint.
	 */
	private long touchTime = 0;
	
	public void onCreate(Bundle b){
		super.onCreate(b);
		super.loadMainUI(R.layout.base_act_home);
		aq.id(R.id.dbg).visible();
		aq.id(R.id.inHeader).gone(); 
		dosth();
		login();
		
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {  
		@Override  
			public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {  
			// Only status 0 shows Umeng's update dialog; any other status just falls through.
			switch (updateStatus) { 
			    case 0: 
					UmengUpdateAgent.showUpdateDialog(getAct(), updateInfo); 
				    break;
			    default :								
			}	
			// Any update answer hides dbg, possibly before the 3-second timer does.
			aq.id(R.id.dbg).gone();
			}  
		});  
		UmengUpdateAgent.update(this);
		
		// The splash background is hidden after 3 seconds even if the update check never answers;
		// views change on the UI thread only.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Thread.sleep(3000);
					runOnUiThread(new Runnable() {
						public void run() {
							aq.id(R.id.dbg).gone();
						}
					});
				} catch (InterruptedException e) {
					e.printStackTrace();
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	public void dosth(){
		aq.id(R.id.inFooter).visible();
		dlg=new DlgLoading(this, "定位中...");
	
		Fm = new FmHome();
		FmCS fm2=new FmCS();
		FmUser fm3=new FmUser();
		FmFitting fm4=new FmFitting();
		init(Fm,fm4,fm2,fm3);
		
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		mLocationManagerProxy.setGpsEnable(false);
		// GPS is switched off, so fixes come only from network positioning via the "lbs" provider.
		// Updates are limited to every 60 * 1000 = 60000 ms with a distance threshold of 15.
		mLocationManagerProxy.requestLocationData("lbs", 60*1000, 15, this);
		
		aq.id(R.id.ivLogo).clicked(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				skipPage(ActPhotoManger.class);
			}
		});
		
	}
	
	/**
	 * These four Android Location callbacks do nothing; fixes are handled only by the AMapLocation
	 * overload below.
	 */
	@Override
	public void onLocationChanged(Location location) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Fixes with an empty city name are ignored entirely, coordinates included.
		if(!amapLocation.getCity().equals("")) {
			Log.d("data", amapLocation.getCity()+"");
			app.getMember().setLatitude(amapLocation.getLatitude()+"");
			app.getMember().setLongitude(amapLocation.getLongitude()+"");
			app.getMember().setIslation(false);
			// Matching is substring containment in either direction, e.g. a fix city "杭州市" and a
			// stored "杭州" count as the same city. In that case nothing happens and updates keep
			// arriving; only a mismatch loads the city list and stops location.
			if(amapLocation.getCity().indexOf(app.getMember().getCityname())>-1 || app.getMember().getCityname().indexOf(amapLocation.getCity())>-1){
				
			}else {
				loadCityData(amapLocation.getCity());
				mLocationManagerProxy.removeUpdates(this);
				mLocationManagerProxy.destroy();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try{
			// Location is requested only in onCreate, so after this pause it stays stopped when
			// the activity resumes; any exception here becomes a short toast.
			mLocationManagerProxy.removeUpdates(this);
			mLocationManagerProxy.destroy();
		}catch(Exception e){
			showToast("定位异常",Toast.LENGTH_SHORT);
		}
	}
 
   /**
    * Example: press at 10000 ms when touchTime is 0 shows the hint and stores 10000; a press at
    * 11500 (gap 1500 < 2000) exits, while one at 12500 shows the hint again.
    */
   public void onBackPressed() {
 	    long currentTime = System.currentTimeMillis();
 	    if ((currentTime - touchTime) >= waitTime) {
 	    	showToast("再按一次退出",Toast.LENGTH_SHORT);
 	    	touchTime = currentTime;
 	    }else {
 	    	BaseApplication.getInstance().exit();
 	    }
 	  }
   
   public void loadCityData(final String city){
		Map<String, Object> params = new HashMap<String, Object>();
		// A null result means the request or JSON parse failed, which gives the error toast.
		aq.ajax(Const.CITY_LIST, params, JSONArray.class, new AjaxCallback<JSONArray>() {
			@Override
			public void callback(String url, JSONArray object, AjaxStatus status) {
				if(object != null){
					boolean noMatch=true;
					
					// Matching is substring containment in either direction. Every matching entry
					// opens its own dialog, so several matches stack several dialogs.
					for (int i=0; i<object.length(); i++) {
						String name=JSONUtil.getAttrFromJArray(object, i, "name");
						String id=JSONUtil.getAttrFromJArray(object, i, "id");
						if(name.indexOf(city)>-1 || city.indexOf(name)>-1){
							showdialog(id,name);
							noMatch=false;
						}
					}
					if(noMatch){
						showToast("目前无法获取您的当前城市，请手动选择",Toast.LENGTH_SHORT);	
					}
				}else{
					showToast("获取城市列表出错",Toast.LENGTH_SHORT);
				}					
			}
		});
	}
   
   /**
    * Confirming stores the chosen city on the shared member, updates the citys label and clears
    * the area fields. It then calls the home fragment's onResume directly so it reloads for the
    * new city; cancelling changes nothing.
    */
   protected void showdialog(final String id,final String name) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("是否切换到当前城市");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						app.getMember().setCityid(id);
						app.getMember().setCityname(name);
						aq.id(R.id.citys).text(name);
						// 旧城市的区域不再适用；首页按新城市重新加载
						app.getMember().setAreaid("");
						app.getMember().setAreaname("");
						Fm.onResume();
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
   
   public void login(){
		 Map<String, Object> params = new HashMap<String, Object>();
		 // Re-login runs only for a stored member with a nonzero id, posting its saved phone and
		 // password under form keys params['phone'] and params['psw'].
		 if(app.getMember().getId()!=0){
			params.put("params['phone']", app.getMember().getPhone());
		    params.put("params['psw']", app.getMember().getPsw());
			aq.ajax(Const.USER_LOGIN, params, JSONObject.class, new AjaxCallback<JSONObject>() {
				@Override
				public void callback(String url, JSONObject object, AjaxStatus status) {
					// A null response is ignored silently, while an empty or "{}" body is taken as
					// rejected credentials.
					if(object != null){
						if(!object.toString().equals("") && !object.toString().equals("{}") ){
							Member m= app.getMember();
							m.setPhone(JSONUtil.getAttrFromJson(object, "phone")); 
							m.setId(JSONUtil.getAttrFromJsonForInt(object, "id"));
							m.setJob(JSONUtil.getAttrFromJson(object, "job"));
							// The picture path is passed through ImageSrcUtil with argument 0
							// before it is stored.
							String pic = ImageSrcUtil.getImgSrc(JSONUtil.getAttrFromJson(object, "pic"), 0);	
							m.setPic(pic);	
							m.setBirth(JSONUtil.getAttrFromJson(object, "birth"));
							m.setPsw(JSONUtil.getAttrFromJson(object, "psw"));
							m.setBindbizid(JSONUtil.getAttrFromJson(object, "bindbizid"));
							m.setNick(JSONUtil.getAttrFromJson(object, "nick"));
							m.setRegdate(JSONUtil.getAttrFromJson(object, "regdate"));
							m.setBindbizid(JSONUtil.getAttrFromJson(object, "bindbizid"));
							m.setUrl(JSONUtil.getAttrFromJson(object, "spreadlink"));
							// The global share URL is replaced only by a non-empty spreadlink, so
							// an empty one keeps the previous value.
							if(!JSONUtil.getAttrFromJson(object, "spreadlink").equals("")) {
								Const.shareurl = JSONUtil.getAttrFromJson(object, "spreadlink");
							}
							app.setMember(m);	
						}else{
							showToast("账号或密码错误",Toast.LENGTH_SHORT);
						}				
					}
				}
			});
	    }	
	}
}
