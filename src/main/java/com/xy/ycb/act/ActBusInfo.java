/*
 * Displays a text page whose title and body come from the "title" and "cont" extras, as
 * ActBusDetails sends them; ContUtil renders the body into contLayout while the footer is hidden.
 */
package com.xy.ycb.act;

import android.os.Bundle;

import com.bribetia.base.BaseHatActivity;
import com.bribetia.util.ContUtil;
import com.xy.ycb.R;

public class ActBusInfo extends BaseHatActivity {
	private Bundle b;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.act_bus_info);
		setTitleText(getIntent().getExtras().getString("title"));
		doSth();
	}

	public void doSth() {
		aq.id(R.id.topLeftIcon).visible();
		aq.id(R.id.topLeftTv).visible();
		aq.id(R.id.inFooter).gone();
		b = getIntent().getExtras();
		new ContUtil(this, b.getString("cont"), R.id.contLayout, true, false);
	}

}
