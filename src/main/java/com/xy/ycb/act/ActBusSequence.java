/*
 * Offers six sort choices for the business list; each button stores its index, 0 to 5, in the
 * static Const.BUZ_SEQUENCE and closes the page, so the choice travels through that shared field
 * rather than an activity result.
 */
package com.xy.ycb.act;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.bribetia.base.BaseHatActivity;
import com.bribetia.util.Const;
import com.xy.ycb.R;

import java.util.List;
import java.util.Map;

public class ActBusSequence extends BaseHatActivity {
	private List<Map<String, Object>> data;
	private LinearLayout layout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.loadMainUI(R.layout.act_bus_sequence);
		dosth();
	}

	public void dosth() {
		setTitleText("商家列表-排序");
		aq.id(R.id.btn1).clicked(listener);
		aq.id(R.id.btn2).clicked(listener);
		aq.id(R.id.btn3).clicked(listener);
		aq.id(R.id.btn4).clicked(listener);
		aq.id(R.id.btn5).clicked(listener);
		aq.id(R.id.btn6).clicked(listener);
	}

	/**
	 * Any other view id leaves BUZ_SEQUENCE unchanged, but finish still runs, so every click
	 * handled here closes the screen.
	 */
	OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn1:
				Const.BUZ_SEQUENCE = 0;
				break;
			case R.id.btn2:
				Const.BUZ_SEQUENCE = 1;
				break;
			case R.id.btn3:
				Const.BUZ_SEQUENCE = 2;
				break;
			case R.id.btn4:
				Const.BUZ_SEQUENCE = 3;
				break;
			case R.id.btn5:
				Const.BUZ_SEQUENCE = 4;
				break;
			case R.id.btn6:
				Const.BUZ_SEQUENCE = 5;
				break;
			default:
				break;
			}
			finish();
		}
	};
}
