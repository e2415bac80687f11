/*
 * Shows businesses of the member's city as markers on an AMap 2D map, with a category filter and
 * the user's live location. onCreate loads the layout and runs dosth, which sets the fixed or
 * user-chosen category and calls init. init builds the filter menu, sends the business request
 * through loadBiz and sets up the map; the request's callback fills data and calls
 * addMarkersToMap. Tapping a marker's info window opens ActBusDetails with the business id stored
 * on that marker. The map lifecycle calls are forwarded to mapView, and activate and deactivate
 * start and stop location updates.
 */
package com.xy.ycb.act;

import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMap.InfoWindowAdapter;
import com.amap.api.maps2d.AMap.OnInfoWindowClickListener;
import com.amap.api.maps2d.AMap.OnMapLoadedListener;
import com.amap.api.maps2d.AMap.OnMarkerClickListener;
import com.amap.api.maps2d.AMap.OnMarkerDragListener;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.LocationSource.OnLocationChangedListener;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.bribetia.base.BaseHatActivity;
import com.bribetia.util.Const;
import com.bribetia.util.ICSMenuUtil;
import com.bribetia.util.JSONUtil;
import com.xy.ycb.R;
import com.xy.ycb.dialog.DlgLoading;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class ActMap extends BaseHatActivity implements OnMarkerClickListener,
		OnInfoWindowClickListener, OnMarkerDragListener, OnMapLoadedListener,
		OnClickListener, InfoWindowAdapter, LocationSource,
		AMapLocationListener {

	/**
	 * One map per business, with keys name, mainpush, addr, id and bizlocation; loadBiz appends to
	 * it and addMarkersToMap reads it.
	 */
	private List<Map<String, Object>> data;
	/**
	 * Category filter as a string: "0" shows every business, and any other value must equal a
	 * business's mainpush code.
	 */
	private String type = "0";
	private String sorttypes = "0";
	private String serid = "";
	private String pos = "";
	private AMap aMap;
	private MapView mapView;

	private LocationManagerProxy mAMapLocationManager;
	private OnLocationChangedListener mListener;

	/**
	 * Maps mainpush codes "1" to "8" to marker drawables; it is filled in init.
	 */
	private Map<String, Integer> icontype;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.loadMainUI(R.layout.act_map_details);
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);// 此方法须覆写，虚拟机需要在很多情况下保存地图绘制的当前状态。
		dosth();
	}

	/**
	 * 通用处理
	 */
	public void dosth() {
		setTitleText("地图详情");
		// The "types" extra must be present. "0" shows the filter label set to 全部; any other value
		// becomes the category filter.
		if (getIntent().getExtras().getString("types").equals("0")) {
			aq.id(R.id.topRightTv).text("全部");
			aq.id(R.id.topRightTv).visible();
			aq.id(R.id.topRightIcon2).image(R.drawable.ycb_home_arrows_down);
			aq.id(R.id.topRightIcon2).visible();
		} else {
			type = getIntent().getExtras().getString("types");
		}
		// Created before init so the loadBiz callback has a list to append to.
		data = new ArrayList<Map<String, Object>>();
		init();
	}

	private void init() {
		icontype = new HashMap<String, Integer>();
		icontype.put("1", R.drawable.ycb_map_icon1);
		icontype.put("2", R.drawable.ycb_map_icon3);
		icontype.put("3", R.drawable.ycb_map_icon4);
		icontype.put("4", R.drawable.ycb_map_icon2);
		icontype.put("5", R.drawable.ycb_map_icon5);
		icontype.put("6", R.drawable.ycb_map_icon6);
		icontype.put("7", R.drawable.ycb_map_icon7);
		icontype.put("8", R.drawable.ycb_map_icon8);

		final ICSMenuUtil ics = new ICSMenuUtil(this);
		// A menu position is used directly as the category code: position 0 (全部) gives "0" and
		// shows all, position 2 (保养) gives "2".
		final String[] items = new String[] { "全部", "维修", "保养", "美容", "洗车",
				"轮胎", "机油", "喷漆", "配件" };
		ics.addItems(items);
		ics.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				type = position + "";
				aq.id(R.id.topRightTv).text(items[position]);
				// Redraws from the already loaded data without a new request.
				addMarkersToMap();
				ics.dismiss();
			}
		});

		aq.id(R.id.topRightll).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ics.showAsDropDown(v);
			}
		});
		// The response arrives in an asynchronous callback, so aMap is assigned below before
		// markers are drawn.
		loadBiz();
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		MyLocationStyle myLocationStyle;
		myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));//设置小蓝点的图标
		myLocationStyle.strokeColor(Color.BLACK);
		myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));
		myLocationStyle.strokeWidth(1.0f);
		aMap.setMyLocationStyle(myLocationStyle);
		// The map calls activate on this activity once the location layer is enabled below, and
		// that starts the location updates.
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 显示定位层并可触发定位
		aMap.setOnMapLoadedListener(this);// 设置amap加载成功事件监听器
		aMap.setOnMarkerClickListener(this);// 设置点击marker事件监听器
		aMap.setOnInfoWindowClickListener(this);// 设置点击infoWindow事件监听器
		aMap.setInfoWindowAdapter(this);// 设置自定义InfoWindow样式
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	/**
	 * 在地图上添加marker
	 */
	private void addMarkersToMap() {
		// Removes existing markers first, so changing the filter replaces the markers instead of
		// adding to them.
		aMap.clear();
		for (int i = 0; i < data.size(); i++) {
			String nowtype = data.get(i).get("mainpush").toString();
			// A business with an empty mainpush counts as category "1", so it gets icon1 and
			// matches the 维修 filter.
			if (nowtype.equals("")) {
				nowtype = "1";
			}
			// With type "3" only businesses whose mainpush is "3" are drawn; with "0" every
			// business is drawn.
			if (type.equals("0") || type.equals(nowtype)) {

				Log.d("data", data.get(i).get("bizlocation").toString());
				// bizlocation 格式为 "经度,纬度"
				if (!data.get(i).get("bizlocation").toString().equals("")) {
					// LatLng takes latitude first, so part 1 comes before part 0: "120.15,30.28"
					// becomes LatLng(30.28, 120.15). The business id stored with setObject is read
					// back in onInfoWindowClick.
					aMap.addMarker(new MarkerOptions()
							.anchor(0.5f, 0.5f)
							.position(
									new LatLng(Double.parseDouble(data.get(i)
											.get("bizlocation").toString()
											.split(",")[1]), Double
											.parseDouble(data.get(i)
													.get("bizlocation")
													.toString().split(",")[0])))
							.title(data.get(i).get("name").toString())
							.snippet("地址:" + data.get(i).get("addr").toString())
							.draggable(true)
							.icon(BitmapDescriptorFactory.fromResource(icontype
									.get(nowtype)))).setObject(
							data.get(i).get("id").toString());
				}
			}
		}
	}

	/**
	 * 对marker标注点点击响应事件
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {

		// Returning false leaves the click unconsumed, so the map's default handling, such as
		// showing the info window, still runs.
		return false;
	}

	/**
	 * 监听amap地图加载成功事件回调
	 */
	@Override
	public void onMapLoaded() {
	}

	/**
	 * Returning null from both adapter methods keeps the map's default info window showing the
	 * title and snippet.
	 */
	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}

	@Override
	public void onClick(View view) {
	}

	@Override
	public void onMarkerDrag(Marker marker) {
	}

	@Override
	public void onMarkerDragEnd(Marker marker) {
	}

	@Override
	public void onMarkerDragStart(Marker marker) {
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// The business id comes from the marker's object set in addMarkersToMap.
		Bundle bundle = new Bundle();
		bundle.putBoolean("cencel", false);
		bundle.putString("id", marker.getObject().toString());
		skipPage(ActBusDetails.class, bundle);
	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// mListener is null after deactivate, so fixes that arrive late are ignored.
		if (mListener != null && aLocation != null) {
			mListener.onLocationChanged(aLocation);// 显示系统箭头
		}
	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {
		// The manager is created only once; a repeated activate just replaces the listener and
		// keeps the running request.
		mListener = listener;
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			// 网络定位，最短间隔2000毫秒，距离间隔10米
			mAMapLocationManager.requestLocationData(
					"lbs", 2000, 10, this);
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		// Undoes activate and clears the manager so the next activate creates a new one.
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		mAMapLocationManager = null;
	}

	/**
	 * Only the AMapLocation overload forwards fixes to the map; this plain Location callback does
	 * nothing.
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

	/**
	 * 从服务器端拿数据
	 */
	public void loadBiz() {
		Map<String, Object> params = new HashMap<String, Object>();
		// Limits the list to the logged-in member's city.
		params.put("params['cityid']", app.getMember().getCityid());
		aq.progress(new DlgLoading(getAct()))
				.ajax(Const.SERVICE_BIZ_LIST, params, JSONArray.class,
						new AjaxCallback<JSONArray>() {
							@Override
							public void callback(String url, JSONArray object,
									AjaxStatus status) {
								// A null array means the request failed or gave no array; data and
								// the map stay unchanged.
								if (object == null) {
									showToast("网络链接失败，请重新尝试", Toast.LENGTH_SHORT);
								} else {
									Log.d("data", object.toString());
									try {
										// Each element is read field by field into a new map and
										// appended, so earlier entries remain.
										for (int i = 0; i < object.length(); i++) {
											Map<String, Object> map = new HashMap<String, Object>();
											map.put("name", JSONUtil
													.getAttrFromJArray(object,
															i, "name"));
											map.put("mainpush", JSONUtil
													.getAttrFromJArray(object,
															i, "mainpush"));
											map.put("addr", JSONUtil
													.getAttrFromJArray(object,
															i, "addr"));
											map.put("id", JSONUtil
													.getAttrFromJArray(object,
															i, "id"));
											map.put("bizlocation",
													JSONUtil.getAttrFromJArray(
															object, i,
															"bizlocation"));
											data.add(map);
										}
										// Draws using whatever filter type is current when the
										// response arrives.
										addMarkersToMap();
									} catch (Exception e) {
										// On a parse error the rows added before the failure stay
										// in data, but no markers are drawn.
										e.printStackTrace();
									}
								}
							}
						});
	}

}
