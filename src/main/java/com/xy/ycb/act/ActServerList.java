/*
 * Shows a list of services filtered by a first-level type from the intent, an optional
 * second-level type and an optional city area, fetched one page at a time from Const.SERVICE_LIST.
 * dosth wires the header buttons, builds the two drop-down menus from separate requests and
 * attaches pull-to-refresh. Android then calls onResume, which starts the first list load. Every
 * list load goes through loadService, whose callback appends the parsed rows to the shared data
 * list and rebuilds the whole layout through addView. The fields pageNum, state, serid2 and areaid
 * carry the current page, the pull gesture in progress and the filters between these calls.
 */
package com.xy.ycb.act;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.bribetia.base.BaseHatActivity;
import com.bribetia.util.CommHelper;
import com.bribetia.util.Const;
import com.bribetia.util.DateUtil;
import com.bribetia.util.ICSMenuUtil;
import com.bribetia.util.ImageSrcUtil;
import com.bribetia.util.JSONUtil;
import com.miloisbadboy.view.PullToRefreshView;
import com.xy.ycb.R;
import com.xy.ycb.dialog.DlgLoading;
import com.zhy.utils.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class ActServerList extends BaseHatActivity {
	/**
	 * Rows already fetched, one map per service, keyed by the JSON field names. loadService
	 * appends to it and addView renders all of it, so callers clear it before starting again from
	 * page 0.
	 */
	private List<Map<String, Object>> data;
	private LinearLayout layout;
	private ICSMenuUtil ics;

	private ICSMenuUtil ics2;

	private String sorttypes = "0";
	/**
	 * First-level type id, taken from the intent extra "types". It is sent as serv1id and passed
	 * on to the map screen.
	 */
	private String serid = "0";
	/**
	 * Second-level type id chosen in the btn1 menu. Empty means all types, and loadService then
	 * leaves serv2id out.
	 */
	private String serid2 = "";
	private String pos = ""; // 排序位置xy
	/**
	 * Empty is the "全部区域" entry and sends no cityareaid.
	 */
	private String areaid = "";// 当前区域Id

	private int pageNum = 0;// 分页页码
	private int pageSize = 15;// 分页大小
	private PullToRefreshView ptrvGv;
	/**
	 * The pull listeners set this just before loadService, and its callback resets it to 0 after
	 * using it to decide which spinner of the pull view to close.
	 */
	private int state;// 0起始 1刷新 2加载更多
	private ImageLoader mImageLoader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.loadMainUI(R.layout.act_server_list);
		dosth();
	}

	public void dosth() {
		setTitleText("服务列表");
		mImageLoader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
		data = new ArrayList<Map<String, Object>>();

		// The screen needs a "types" string in the extras; a launch without extras gives null here
		// and this line throws.
		serid = this.getIntent().getExtras().getString("types");
		aq.id(R.id.btn1).text("全部类型");
		aq.id(R.id.topRightIcon2).image(R.drawable.ycb_home_loc);
		aq.id(R.id.topRightTv).text("");
		aq.id(R.id.topRightTv).visible();
		aq.id(R.id.topRightIcon2).visible();
		// The top-right area opens the map screen for the same first-level type.
		aq.id(R.id.topRightll).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("types", serid);
				skipPage(ActMap.class, bundle);
			}
		});
		// 分类信息数据加载
		loadServ2();
		// 加载区域
		loadAreaData();
		aq.id(R.id.btn1).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The menu exists only after its request has answered, so a tap before that does
				// nothing.
				if (ics != null) {
					ics.showAsDropDown(aq.id(R.id.line).getView());
				}

			}
		});
		aq.id(R.id.btn2).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same guard for the area menu, which loadAreaData builds.
				if (ics2 != null) {
					ics2.showAsDropDown(aq.id(R.id.line).getView());
				}
			}
		});
		aq.id(R.id.btn3).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				skipPage(ActBusSequence.class);
			}
		});
		// This runs last, so ptrvGv is set before any pull can call loadService with a state of 1
		// or 2.
		loadHeadFooterListener();
	}

	// 初始化数据
	public void init() {
		// Builds the type menu from app.getTypes() and uses the numbers 1 to size as ids, so
		// position 0 maps to id "1". A pick replaces serid, the first-level type, and reloads
		// without resetting pageNum.
		ics = new ICSMenuUtil(getAct());
		ics.clearItem();
		for (int i = 1; i <= app.getTypes().size(); i++) {
			ics.addItemid(i + "");
			ics.addItem(app.getTypes().get(i));
			// The listener is set again on each pass. The one left after the loop handles every
			// item and reads the label and id by position.
			ics.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					aq.id(R.id.btn1).text(ics.getItemList().get(position));
					serid = ics.getItemidList().get(position);
					data.clear();
					loadService();
					ics.dismiss();
				}
			});
		}

	}

	private void addView() {
		// Rebuilds the whole list from data on every call, so appended pages show together with
		// earlier ones.
		layout = (LinearLayout) aq.id(R.id.cont).getView();
		layout.removeAllViews();
		for (int i = 0; i < data.size(); i++) {
			View v = getLayoutInflater().inflate(R.layout.act_server_item,
					null);
			final int num = i;
			AQuery laq = new AQuery(v);
			ImageView imageview = laq.id(R.id.img).getImageView();
			// The placeholder shows until the loader finishes, and it stays when there is no
			// picture.
			imageview.setImageResource(R.drawable.unload_small);
			// A pic equal to Const.DOMAIN plus a slash carries no image path, so no load is
			// started.
			if (!data.get(i).get("pic").toString().equals(Const.DOMAIN + "/")) {
				mImageLoader.loadImage(data.get(i).get("pic").toString(),
						imageview, true); // 加载图片
			}
			laq.id(R.id.title).text(data.get(i).get("name").toString());
			laq.id(R.id.addr).text(data.get(i).get("bizname").toString());
			laq.id(R.id.addrs).text(data.get(i).get("bizaddr").toString());
			laq.id(R.id.tv1).text("￥" + data.get(i).get("nowprice").toString());
			laq.id(R.id.tv2).text("￥" + data.get(i).get("oldprice").toString());

			// Strike-through joins the paint's other flags, anti-aliasing included.
			Paint paint = laq.id(R.id.tv2).getTextView().getPaint();
			paint.setFlags(paint.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			laq.id(R.id.tv3).text(
					"已售  " + data.get(i).get("ordercount").toString());
			laq.id(R.id.distance).text(data.get(i).get("dist").toString());
			// Shows as many star views as estcount, looked up by name. An estcount of 3 makes
			// star1, star2 and star3 visible, and 0 shows none.
			for (int j = 1; j <= Integer
					.parseInt(data.get(i).get("estcount").toString()); j++) {
				int star = v.getResources().getIdentifier("star" + j, "id",
						getPackageName());
				laq.id(star).visible();
			}
			// num is fixed per row, so the click reads that row's id from data when tapped.
			laq.id(v).clicked(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// Opens the detail page with the row's id and with cencel set to false.
					bundle.putBoolean("cencel", false);
					bundle.putString("id", data.get(num).get("id").toString());
					skipPage(ActServerDetails.class, bundle);
				}
			});
			layout.addView(v);
		}

	}

	/**
	 * 加载数据
	 */
	public void loadService() {
		Map<String, Object> map = new HashMap<String, Object>();
		// Rows are requested as a range. Page 2 with size 15 asks for rowStart 30 and rowEnd 45.
		map.put("params['rowStart']", pageNum * pageSize);
		map.put("params['rowEnd']", (pageNum + 1) * pageSize);
		// 排序方式
		map.put("params['sorttypes']", Const.BUZ_SEQUENCE + "");
		map.put("params['serv1id']", serid);
		if (!serid2.equals("")) {
			map.put("params['serv2id']", serid2);
		}
		// The position is sent as "longitude,latitude", longitude first.
		map.put("params['pos']", app.getMember().getLongitude() + ","
				+ app.getMember().getLatitude());
		map.put("params['cityid']", app.getMember().getCityid());
		if (!areaid.equals("")) {
			map.put("params['cityareaid']", areaid);
		}
		// A member id of 0 sends no memberid.
		if (app.getMember().getId() != 0) {
			map.put("params['memberid']", app.getMember().getId());
		}
		// AQuery shows the loading dialog while the request runs, and the callback runs on the UI
		// thread.
		aq.progress(new DlgLoading(getAct())).ajax(Const.SERVICE_LIST, map,
				JSONArray.class, new AjaxCallback<JSONArray>() {
					@Override
					public void callback(String url, JSONArray object,
							AjaxStatus status) {
						// If the callback returns null, a toast is shown and the load ends as a
						// good one does, on the rows there are; a failed load-more asks for the
						// same page again next time.
						if (object == null) {
							showToast("网络链接失败，请重新尝试", Toast.LENGTH_SHORT);
							addView();
							if (state == 1) {
								ptrvGv.onHeaderRefreshComplete();
							} else if (state == 2) {
								pageNum--;
								ptrvGv.onFooterRefreshComplete();
							}
							state = 0;
						} else {
							try {
								// Each JSON object becomes one map. ordercount and estcount go
								// through getAttrFromJArrayForInt, and addView later parses
								// estcount with Integer.parseInt.
								for (int i = 0; i < object.length(); i++) {
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("name", JSONUtil.getAttrFromJArray(object, i,
											"name"));
									map.put("serv1id", JSONUtil.getAttrFromJArray(object,
											i, "serv1id"));
									map.put("id", JSONUtil.getAttrFromJArray(object, i,
											"id"));
									map.put("bizid", JSONUtil.getAttrFromJArray(object, i,
											"bizid"));
									map.put("serv2id", JSONUtil.getAttrFromJArray(object,
											i, "serv2id"));
									map.put("pubdate", JSONUtil.getAttrFromJArray(object,
											i, "pubdate"));
									map.put("isonsail", JSONUtil.getAttrFromJArray(
											object, i, "isonsail"));
									map.put("status", JSONUtil.getAttrFromJArray(object,
											i, "status"));
									map.put("ishomerecommand",
											JSONUtil.getAttrFromJArray(object, i,
													"ishomerecommand"));
									map.put("bizname", JSONUtil.getAttrFromJArray(object,
											i, "bizname"));
									map.put("bizaddr", JSONUtil.getAttrFromJArray(object,
											i, "bizaddr"));
									// dist is given in metres and converted to a km label by
									// CommHelper.getDistance.
									map.put("dist", CommHelper.getDistance(JSONUtil.getAttrFromJArray(
											object, i, "dist")));
									map.put("ordercount",
											JSONUtil.getAttrFromJArrayForInt(object, i,
													"ordercount"));
									map.put("estcount",
											JSONUtil.getAttrFromJArrayForInt(object, i,
													"estcount"));
									map.put("nowprice", JSONUtil.getAttrFromJArray(
											object, i, "nowprice"));
									map.put("oldprice", JSONUtil.getAttrFromJArray(
											object, i, "oldprice"));
									// pic goes through ImageSrcUtil.getImgSrc with 0, and addView
									// compares the result with Const.DOMAIN plus a slash.
									map.put("pic", ImageSrcUtil.getImgSrc(
											JSONUtil.getAttrFromJArray(object, i, "pic"),
											0));

									data.add(map);
								}
								// Rows are appended before the rebuild, so a load-more keeps
								// earlier pages on screen.
								addView();

								if (state == 1) {
									ptrvGv.onHeaderRefreshComplete();
								} else if (state == 2) {
									ptrvGv.onFooterRefreshComplete();
								}
								state = 0;

							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}
				});

	}

	/**
	 * 加载区域列表
	 */
	public void loadAreaData() {
		data = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		// Areas are fetched only for the member's city.
		map.put("params['cityid']", app.getMember().getCityid());
		aq.ajax(Const.CITY_AREA_LIST, map, JSONArray.class,
				new AjaxCallback<JSONArray>() {

					@Override
					public void callback(String url, JSONArray object,
							AjaxStatus status) {
						if (object != null) {
							ics2 = new ICSMenuUtil(getAct());
							ics2.clearItem();
							// The first entry has the id "", so picking it clears areaid and
							// loadService then sends no cityareaid.
							ics2.addItem("全部区域");
							ics2.addItemid("");
							for (int i = 0; i < object.length(); i++) {
								ics2.addItemid(JSONUtil.getAttrFromJArray(object, i,
										"id"));
								ics2.addItem(JSONUtil.getAttrFromJArray(object, i,
										"name"));
								ics2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										aq.id(R.id.btn2).text(
												ics2.getItemList()
														.get(position));
										areaid = ics2.getItemidList().get(
												position);
										// A new filter starts again from page 0 with an empty
										// list.
										data.clear();
										pageNum=0;
										loadService();
										ics2.dismiss();
									}
								});
							}
						}
					}
				});
	}

	/**
	 * 加载服务二期名称类型
	 */
	public void loadServ2() {
		data = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("params['serv1id']", serid);
		aq.ajax(Const.SERVICE_LIST_SECAND, map, JSONArray.class,
				new AjaxCallback<JSONArray>() {

					@Override
					public void callback(String url, JSONArray object,
							AjaxStatus status) {
						if (object != null) {
							ics = new ICSMenuUtil(getAct());
							ics.clearItem();
							// Position 0 is "全部类型" with an empty id, so picking it clears serid2.
							ics.addItem("全部类型");
							ics.addItemid("");
							try {
								// The second-level types are taken from index 1 of the response
								// array. If that element is missing or is not an array, the
								// exception is printed and the loop walks the outer array instead.
								object = object.getJSONArray(1);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							for (int i = 0; i < object.length(); i++) {
								ics.addItemid(JSONUtil.getAttrFromJArray(object, i, "id"));
								ics.addItem(JSONUtil.getAttrFromJArray(object, i, "name"));

								ics.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										// A pick changes only serid2, the second-level type; serid
										// keeps the value the intent gave it.
										aq.id(R.id.btn1).text(
												ics.getItemList().get(position));
										serid2 = ics.getItemidList().get(
												position);
										data.clear();
										pageNum=0;
										loadService();
										ics.dismiss();
									}
								});

							}
						}
					}
				});
	}

	/**
	 * Reloads from the first page every time the screen is shown, including after returning from
	 * the detail page or the sort screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Clearing data and resetting pageNum here also makes this the first list load, since
		// Android calls onResume right after onCreate.
		pageNum = 0;
		data.clear();
		loadService();
	}

	public void loadHeadFooterListener() {
		ptrvGv = (PullToRefreshView) aq.id(R.id.ptrvGv).getView();// /获取集合列表
		// Sets the header's last-updated label once at start.
		ptrvGv.onHeaderRefreshComplete("更新于：" + DateUtil.getCurrentMonthTime());
		ptrvGv.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// postDelayed with 0 runs the reload on the next pass of the UI message queue,
				// after the gesture handler returns.
				ptrvGv.postDelayed(new Runnable() {
					@Override
					public void run() {
						// The label is refreshed before the request, so it shows when the pull
						// started rather than when the data arrived.
						ptrvGv.onHeaderRefreshComplete("更新于："
								+ DateUtil.getCurrentMonthTime());
						pageNum = 0;
						state = 1;
						data.clear();
						loadService();
					}
				}, 0);
			}
		});
		ptrvGv.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(PullToRefreshView view) {

				ptrvGv.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Load-more keeps data and only advances the page, so the callback appends
						// the next 15 rows to the ones already shown.
						pageNum++;
						state = 2;
						loadService();
					}
				}, 0);
			}
		});
	}
	
	
}
