/*
 * Shows a two-level expandable list of entries for the "types" value passed in the intent.
 * loadData fetches the first level, and each entry's button collapses every entry, then expands
 * the clicked one and loads its second-level rows into that entry the first time. Tapping a
 * second-level row opens ActCSDetails with types, the entry's sickshow, and the row's sicktime and
 * sickpos. The three maps keyed by each entry's button view together hold the state that the click
 * handler uses to collapse all entries.
 */
package com.xy.ycb.act;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.LocationManagerProxy;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.bribetia.base.BaseHatActivity;
import com.bribetia.util.Const;
import com.bribetia.util.JSONUtil;
import com.xy.ycb.R;
import com.xy.ycb.dialog.DlgLoading;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class ActCSList extends BaseHatActivity {

	private LinearLayout layout;
	/**
	 * Button view to the entry's expandable container, which is hidden or shown.
	 */
	private Map<View, View> views;
	/**
	 * Button view to the entry's arrow image.
	 */
	private Map<View, View> viewimg;
	/**
	 * Button view to the entry's title text, recoloured on expand and collapse.
	 */
	private Map<View, View> viewtext;
	private List<Map<String, Object>> data;
	private String types;
	private LocationManagerProxy mLocationManagerProxy;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.loadMainUI(R.layout.base_list);
		dosth();
	}

	public void dosth() {
		setTitleText("服务用心，让您放心");
		views = new HashMap<View, View>();
		viewimg = new HashMap<View, View>();
		viewtext = new HashMap<View, View>();
		data = new ArrayList<Map<String, Object>>();
		types = getIntent().getExtras().getString("types");
		loadData();
	}

	private void addView() {
		layout = (LinearLayout) aq.id(R.id.cont).getView();
		layout.removeAllViews();
		for (int i = 0; i < data.size(); i++) {

			View v = getLayoutInflater().inflate(R.layout.act_cs_list_item,
					null);
			final AQuery laq = new AQuery(v);

			final LinearLayout cont = (LinearLayout) laq.id(R.id.cont).getView();
			final ImageView img = (ImageView) laq.id(R.id.open).getView();
			final TextView text = (TextView) laq.id(R.id.title).getView();

			views.put(laq.id(R.id.btn).getView(), cont);
			viewimg.put(laq.id(R.id.btn).getView(), img);
			viewtext.put(laq.id(R.id.btn).getView(), text);

			final int num = i;
			laq.id(R.id.title).text(data.get(i).get("sickshow").toString());
			laq.id(R.id.btn).clicked(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// collapse every item before expanding the clicked one
					Iterator<View> in = views.keySet().iterator();
					while (in.hasNext()) {
						View view = in.next();
						view.setBackgroundColor(Color.WHITE);
						views.get(view).setVisibility(View.GONE);
						((ImageView) viewimg.get(view)).setImageResource(
								R.drawable.ycb_cs_open);
						((TextView) viewtext.get(view)).setTextColor(
								Color.parseColor(getString(R.color.styletitle)));
					}

					// The rows go into the conts child, while the cont child is what gets shown or
					// hidden.
					loadSecandData(data.get(num).get("sickshow").toString(),
							(LinearLayout) laq.id(R.id.conts).getView());

					v.setBackgroundColor(Color.parseColor("#5C5C5C"));
					text.setTextColor(Color.WHITE);
					cont.setVisibility(View.VISIBLE);
					img.setImageResource(R.drawable.ycb_cs_close);
				}
			});
			layout.addView(v);
		}

	}

	/**
	 * Fills one entry's container with a title row followed by one row per map; the data parameter
	 * is the list loaded for this entry alone.
	 */
	private void addContView(final String sickshow, LinearLayout layout,
			final List<Map<String, Object>> data) {
		layout.removeAllViews();
		View title = getLayoutInflater().inflate(
				R.layout.act_cs_list_item_title, null);
		layout.addView(title);

		for (int i = 0; i < data.size(); i++) {

			View v = getLayoutInflater().inflate(R.layout.act_cs_list_item_cont,
					null);
			AQuery laq = new AQuery(v);

			laq.id(R.id.tv1).text(data.get(i).get("sicktime").toString());
			laq.id(R.id.tv2).text(data.get(i).get("sickpos").toString());

			final int num = i;
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("types", types);
					bundle.putString("sickshow", sickshow);
					bundle.putString("sicktime", data.get(num).get("sicktime")
							.toString());
					bundle.putString("sickpos", data.get(num).get("sickpos")
							.toString());
					skipPage(ActCSDetails.class, bundle);
				}
			});
			layout.addView(v);
		}
	}

	public void loadData() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("params['types']", types);
		aq.progress(new DlgLoading(getAct())).ajax(Const.CS_LIST_FIRST, params,
				JSONArray.class, new AjaxCallback<JSONArray>() {

					@Override
					public void callback(String url, JSONArray object,
							AjaxStatus status) {

						if (object != null) {

							for (int i = 0; i < object.length(); i++) {

								Map<String, Object> map = new HashMap<String, Object>();
								map.put("sickshow", JSONUtil.getAttrFromJArray(
										object, i, "sickshow"));

								data.add(map);
							}
							addView();

						} else {
							showToast("网络链接失败，请重新尝试", Toast.LENGTH_SHORT);
						}
					}
				});
	}

	/**
	 * Loads one entry's second-level rows into cont. Each call builds its own list, so entries
	 * never share rows.
	 */
	public void loadSecandData(final String sickshow, final LinearLayout cont) {
		
		// only load once per item
		if (cont.getChildCount() == 0) {
				final List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("params['types']", types);
				params.put("params['sickshow']", sickshow);

				aq.progress(new DlgLoading(getAct())).ajax(Const.CS_LIST_SECEND, params,
						JSONArray.class, new AjaxCallback<JSONArray>() {

							@Override
							public void callback(String url, JSONArray object,
									AjaxStatus status) {

								if (object != null) {

									for (int i = 0; i < object.length(); i++) {

										Map<String, Object> map = new HashMap<String, Object>();
										map.put("sicktime", JSONUtil
												.getAttrFromJArray(object, i,
														"sicktime"));
										map.put("sickpos", JSONUtil
												.getAttrFromJArray(object, i,
														"sickpos"));

										data.add(map);
									}
									addContView(sickshow,cont,data);
		
								} else {

									showToast("网络链接失败，请重新尝试",
											Toast.LENGTH_SHORT);
								}
							}
						});

		}

	}

}
