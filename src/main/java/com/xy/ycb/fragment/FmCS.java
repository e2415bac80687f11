/*
 * Wires the customer service screen's seven buttons to one shared listener. Four buttons open the
 * list activity with a "types" value from "0" to "3", two dial a fixed number, and the last opens
 * the question activity. Buttons are bound in dosth, which onCreateView runs once the layout is
 * inflated. onHiddenChanged records in the inherited nowopen flag whether the fragment is showing,
 * so onResume only clears data while it is visible.
 */
package com.xy.ycb.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.bribetia.base.BaseFragment;
import com.bribetia.util.SystemWidgetUtil;
import com.xy.ycb.R;
import com.xy.ycb.act.ActCSList;
import com.xy.ycb.act.ActCSQusetion;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class FmCS extends BaseFragment {
	private LinearLayout layout;
	private AQuery aq;
	private List<Map<String, Object>> data;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("data", "周期 onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("data", "周期 onCreateView");
		View view = inflater.inflate(R.layout.act_cs, container, false);
		// dosth needs this AQuery bound to the inflated view, so it must be created before dosth
		// runs.
		aq = new AQuery(view);
		dosth();
		return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		if (!hidden) {
			// nowopen is 1 while the fragment is shown and 0 while hidden, and onResume reads it.
			nowopen = 1;
		} else {
			nowopen = 0;
		}
		super.onHiddenChanged(hidden);
	}

	public void dosth() {
		data = new ArrayList<Map<String, Object>>();
		aq.id(R.id.btn1).clicked(listener);
		aq.id(R.id.btn2).clicked(listener);
		aq.id(R.id.btn3).clicked(listener);
		aq.id(R.id.btn4).clicked(listener);
		aq.id(R.id.phone1).clicked(listener);
		aq.id(R.id.phone2).clicked(listener);
		aq.id(R.id.phone3).clicked(listener);
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			// The clicked view's id picks the action, and ids not listed here do nothing.
			switch (v.getId()) {
			case R.id.btn1:
				bundle.putString("types", "0");
				skipPage(ActCSList.class, bundle);
				break;
			case R.id.btn2:
				bundle.putString("types", "1");
				skipPage(ActCSList.class, bundle);
				break;
			case R.id.btn3:
				bundle.putString("types", "2");
				skipPage(ActCSList.class, bundle);
				break;
			case R.id.btn4:
				bundle.putString("types", "3");
				skipPage(ActCSList.class, bundle);
				break;
			case R.id.phone1:
				SystemWidgetUtil.call(getActivity(), "01234567890");
				break;
			case R.id.phone2:
				SystemWidgetUtil.call(getActivity(), "01234567890");
				break;
			case R.id.phone3:
				skipPage(ActCSQusetion.class);
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		if (nowopen == 1) {
			// data is created in dosth from onCreateView, which comes before onResume in the
			// fragment lifecycle.
			data.clear();
		}
	}

}
