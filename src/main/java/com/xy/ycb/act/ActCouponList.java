/*
 * Shows coupons in one of two tabs: btn1 fetches the general coupon list and btn2 fetches the
 * signed-in member's coupons, each with an async AQuery request. Both loaders share the data list
 * and the layout container. A reply clears them, builds one map per JSON element and calls
 * addView, which inflates one row per map. The types field records the active tab: replies check
 * it before drawing, and addView and the row click read it to pick the detail id. Tapping a row
 * packs that row's fields into a Bundle and opens ActCouponDetails.
 */
package com.xy.ycb.act;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.bribetia.base.BaseHatActivity;
import com.bribetia.util.Const;
import com.bribetia.util.JSONUtil;
import com.xy.ycb.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class ActCouponList extends BaseHatActivity{

	/**
	 * One map per coupon, keyed by the JSON field names; each accepted reply refills it, and
	 * addView and the row click read it by index.
	 */
	private List<Map<String, Object>> data;
	/**
	 * The container with id cont that holds one inflated row per coupon; it is emptied on every
	 * tab tap and on every accepted reply.
	 */
	private LinearLayout layout;
	private int types=1;//1可用卷2我的列表

	@Override
	public void onCreate(Bundle savedInstanceState) {    
		super.onCreate(savedInstanceState);
		super.loadMainUI(R.layout.act_coupon_list);
		dosth();
	}   

	/**
	 * Must run after loadMainUI, because it looks up cont, btn1 and btn2 in the inflated layout;
	 * it starts on the first tab by loading the general list.
	 */
	public void dosth(){
		setTitleText("优惠卷");
		data=new ArrayList<Map<String,Object>>();

		layout = (LinearLayout)aq.id(R.id.cont).getView();
		layout.removeAllViews();
		loadData();
		aq.id(R.id.btn1).clicked(listener); 
		aq.id(R.id.btn2).clicked(listener); 
	}
	OnClickListener listener=new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Empties the rows at once, so the old tab's rows vanish before the new reply arrives.
			layout.removeAllViews();
			for(int i=1;i<=2;i++){
				// Ids are resolved by name at run time, so the layout must define btn1/tv1/line1
				// and btn2/tv2/line2; the loop colours the tapped tab's label and shows its
				// underline, and greys and hides the other tab's.
				int btnid=getResources().getIdentifier("btn"+i, "id", getPackageName());
				int tvid=getResources().getIdentifier("tv"+i, "id", getPackageName());
				int lineid=getResources().getIdentifier("line"+i, "id", getPackageName());
				if(v.getId()==btnid){
					aq.id(tvid).textColor(Color.parseColor(getString(R.color.stylefont)));
					aq.id(lineid).visible();
					if(i==1){
						// types is set before the request starts, so the callback's tab check
						// matches this tap.
						types=1;
						loadData();
					}else if(i==2){
						types=2;
						loadMineData();
					}
				}else{
					aq.id(tvid).textColor(Color.parseColor(getString(R.color.styletitle)));
					aq.id(lineid).invisible();
				}
			}
		}


	};

	private void addView(){
		for(int i=0;i<data.size();i++){
			View v =getLayoutInflater().inflate(R.layout.act_coupon_list_item, null);
			AQuery laq=new AQuery(v);
			// The raw amount is the default label; discount and free coupons overwrite it below,
			// and deduction coupons keep it with the unit 元.
			laq.id(R.id.name).text(data.get(i).get("amount").toString());
			String title="";
			if(data.get(i).get("types").toString().equals("0")){//折扣卷
				String name=data.get(i).get("amount").toString();
				// The first two characters with a dot between them: "85" shows as "8.5".
				laq.id(R.id.name).text(name.split("")[0]+"."+name.split("")[1]);
				title="折扣卷";
			}else if(data.get(i).get("types").toString().equals("1")){//免费卷
				title="免费卷";
				laq.id(R.id.danwei).text("");
				laq.id(R.id.name).text("免单");
			}else if(data.get(i).get("types").toString().equals("2")){//抵扣卷
				laq.id(R.id.danwei).text("元");
				title="抵扣卷";
			}
			laq.id(R.id.title).text(title);
			if(types==1){
				// Keeps the first ten characters of enddate; a shorter value makes substring
				// throw, and because addView runs inside the caller's try, rows already added stay
				// while the rest are skipped.
				laq.id(R.id.info).text("有效期："+data.get(i).get("enddate").toString().substring(0, 10)+"；");
			}
			if(types==2){
				laq.id(R.id.info).text("有效期："+data.get(i).get("enddate").toString().substring(0, 10)+"；");
			}
			// Copied to a final local so the click handler reads the row it was built for.
			final int num=i;
			aq.id(v).clicked(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle=new Bundle();
					// Every key read here must exist in the row map, or get() returns null and
					// toString() throws; the maps built by both loaders contain all of these keys.
					bundle.putString("id", data.get(num).get("id").toString());
					bundle.putString("title",data.get(num).get("title").toString()); 
					bundle.putString("cityids",data.get(num).get("cityids").toString()); 
					bundle.putString("bizservids",data.get(num).get("bizservids").toString()); 
					bundle.putString("types",data.get(num).get("types").toString()); 
					bundle.putString("amount",data.get(num).get("amount").toString()); 
					bundle.putString("startdate",data.get(num).get("startdate").toString()); 
					bundle.putString("enddate",data.get(num).get("enddate").toString()); 
					bundle.putString("totals",data.get(num).get("totals").toString()); 
					bundle.putString("timesperuser",data.get(num).get("timesperuser").toString()); 
					bundle.putString("timesperuserbiz",data.get(num).get("timesperuserbiz").toString()); 
					bundle.putString("timesperorder",data.get(num).get("timesperorder").toString()); 
					bundle.putString("moneythreshold",data.get(num).get("moneythreshold").toString()); 
					bundle.putString("tousers",data.get(num).get("tousers").toString()); 
					bundle.putString("channel",data.get(num).get("channel").toString()); 
					bundle.putString("notes",data.get(num).get("notes").toString()); 
					bundle.putInt("type", types);
					// On the member tab the detail page gets couponid under id, replacing the row
					// id put above, since a second putString with the same key overwrites the
					// first.
					if(types==2){
						bundle.putString("id", data.get(num).get("couponid").toString());
					}
					skipPage(ActCouponDetails.class, bundle);
				}
			});
			layout.addView(v);
		}
	}


	public String change(String str){
		if(str.equals("-1")){
			return "无限制";
		}
		return str;
	}
	/**
	 * Fetches the general list with no parameters; the reply is drawn only while the first tab is
	 * active.
	 */
	public void loadData(){
		// Cleared before the async call returns, and again when the reply lands: a reply for a tab
		// left meanwhile is dropped, and a second tap's reply replaces the first one's rows.
		data.clear();
		Map<String, Object> map=new HashMap<String, Object>();
		aq.ajax(Const.COUPON_LIST, map, JSONArray.class, new AjaxCallback<JSONArray>() {
			@Override
			public void callback(String url, JSONArray object,AjaxStatus status) {
				if(object!=null){
					if(types!=1)return;
					data.clear();
					layout.removeAllViews();
					try {
						// Each field is stored exactly as JSONUtil returns it; the row click later
						// reads these same keys back into the Bundle.
						for(int i=0;i<object.length();i++){
							Map<String, Object> map=new HashMap<String, Object>();
							map.put("id", JSONUtil.getAttrFromJArray(object, i, "id"));
							map.put("title", JSONUtil.getAttrFromJArray(object, i, "title"));
							map.put("cityids", JSONUtil.getAttrFromJArray(object, i, "cityids"));
							map.put("bizservids", JSONUtil.getAttrFromJArray(object, i, "bizservids"));
							map.put("types", JSONUtil.getAttrFromJArray(object, i, "types"));
							map.put("amount", JSONUtil.getAttrFromJArray(object, i, "amount"));
							map.put("startdate", JSONUtil.getAttrFromJArray(object, i, "startdate"));
							map.put("enddate", JSONUtil.getAttrFromJArray(object, i, "enddate"));
							map.put("totals", JSONUtil.getAttrFromJArray(object, i, "totals"));
							map.put("timesperuser", JSONUtil.getAttrFromJArray(object, i, "timesperuser"));
							map.put("timesperuserbiz", JSONUtil.getAttrFromJArray(object, i, "timesperuserbiz"));
							map.put("timesperorder", JSONUtil.getAttrFromJArray(object, i, "timesperorder"));
							map.put("moneythreshold", JSONUtil.getAttrFromJArray(object, i, "moneythreshold"));
							map.put("tousers", JSONUtil.getAttrFromJArray(object, i, "tousers"));
							map.put("channel", JSONUtil.getAttrFromJArray(object, i, "channel"));
							map.put("notes", JSONUtil.getAttrFromJArray(object, i, "notes"));
							data.add(map);
						}
						addView();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					// A null array means the request failed or the reply was not a JSON array; the
					// list stays empty.
					showToast("网络链接失败，请重新尝试",Toast.LENGTH_SHORT);
				}
			}
		});
	}
	/**
	 * Same flow as loadData for the second tab, but it sends the member id and also keeps each
	 * row's couponid, which the row click uses as the detail id.
	 */
	public void loadMineData(){
		data.clear();
		Map<String, Object> map=new HashMap<String, Object>();
		map.put("params['memberid']", app.getMember().getId());
		aq.ajax(Const.COUPON_MINE_LIST, map, JSONArray.class, new AjaxCallback<JSONArray>() {
			@Override
			public void callback(String url, JSONArray object,AjaxStatus status) {
				if(object!=null){
					Log.d("data", object.toString());
					if(types!=2)return;
					data.clear();
					layout.removeAllViews();
					try {
						for(int i=0;i<object.length();i++){
							Map<String, Object> map=new HashMap<String, Object>();
							map.put("id", JSONUtil.getAttrFromJArray(object, i, "id"));
							map.put("title", JSONUtil.getAttrFromJArray(object, i, "title"));
							map.put("cityids", JSONUtil.getAttrFromJArray(object, i, "cityids"));
							map.put("couponid", JSONUtil.getAttrFromJArray(object, i, "couponid"));
							map.put("bizservids", JSONUtil.getAttrFromJArray(object, i, "bizservids"));
							map.put("types", JSONUtil.getAttrFromJArray(object, i, "types"));
							map.put("amount", JSONUtil.getAttrFromJArray(object, i, "amount"));
							map.put("startdate", JSONUtil.getAttrFromJArray(object, i, "startdate"));
							map.put("enddate", JSONUtil.getAttrFromJArray(object, i, "enddate"));
							map.put("totals", JSONUtil.getAttrFromJArray(object, i, "totals"));
							map.put("timesperuser", JSONUtil.getAttrFromJArray(object, i, "timesperuser"));
							map.put("timesperuserbiz", JSONUtil.getAttrFromJArray(object, i, "timesperuserbiz"));
							map.put("timesperorder", JSONUtil.getAttrFromJArray(object, i, "timesperorder"));
							map.put("moneythreshold", JSONUtil.getAttrFromJArray(object, i, "moneythreshold"));
							map.put("tousers", JSONUtil.getAttrFromJArray(object, i, "tousers"));
							map.put("channel", JSONUtil.getAttrFromJArray(object, i, "channel"));
							map.put("notes", JSONUtil.getAttrFromJArray(object, i, "notes"));
							data.add(map);
						}
						addView();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					showToast("网络链接失败，请重新尝试",Toast.LENGTH_SHORT);
				}
			}
		});
	}

}
