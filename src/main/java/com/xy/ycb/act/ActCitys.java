/*
 * Fetches the city list from Const.CITY_LIST behind a loading dialog, turns each JSON element into
 * a map of name, id and py, and lays the cities out three to a row under the current city name.
 * Tapping a city writes its id and name into the app's Member, clears the area fields, stores the
 * member back and closes the screen. dosth must create the data list before the request starts,
 * because the callback appends into it.
 */
package com.xy.ycb.act;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.bribetia.base.BaseHatActivity;
import com.bribetia.util.Const;
import com.bribetia.util.JSONUtil;
import com.xy.ycb.R;
import com.xy.ycb.dialog.DlgLoading;
import com.xy.ycb.entity.Member;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class ActCitys extends BaseHatActivity {

	private LinearLayout layout;
	/**
	 * City maps filled by the loadData callback and read by index in addView and in each button's
	 * click handler.
	 */
	private List<Map<String, Object>> data;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.loadMainUI(R.layout.act_citys);
		dosth();
	}

	public void dosth() {
		setTitleText("城市切换");
		// A fresh list is made on every create; the callback only appends and never clears it.
		data = new ArrayList<Map<String, Object>>();
		loadData();
	}

	/**
	 * Rebuilds the grid from scratch: a row is inflated at each index divisible by three and fills
	 * up to three buttons from indices i, i+1 and i+2. With 7 cities, rows start at 0, 3 and 6,
	 * and the last row fills only btn1.
	 */
	private void addView() {
		LinearLayout layout = (LinearLayout) aq.id(R.id.cont).getView();
		layout.removeAllViews();

		aq.id(R.id.nowcity).text(app.getMember().getCityname());

		// three cities per row
		for (int i = 0; i < data.size(); i++) {
			if (i % 3 == 0) {
				// num holds the row's first index so the listeners can still find their city after
				// the loop has moved on.
				final int num = i;
				View v = getLayoutInflater().inflate(R.layout.dia_citys_item,
						null);
				AQuery laq = new AQuery(v);

				laq.id(R.id.btn1).text(data.get(i).get("name").toString());
				laq.id(R.id.btn1).visible().clicked(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Member member = app.getMember();
						member.setCityid(data.get(num).get("id").toString());
						member.setCityname(data.get(num).get("name").toString());
						// The area is cleared so no area chosen under the previous city stays
						// paired with the new city id.
						member.setAreaid("");
						member.setAreaname("");
						app.setMember(member);
						finish();
					}
				});

				// btn2 and btn3 are filled only when that index exists; otherwise they keep the
				// visibility set in the row layout.
				if (data.size() > i + 1) {
					laq.id(R.id.btn2).text(data.get(i + 1).get("name").toString());
					laq.id(R.id.btn2).visible().clicked(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Member member = app.getMember();
							member.setCityid(data.get(num + 1).get("id").toString());
							member.setCityname(data.get(num + 1).get("name").toString());
							member.setAreaid("");
							member.setAreaname("");
							app.setMember(member);
							finish();
						}
					});
				}

				if (data.size() > i + 2) {
					laq.id(R.id.btn3).text(data.get(i + 2).get("name").toString());
					laq.id(R.id.btn3).visible().clicked(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Member member = app.getMember();
							member.setCityid(data.get(num + 2).get("id").toString());
							member.setCityname(data.get(num + 2).get("name").toString());
							member.setAreaid("");
							member.setAreaname("");
							app.setMember(member);
							finish();
						}
					});
				}

				layout.addView(v);
			}
		}
	}

	/*
	 * 加载数据
	 */
	public void loadData() {

		// The request sends no parameters.
		Map<String, Object> params = new HashMap<String, Object>();
		aq.progress(new DlgLoading(getAct())).ajax(Const.CITY_LIST, params,
				JSONArray.class, new AjaxCallback<JSONArray>() {
					public void callback(String url, JSONArray json,
							AjaxStatus status) {
						// A null result is treated as a network failure. On success every element
						// is appended first, and the grid is then drawn once.
						if (json != null) {
							for (int i = 0; i < json.length(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("name",
										JSONUtil.getAttrFromJArray(json, i,
												"name"));
								map.put("id",
										JSONUtil.getAttrFromJArray(json, i,
												"id"));
								map.put("py", JSONUtil.getAttrFromJArray(json, i,
										"py"));
								data.add(map);
							}
							addView();
						} else {
							showToast("网络链接失败，请重新尝试", Toast.LENGTH_SHORT);
						}

					}
				});
	}
}
