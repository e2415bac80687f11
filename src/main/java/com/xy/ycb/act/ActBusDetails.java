/*
 * Shows one business's details page, identified by the "id" intent extra, from two independent
 * requests that dosth starts. loadData fetches the business record, fills the header views, wires
 * the phone view and four info buttons, and turns the "bizserv" array into the data list that
 * addViewCont renders. loadTalkData fetches the ratings into talkdata, computes their count and
 * average, and calls addViewTalk to show the first three. The two callbacks can finish in either
 * order because each fills its own list, though both reuse the layout field as a scratch
 * container.
 */
package com.xy.ycb.act;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.bribetia.base.BaseHatActivity;
import com.bribetia.util.Const;
import com.bribetia.util.ImageSrcUtil;
import com.bribetia.util.JSONUtil;
import com.bribetia.util.ShareUtil;
import com.bribetia.util.SystemWidgetUtil;
import com.xy.ycb.R;
import com.xy.ycb.dialog.DlgLoading;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActBusDetails extends BaseHatActivity {
	private List<Map<String, Object>> data;
	private LinearLayout layout;
	/**
	 * True while the QR code panel is shown in place of the picture area; the showcode button
	 * flips it on each press.
	 */
	private boolean isshow = false;
	private String talkscore;
	/**
	 * Number of ratings from the last ratings load; it stays 0 until that callback runs, so
	 * pressing the talk button earlier sends "0".
	 */
	private int talkcount;
	private List<Map<String, Object>> talkdata;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.loadMainUI(R.layout.act_bus_details);
		dosth();
	}

	/**
	 * Must run after loadMainUI, because every aq.id lookup here targets views of act_bus_details.
	 */
	public void dosth() {
		data = new ArrayList<Map<String, Object>>();
		aq.id(R.id.inHeader).gone();
		this.loadData();
		aq.id(R.id.talk).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// The ratings list page receives the business id, a fixed type "2", and the rating
				// count under the "score" key.
				bundle.putString("id", getIntent().getExtras().getString("id"));
				bundle.putString("type", "2");
				bundle.putString("score", talkcount + "");
				skipPage(ActTalkList.class, bundle);
			}
		});
		aq.id(R.id.back).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		aq.id(R.id.share).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareUtil share = new ShareUtil(getAct());
				share.showShare();
			}
		});
		this.loadTalkData();
		// 只有绑定该商家的会员才能查看二维码
		if (!app.getMember().getBindbizid()
				.equals(getIntent().getExtras().getString("id")))
			aq.id(R.id.showcode).gone();
		// Each press swaps which of llpic and code is visible, and isshow records the current
		// state so that the next press reverses it.
		aq.id(R.id.showcode).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isshow) {
					aq.id(R.id.llpic).visible();
					aq.id(R.id.code).gone();
					isshow = false;
				} else {
					aq.id(R.id.llpic).gone();
					aq.id(R.id.code).visible();
					isshow = true;
				}
			}
		});

	}

	/**
	 * Rebuilds contserver from scratch with one inflated row per entry in data, so a repeated call
	 * does not duplicate rows; each row opens ActServerDetails with that service's id and "cencel"
	 * set to false.
	 */
	private void addViewCont() {
		layout = (LinearLayout) aq.id(R.id.contserver).getView();
		layout.removeAllViews();
		for (int i = 0; i < data.size(); i++) {
			View v = getLayoutInflater().inflate(R.layout.act_bus_server_item,
					null);
			AQuery laq = new AQuery(v);
			// A missing "pic" value falls back to the local placeholder drawable.
			if (data.get(i).get("pic") != null)
				laq.id(R.id.imghead).image(data.get(i).get("pic").toString(),
						false, true);
			else
				laq.id(R.id.imghead).image(R.drawable.unload_small);
			laq.id(R.id.title).text(data.get(i).get("name").toString());
			laq.id(R.id.tv1).text("￥" + data.get(i).get("nowprice").toString());
			laq.id(R.id.tv2).text("￥" + data.get(i).get("oldprice").toString());
			Paint paint = laq.id(R.id.tv2).getTextView().getPaint();
			// OR-ing in the strike-through flag keeps the paint's existing flags, so the old price
			// is drawn crossed out.
			paint.setFlags(paint.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			// The loop index is copied to a final local so that the click listener captures this
			// row's position.
			final int num = i;
			laq.id(v).clicked(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putBoolean("cencel", false);
					bundle.putString("id", data.get(num).get("id").toString());
					skipPage(ActServerDetails.class, bundle);
				}
			});
			layout.addView(v);
		}
	}

	/**
	 * Shows at most the first three ratings; the full list is reached through the talk button.
	 */
	private void addViewTalk() {
		layout = (LinearLayout) aq.id(R.id.conttalk).getView();
		layout.removeAllViews();
		for (int i = 0; i < 3 && i < talkdata.size(); i++) {
			View v = getLayoutInflater().inflate(R.layout.act_bus_talk_item,
					null);
			AQuery laq = new AQuery(v);
			laq.id(R.id.name).text(
					talkdata.get(i).get("membername").toString() + " ("
							+ talkdata.get(i).get("phone").toString() + ")");
			laq.id(R.id.cont).text(
					Html.fromHtml(talkdata.get(i).get("cont").toString()));
			laq.id(R.id.date).text(talkdata.get(i).get("datetimes").toString());
			if (talkdata.get(i).get("pic") != null)
				laq.id(R.id.img).image(talkdata.get(i).get("pic").toString(),
						false, true);
			// Lights stars by resolving ids named star1, star2 and so on inside the row, e.g. a
			// score of "4" fills star1 to star4; a score that is not an integer string throws
			// NumberFormatException, which loadTalkData's try block catches.
			for (int j = 1; j <= Integer.parseInt(talkdata.get(i).get("score")
					.toString()); j++) {
				int rid = layout.getResources().getIdentifier("star" + j, "id",
						getPackageName());
				laq.id(rid).image(R.drawable.ycb_star);
			}
			layout.addView(v);
		}
	}

	/**
	 * Posts the business id as params['id'] while a DlgLoading dialog shows progress; a null
	 * response only shows a toast and leaves the page unfilled.
	 */
	public void loadData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("params['id']", getIntent().getExtras().getString("id"));
		aq.progress(new DlgLoading(getAct())).ajax(Const.SERVICE_BIZ, map,
				JSONObject.class, new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject object,
							AjaxStatus status) {
						if (object != null) {
							aq.id(R.id.title).text(
									JSONUtil.getAttrFromJson(object, "name"));
							aq.id(R.id.addr).text(
									JSONUtil.getAttrFromJson(object, "addr"));
							final String phone = JSONUtil.getAttrFromJson(
									object, "phone");
							final String infoshow = JSONUtil.getAttrFromJson(
									object, "infoshow");
							final String servshow = JSONUtil.getAttrFromJson(
									object, "servshow");
							final String expertshow = JSONUtil.getAttrFromJson(
									object, "expertshow");
							final String newsshow = JSONUtil.getAttrFromJson(
									object, "newsshow");
							// One listener serves the phone view and all four buttons, branching
							// on the clicked view's id; each button opens ActBusInfo with its own
							// title and the matching HTML field captured from this response.
							OnClickListener lisenter = new OnClickListener() {
								@Override
								public void onClick(View v) {
									Bundle bundle = new Bundle();
									switch (v.getId()) {
									case R.id.phone:
										SystemWidgetUtil.call(getAct(), phone);
										break;
									case R.id.btn1:
										bundle.putString("title", "门店信息");
										bundle.putString("cont", infoshow);
										skipPage(ActBusInfo.class, bundle);
										break;
									case R.id.btn2:
										bundle.putString("title", "服务展示");
										bundle.putString("cont", servshow);
										skipPage(ActBusInfo.class, bundle);
										break;
									case R.id.btn3:
										bundle.putString("title", "专家团队");
										bundle.putString("cont", expertshow);
										skipPage(ActBusInfo.class, bundle);
										break;
									case R.id.btn4:
										bundle.putString("title", "最新动态");
										bundle.putString("cont", newsshow);
										skipPage(ActBusInfo.class, bundle);
										break;
									default:
										break;
									}
								}
							};
							String pic = ImageSrcUtil.getImgSrc(
									JSONUtil.getAttrFromJson(object, "pic"), 0);
							aq.id(R.id.pic).image(pic, false, true);
							// When getImgSrc yields only Const.DOMAIN + "/", the large placeholder
							// replaces the remote load.
							if (pic.equals(Const.DOMAIN + "/"))
								aq.id(R.id.pic).image(R.drawable.unload_big);

							String logo = ImageSrcUtil.getImgSrc(
									JSONUtil.getAttrFromJson(object,
											"mainfixpic"), 0);
							aq.id(R.id.logo).image(logo, false, true);
							aq.id(R.id.logoname).text(
									JSONUtil.getAttrFromJson(object,
											"mainfixname"));
							// The QR code URL is Const.DOMAINFUN + "assets/bizqrcode/" + the
							// "spreadqr" field.
							aq.id(R.id.codeimg).image(
									Const.DOMAINFUN
											+ "assets/bizqrcode/"
											+ JSONUtil.getAttrFromJson(object,
													"spreadqr"), false, true);
							aq.id(R.id.phone).clicked(lisenter);
							aq.id(R.id.btn1).clicked(lisenter);
							aq.id(R.id.btn2).clicked(lisenter);
							aq.id(R.id.btn3).clicked(lisenter);
							aq.id(R.id.btn4).clicked(lisenter);
							aq.id(R.id.title).text(
									JSONUtil.getAttrFromJson(object, "name"));

							JSONArray array = JSONUtil.getJAryFrom(object,
									"bizserv");
							for (int i = 0; i < array.length(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("name", JSONUtil.getAttrFromJArray(
										array, i, "name"));
								map.put("serv1id", JSONUtil.getAttrFromJArray(
										array, i, "serv1id"));
								map.put("id", JSONUtil.getAttrFromJArray(array,
										i, "id"));
								map.put("serv2id", JSONUtil.getAttrFromJArray(
										array, i, "serv2id"));
								map.put("pubdate", JSONUtil.getAttrFromJArray(
										array, i, "pubdate"));
								map.put("isonsail", JSONUtil.getAttrFromJArray(
										array, i, "isonsail"));
								map.put("status", JSONUtil.getAttrFromJArray(
										array, i, "status"));
								map.put("ishomerecommand",
										JSONUtil.getAttrFromJArray(array, i,
												"ishomerecommand"));
								map.put("dist", JSONUtil.getAttrFromJArray(
										array, i, "dist"));
								map.put("ordercount",
										JSONUtil.getAttrFromJArrayForInt(array,
												i, "ordercount"));
								map.put("estcount",
										JSONUtil.getAttrFromJArrayForInt(array,
												i, "estcount"));
								map.put("nowprice", JSONUtil.getAttrFromJArray(
										array, i, "nowprice"));
								map.put("oldprice", JSONUtil.getAttrFromJArray(
										array, i, "oldprice"));
								map.put("pic", ImageSrcUtil.getImgSrc(
										JSONUtil.getAttrFromJArray(array, i,
												"pic"), 0));
								// Entries whose "name" is null are dropped, so addViewCont can
								// call toString on every name.
								if (JSONUtil.getAttrFromJArray(array, i, "name") != null)
									data.add(map);
							}
							// data is only appended to here and never cleared; dosth creates it
							// once per activity.
							addViewCont();
						} else
							showToast("网络链接失败，请重新尝试", Toast.LENGTH_SHORT);
					}
				});
	}

	/**
	 * 加载评价信息
	 */
	public void loadTalkData() {
		// A fresh list on each call, so a repeated load replaces the previous ratings rather than
		// extending them.
		talkdata = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("params['bizid']", getIntent().getExtras().getString("id"));
		aq.ajax(Const.TALK_BUZ_SERVICE_LIST, map, JSONArray.class,
				new AjaxCallback<JSONArray>() {
					@Override
					public void callback(String url, JSONArray object,
							AjaxStatus status) {
						if (object != null)
							try {
								// The count covers every returned rating, even though only three
								// are displayed.
								talkcount = object.length();
								double scoreall = 0.0;
								for (int i = 0; i < object.length(); i++) {
									// The total uses every rating, including those addViewTalk does not
									// show; a non-numeric score throws and skips the count and
									// score labels.
									scoreall += Double
											.parseDouble(JSONUtil
													.getAttrFromJArray(object,
															i, "score"));
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("id", JSONUtil.getAttrFromJArray(
											object, i, "id"));
									map.put("bizservid",
											JSONUtil.getAttrFromJArray(object,
													i, "bizservid"));
									map.put("memberid",
											JSONUtil.getAttrFromJArray(object,
													i, "memberid"));
									map.put("membername",
											JSONUtil.getAttrFromJArray(object,
													i, "membername"));
									map.put("datetimes",
											JSONUtil.getAttrFromJArray(object,
													i, "datetimes"));
									map.put("score", JSONUtil.getAttrFromJArray(
											object, i, "score"));
									map.put("cont", JSONUtil.getAttrFromJArray(
											object, i, "cont"));
									// Masks the phone number to its first three and last four
									// characters, e.g. "12345678901" becomes "123****8901"; a
									// value shorter than 11 characters throws, and the catch below
									// then skips the remaining entries and every label.
									String phone = JSONUtil.getAttrFromJArray(
											object, i, "phone").substring(0, 3)
											+ "****"
											+ JSONUtil.getAttrFromJArray(
													object, i, "phone")
													.substring(7, 11);
									map.put("phone", phone);
									map.put("pic", ImageSrcUtil
											.getImgSrc(JSONUtil
													.getAttrFromJArray(object,
															i, "pic"), 0));
									talkdata.add(map);
								}
								// With zero ratings the average is skipped, which avoids a 0/0
								// NaN, and talkscore keeps its previous value.
								if (talkcount != 0) {
									talkscore = (scoreall / talkcount)
											+ "";
									// Keeps the first three characters of the average, e.g. 13
									// points over 3 ratings gives 4.333... and then "4.3".
									talkscore = talkscore.substring(0, 3);
									// The cast binds to scoreall before the division, so this is
									// integer division: 13 / 3 gives 4 and lights star1 to star4.
									for (int j = 1; j <= (int) scoreall / talkcount; j++) {
										int rid = getResources()
												.getIdentifier("star" + j, "id",
														getPackageName());
										aq.id(rid).image(R.drawable.ycb_star);
									}
								}
								aq.id(R.id.talkcount).text(
										"查看所有" + talkcount + "个评价");
								aq.id(R.id.talkscore).text(talkscore);
								addViewTalk();
							} catch (Exception e) {
								// Any parse or index failure ends here with only a stack trace;
								// labels and rows set before the failure stay as they were.
								e.printStackTrace();
							}
						else
							showToast("网络链接失败，请重新尝试", Toast.LENGTH_SHORT);
					}
				});
	}

}
