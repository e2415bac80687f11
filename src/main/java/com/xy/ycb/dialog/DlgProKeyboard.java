/*
 * Shows a bottom-anchored dialog with a grid of province abbreviations to pick from. Whichever way
 * the dialog closes, dismiss writes the current province into the host activity's carname
 * TextView. The constructor inflates the layout, stretches the key area to the screen width and
 * builds the keys through init, and onCreate later puts that layout in the window. Callers may
 * preset a value with setProvince, so closing without a pick writes that value back.
 */
package com.xy.ycb.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.xy.ycb.R;

public class DlgProKeyboard extends Dialog implements android.view.View.OnClickListener {

	private LinearLayout dlg, layout;
	private AQuery aq;
	/**
	 * row and line give a 4 by 8 grid of 32 keys, one more than the 31 entries in names, so the
	 * last key becomes the close key.
	 */
	private int row = 4, line = 8;
	private Activity act;
	private String province; // 省份

	public DlgProKeyboard(Context context) {
		super(context, R.style.repairDialog);
		act = (Activity) context;
		dlg = (LinearLayout) act.getLayoutInflater().inflate(R.layout.dlg_pro_keyboard, null);
		layout = (LinearLayout) dlg.findViewById(R.id.cont);
		aq = new AQuery(layout);
		layout.getLayoutParams().width = act.getWindowManager().getDefaultDisplay().getWidth();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		init();
	}

	public void setProvince(String province) {
		this.province = province;
	}

	/**
	 * Although declared below the constructor, this field initializer runs before the constructor
	 * body, so init can read it.
	 */
	private String names[] = { "京", "津", "冀", "晋", "蒙", "辽", "吉", "黑", "沪", "苏", "浙", "皖", "闽", "赣", "鲁",
			"豫", "鄂", "湘", "粤", "桂", "琼", "渝", "川", "贵", "云", "藏", "陕", "甘", "青", "宁", "新" };

	public void init() {
		for (int i = 0; i < row; i++) {
			LinearLayout llrow = new LinearLayout(act);
			for (int j = 0; j < line; j++) {
				TextView btn = new TextView(act);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
				lp.setMargins(5, 5, 5, 5);
				btn.setLayoutParams(lp);
				btn.setPadding(5, 2, 5, 2);
				btn.setGravity(Gravity.CENTER);
				btn.setTextSize(20);
				// Keys are numbered row by row: row 3, column 7 gives 8*3+7 = 31, past the last
				// index 30, so that key gets the close style.
				final int num = line * i + j;
				if (names.length > num) {
					// 添加名称
					btn.setText(names[num]);
					btn.setBackgroundResource(R.drawable.clw_car_keyboard_btn);
					btn.setTextColor(Color.parseColor("#464646"));
					btn.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Stored before dismiss so that dismiss writes the picked name.
							province = names[num];
							dismiss();
						}
					});
				} else {
					btn.setBackgroundResource(R.drawable.clw_car_keyboard_btn_close);
					// 添加退出事件
					btn.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dismiss();
						}
					});
				}
				llrow.addView(btn);

			}
			layout.addView(llrow);
		}
	}

	public void setText(String textString) {
		aq.id(R.id.info).text(textString);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(true);
		Window mWindow = getWindow();
		mWindow.setContentView(dlg);
		mWindow.setGravity(Gravity.BOTTOM);
		mWindow.setWindowAnimations(R.style.mystyle);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Runs on every close, including a back-press cancel since the dialog is cancelable, and
		// needs the activity to contain a TextView with id carname.
		TextView tv = (TextView) act.findViewById(R.id.carname);
		tv.setText(province);
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
}
