/*
 * Lists the member's bound cars and binds a new one in two menu steps. loadData runs on every
 * resume and rebuilds one row per car. Each of a row's five field rows opens ActUserCarInfoEdit
 * with that field's title and the car id, so coming back from an edit shows fresh data. The
 * top-right button fetches brands, and the chosen brand id is kept in brandid. loadModel then
 * fetches that brand's models, and picking one calls addCar with both ids, which reloads the list
 * on success. ics holds the menu shown last, whose id list answers the tap.
 */
package com.xy.ycb.act;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.bribetia.base.BaseHatActivity;
import com.bribetia.util.Const;
import com.bribetia.util.ICSMenuUtil;
import com.bribetia.util.JSONUtil;
import com.xy.ycb.R;
import com.xy.ycb.dialog.DlgLoading;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * 我的车辆：列表、点字段进入修改，右上角“绑定”先选品牌再选车系
 */
public class ActUserCar extends BaseHatActivity {
	private ICSMenuUtil ics;
	/**
	 * Set by the brand menu tap and read by loadModel and addCar, so it must be set before either
	 * runs.
	 */
	private String brandid;
	// 字段名、字段行、显示值的控件、修改页标题，下标一一对应
	private static final String[] FIELDS = { "owner", "num", "buyprice", "buydate", "miles" };
	private static final int[] ROWS = { R.id.llname, R.id.llnum, R.id.llbuy, R.id.lldate, R.id.llcount };
	private static final int[] TEXTS = { R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4, R.id.tv5 };
	private static final String[] TITLES = { "车主姓名", "车牌号", "购车价格", "购车日期", "总里程数" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.loadMainUI(R.layout.act_user_car);
		dosth();
	}

	public void dosth() {
		setTitleText("我的车辆");
		aq.id(R.id.topRightTv).text("绑定");
		aq.id(R.id.topRightTv).visible();
		aq.id(R.id.topRightll).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadBrand();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here rather than in onCreate refreshes the rows after returning from the edit
		// page.
		loadData();
	}

	public void loadData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("params['memberid']", app.getMember().getId());
		aq.progress(new DlgLoading(getAct())).ajax(Const.USER_CAR_LIST, map, JSONArray.class,
				new AjaxCallback<JSONArray>() {
					@Override
					public void callback(String url, JSONArray object, AjaxStatus status) {
						if (object == null) {
							showToast("网络链接失败，请重新尝试", Toast.LENGTH_SHORT);
							return;
						}
						LinearLayout layout = (LinearLayout) aq.id(R.id.cont).getView();
						// Cleared first, so each reload replaces the rows rather than adding to
						// them.
						layout.removeAllViews();
						for (int i = 0; i < object.length(); i++) {
							View v = getLayoutInflater().inflate(R.layout.act_user_car_item, null);
							AQuery laq = new AQuery(v);
							// final so the row listeners can capture it; every field row of a car
							// edits that car.
							final String id = JSONUtil.getAttrFromJArray(object, i, "id");
							laq.id(R.id.carname).text(JSONUtil.getAttrFromJArray(object, i, "brandname") + " "
									+ JSONUtil.getAttrFromJArray(object, i, "modelname"));
							for (int j = 0; j < FIELDS.length; j++) {
								// Copied to a final local because the listener runs long after the
								// loop index j has moved on.
								final String title = TITLES[j];
								// Parallel arrays: j 1 shows "num" in tv2, and the llnum row opens
								// the editor titled 车牌号.
								laq.id(TEXTS[j]).text(JSONUtil.getAttrFromJArray(object, i, FIELDS[j]));
								laq.id(ROWS[j]).clicked(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Bundle bundle = new Bundle();
										bundle.putString("title", title);
										bundle.putString("id", id);
										skipPage(ActUserCarInfoEdit.class, bundle);
									}
								});
							}
							layout.addView(v);
						}
						// An empty list still clears the old rows, then tells the member that no
						// car is bound.
						if (object.length() == 0)
							showToast("还没有绑定车辆", Toast.LENGTH_SHORT);
					}
				});
	}

	/** 品牌列表 */
	public void loadBrand() {
		// Brands need no parameters, so an empty map is sent.
		aq.progress(new DlgLoading(getAct())).ajax(Const.USER_CAR_ADD_LIST, new HashMap<String, Object>(),
				JSONArray.class, new AjaxCallback<JSONArray>() {
					@Override
					public void callback(String url, JSONArray object, AjaxStatus status) {
						if (object == null) {
							showToast("网络链接失败，请重新尝试", Toast.LENGTH_SHORT);
							return;
						}
						showMenu(object, new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								ics.dismiss();
								// Read by position from the same ics that showed this menu.
								brandid = ics.getItemidList().get(position);
								loadModel();
							}
						});
					}
				});
	}

	/** 所选品牌的车系列表 */
	public void loadModel() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("params['brandid']", brandid);
		aq.progress(new DlgLoading(getAct())).ajax(Const.USER_CAR_ADD_LIST_S, map, JSONArray.class,
				new AjaxCallback<JSONArray>() {
					@Override
					public void callback(String url, JSONArray object, AjaxStatus status) {
						if (object == null) {
							showToast("网络链接失败，请重新尝试", Toast.LENGTH_SHORT);
							return;
						}
						showMenu(object, new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								ics.dismiss();
								addCar(ics.getItemidList().get(position));
							}
						});
					}
				});
	}

	private void showMenu(JSONArray object, AdapterView.OnItemClickListener l) {
		ics = new ICSMenuUtil(getAct());
		ics.clearItem();
		// id and name are added in the same order so a menu position indexes both lists; an empty
		// array shows an empty menu.
		for (int i = 0; i < object.length(); i++) {
			ics.addItemid(JSONUtil.getAttrFromJArray(object, i, "id"));
			ics.addItem(JSONUtil.getAttrFromJArray(object, i, "name"));
		}
		ics.setOnItemClickListener(l);
		// Anchored under the top-right button that started the flow.
		ics.showAsDropDown(aq.id(R.id.topRightll).getView());
	}

	public void addCar(String modelid) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("params['memberid']", app.getMember().getId());
		map.put("params['brandid']", brandid);
		map.put("params['modelid']", modelid);
		aq.progress(new DlgLoading(getAct(), "绑定中...")).ajax(Const.USER_CAR_ADD, map, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object, AjaxStatus status) {
						if (object == null) {
							showToast("网络链接失败，请重新尝试", Toast.LENGTH_SHORT);
						} else if (object.equals("OK")) {
							showToast("绑定成功", Toast.LENGTH_SHORT);
							// Only a body of exactly "OK" counts as bound; the reload then shows
							// the new car.
							loadData();
						} else {
							showToast("绑定失败", Toast.LENGTH_SHORT);
						}
					}
				});
	}
}
