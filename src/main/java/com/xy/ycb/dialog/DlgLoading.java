/*
 * Loading dialog that shows a spinning image and an optional text. init inflates the layout, sizes
 * the loading view against the window through Util, starts the animation and drops the title bar.
 * onCreate later attaches that layout as the window content, centered. ActUserService passes one
 * as the progress view of its requests.
 */
package com.xy.ycb.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.bribetia.util.Util;
import com.xy.ycb.R;

/**
 * 载入窗口
 */
public class DlgLoading extends Dialog implements View.OnClickListener {

	private Activity act;
	private LinearLayout layout;
	private AQuery aq;

	/**
	 * The context must be an Activity because the dialog inflates through it and it is cast here.
	 */
	public DlgLoading(Context context) {
		super(context, R.style.loading_dialog);
		act = (Activity) context;

		init(null);
	}

	public DlgLoading(Context context, String text) {
		super(context, R.style.loading_dialog);
		act = (Activity) context;

		init(text);
	}

	/**
	 * Runs from the constructor, before onCreate; requestWindowFeature has to come before the
	 * content is set, which happens only in onCreate.
	 */
	public void init(String text) {

		layout = (LinearLayout) act.getLayoutInflater().inflate(
				R.layout.dlg_loading, null);

		aq = new AQuery(layout);

		Util.changeViewWithWindowHeight(act, layout, 7, R.id.loading);
		Util.changeViewWithWindowWeight(act, layout, 3, R.id.loading);

		ImageView loadingImage = (ImageView) layout
				.findViewById(R.id.imgloading);
		Animation loadingAnimation = AnimationUtils.loadAnimation(act,
				R.anim.anim_loading);
		loadingImage.startAnimation(loadingAnimation);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// A null text keeps the layout's own text.
		if (text != null) {
			aq.id(R.id.text).text(text);
		}

		setCancelable(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setCancelable(true);

		Window window = getWindow();
		// Attaches the layout that init built, so init must have run before the dialog is shown.
		window.setContentView(layout);
		window.setGravity(Gravity.CENTER);
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}

}
