/*
 * Shows a member's service orders of one kind in a pull-to-refresh list, twenty rows per page. The
 * intent's "type" extra picks the endpoint in dosth and the status label on each row. loadData
 * posts the page range and member id, appends the parsed rows to the shared data list, then calls
 * addView, which rebuilds every row from that list. A header pull resets to page 0 and clears
 * data, and a footer pull asks for the next page. The state field records which pull started a
 * request so the callback can close the matching indicator.
 */
package com.xy.ycb.act;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.bribetia.base.BaseHatActivity;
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

public class ActUserService extends BaseHatActivity {

	private ImageLoader mImageLoader;

	/**
	 * Replaced in dosth by the intent's "type" extra; "1", "2" and "3" are the values the code
	 * acts on.
	 */
	private String type = "1";
	
	/**
	 * Stays on the buy endpoint unless dosth sees type "2" or "3".
	 */
	private String url = Const.USER_SERVICE_BUY;
	private List<Map<String, Object>> data;
	private LinearLayout layout;
	private PullToRefreshView ptrvGv;
	/**
	 * state is 0 when idle, 1 while a header refresh waits for its reply and 2 while a footer
	 * refresh does; pageNum counts from 0.
	 */
	private int state, pageNum = 0, pageSize = 20;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.loadMainUI(R.layout.base_list_cust);
		dosth();
	}

	public void dosth() {
		// Needs intent extras holding "title" and a non-null "type", since type is compared with
		// equals right below.
		this.setTitleText(this.getIntent().getExtras().getString("title"));
		type = this.getIntent().getExtras().getString("type");
		data = new ArrayList<Map<String, Object>>();

		mImageLoader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO);

		if (type.equals("2")) {
			url = Const.USER_SERVICE_WAIT;
		}
		if (type.equals("3")) {
			url = Const.USER_SERVICE_CENCEL;
		}

		// Runs before the first loadData so ptrvGv is assigned before any pull handler uses it;
		// the first reply comes with state 0 and does not touch the indicator.
		loadHeadFooterListener();

		loadData();
	}

	/**
	 * Empties the container and inflates one row per entry in data, so a new page shows the whole
	 * accumulated list again rather than only the new rows.
	 */
	private void addView() {
		layout = (LinearLayout) aq.id(R.id.cont).getView();
		layout.removeAllViews();

		for (int i = 0; i < data.size(); i++) {
			View v = this.getLayoutInflater().inflate(
					R.layout.act_user_server_item, null);
			final AQuery laq = new AQuery(v);
			laq.id(R.id.title).text(data.get(i).get("name").toString());

			// realprice is divided by 100 and printed as a double: 1990 shows as 19.9 and 2000 as
			// 20.0.
			laq.id(R.id.price).text(
					"总价：￥"
							+ (Double.parseDouble(data.get(i).get("price")
									.toString()) / 100));
			laq.id(R.id.count).text("数量："+data.get(i).get("counts").toString());

			// The placeholder stays when pic equals Const.DOMAIN + "/", which is taken to mean the
			// order has no picture.
			ImageView imageview = laq.id(R.id.img).getImageView();
			imageview.setImageResource(R.drawable.unload_small);
			if (!data.get(i).get("pic").toString()
					.equals(Const.DOMAIN + "/")) {
				mImageLoader
						.loadImage(data.get(i).get("pic").toString(), imageview,true);
			}
			if(type.equals("1")){
				laq.id(R.id.text).text("已购买");
			}
			if(type.equals("2")){
				laq.id(R.id.text).text("待评价");
			}
			if(type.equals("3")){
				laq.id(R.id.text).text("已取消");
			}
			// Final copy of the loop index, so each click handler reads its own row from data.
			final int num = i;
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// Both actid and orderid carry the order's id, while id carries the service
					// id.
					bundle.putString("id", data.get(num).get("servid")
							.toString());
					bundle.putString("actid", data.get(num).get("id")
							.toString());
					bundle.putString("servnum", data.get(num).get("servnum")
							.toString());
					bundle.putString("donenum", data.get(num).get("donenum")
							.toString());
					bundle.putString("orderid", data.get(num).get("id")
							.toString());
					bundle.putBoolean("cencel", true);
					bundle.putString("type", type);
					// Orders whose types is "1" also pass isgrab and the bizid.
					if(data.get(num).get("types").toString().equals("1")){
						bundle.putString("isgrab", "true");
						bundle.putString("bizid", data.get(num).get("bizid")
								.toString());
					}
					// Rows in list type "3" react to a click by doing nothing.
					if(!type.equals("3")){
						skipPage(ActServerDetails.class, bundle);
					}
					
				}

			});

			layout.addView(v);

		}
	}

	/**
	 * Asks for rows rowStart to rowEnd of the current page: with pageNum 2 and pageSize 20 that is
	 * 40 to 60. DlgLoading is passed as the progress view of the request.
	 */
	public void loadData() {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("params['rowStart']", this.pageNum * this.pageSize);
		map.put("params['rowEnd']", (this.pageNum + 1) * this.pageSize);
		map.put("params['memberid']", this.app.getMember().getId());

		aq.progress(new DlgLoading(this.getAct())).ajax(
				url,
				map,
				JSONArray.class,
				new AjaxCallback<JSONArray>() {
					@Override
					public void callback(String url, JSONArray object,
							AjaxStatus status) {
						// A failure closes the pull indicator too; the rows follow data, which a
						// header refresh has already cleared, and a failed next page is asked for
						// again on the next pull.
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
							Log.d("data", object.toString());

							try {
								// Rows are appended, so after a footer pull they add to the list
								// and after a header pull they fill the list that was just
								// cleared.
								for (int i = 0; i < object.length(); i++) {
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("name", JSONUtil.getAttrFromJArray(
											object, i, "servname"));
									map.put("price", JSONUtil.getAttrFromJArray(
											object, i, "realprice"));
									map.put("id", JSONUtil.getAttrFromJArray(
											object, i, "id"));
									map.put("servid", JSONUtil
											.getAttrFromJArray(object, i,
													"servid"));
									map.put("orderdate", JSONUtil
											.getAttrFromJArray(object, i,
													"orderdate"));
									map.put("status", JSONUtil
											.getAttrFromJArray(object, i,
													"status"));
									map.put("servnum", JSONUtil
											.getAttrFromJArray(object, i,
													"servnum"));
									map.put("donenum", JSONUtil
											.getAttrFromJArray(object, i,
													"donenum"));
									map.put("pic",ImageSrcUtil.getImgSrc( JSONUtil.getAttrFromJArray(object, i,
											"servpic"),0));
									map.put("types",JSONUtil.getAttrFromJArray(object, i,
											"types"));
									map.put("counts",JSONUtil.getAttrFromJArray(object, i,
											"counts"));
									map.put("bizid",JSONUtil.getAttrFromJArray(object, i,
											"bizid"));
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
		// Uses the completion call to set the header's update-time text before any pull happens.
		ptrvGv.onHeaderRefreshComplete("更新于："
				+ DateUtil.getCurrentMonthTime());
		ptrvGv.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// Posting with no delay runs the reset on the UI thread after the pull callback
				// has returned.
				ptrvGv.postDelayed(new Runnable() {

					@Override
					public void run() {
						ptrvGv.onHeaderRefreshComplete("更新于："
								+ DateUtil.getCurrentMonthTime());
						// Page, state and data are reset before the request so the reply replaces
						// the list instead of extending it.
						pageNum = 0;
						state = 1;
						data.clear();
						loadData();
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
						// The page number advances before the request and steps back if it fails.
						pageNum = pageNum + 1;
						state = 2;
						loadData();
					}
				}, 0);
			}

		});
	}

}
