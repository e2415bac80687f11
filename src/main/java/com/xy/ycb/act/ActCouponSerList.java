/*
 * Lists the services tied to one coupon, whose id comes from the launching intent's extras, inside
 * a pull-to-refresh view. loadService posts that id, turns each JSON element into a map appended
 * to data, and addView rebuilds the container from data with image, prices, sales count and stars.
 * Header and footer pulls clear data, set state and call loadService again. The callback closes
 * the matching indicator by state after success, a parse error or a failed request. Tapping a row
 * opens ActServerDetails with that service's id.
 */
package com.xy.ycb.act;

import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.miloisbadboy.view.PullToRefreshView.OnFooterRefreshListener;
import com.miloisbadboy.view.PullToRefreshView.OnHeaderRefreshListener;
import com.xy.ycb.R;
import com.xy.ycb.dialog.DlgLoading;
import com.zhy.utils.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class ActCouponSerList extends BaseHatActivity{
	/**
	 * Found in loadHeadFooterListener, which dosth calls after starting the first load; the
	 * callback touches it only when state is 1 or 2, and only the pull listeners set those values.
	 */
	private PullToRefreshView ptrvGv;   
	/**
	 * Service rows; loadService appends to it, so every refresh clears it before reloading.
	 */
	private List<Map<String, Object>> data;
	private int pageNum=0;
	private int pageSize=15;
	/**
	 * Tells the load callback which refresh indicator to close. It is reset to 0 once a load ends.
	 */
	private int state=0;//0初次加载，1下拉加载，2上拉加载
	private LinearLayout layout;
	private ImageLoader mImageLoader;

	@Override
	public void onCreate(Bundle savedInstanceState) {    
		super.onCreate(savedInstanceState);
		super.loadMainUI(R.layout.act_server_list);
		dosth();
	}   

	public void dosth(){
		setTitleText("参与的服务");
		data=new ArrayList<Map<String,Object>>();

		// Hides the choose view in the shared server-list layout.
		aq.id(R.id.choose).gone();
		mImageLoader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
		loadService();   
		loadHeadFooterListener();
	}

	private void addView(){
		// Clears and rebuilds every row from data, so an empty list leaves the container blank.
		layout = (LinearLayout)aq.id(R.id.cont).getView();
		layout.removeAllViews();
		for(int i=0;i<data.size();i++){
			View v =getLayoutInflater().inflate(R.layout.act_server_item, null);
			AQuery laq=new AQuery(v);
			ImageView imageview = laq.id(R.id.img).getImageView();
			// The placeholder stays when pic is just the domain followed by a slash; otherwise the
			// loader draws the fetched image over it.
			imageview.setImageResource(R.drawable.unload_small);
			if(!data.get(i).get("pic").toString().equals(Const.DOMAIN+"/")){
				mImageLoader.loadImage(data.get(i).get("pic").toString(),imageview,true);	
			}
			laq.id(R.id.title).text(data.get(i).get("name").toString());
			laq.id(R.id.addr).text(data.get(i).get("bizname").toString());
			laq.id(R.id.addrs).text(data.get(i).get("bizaddr").toString());

			laq.id(R.id.llrice).gone();
			laq.id(R.id.tv1).text("￥"+data.get(i).get("nowprice").toString());
			laq.id(R.id.tv2).text("￥"+data.get(i).get("oldprice").toString());
			Paint paint = laq.id(R.id.tv2).getTextView().getPaint();
			// OR keeps the text's existing paint flags and adds strike-through to the old price.
			paint.setFlags(paint.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			laq.id(R.id.tv3).text("已售  " +data.get(i).get("ordercount").toString() );
			// show one star per rating point
			for(int j=1;j<=Integer.parseInt(data.get(i).get("estcount").toString());j++){
				// With estcount 3 this resolves star1, star2 and star3 by name and shows them;
				// higher-numbered stars keep the visibility set in the layout.
				int star=v.getResources().getIdentifier("star"+j, "id", getPackageName());
				laq.id(star).visible();
			}
			final int num=i;
			laq.id(v).clicked(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle=new Bundle();
					bundle.putBoolean("cencel", false);
					bundle.putString("id", data.get(num).get("id").toString());
					skipPage(ActServerDetails.class, bundle);
				}
			});
			layout.addView(v);
		}
	}

	public void loadService(){
		Map<String, Object> map=new HashMap<String, Object>();
		// Needs the launching intent to carry extras holding id; with no extras getExtras()
		// returns null and this line throws.
		map.put("params['id']", getIntent().getExtras().getString("id"));
		// A DlgLoading dialog is shown while the request runs.
		aq.progress(new DlgLoading(getAct())).ajax(Const.COUPON_SERVER_LIST, map, JSONArray.class, new AjaxCallback<JSONArray>() {
			@Override
			public void callback(String url, JSONArray object,AjaxStatus status) { 
				if(object!=null){
					Log.d("data", object.toString());
					try {
						// Rows are appended, not replaced: the pull listeners clear data before
						// calling, and the first load starts with an empty list.
						for(int i=0;i<object.length();i++){
							Map<String, Object> map=new HashMap<String, Object>();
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
							// ordercount and estcount go through the int getter; addView later
							// parses estcount back with Integer.parseInt.
							map.put("ordercount", JSONUtil.getAttrFromJArrayForInt(object, i, "ordercount"));
							map.put("estcount", JSONUtil.getAttrFromJArrayForInt(object, i, "estcount"));
							map.put("nowprice", JSONUtil.getAttrFromJArray(object, i, "nowprice"));
							map.put("oldprice", JSONUtil.getAttrFromJArray(object, i, "oldprice"));
							map.put("pic", ImageSrcUtil.getImgSrc(JSONUtil.getAttrFromJArray(object, i, "pic"),0));
							data.add(map);
						}
						// addView runs inside the try, so an exception while building rows, such
						// as an estcount that fails to parse, also lands in the catch.
						addView();
						// A parse error or a null response below closes the indicator the same way.
						if(state==1){
							ptrvGv.onHeaderRefreshComplete();
						}else if(state==2){
							ptrvGv.onFooterRefreshComplete();
						}
						state=0;
					} catch (Exception e) {
						e.printStackTrace();
						if(state==1){
							ptrvGv.onHeaderRefreshComplete();
						}else if(state==2){
							ptrvGv.onFooterRefreshComplete();
						}
						state=0;
					}
				}else{
					showToast("网络链接失败，请重新尝试",Toast.LENGTH_SHORT);
					// The rows follow data, which a refresh has already cleared.
					addView();
					if(state==1){
						ptrvGv.onHeaderRefreshComplete();
					}else if(state==2){
						ptrvGv.onFooterRefreshComplete();
					}
					state=0;
				}
			}
		});
	}

	public void loadHeadFooterListener() {
		ptrvGv = (PullToRefreshView)aq.id(R.id.ptrvGv).getView();
		// Sets the header's last-updated text before any pull happens.
		ptrvGv.onHeaderRefreshComplete(
				"更新于：" + DateUtil.getCurrentMonthTime());
		ptrvGv.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// Posting with zero delay runs the reload on the UI thread after the current touch
				// handling returns.
				ptrvGv.postDelayed(
						new Runnable() {
							@Override
							public void run() {
								ptrvGv.onHeaderRefreshComplete("更新于："
										+ DateUtil.getCurrentMonthTime());
								// The header text is refreshed first, then state 1 tells the
								// callback to close the header indicator.
								pageNum=0;
								state=1;
								data.clear();
								loadService();
							}
						}, 0);
			}
		});
		ptrvGv.setOnFooterRefreshListener(new OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				ptrvGv.postDelayed(
						new Runnable() {
							@Override
							public void run() {
								// state 2 makes the callback close the footer indicator; data is
								// cleared because the callback appends.
								pageNum++;
								data.clear();
								state=2;
								loadService();
							}
						}, 0);
			}
		});
	}
}
