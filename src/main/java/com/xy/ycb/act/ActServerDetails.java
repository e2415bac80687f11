/*
 * Shows one service and lets the member collect it, read its reviews, open its business or buy it.
 * When opened from an order, it can instead show a review or cancel button. dosth reads the extras
 * and wires the buttons, then loadData fetches grab or normal service details, chosen by isgrab,
 * and fills the screen. The name, price, rating and business id are kept in fields for later taps.
 * datamap, which a collect saves, is built in that same callback, and the collect and business
 * taps are wired there too, so they do nothing until the details arrive.
 */
package com.xy.ycb.act;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.bribetia.base.BaseHatActivity;
import com.bribetia.util.Const;
import com.bribetia.util.ContUtil;
import com.bribetia.util.ImageSrcUtil;
import com.bribetia.util.JSONUtil;
import com.xy.ycb.R;
import com.xy.ycb.dialog.DlgLoading;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 服务详情：extras id、cencel、isgrab（平台抢购）；从订单进入时还有 actid、orderid、servnum、donenum、type
 */
public class ActServerDetails extends BaseHatActivity {
	/**
	 * The intent extras. dosth, every tap and both requests read them, so the page must be started
	 * with extras.
	 */
	private Bundle b;
	private boolean isgrab;
	private Map<String, Object> datamap;
	/**
	 * Filled from the details response and null before it arrives, so a buy or review-list tap
	 * before then passes nulls on.
	 */
	private String bizid, name, nowprice, estcount;
	// 收藏列表（ActCollect）读取的字段
	private static final String[] SAVE = { "name", "serv1id", "serv2id", "pubdate", "isonsail", "status",
			"ishomerecommand", "bizname", "bizaddr", "dist", "ordercount", "estcount", "nowprice", "oldprice", "pic" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.loadMainUI(R.layout.act_server_details);
		dosth();
	}

	public void dosth() {
		b = getIntent().getExtras();
		// Only the exact string "true" counts. It picks the grab endpoint and is passed on as type
		// or types "1", else "0".
		isgrab = "true".equals(b.getString("isgrab"));
		setTitleText("服务详情");
		// The icon shows whether a "server" record with this id is already saved locally.
		aq.id(R.id.topRightIcon2).image(isData("server", b.getString("id")) ? R.drawable.ycb_collect : R.drawable.ycb_collect_un);
		aq.id(R.id.topRightIcon2).visible();
		// 从订单进入：显示服务次数，按 type 显示评价或取消订单
		if (b.getBoolean("cencel")) {
			aq.id(R.id.llbuy).gone();
			aq.id(R.id.llbuygone).visible();
			aq.id(R.id.num1).text(b.getString("servnum"));
			aq.id(R.id.num2).text(b.getString("donenum"));
			// type "2" shows the review button btn1, type "1" shows the cancel button btn2, and
			// other values show neither.
			if ("2".equals(b.getString("type")))
				aq.id(R.id.btn1).visible();
			if ("1".equals(b.getString("type")))
				aq.id(R.id.btn2).visible();
		}
		aq.id(R.id.lltalk).clicked(listener);
		aq.id(R.id.buying).clicked(listener);
		aq.id(R.id.btn1).clicked(listener);
		aq.id(R.id.btn2).clicked(listener);
		loadData();
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			switch (v.getId()) {
			case R.id.topRightll:// 收藏
				// A toggle: it deletes the local record if there is one, else saves datamap from
				// the last details response.
				if (isData("server", b.getString("id"))) {
					aq.id(R.id.topRightIcon2).image(R.drawable.ycb_collect_un);
					dataDel("server", b.getString("id"));
					showToast("取消收藏", Toast.LENGTH_SHORT);
				} else {
					aq.id(R.id.topRightIcon2).image(R.drawable.ycb_collect);
					dataSave("server", datamap);
					showToast("收藏成功", Toast.LENGTH_SHORT);
				}
				break;
			case R.id.lltalk:// 评价列表
				bundle.putString("id", b.getString("id"));
				// The review list gets "1" for grab services and "0" otherwise, plus estcount as
				// score.
				bundle.putString("type", isgrab ? "1" : "0");
				bundle.putString("score", estcount);
				skipPage(ActTalkList.class, bundle);
				break;
			case R.id.bizcont:// 商家
				bundle.putString("id", bizid);
				skipPage(ActBusDetails.class, bundle);
				break;
			case R.id.buying:// 购买
				// Member id 0 means not logged in, so the tap opens login instead of the order
				// page.
				if (app.getMember().getId() == 0) {
					skipPage(ActUserLogin.class);
					break;
				}
				bundle.putString("price", nowprice);
				bundle.putString("name", name);
				bundle.putString("id", b.getString("id"));
				bundle.putString("bizid", bizid);
				bundle.putString("types", isgrab ? "1" : "0");
				skipPage(ActOrderSumbit.class, bundle);
				break;
			case R.id.btn1:// 评价
				bundle.putString("id", b.getString("id"));
				bundle.putString("actid", b.getString("actid"));
				// isgrab is only put when true, so ActSendTalk finds it absent otherwise.
				if (isgrab)
					bundle.putString("isgrab", "true");
				skipPage(ActSendTalk.class, bundle);
				break;
			case R.id.btn2:// 取消订单
				cancelOrder();
				break;
			}
		}
	};

	public void loadData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("params['id']", b.getString("id"));
		// Longitude then latitude, joined by a comma; both start as empty strings in Member, so
		// with no location stored this sends just ",".
		map.put("params['pos']", app.getMember().getLongitude() + "," + app.getMember().getLatitude());
		aq.progress(new DlgLoading(getAct())).ajax(isgrab ? Const.GRAB_DETAILS : Const.SERVICE_DETAILS, map,
				JSONObject.class, new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json, AjaxStatus status) {
						// A null json means the request failed or gave no JSON object; the screen
						// keeps its layout defaults.
						if (json == null) {
							showToast("网络链接失败，请重新尝试", Toast.LENGTH_SHORT);
							return;
						}
						name = JSONUtil.getAttrFromJson(json, "name");
						nowprice = JSONUtil.getAttrFromJson(json, "nowprice");
						estcount = JSONUtil.getAttrFromJson(json, "estcount");
						bizid = JSONUtil.getAttrFromJson(json, "bizid");
						aq.id(R.id.name).text(name);
						aq.id(R.id.nowprice).text("￥" + nowprice);
						aq.id(R.id.oldprice).text("￥" + JSONUtil.getAttrFromJson(json, "oldprice"));
						Paint paint = aq.id(R.id.oldprice).getTextView().getPaint();
						// Adds strike-through to the old price and keeps the other paint flags.
						paint.setFlags(paint.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
						aq.id(R.id.ordercount).text("已售  " + JSONUtil.getAttrFromJson(json, "ordercount"));
						// The rating as an integer fills star1 to star5 up to it. The ids are
						// looked up by name, so the layout needs all five; e.g. 3 fills star1 to
						// star3 and empties star4 and star5.
						int stars = JSONUtil.getAttrFromJsonForInt(json, "estcount");
						for (int j = 1; j <= 5; j++) {
							int rid = getResources().getIdentifier("star" + j, "id", getPackageName());
							aq.id(rid).image(j <= stars ? R.drawable.ycb_star : R.drawable.ycb_star_un);
						}
						String pic = ImageSrcUtil.getImgSrc(JSONUtil.getAttrFromJson(json, "pic"), 0);
						aq.id(R.id.pic).image(pic, false, true);
						// If the built address is only the domain plus "/", the placeholder is
						// shown instead.
						if (pic.equals(Const.DOMAIN + "/"))
							aq.id(R.id.pic).image(R.drawable.unload_big);
						new ContUtil(getAct(), JSONUtil.getAttrFromJson(json, "cont"), R.id.sercont, 14, true);

						// 商家
						LinearLayout layout = (LinearLayout) aq.id(R.id.bizcont).getView();
						// Cleared first, so a reload does not stack a second business row.
						layout.removeAllViews();
						View v = getLayoutInflater().inflate(R.layout.act_server_biz_item, null);
						AQuery laq = new AQuery(v);
						laq.id(R.id.bizname).text(JSONUtil.getAttrFromJson(json, "bizname"));
						laq.id(R.id.bizaddr).text(JSONUtil.getAttrFromJson(json, "bizaddr"));
						layout.addView(v);
						aq.id(R.id.bizcont).clicked(listener);

						// 收藏数据
						datamap = new HashMap<String, Object>();
						for (String key : SAVE)
							datamap.put(key, JSONUtil.getAttrFromJson(json, key));
						datamap.put("id", b.getString("id"));
						datamap.put("bizid", bizid);
						datamap.put("isgrab", isgrab + "");
						// Wired only now, so datamap is set by the time a collect tap saves it; if
						// loading fails, collecting stays inactive.
						aq.id(R.id.topRightll).clicked(listener);
					}
				});
	}

	/**
	 * Cancels the order in the orderid extra for the current member. Only a body of exactly "OK"
	 * counts as success and closes the page.
	 */
	public void cancelOrder() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("params['id']", b.getString("orderid"));
		map.put("params['memberid']", app.getMember().getId());
		aq.progress(new DlgLoading(getAct(), "取消订单中...")).ajax(Const.ORDER_REMOVE, map, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object, AjaxStatus status) {
						if (object == null) {
							showToast("网络链接失败，请重新尝试", Toast.LENGTH_SHORT);
						} else if (object.equals("OK")) {
							showToast("取消申请已提交", Toast.LENGTH_SHORT);
							finish();
						} else {
							showToast("取消订单失败", Toast.LENGTH_SHORT);
						}
					}
				});
	}
}
