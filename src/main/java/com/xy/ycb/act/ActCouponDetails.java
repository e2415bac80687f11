/*
 * Loads one coupon's details from Const.COUPON_DETAILS using the id in the launching intent, then
 * fills the screen. It shows the amount, a title and unit picked by the intent's types extra, the
 * end date, the per-user limits and the notes rendered through ContUtil. The submit button posts
 * the member id and coupon id to Const.COUPON_RECEIVE, shows a toast for the reply and closes the
 * screen. The intent extras must hold id and types as strings, may hold an int type, and are
 * forwarded whole to ActCouponSerList.
 */
package com.xy.ycb.act;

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
import com.bribetia.util.ContUtil;
import com.bribetia.util.JSONUtil;
import com.xy.ycb.R;
import com.xy.ycb.dialog.DlgLoading;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ActCouponDetails extends BaseHatActivity {

	private LinearLayout layout;
	private List<Map<String, Object>> data;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.loadMainUI(R.layout.act_coupon_details);
		dosth();
	}

	public void dosth() {
		setTitleText("优惠卷");
		loadData();
	}

	/*
	 * 加载数据
	 */
	public void loadData() {

		Map<String, Object> params = new HashMap<String, Object>();
		// The intent must carry extras with an id string here, or the lookup fails before any
		// request is sent.
		params.put("params['id']", getIntent().getExtras().getString("id"));
		aq.progress(new DlgLoading(getAct())).ajax(Const.COUPON_DETAILS,
				params, JSONObject.class, new AjaxCallback<JSONObject>() {
					public void callback(String url, JSONObject obj,
							AjaxStatus status) {
						if (obj != null) {
							Log.d("data", obj + "");
							String id = JSONUtil.getAttrFromJson(obj, "id");
							String title = JSONUtil.getAttrFromJson(obj, "title");
							String cityids = JSONUtil.getAttrFromJson(obj,
									"cityids");
							String bizservids = JSONUtil.getAttrFromJson(obj,
									"bizservids");
							String types = JSONUtil
									.getAttrFromJson(obj, "types");
							String amount = JSONUtil
									.getAttrFromJson(obj, "amount");
							String startdate = JSONUtil.getAttrFromJson(obj,
									"startdate");
							String enddate = JSONUtil.getAttrFromJson(obj,
									"enddate");
							String totals = JSONUtil
									.getAttrFromJson(obj, "totals");
							String timesperuser = (JSONUtil.getAttrFromJson(
									obj, "timesperuser"));
							String timesperuserbiz = (JSONUtil
									.getAttrFromJson(obj, "timesperuserbiz"));
							String timesperorder = (JSONUtil
									.getAttrFromJson(obj, "timesperorder"));
							String moneythreshold = (JSONUtil
									.getAttrFromJson(obj, "moneythreshold"));
							String tousers = JSONUtil
									.getAttrFromJson(obj, "tousers");
							String channel = JSONUtil
									.getAttrFromJson(obj, "channel");
							String notes = JSONUtil
									.getAttrFromJson(obj, "notes");

							// The amount is shown first, and the types branches below may
							// overwrite it.
							aq.id(R.id.name).text(amount);
							// The branch is chosen by the types extra in the intent, not by the
							// types field in the response. 0 gives a discount title, 1 gives a
							// free title with no unit, and 2 gives a deduction title with the unit
							// 元.
							if (getIntent().getExtras().getString("types")
									.equals("0")) {
								String name = amount;
								aq.id(R.id.name)
										.text(name.split("")[0]
												+ "."
												+ name.split("")[1]);
								title = "折扣卷";
							} else if (getIntent().getExtras()
									.getString("types").equals("1")) {
								title = "免费卷";
								aq.id(R.id.danwei).text("");
								aq.id(R.id.name).text("免单");
							} else if (getIntent().getExtras()
									.getString("types").equals("2")) {
								aq.id(R.id.danwei).text("元");
								title = "抵扣卷";
							}

							// For any other types value, the title from the response is kept.
							aq.id(R.id.title).text(title);
							// Only the first ten characters of enddate are shown, so it must be at
							// least ten characters long or substring throws.
							aq.id(R.id.info).text(
									"有效期：" + enddate.substring(0, 10) + "；");
							// change maps -1 to the unlimited label; every other value is shown as
							// received.
							aq.id(R.id.count1).text(change(timesperuser));
							aq.id(R.id.count2).text(change(timesperuserbiz));

							new ContUtil(getAct(), notes, R.id.cont, 13, true);

							// An int extra type of 2 hides the submit button. getInt returns 0 for
							// an absent key, so by default the button stays.
							if (getIntent().getExtras().getInt("type") == 2) {
								aq.id(R.id.sumbit).gone();
							}

							aq.id(R.id.sumbit).clicked(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									sumbitData();
								}
							});

							aq.id(R.id.couponser).clicked(
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// The whole extras bundle, including id and types, is
											// passed on to the service list.
											skipPage(ActCouponSerList.class,
													getIntent().getExtras());
										}
									});

						} else {
							showToast("网络链接失败，请重新尝试", Toast.LENGTH_SHORT);
						}

					}
				});
	}

	/**
	 * Any non-null reply closes the screen, including replies that match none of the four codes
	 * and so show no toast. A null reply shows the network toast and keeps the screen open.
	 */
	public void sumbitData() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("params['memberid']", app.getMember().getId());
		params.put("params['couponid']", getIntent().getExtras().getString(
				"id"));
		aq.progress(new DlgLoading(getAct(), "领取中...")).ajax(Const.COUPON_RECEIVE,
				params, String.class, new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object,
							AjaxStatus status) {
						if (object == null) {
							showToast("网络链接失败，请重新尝试", Toast.LENGTH_SHORT);
						} else {
							if ("OK".equals(object)) {
								showToast("领取成功", Toast.LENGTH_SHORT);
							} else if ("NOTOK".equals(object)) {
								showToast("网络异常", Toast.LENGTH_SHORT);
							} else if ("NOT_ENOUGH".equals(object)) {
								showToast("已经没有剩余可以领取", Toast.LENGTH_SHORT);
							} else if ("LIMIT".equals(object)) {
								showToast("用户领取数量已达上限", Toast.LENGTH_SHORT);
							}
							getAct().finish();
						}
					}
				});
	}

	/**
	 * str must not be null. "-1" means no limit, so change("-1") gives 无限制 and change("3") gives
	 * "3".
	 */
	public String change(String str) {
		if (str.equals("-1")) {
			return "无限制";
		} else {
			return str;
		}
	}
}
