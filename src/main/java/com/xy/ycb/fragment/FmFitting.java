/*
 * Lists services under first-level service id 8 as cards, filtered by a second-level type menu and
 * an area menu and paged by pull-to-refresh. Showing the fragment runs dosth, which resets the
 * type filter and paging, requests areas, second-level types and the first page, and binds the
 * buttons and pull listeners. Each path that changes a filter or page clears or extends the shared
 * data list and calls loadService. Its callback appends rows and rebuilds all cards through
 * addView. The state field tells that callback whether to end a header or footer refresh, while
 * pageNum and pageSize set the requested row window. The host activity must be ActHome, whose
 * member supplies the city and position.
 */
package com.xy.ycb.fragment;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.bribetia.base.BaseFragment;
import com.bribetia.util.CommHelper;
import com.bribetia.util.Const;
import com.bribetia.util.DateUtil;
import com.bribetia.util.ICSMenuUtil;
import com.bribetia.util.ImageSrcUtil;
import com.bribetia.util.JSONUtil;
import com.miloisbadboy.view.PullToRefreshView;
import com.xy.ycb.R;
import com.xy.ycb.act.ActBusSequence;
import com.xy.ycb.act.ActHome;
import com.xy.ycb.act.ActServerDetails;
import com.xy.ycb.dialog.DlgLoading;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 获取配件服务列表
 * 
 */
@SuppressLint("ValidFragment")
public class FmFitting extends BaseFragment {
	private LinearLayout layout;
	private PullToRefreshView ptrvGv;
	private AQuery aq;
	private List<Map<String, Object>> data;
	/**
	 * serid is reset to 8 and serid2 emptied on every dosth, so the first-level service is
	 * fixed; serid2 and areaid empty mean no filter.
	 */
	private String sorttypes = "0", serid = "8", serid2 = "", pos = "", areaid = "";// 服务ID，8为配件
	/**
	 * ics holds the second-level type menu and is rebuilt on each loadServ2 reply. ics2 holds the
	 * area menu, is created in init and is refilled when area data arrives.
	 */
	private ICSMenuUtil ics, ics2;
	/**
	 * pageNum counts pages from 0 with 15 rows each, and state 0 means no pull is in progress.
	 */
	private int pageNum = 0, pageSize = 15, state;// state:1刷新、2加载

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("data", "周期 onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("data", "周期 onCreateView");
		View view = inflater.inflate(R.layout.act_server_list, container, false);
		aq = new AQuery(view);
		return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		if (!hidden) {
			nowopen = 1;
			dosth();
		} else {
			nowopen = 0;
		}
		super.onHiddenChanged(hidden);
	}

	public void dosth() {
		data = new ArrayList<Map<String, Object>>();
		// Resets the type filter so each showing starts from all types on the first page, matching
		// the btn1 label set next.
		serid = "8";
		serid2 = "";
		pageNum = 0;
		aq.id(R.id.btn1).text("全部类型");
		loadAreaData();// 加载区域
		init();
		aq.id(R.id.btn1).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ics != null) {
					// A tap before the type reply has built ics does nothing.
					ics.showAsDropDown(aq.id(R.id.line).getView());
				}
			}
		});
		aq.id(R.id.btn2).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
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
		loadHeadFooterListener();
	}

	public void init() {
		loadServ2();
		loadService();
		ics2 = new ICSMenuUtil(getActivity());
	}

	/**
	 * Rebuilds every card from data after removing the old ones, so after a load-more all rows,
	 * old and new, are inflated again.
	 */
	private void addView() {
		layout = (LinearLayout) aq.id(R.id.cont).getView();
		layout.removeAllViews();
		for (int i = 0; i < data.size(); i++) {
			View v = getActivity().getLayoutInflater().inflate(R.layout.act_server_item, null);
			AQuery laq = new AQuery(v);
			laq.id(R.id.img).image(data.get(i).get("pic").toString(), false, true);
			laq.id(R.id.title).text(data.get(i).get("name").toString());
			laq.id(R.id.addr).text(data.get(i).get("bizname").toString());
			laq.id(R.id.addrs).text(data.get(i).get("bizaddr").toString());
			laq.id(R.id.tv1).text("￥" + data.get(i).get("nowprice").toString());
			laq.id(R.id.tv2).text("￥" + data.get(i).get("oldprice").toString());
			Paint paint = laq.id(R.id.tv2).getTextView().getPaint();
			// Adds strike-through to the old price while keeping the paint's other flags.
			paint.setFlags(paint.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			laq.id(R.id.tv3).text("已售  " + data.get(i).get("ordercount").toString());
			laq.id(R.id.distance).text(data.get(i).get("dist").toString());
			// Shows one star view per estcount, looking the ids up by name: estcount 3 makes
			// star1, star2 and star3 visible, and 0 shows none.
			for (int j = 1; j <= Integer.parseInt(data.get(i).get("estcount").toString()); j++) {
				int star = v.getResources().getIdentifier("star" + j, "id", getActivity().getPackageName());
				laq.id(star).visible();
			}
			final int num = i;
			laq.id(v).clicked(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// Passes the row's service id to the details screen.
					bundle.putBoolean("cencel", false);
					bundle.putString("id", data.get(num).get("id").toString());
					skipPage(ActServerDetails.class, bundle);
				}
			});
			layout.addView(v);
		}
	}

	public void loadService() {
		Map<String, Object> map = new HashMap<String, Object>();
		// Row window from the page: pageNum 2 with pageSize 15 sends rowStart 30 and rowEnd 45.
		map.put("params['rowStart']", pageNum * pageSize);
		map.put("params['rowEnd']", (pageNum + 1) * pageSize);
		// The sort order sent comes from Const.BUZ_SEQUENCE, not from the sorttypes field.
		map.put("params['sorttypes']", Const.BUZ_SEQUENCE + "");
		map.put("params['serv1id']", serid);
		// Filters left as empty strings are not sent at all.
		if (!serid2.equals("")) {
			map.put("params['serv2id']", serid2);
		}
		// Position is sent as "longitude,latitude" from the member held by ActHome's app.
		map.put("params['pos']", ((ActHome) getActivity()).app.getMember().getLongitude() + ","
				+ ((ActHome) getActivity()).app.getMember().getLatitude());
		map.put("params['cityid']", ((ActHome) getActivity()).app.getMember().getCityid());
		if (!areaid.equals("")) {
			map.put("params['cityareaid']", areaid);
		}
		aq.progress(new DlgLoading(getActivity())).ajax(Const.SERVICE_LIST, map, JSONArray.class,
				new AjaxCallback<JSONArray>() {

					@Override
					public void callback(String url, JSONArray object, AjaxStatus status) {
						// A null result, such as a failed request, ends the load as a good one
						// does, on the rows there are; a failed load-more asks for the same page
						// again next time.
						if (null != object) {
							try {
								for (int i = 0; i < object.length(); i++) {
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("name", JSONUtil.getAttrFromJArray(object, i, "name"));
									map.put("serv1id", JSONUtil.getAttrFromJArray(object, i, "serv1id"));
									map.put("id", JSONUtil.getAttrFromJArray(object, i, "id"));
									map.put("bizid", JSONUtil.getAttrFromJArray(object, i, "bizid"));
									map.put("serv2id", JSONUtil.getAttrFromJArray(object, i, "serv2id"));
									map.put("pubdate", JSONUtil.getAttrFromJArray(object, i, "pubdate"));
									map.put("isonsail", JSONUtil.getAttrFromJArray(object, i, "isonsail"));
									map.put("status", JSONUtil.getAttrFromJArray(object, i, "status"));
									map.put("ishomerecommand", JSONUtil.getAttrFromJArray(object, i, "ishomerecommand"));
									map.put("bizname", JSONUtil.getAttrFromJArray(object, i, "bizname"));
									map.put("bizaddr", JSONUtil.getAttrFromJArray(object, i, "bizaddr"));
									map.put("dist", CommHelper.getDistance(JSONUtil.getAttrFromJArray(object, i, "dist")));
									map.put("ordercount", JSONUtil.getAttrFromJArrayForInt(object, i, "ordercount"));
									map.put("estcount", JSONUtil.getAttrFromJArrayForInt(object, i, "estcount"));
									map.put("nowprice", JSONUtil.getAttrFromJArray(object, i, "nowprice"));
									map.put("oldprice", JSONUtil.getAttrFromJArray(object, i, "oldprice"));
									map.put("pic", ImageSrcUtil.getImgSrc(JSONUtil.getAttrFromJArray(object, i, "pic"), 0));
									// Rows are appended, so callers that start over clear data and
									// set pageNum to 0 first.
									data.add(map);
								}
								addView();
								// Ends whichever pull started this load, then clears state so a
								// later filter load ends neither.
								if (state == 1) {
									ptrvGv.onHeaderRefreshComplete();
								} else if (state == 2) {
									ptrvGv.onFooterRefreshComplete();
								}
								state = 0;
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							addView();
							if (state == 1) {
								ptrvGv.onHeaderRefreshComplete();
							} else if (state == 2) {
								pageNum--;
								ptrvGv.onFooterRefreshComplete();
							}
							state = 0;
						}
					}
				});
	}

	public void loadAreaData() {
		data = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("params['cityid']", ((ActHome) getActivity()).app.getMember().getCityid());
		aq.ajax(Const.CITY_AREA_LIST, map, JSONArray.class, new AjaxCallback<JSONArray>() {

			@Override
			public void callback(String url, JSONArray object, AjaxStatus status) {
				if (null != object) {
					// Refills the menu with "全部区域 " paired with an empty id first, so choosing it
					// removes the area filter.
					ics2.clearItem();
					ics2.addItem("全部区域 ");
					ics2.addItemid("");
					for (int i = 0; i < object.length(); i++) {
						// Ids and names are added in pairs, so one position indexes both lists in
						// the click listener.
						ics2.addItemid(JSONUtil.getAttrFromJArray(object, i, "id"));
						ics2.addItem(JSONUtil.getAttrFromJArray(object, i, "name"));
						ics2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								aq.id(R.id.btn2).text(ics2.getItemList().get(position));
								areaid = ics2.getItemidList().get(position);
								// Changing the area starts over from the first page of the
								// filtered list.
								data.clear();
								pageNum = 0;
								loadService();
								ics2.dismiss();
							}
						});
					}
				}
			}
		});
	}

	public void loadHeadFooterListener() {
		ptrvGv = (PullToRefreshView) aq.id(R.id.ptrvGv).getView();
		// Sets the header's last-updated time text when the listeners are bound.
		ptrvGv.onHeaderRefreshComplete("更新于：" + DateUtil.getCurrentMonthTime());
		ptrvGv.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// Posting with zero delay runs the reload on a later pass of the UI thread's
				// message loop, after the listener call returns.
				ptrvGv.postDelayed(new Runnable() {

					@Override
					public void run() {
						ptrvGv.onHeaderRefreshComplete("更新于：" + DateUtil.getCurrentMonthTime());
						// Refresh starts over on page 0, with state 1 so the callback ends the
						// header refresh, and clears data before loading.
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
						// Load-more asks for the next page with state 2, and the callback undoes
						// this increment if the reply is null.
						pageNum++;
						state = 2;
						loadService();
					}
				}, 0);
			}
		});
	}

	/**
	 * 服务类别2
	 */
	public void loadServ2() {
		data = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("params['serv1id']", serid);
		aq.ajax(Const.SERVICE_LIST_SECAND, map, JSONArray.class, new AjaxCallback<JSONArray>() {

			@Override
			public void callback(String url, JSONArray object, AjaxStatus status) {
				if (null != object) {
					// A fresh menu is built on each reply, so a tap before the first reply finds
					// ics null.
					ics = new ICSMenuUtil(getActivity());
					ics.clearItem();
					ics.addItem("全部类型");
					ics.addItemid("");
					try {
						// The types are read from element 1 of the reply array, and if that fails
						// the loop runs over the outer array itself.
						object = object.getJSONArray(1);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					for (int i = 0; i < object.length(); i++) {
						ics.addItemid(JSONUtil.getAttrFromJArray(object, i, "id"));
						ics.addItem(JSONUtil.getAttrFromJArray(object, i, "name"));
						ics.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								aq.id(R.id.btn1).text(ics.getItemList().get(position));
								// An empty id, from the "全部类型" entry, means loadService sends no
								// serv2id.
								serid2 = ics.getItemidList().get(position);
								data.clear();
								pageNum = 0;
								loadService();
								ics.dismiss();
							}
						});
					}
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads areas and the first page only when the fragment was last shown, and any
		// exception here is caught and dropped.
		try {
			/**
			 * 只有切换fragment时才会更新商品
			 */
			if (nowopen == 1) {
				pageNum = 0;
				data.clear();
				loadAreaData();// 加载区域
				loadService();
			}
		} catch (Exception e) {
		}
	}

}
