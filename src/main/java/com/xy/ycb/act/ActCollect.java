/*
 * Shows the user's saved favourites from the activity's cache data, split across three tab
 * buttons. Tab 0 reads the cached "server" array into service cards, and tab 1 reads "replay" into
 * article rows. Each tab click restyles the buttons, sets choose and calls loadData. loadData
 * clears data, rebuilds it from the matching array and redraws through addView. Tapping a service
 * opens ActServerDetails, and tapping an article opens ActRepalyDetails with that article's
 * fields. A toast reports when the selected tab has no entries.
 */
package com.xy.ycb.act;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.bribetia.base.BaseHatActivity;
import com.bribetia.util.ImageSrcUtil;
import com.bribetia.util.JSONUtil;
import com.xy.ycb.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class ActCollect extends BaseHatActivity {

	private LinearLayout layout;
	private List<Map<String, Object>> data;
	/**
	 * Selected tab, 0, 1 or 2. The listener sets it, and loadData and addView read it to pick the
	 * cached array and the row layout. It starts at 0, so the first load shows services.
	 */
	private int choose = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.loadMainUI(R.layout.act_collect);
		dosth();
	}

	public void dosth() {
		setTitleText("我的收藏");
		// All three tab buttons share one listener that switches on the view id.
		aq.id(R.id.btn1).clicked(listener);
		aq.id(R.id.btn2).clicked(listener);
		aq.id(R.id.btn3).clicked(listener);
		data = new ArrayList<Map<String, Object>>();
		loadData();
	}

	private void addView() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.cont);
		// Old rows are removed so switching tabs replaces the list instead of stacking rows.
		layout.removeAllViews();

		for (int i = 0; i < data.size(); i++) {
			// Only choose values 0 and 1 have a row layout; any other value adds no views for the
			// entries.
			if (choose == 0) {
				View v = getLayoutInflater().inflate(R.layout.act_server_item,
						null);
				AQuery laq = new AQuery(v);

				// pic was already passed through ImageSrcUtil in loadData, so it is loaded as
				// stored.
				laq.id(R.id.img).image(data.get(i).get("pic").toString(),
						false, true);

				laq.id(R.id.title).text(data.get(i).get("name").toString());
				laq.id(R.id.addr).text(data.get(i).get("bizname").toString());
				laq.id(R.id.addrs).text(data.get(i).get("bizaddr").toString());
				laq.id(R.id.llrice).gone();
				laq.id(R.id.tv1).text(
						"￥" + data.get(i).get("nowprice").toString());
				laq.id(R.id.tv2).text(
						"￥" + data.get(i).get("oldprice").toString());
				// Strikes through the old price by OR-ing the strike flag into the paint's
				// existing flags, which leaves the other flags set.
				Paint paint = laq.id(R.id.tv2).getTextView().getPaint();
				paint.setFlags(paint.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

				laq.id(R.id.tv3)
						.text("已售  "
								+ data.get(i).get("ordercount").toString());

				// show one star view per rating point
				for (int j = 1; j <= Integer.parseInt(data.get(i)
						.get("estcount").toString()); j++) {
					// Star views are found by name, star1, star2 and so on, among the package's id
					// resources, so an estcount of 3 makes star1 to star3 visible. estcount must
					// parse as an int, or parseInt throws.
					int star = v.getResources().getIdentifier("star" + j, "id",
							getPackageName());
					laq.id(star).visible();
				}

				// num holds this row's index so the click handler can read the right entry later.
				final int num = i;
				laq.id(v).clicked(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						// The detail screen always gets cencel as false. isgrab is added only when
						// the stored value is the text "true", so in every other case the key is
						// absent.
						bundle.putBoolean("cencel", false);
						bundle.putString("id", data.get(num).get("id")
								.toString());
						if (data.get(num).get("isgrab").toString()
								.equals("true")) {
							bundle.putString("isgrab", "true");
						}
						skipPage(ActServerDetails.class, bundle);

					}
				});

				layout.addView(v);
			} else if (choose == 1) {
				View v = getLayoutInflater().inflate(
						R.layout.act_replay_list_item, null);
				AQuery laq = new AQuery(v);

				laq.id(R.id.title).text(data.get(i).get("title").toString());
				laq.id(R.id.date).text(data.get(i).get("pubdate").toString());
				laq.id(R.id.cont).text(data.get(i).get("summary").toString());
				laq.id(R.id.img).image(data.get(i).get("img").toString(), false,
						true);

				final int num = i;
				// Every field the article detail screen needs is copied from the stored map into
				// the bundle.
				aq.id(v).clicked(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();

						bundle.putString("id", data.get(num).get("id")
								.toString());
						bundle.putString("title",
								data.get(num).get("title").toString());
						bundle.putString("summary",
								data.get(num).get("summary").toString());
						bundle.putString("pubdate",
								data.get(num).get("pubdate").toString());
						bundle.putString("tags", data.get(num).get("tags")
								.toString());
						bundle.putString("viewcount",
								data.get(num).get("viewcount").toString());
						bundle.putString("img", data.get(num).get("img")
								.toString());
						// The cast requires the value stored under types to be an Integer, as
						// placed there by the ForInt helper in loadData.
						bundle.putInt("types", (Integer) data.get(num).get("types"));
						skipPage(ActRepalyDetails.class, bundle);
					}
				});

				layout.addView(v);
			}

		}
	}

	/*
	 * 加载数据
	 */
	public void loadData() {
		// Cleared first so a tab switch replaces the entries instead of appending to them.
		data.clear();

		JSONArray json;
		try {
			if (choose == 0) {
				json = getCacheData().getAsJSONArray("server");
				if (json != null) {
					for (int i = 0; i < json.length(); i++) {
						// Null entries are skipped, because JSONObject.NULL prints as "null". A
						// string element that reads "null" is skipped too.
						if (!json.get(i).toString().equals("null")) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("name",
									JSONUtil.getAttrFromJArray(json, i, "name"));
							map.put("serv1id",
									JSONUtil.getAttrFromJArray(json, i,
											"serv1id"));
							map.put("id",
									JSONUtil.getAttrFromJArray(json, i, "id"));
							map.put("bizid",
									JSONUtil.getAttrFromJArray(json, i, "bizid"));
							map.put("serv2id",
									JSONUtil.getAttrFromJArray(json, i,
											"serv2id"));
							map.put("pubdate",
									JSONUtil.getAttrFromJArray(json, i,
											"pubdate"));
							map.put("isonsail",
									JSONUtil.getAttrFromJArray(json, i,
											"isonsail"));
							map.put("status",
									JSONUtil.getAttrFromJArray(json, i, "status"));
							map.put("ishomerecommand",
									JSONUtil.getAttrFromJArray(json, i,
											"ishomerecommand"));
							map.put("bizname",
									JSONUtil.getAttrFromJArray(json, i,
											"bizname"));
							map.put("bizaddr",
									JSONUtil.getAttrFromJArray(json, i,
											"bizaddr"));
							map.put("dist",
									JSONUtil.getAttrFromJArray(json, i, "dist"));
							map.put("isgrab",
									JSONUtil.getAttrFromJArray(json, i,
											"isgrab"));
							// Counts and prices are stored through the ForInt helper; addView
							// turns them back into text with toString.
							map.put("ordercount",
									JSONUtil.getAttrFromJArrayForInt(json, i,
											"ordercount"));
							map.put("estcount",
									JSONUtil.getAttrFromJArrayForInt(json, i,
											"estcount"));
							map.put("nowprice",
									JSONUtil.getAttrFromJArrayForInt(json, i,
											"nowprice"));
							map.put("oldprice",
									JSONUtil.getAttrFromJArrayForInt(json, i,
											"oldprice"));
							// The picture path is converted by ImageSrcUtil before it is stored,
							// so addView can load the stored value directly.
							map.put("pic",
									ImageSrcUtil.getImgSrc(JSONUtil
											.getAttrFromJArray(json, i, "pic"),
											0));
							data.add(map);
						}
					}
				}

			} else if (choose == 1) {
				json = getCacheData().getAsJSONArray("replay");
				if (json != null) {
					for (int i = 0; i < json.length(); i++) {
						if (!json.get(i).toString().equals("null")) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("id",
									JSONUtil.getAttrFromJArray(json, i, "id"));
							map.put("title",
									JSONUtil.getAttrFromJArray(json, i, "title"));
							map.put("summary",
									JSONUtil.getAttrFromJArray(json, i,
											"summary"));
							map.put("pubdate",
									JSONUtil.getAttrFromJArray(json, i,
											"pubdate"));
							map.put("tags", JSONUtil.getAttrFromJArray(json, i,
									"tags"));
							map.put("viewcount",
									JSONUtil.getAttrFromJArrayForInt(json, i,
											"viewcount"));
							map.put("types",
									JSONUtil.getAttrFromJArrayForInt(json, i,
											"types"));
							map.put("img", JSONUtil.getAttrFromJArray(json, i,
									"img"));
							data.add(map);
						}
					}
				}
				addView();
			} else if (choose == 2) {
				json = getCacheData().getAsJSONArray("biz");
			}
		} catch (JSONException e) {
			// If reading an element fails, the error is printed and the list is still redrawn with
			// the entries added before the failure.
			e.printStackTrace();
		}
		// Placed after the try, so the list is redrawn even when the cached array is missing or
		// parsing stopped part way.
		addView();

		// No entries, whether from a missing array or only null elements, gives a toast.
		if (data.size() == 0) {
			showToast("未找到数据", Toast.LENGTH_SHORT);
		}

	}

	/**
	 * Gives the tapped tab its rounded background and white text, and sets the other two to
	 * transparent with black text, then reloads. An unknown id leaves choose unchanged but still
	 * reloads.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn1:
				aq.id(R.id.btn1).background(R.drawable.act_collect_round_left);
				aq.id(R.id.btn2).backgroundColor(Color.TRANSPARENT);
				aq.id(R.id.btn3).backgroundColor(Color.TRANSPARENT);
				aq.id(R.id.btn1).textColor(Color.WHITE);
				aq.id(R.id.btn2).textColor(Color.BLACK);
				aq.id(R.id.btn3).textColor(Color.BLACK);
				choose = 0;
				break;

			case R.id.btn2:
				aq.id(R.id.btn2)
						.background(R.drawable.act_collect_round_center);
				aq.id(R.id.btn1).backgroundColor(Color.TRANSPARENT);
				aq.id(R.id.btn3).backgroundColor(Color.TRANSPARENT);
				aq.id(R.id.btn2).textColor(Color.WHITE);
				aq.id(R.id.btn1).textColor(Color.BLACK);
				aq.id(R.id.btn3).textColor(Color.BLACK);
				choose = 1;
				break;
			case R.id.btn3:
				aq.id(R.id.btn3).background(R.drawable.act_collect_round_right);
				aq.id(R.id.btn2).backgroundColor(Color.TRANSPARENT);
				aq.id(R.id.btn1).backgroundColor(Color.TRANSPARENT);
				aq.id(R.id.btn3).textColor(Color.WHITE);
				aq.id(R.id.btn2).textColor(Color.BLACK);
				aq.id(R.id.btn1).textColor(Color.BLACK);
				choose = 2;
				break;
			}
			loadData();
		}
	};
}
