/*
 * Shows every review for one service, business or platform service in a single request, chosen by
 * the intent extras "type" and "id", with the "score" extra in the title. dosth picks the endpoint
 * from type. loadData sends the matching id parameter and parses each review into a map in data,
 * masking the phone number on the way, and addView rebuilds the list from data.
 */
package com.xy.ycb.act;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.bribetia.base.BaseHatActivity;
import com.bribetia.util.Const;
import com.bribetia.util.ImageSrcUtil;
import com.bribetia.util.JSONUtil;
import com.xy.ycb.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 评论列表
 * 
 */
public class ActTalkList extends BaseHatActivity {
	private List<Map<String, Object>> data;
	private LinearLayout layout;
	/**
	 * "0" is a service (the default), "1" a platform service and "2" a business. Any other value
	 * keeps the service endpoint and sends no id.
	 */
	private String type = "0";
	private String url = Const.TALK_SERVICE_LIST; // 服务

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.loadMainUI(R.layout.base_list);
		dosth();
	}

	public void dosth() {
		setTitleText("评价（" + (getIntent().getExtras().getString("score")) + "）");
		data = new ArrayList<Map<String, Object>>();
		type = getIntent().getExtras().getString("type");
		// type must be present in the extras; a missing one leaves type null, and equals then
		// throws.
		if (type.equals("2")) {
			url = Const.TALK_BUZ_SERVICE_LIST;
		} else if (type.equals("1")) {
			url = Const.TALK_PLAT_LIST;
		}
		loadData();

	}

	private void addView() {
		layout = (LinearLayout) aq.id(R.id.cont).getView();
		layout.removeAllViews();
		for (int i = 0; i < data.size(); i++) {
			// Each row is built inside its own try, so a row missing a field, such as phone, is
			// left out and the rest still show.
			try {
				View v = getLayoutInflater().inflate(R.layout.act_bus_talk_item, null);
				AQuery laq = new AQuery(v);
				laq.id(R.id.name).text(data.get(i).get("membername").toString() + " (" + data.get(i).get("phone").toString() + ")");
				laq.id(R.id.cont).text(Html.fromHtml(data.get(i).get("cont").toString()));
				laq.id(R.id.date).text(data.get(i).get("datetimes").toString());
				// Loads the image with AQuery's memory cache off and file cache on.
				laq.id(R.id.img).image(data.get(i).get("pic").toString(), false, true);
				// Fills as many stars as score. A score of 4 sets star1 to star4 to ycb_star.
				for (int j = 1; j <= Integer.parseInt(data.get(i).get("score").toString()); j++) {
					int star = layout.getResources().getIdentifier("star" + j, "id", getPackageName());
					laq.id(star).image(R.drawable.ycb_star);
				}
				layout.addView(v);
			} catch (Exception e) {
			}

		}

	}

	public void loadData() {
		// There is no paging: the list is cleared and fetched whole each time.
		data.clear();
		Map<String, Object> map = new HashMap<String, Object>();
		if (type.equals("0")) { // 服务
			map.put("params['bizservid']", getIntent().getExtras().getString("id"));
		} else if (type.equals("2")) { // 商家
			map.put("params['bizid']", getIntent().getExtras().getString("id"));
		} else if (type.equals("1")) { // 平台

			map.put("params['ptservid']", getIntent().getExtras().getString("id"));
		}

		aq.ajax(url, map, JSONArray.class, new AjaxCallback<JSONArray>() {
			@Override
			public void callback(String url, JSONArray object, AjaxStatus status) {
				if (object == null) {
					// On failure only a toast appears, and the rows already on screen stay as they
					// were.
					showToast("网络链接失败，请重新尝试", Toast.LENGTH_SHORT);
				} else {
					try {
						for (int i = 0; i < object.length(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("id", JSONUtil.getAttrFromJArray(object, i, "id"));
							map.put("bizservid", JSONUtil.getAttrFromJArray(object, i, "bizservid"));
							map.put("memberid", JSONUtil.getAttrFromJArray(object, i, "memberid"));
							map.put("membername", JSONUtil.getAttrFromJArray(object, i, "membername"));
							map.put("datetimes", JSONUtil.getAttrFromJArray(object, i, "datetimes"));
							map.put("score", JSONUtil.getAttrFromJArray(object, i, "score"));
							map.put("cont", JSONUtil.getAttrFromJArray(object, i, "cont"));
							try {
								// Keeps the first three and the last four characters of an
								// 11-character number, so "12345678901" becomes "123****8901". A
								// shorter value makes substring throw, phone is not stored, and
								// addView then skips that row.
								String phone = JSONUtil.getAttrFromJArray(object, i, "phone").substring(0, 3) + "****" + JSONUtil.getAttrFromJArray(object, i, "phone").substring(7, 11);
								map.put("phone", phone);
							} catch (Exception e) {
							}
							map.put("pic", ImageSrcUtil.getImgSrc(JSONUtil.getAttrFromJArray(object, i, "pic"), 0));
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
}
