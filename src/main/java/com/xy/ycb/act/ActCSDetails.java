/*
 * Shows the three values passed in the intent as a header, then fetches the rows that match them
 * and lists each row's check position and reason. The request runs once, from onCreate, and its
 * callback fills data and draws the rows.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class ActCSDetails extends BaseHatActivity {

	private List<Map<String, Object>> data;
	private LinearLayout layout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.loadMainUI(R.layout.act_cs_details);
		dosth();
	}

	/**
	 * The extras must be non-null and hold "sickshow", "sicktime" and "sickpos"; the same values
	 * are sent again by loadData.
	 */
	public void dosth() {

		setTitleText("服务用心，让您放心");

		aq.id(R.id.tv1).text(getIntent().getExtras().getString("sickshow"));
		aq.id(R.id.tv2).text(getIntent().getExtras().getString("sicktime"));
		aq.id(R.id.tv3).text(getIntent().getExtras().getString("sickpos"));

		data = new ArrayList<Map<String, Object>>();
		loadData();
	}

	/**
	 * Clears the container and inflates one row per map in data.
	 */
	private void addView() {
		layout = (LinearLayout) aq.id(R.id.cont).getView();
		layout.removeAllViews();

		for (int i = 0; i < data.size(); i++) {

			View v = getLayoutInflater().inflate(R.layout.act_cs_details_item,
					null);
			AQuery laq = new AQuery(v);

			laq.id(R.id.tv1).text(data.get(i).get("checkpos").toString());
			laq.id(R.id.tv2).text(data.get(i).get("sickreason").toString());

			layout.addView(v);
		}

	}

	/**
	 * Sends "types" together with the three header values, so all four must arrive from ActCSList.
	 */
	public void loadData() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("params['types']", getIntent().getExtras().getString("types"));
		params.put("params['sickshow']", getIntent().getExtras().getString("sickshow"));
		params.put("params['sicktime']", getIntent().getExtras().getString("sicktime"));
		params.put("params['sickpos']", getIntent().getExtras().getString("sickpos"));

		aq.progress(new DlgLoading(getAct())).ajax(Const.CS_DETAILS, params,
				JSONArray.class, new AjaxCallback<JSONArray>() {

					@Override
					public void callback(String url, JSONArray object,
							AjaxStatus status) {

						if (object != null) {

							for (int i = 0; i < object.length(); i++) {

								Map<String, Object> map = new HashMap<String, Object>();
								map.put("checkpos", JSONUtil.getAttrFromJArray(object, i, "checkpos"));
								map.put("sickreason", JSONUtil.getAttrFromJArray(object, i, "sickreason"));

								data.add(map);

							}
							addView();
						} else {

							// On failure only a toast is shown, and the list stays empty.
							showToast("网络链接失败，请重新尝试", Toast.LENGTH_SHORT);
						}
					}
				});
	}

}
