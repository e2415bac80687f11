/*
 * Fetches the coupons that can be used for an order and lists them, returning the one the user
 * picks to the calling screen. loadData sends the service ids, member id, total price and business
 * id from the intent to the server and copies each returned coupon into data. addView then builds
 * one row per coupon, labelled by type: discount, free, or deduction in 元. Tapping a row sets
 * result code 1 with the coupon's title, type, amount and coupon id, then finishes. A tab listener
 * can switch types and reload the list.
 */
package com.xy.ycb.act;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 优惠卷
 */
public class ActOrderCouponList extends BaseHatActivity {

	/**
	 * One map per coupon, holding the server fields copied in loadData.
	 */
	private List<Map<String, Object>> data;
	private LinearLayout layout;
	/**
	 * Set by the tab listener to 0 for btn1 or 1 for btn2.
	 */
	private int types = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.loadMainUI(R.layout.act_order_coupon_list);
		dosth();
	}

	/**
	 * 应有处理
	 */
	public void dosth() {
		setTitleText("优惠卷");
		data = new ArrayList<Map<String, Object>>();
		loadData();
	}

	/**
	 * 添加view
	 */
	private void addView() {
		// Existing rows are removed so each rebuild shows only the current contents of data.
		layout = (LinearLayout) aq.id(R.id.cont).getView();
		layout.removeAllViews();
		for (int i = 0; i < data.size(); i++) {
			View v = getLayoutInflater().inflate(R.layout.act_coupon_list_item,
					null);
			AQuery laq = new AQuery(v);
			String title = "";
			// The amount is the default label; types "0" and "1" overwrite it below.
			laq.id(R.id.name).text(data.get(i).get("amount")
					.toString());
			// types "0" is a discount, shown as its first two characters with a dot between them.
			// For example, "85" is shown as "8.5".
			if (data.get(i).get("types").toString().equals("0")) {
				String name = data.get(i).get("amount").toString();
				laq.id(R.id.name).text(name.split("")[0] + "."
						+ name.split("")[1]);
				title = "折扣卷";
			} else if (data.get(i).get("types").toString().equals("1")) {
				// A free coupon shows 免单 with no unit label.
				laq.id(R.id.danwei).text("");
				laq.id(R.id.name).text("免单");
				title = "免费卷";
			} else if (data.get(i).get("types").toString().equals("2")) {
				// A deduction coupon keeps the amount label and adds the 元 unit.
				laq.id(R.id.danwei).text("元");
				title = "抵扣卷";
			}
			laq.id(R.id.title).text(title);
			// Shows the first ten characters of enddate, so enddate must have at least ten
			// characters or substring throws.
			laq.id(R.id.info).text("有效期："
					+ data.get(i).get("enddate").toString().substring(0, 10)
					+ "；");
			// Final copies are needed by the anonymous listener; num indexes data when the row is
			// tapped.
			final String ti = title;
			final int num = i;
			aq.id(v).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("title", ti);
					bundle.putString("type", data.get(num).get("types")
							.toString());
					bundle.putString("price", data.get(num).get("amount")
							.toString());
					bundle.putString("id", data.get(num).get("couponid")
							.toString());
					Intent intent = new Intent();
					intent.putExtras(bundle);
					// The caller reads title, type, price (the amount) and id (the couponid) from
					// this result intent.
					setResult(1, intent);
					finish();
				}
			});
			layout.addView(v);
		}
	}

	public void loadData() {
		Map<String, Object> params = new HashMap<String, Object>();
		// Requires the id, price and bizid extras in the starting intent.
		Log.d("data", getIntent().getExtras().getString("id") + " "
				+ app.getMember().getId() + " "
				+ getIntent().getExtras().getString("price") + " "
				+ getIntent().getExtras().getString("bizid"));
		params.put("params['bizservids']", getIntent().getExtras()
				.getString("id"));
		params.put("params['memberid']", app.getMember().getId());
		params.put("params['totalprice']", getIntent().getExtras()
				.getString("price"));
		params.put("params['bizid']", getIntent().getExtras()
				.getString("bizid"));
		aq.ajax(Const.COUPON_USE, params, JSONArray.class,
				new AjaxCallback<JSONArray>() {
					@Override
					public void callback(String url, JSONArray object,
							AjaxStatus status) {
						// When no array comes back, a toast is shown and the list stays as it was.
						if (object == null) {
							showToast("网络链接失败，请重新尝试", Toast.LENGTH_SHORT);
						} else {
							try {
								// Coupons are appended to data, and addView redraws the whole list
								// from it.
								for (int i = 0; i < object.length(); i++) {
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("id", JSONUtil.getAttrFromJArray(
											object, i, "id"));
									map.put("couponid", JSONUtil
											.getAttrFromJArray(object, i,
													"couponid"));
									map.put("memberid", JSONUtil
											.getAttrFromJArray(object, i,
													"memberid"));
									map.put("types", JSONUtil
											.getAttrFromJArray(object, i,
													"types"));
									map.put("startdate", JSONUtil
											.getAttrFromJArray(object, i,
													"startdate"));
									map.put("enddate", JSONUtil
											.getAttrFromJArray(object, i,
													"enddate"));
									map.put("amount", JSONUtil
											.getAttrFromJArray(object, i,
													"amount"));
									map.put("status", JSONUtil
											.getAttrFromJArray(object, i,
													"status"));
									map.put("bizservids",
											JSONUtil.getAttrFromJArray(object,
													i, "bizservids"));
									map.put("timesperuserbiz", JSONUtil
											.getAttrFromJArray(object, i,
													"timesperuserbiz"));
									map.put("moneythreshold", JSONUtil
											.getAttrFromJArray(object, i,
													"moneythreshold"));
									map.put("img", JSONUtil
											.getAttrFromJArray(object, i, "img"));
									data.add(map);
								}
								addView();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * Turns "-1" into 无限制 (unlimited) and returns any other value unchanged.
	 */
	public String change(String value) {
		if (value.equals("-1"))
			return "无限制";
		else
			return value;
	}

	/**
	 * Handles the two tabs btn1 and btn2, looking up each button, text and underline id by name
	 * for i equal to 1 and 2.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			for (int i = 1; i <= 2; i++) {
				int btnid = getResources().getIdentifier("btn" + i, "id",
						getPackageName());
				int tvid = getResources().getIdentifier("tv" + i, "id",
						getPackageName());
				int lineid = getResources().getIdentifier("line" + i, "id",
						getPackageName());
				// The clicked tab gets the stylefont color and a visible underline; the other tab
				// gets styletitle and a hidden underline.
				if (v.getId() == btnid) {
					aq.id(tvid).textColor(Color
							.parseColor(getString(R.color.stylefont)));
					aq.id(lineid).visible();
					types = i - 1;
					// data is cleared before reloading because loadData appends to it and would
					// otherwise show the old coupons along with the new.
					data.clear();
				    loadData();
				} else {
					aq.id(tvid).textColor(Color
							.parseColor(getString(R.color.styletitle)));
					aq.id(lineid).invisible();
				}
			}
		}
	};

}
