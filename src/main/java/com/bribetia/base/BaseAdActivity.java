/*
 * Gives screens a shared frame layout with header, main area and footer. onCreate keeps the
 * launching intent's extras and sets the frame; the setContentView override then wires the header
 * back button. Subclasses inflate their own content into the main container through loadMainUI.
 * Also provides page jumps, header title text and a background chosen by SDK level.
 */
package com.bribetia.base;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.xy.ycb.R;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseAdActivity extends BaseHatActivity {
	/**
	 * Static, so it holds the extras of whichever instance ran onCreate last, shared by all
	 * instances; it is null when the intent had no extras.
	 */
	protected static Bundle bundleData;
	public Dialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bundleData = this.getIntent().getExtras();

		// 1设置总的布局单位
		this.setContentView(R.layout.base_act_header_main_footer);
	}

	// 提供给子类加载的主要功能
	@Override
	public void loadMainUI(int muiid) {
		// 单独加载 mui 内容
		ViewGroup vgMainCont = (ViewGroup) aq.id(R.id.maincont).getView();
		// 得到主要内容
		View vMainCont = this.getLayoutInflater().inflate(muiid, null);
		// The view is inflated without a parent, so it gets full-size layout params here before
		// being added. R.id.maincont must already exist, so this runs only after onCreate has set
		// the frame layout.
		vMainCont.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		vgMainCont.addView(vMainCont);

	}

	/** 用来快速访问组件 */
	protected Map<String, View> comp = new HashMap<String, View>();

	@Override
	public void setContentView(int layoutResID) {
		// Header listeners are bound after every setContentView, so each layout a subclass sets
		// gets its back button wired again.
		super.setContentView(layoutResID);

		// 绑定头部组件监听事件
		this.bindHeaderCompEvt();
	}

	@Override
	public void checkSDKChangeStyle(int resid, int bgcolor, int states) {
		// On API 14 and up the view gets the bgcolor resource; below that it gets the states
		// resource.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			aq.id(resid).background(bgcolor);
		} else {
			aq.id(resid).background(states);
		}
	}

	/** 跳转页面方法 */
	@Override
	public void jumpPage(Class<?> clz, Bundle data) {
		Intent intent = new Intent(BaseAdActivity.this, clz);
		if (data != null) {
			intent.putExtras(data);
		}
		startActivity(intent);
	}

	// 直接跳转
	@Override
	public void jumpPage1(Class<?> clz) {
		Intent intent = new Intent(BaseAdActivity.this, clz);
		startActivity(intent);
		// Passing 0, 0 turns off the transition animation, unlike jumpPage.
		overridePendingTransition(0, 0);
	}

	// 头部的处理

	@Override
	protected void bindHeaderCompEvt() {
		// The back button finishes only this activity.
		aq.id(R.id.ivBack).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 返回按钮被点击
				BaseAdActivity.this.finish();
			}
		});
	}

	@Override
	protected void setTitleText(String title) {
		aq.id(R.id.topcenterIcon).text(title);
	}

	@Override
	protected void setTitleText(int titleId) {
		aq.id(R.id.topcenterIcon).text(titleId);
	}

}
