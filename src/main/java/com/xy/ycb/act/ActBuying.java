/*
 * Shows a paged list of flash-sale items for the activity id passed in the intent, with pull-down
 * to reload and pull-up to fetch the next page. loadService posts one page request. Its callback
 * appends the rows to data and addView redraws every row from data. The pull listeners set pageNum
 * and state before each request, and the callback reads state to close the matching refresh
 * indicator and then sets it back to 0. The first load runs with state 0, so it never touches
 * ptrvGv, which is only assigned afterwards in loadHeadFooterListener.
 */
package com.xy.ycb.act;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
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

public class ActBuying extends BaseHatActivity {

	/**
	 * Zero-based page index; it is reset to 0 by a header pull and raised by a footer pull.
	 */
	private int pageNum = 0;
	private int pageSize = 15;
	private PullToRefreshView ptrvGv;
	private LinearLayout layout;
	private List<Map<String, Object>> data;
	private ImageLoader mImageLoader;
	// 0: idle, 1: header refresh, 2: footer refresh
	private int state;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.loadMainUI(R.layout.act_server_list);
		dosth();
	}

	/**
	 * data must exist before loadService, because the callback appends to it.
	 */
	public void dosth() {
		setTitleText("限时抢购");
		data = new ArrayList<Map<String, Object>>();
		aq.id(R.id.choose).gone();
		mImageLoader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
		loadService();
		loadHeadFooterListener();
	}

	/**
	 * Rebuilds the whole list on each call, so after a footer load the earlier pages are inflated
	 * again along with the new one.
	 */
	private void addView() {
		layout = (LinearLayout) aq.id(R.id.cont).getView();
		layout.removeAllViews();

		for (int i = 0; i < data.size(); i++) {

			View v = getLayoutInflater().inflate(R.layout.act_server_item, null);
			AQuery laq = new AQuery(v);
			ImageView imageview = laq.id(R.id.img).getImageView();
			// The placeholder is set first, and it stays when the pic value is only the domain
			// plus a slash, since no load is started for that value.
			imageview.setImageResource(R.drawable.unload_small);
			if (!data.get(i).get("pic").toString().equals(Const.DOMAIN + "/")) {
				mImageLoader.loadImage(data.get(i).get("pic").toString(),
						imageview, true);
			}

			laq.id(R.id.title).text(data.get(i).get("name").toString());
			laq.id(R.id.addr).text(data.get(i).get("bizname").toString());
			laq.id(R.id.tv1).text(
					"￥" + data.get(i).get("nowprice").toString());
			laq.id(R.id.tv2).text(
					"￥" + data.get(i).get("oldprice").toString());
			Paint paint = laq.id(R.id.tv2).getTextView().getPaint();
			// ORing the strike-through flag into the existing flags keeps the paint's other flags,
			// such as anti-aliasing.
			paint.setFlags(paint.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			laq.id(R.id.tv3).text(
					"已售  " + data.get(i).get("ordercount").toString());
			laq.id(R.id.distance).text(data.get(i).get("dist").toString());

			// The listener reads data at click time, so num indexes whatever data holds when the
			// row is tapped.
			final int num = i;
			// Shows views named star1 up to starN by resource name, so an estcount of 3 makes
			// star1, star2 and star3 visible; the item layout must declare ids with those names.
			for (int j = 1; j <= Integer.parseInt(data.get(i).get("estcount")
					.toString()); j++) {
				int star = v.getResources().getIdentifier("star" + j, "id",
						getPackageName());
				laq.id(star).visible();
			}

			laq.id(v).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putBoolean("cencel", false);
					bundle.putString("id", data.get(num).get("id").toString());
					bundle.putString("isgrab", "true");
					bundle.putString("bizid", data.get(num).get("bizid")
							.toString());
					skipPage(ActServerDetails.class, bundle);
				}
			});
			layout.addView(v);
		}
	}

	/**
	 * Builds one page from pageNum and pageSize: with pageNum 2 and pageSize 15, rowStart is 30
	 * and rowEnd is 45. getExtras() must be non-null and carry "id", and the member must be set on
	 * app.
	 */
	public void loadService() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("params['rowStart']", pageNum * pageSize);
		params.put("params['rowEnd']", (pageNum + 1) * pageSize);
		params.put("params['sorttypes']", Const.BUZ_SEQUENCE + "");
		params.put("params['actid']", getIntent().getExtras().getString("id"));
		// Position is sent as "longitude,latitude" in one string.
		params.put(
				"params['pos']",
				app.getMember().getLongitude() + ","
						+ app.getMember().getLatitude());
		params.put("params['cityid']", app.getMember().getCityid());

		aq.progress(new DlgLoading(getAct())).ajax(Const.GRAB_LIST, params,
				JSONArray.class, new AjaxCallback<JSONArray>() {

					@Override
					public void callback(String url, JSONArray object,
							AjaxStatus status) {

						// A failed request closes its refresh indicator as a loaded one does, and a
						// failed next page is asked for again on the next pull; the rows are redrawn
						// from data, which a header refresh has already cleared.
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
								for (int i = 0; i < object.length(); i++) {
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("name", JSONUtil.getAttrFromJArray(
											object, i, "name"));
									map.put("serv1id",
											JSONUtil.getAttrFromJArray(object,
													i, "serv1id"));
									map.put("id", JSONUtil.getAttrFromJArray(
											object, i, "id"));
									map.put("bizid", JSONUtil.getAttrFromJArray(
											object, i, "bizid"));
									map.put("serv2id",
											JSONUtil.getAttrFromJArray(object,
													i, "serv2id"));
									map.put("pubdate",
											JSONUtil.getAttrFromJArray(object,
													i, "pubdate"));
									map.put("isonsail",
											JSONUtil.getAttrFromJArray(object,
													i, "isonsail"));
									map.put("status", JSONUtil.getAttrFromJArray(
											object, i, "status"));
									map.put("ishomerecommand",
											JSONUtil.getAttrFromJArray(object,
													i, "ishomerecommand"));
									map.put("bizname",
											JSONUtil.getAttrFromJArray(object,
													i, "bizname"));
									// The raw dist value is passed through CommHelper.getDistance
									// before it is stored, and addView shows the result as it is.
									map.put(
											"dist",
											CommHelper.getDistance(JSONUtil.getAttrFromJArray(
													object, i, "dist")));
									map.put("ordercount",
											JSONUtil.getAttrFromJArrayForInt(
													object, i, "ordercount"));
									// Stored as an int; addView parses it back from its string
									// form to count the stars.
									map.put("estcount",
											JSONUtil.getAttrFromJArrayForInt(
													object, i, "estcount"));
									map.put("nowprice",
											JSONUtil.getAttrFromJArray(object,
													i, "nowprice"));
									map.put("oldprice",
											JSONUtil.getAttrFromJArray(object,
													i, "oldprice"));
									map.put("pic", ImageSrcUtil.getImgSrc(
											JSONUtil.getAttrFromJArray(object,
													i, "pic"), 0));
									data.add(map);
								}
								addView();
								if (state == 1) {
									ptrvGv.onHeaderRefreshComplete();
								} else if (state == 2) {
									ptrvGv.onFooterRefreshComplete();
								}
								state = 0;
							} catch (Exception e) {
								e.printStackTrace();
								if (state == 1) {
									ptrvGv.onHeaderRefreshComplete();
								} else if (state == 2) {
									ptrvGv.onFooterRefreshComplete();
								}
								state = 0;
							}
						}
					}
				});
	}

	public void loadHeadFooterListener() {

		ptrvGv = (PullToRefreshView) aq.id(R.id.ptrvGv).getView();
		// Called once at setup with a timestamp label before any pull has happened.
		ptrvGv.onHeaderRefreshComplete("更新于：" + DateUtil.getCurrentMonthTime());
		ptrvGv.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// Posting with no delay runs the reload after the current callback returns, not
				// inside the pull handler.
				ptrvGv.postDelayed(new Runnable() {
					@Override
					public void run() {
						ptrvGv.onHeaderRefreshComplete("更新于："
								+ DateUtil.getCurrentMonthTime());
						pageNum = 0;
						// state is set before loadService so the callback knows to close the
						// header indicator, and data is cleared so the response replaces the list
						// rather than adding to it.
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
						// Incremented before the request; a failed request steps it back.
						pageNum++;
						state = 2;
						loadService();
					}
				}, 0);
			}
		});
	}

}
