/*
 * Popup for picking an area in the member's current city. It loads the city's areas from the
 * server and lays them out three buttons to a row. A pick writes the area id and name into the
 * app's member, tells the registered listener, and closes the popup. Tapping the city row opens
 * ActCitys instead. The context is cast to ActHome throughout, so the popup only works when an
 * ActHome opens it. itemList and itemidList are separate string lists that the area grid does not
 * read.
 */
package com.xy.ycb.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.bribetia.util.Const;
import com.bribetia.util.JSONUtil;
import com.xy.ycb.R;
import com.xy.ycb.act.ActCitys;
import com.xy.ycb.act.ActHome;
import com.xy.ycb.entity.Member;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class CitysDialog {
	private AdapterView.OnItemClickListener listener;
	private Context context;
	private PopupWindow popupWindow;
	private List<String> itemList;
	private List<String> itemidList;
	private View view;
	private AQuery aq;
	private List<Map<String,Object>> data;



	/**
	 * The context must be an ActHome, since the member is read through its app field; the area
	 * request starts here, before the popup window exists.
	 */
	public CitysDialog(Context cont) {
		context = cont;
		
		itemList = new ArrayList<String>();
		itemidList = new ArrayList<String>();
		LayoutInflater inflater = LayoutInflater.from(context);
		view = inflater.inflate(R.layout.dia_citys, null);
		aq = new AQuery(view);
		
		aq.id(R.id.nowcity).text("当前城市："+((ActHome)context).app.getMember().getCityname());
		
		LinearLayout city = (LinearLayout) view.findViewById(R.id.city);
		city.setOnClickListener(new View.OnClickListener(){

			@Override 
			public void onClick(View v) {
				Intent intent = new Intent(context,ActCitys.class);
				context.startActivity(intent);

				dismiss();
			}
			
		});

		loadData();


		popupWindow = new PopupWindow(view,  
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);  
		popupWindow.setBackgroundDrawable(new BitmapDrawable());  
		

	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		// The areas are buttons, not a list view: the listener hears the area picked, with its
		// index in the area list as position and id, before the popup closes.
		this.listener = listener;
	}

	public void addItems(String[] items) {
		for (String s : items)
			itemList.add(s);
	}
	
	public void addItem(String item) {
		
		itemList.add(item);
	}
	public void addItemid(String item) {
		
		itemidList.add(item);
	}
	/**
	 * Only the names are cleared; itemidList keeps its entries.
	 */
	public void clearItem(){
		itemList.clear();
	}

	public void showAsDropDown(View parent) {
		 popupWindow.showAsDropDown(parent, 0, 0);

		 // These flags are set after the popup is shown and reach the open window through the
		 // update call below.
		 popupWindow.setFocusable(true);  
		 popupWindow.setOutsideTouchable(true);  
		
	    // 刷新状态  
		 popupWindow.update(); 
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	/**
	 * Builds fresh maps holding only "name" from itemList, independent of the area data loaded
	 * from the server.
	 */
	public List<Map<String, Object>> getData() {
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < itemList.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", itemList.get(i));
			data.add(map);
		}

		return data;
	}

	public List<String> getItemList() {
		return itemList;
	}

	public void setItemList(List<String> itemList) {
		this.itemList = itemList;
	}

	public List<String> getItemidList() {
		return itemidList;
	}

	public void setItemidList(List<String> itemidList) {
		this.itemidList = itemidList;
	}

	/**
	 * One row layout is inflated for each index divisible by three, and btn2 and btn3 are filled
	 * only when those entries exist: seven areas give rows at 0, 3 and 6, and the last row sets
	 * only btn1.
	 */
	private void addView() {
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.diacitys);
		layout.removeAllViews();
		for (int i = 0; i < data.size(); i++) {
			if(i %3 == 0){
				// num is the row's first index; the three buttons use num, num + 1 and num + 2 for
				// both the data entry and the listener's position.
				final int num = i;
			View v = ((Activity) this.context).getLayoutInflater().inflate(
					R.layout.dia_citys_item, null);
			AQuery laq =new AQuery(v);
			laq.id(R.id.btn1).text(data.get(i).get("name").toString());
			laq.id(R.id.btn1).visible();
			laq.id(R.id.btn1).clicked(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Member member = ((ActHome)context).app.getMember();
					member.setAreaid(data.get(num).get("id").toString());
					member.setAreaname(data.get(num).get("name").toString());
					((ActHome)context).app.setMember(member);
					if (listener != null) listener.onItemClick(null, v, num, num);
					dismiss();
				}
				
			});
			if(data.size() >i+1){
				laq.id(R.id.btn2).text(data.get(i+1).get("name").toString());
				laq.id(R.id.btn2).visible();
				laq.id(R.id.btn2).clicked(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						Member member = ((ActHome)context).app.getMember();
						member.setAreaid(data.get(num+1).get("id").toString());
						member.setAreaname(data.get(num+1).get("name").toString());
						((ActHome)context).app.setMember(member);
						if (listener != null) listener.onItemClick(null, v, num+1, num+1);
						dismiss();
						
					}
				
				});
			}
			if(data.size() >i+2){
				laq.id(R.id.btn3).text(data.get(i+2).get("name").toString());
				laq.id(R.id.btn3).visible();
				laq.id(R.id.btn3).clicked(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						Member member = ((ActHome)context).app.getMember();
						member.setAreaid(data.get(num+2).get("id").toString());
						member.setAreaname(data.get(num+2).get("name").toString());
						((ActHome)context).app.setMember(member);
						if (listener != null) listener.onItemClick(null, v, num+2, num+2);
						dismiss();
						
					}
				
				});
				
			}
			layout.addView(v);
			
			}
		}

	}
	
	public void loadData(){
		// A new list is made on each call, and the reply fills the list made by the call that sent
		// it.
		data = new ArrayList<Map<String,Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		
		// The areas are requested for the member's city id.
		map.put("params['cityid']",((ActHome)context).app.getMember().getCityid());
		aq.ajax(Const.CITY_AREA_LIST, map, JSONArray.class, new AjaxCallback<JSONArray>(){
			@Override
			public void callback(String url, JSONArray object,
					AjaxStatus status) {
				// With no reply nothing changes: the grid stays empty and the wait view stays
				// shown.
				if(object != null){
					for(int i =0;i<object.length();i++){
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("name", JSONUtil.getAttrFromJArray(object, i, "name"));
						map.put("id", JSONUtil.getAttrFromJArray(object, i, "id"));
						map.put("py", JSONUtil.getAttrFromJArray(object, i, "py"));
						data.add(map);
					}
				
					addView();
					aq.id(R.id.wait).gone();
				}
				
			}
			
			
			
		});
	}
	
	//让dialog消失
	public void dismissDig(){
		// Writes "city-area" from the member into ActHome's citys view, then closes the popup.
		AQuery aq = new AQuery((ActHome) this.context);
		aq.id(R.id.citys).text(((ActHome)context).app.getMember().getCityname()+"-"+((ActHome)context).app.getMember().getAreaname());
		dismiss();
	}

	//popubDialog是否消失
	public void setOndissmissDig(PopupWindow.OnDismissListener listener){
		
		// The listener runs on every dismissal, including after an area pick or the city row's
		// click.
		popupWindow.setOnDismissListener(listener);
	}
}
