/*
 * Shows a full-width drop-down list of names under an anchor view and maps a tapped position back
 * to an id. Callers add names with addItem or addItems and ids with addItemid in the same order,
 * set a click listener, then call showAsDropDown. The listener's position indexes both lists, so
 * the two must stay the same length.
 */
package com.bribetia.util;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.xy.ycb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉列表菜单：PopupWindow 里一个 ListView。itemList 是显示的名字，itemidList 是同位置的 id。
 */
public class ICSMenuUtil {
	private ListView listView;
	private PopupWindow popupWindow;
	private ArrayAdapter<String> adapter;
	private List<String> itemList = new ArrayList<String>();
	private List<String> itemidList = new ArrayList<String>();

	public ICSMenuUtil(Context context) {
		listView = (ListView) LayoutInflater.from(context).inflate(R.layout.base_act_ics_menu, null);
		// The adapter wraps itemList itself, so later adds appear once showAsDropDown notifies it.
		adapter = new ArrayAdapter<String>(context, R.layout.base_act_ics_menu_item, R.id.text, itemList);
		listView.setAdapter(adapter);
		popupWindow = new PopupWindow(listView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// 有背景时点外面才能关闭
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Focusable together with outside-touchable lets a tap outside or the back key close the
		// popup without the caller calling dismiss.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	public void addItems(String[] items) {
		for (String s : items)
			itemList.add(s);
	}

	public void addItem(String item) {
		itemList.add(item);
	}

	public void addItemid(String id) {
		itemidList.add(id);
	}

	/** 名字和 id 一起清空，保持位置对应 */
	public void clearItem() {
		itemList.clear();
		itemidList.clear();
	}

	public List<String> getItemList() {
		return itemList;
	}

	/**
	 * Returns the live list, not a copy; get(position) in a listener fails if fewer ids than names
	 * were added.
	 */
	public List<String> getItemidList() {
		return itemidList;
	}

	public void showAsDropDown(View parent) {
		adapter.notifyDataSetChanged();
		popupWindow.showAsDropDown(parent, 0, 0);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}
}
