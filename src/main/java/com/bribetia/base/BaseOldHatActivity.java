/*
 * The same header layout, back binding, title and page-start helpers as the fragment-tab base,
 * built on BaseOldActivity instead and without footer tabs.
 */
package com.bribetia.base;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.xy.ycb.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseOldHatActivity extends BaseOldActivity {
	protected Map<String, View> comp = new HashMap<String, View>();	
	/**
	 * Static and overwritten by each onCreate, so it holds the extras of the most recently created
	 * instance.
	 */
	protected static Bundle bundleData;
	public Dialog dialog;
	private String[] str;
	private List<Fragment> fms;
	private int choose=1;
	private String name = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bundleData = getIntent().getExtras();
		// Goes through the override below, so the back icon is bound once the layout is in place.
		setContentView(R.layout.base_act_header_main_footer);
	}

	/**
	 * The inflated view has no parent, so MATCH_PARENT is set explicitly; each call appends to
	 * maincont.
	 */
	public void loadMainUI(int layout) {
		ViewGroup vgMainCont = (ViewGroup) aq.id(R.id.maincont).getView();
		View vMainCont = getLayoutInflater().inflate(layout, null);
		vMainCont.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		vgMainCont.addView(vMainCont);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// ivBack exists only after the layout is set, so binding must follow it.
		bindHeaderCompEvt();
	}
	
	/**
	 * style1 is used on API 14 and above, style2 below that.
	 */
	public void checkSDKChangeStyle(int rid,int style1,int style2){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			aq.id(rid).background(style1);
		}else{
			aq.id(rid).background(style2);
		}
	}
	
	public void jumpPage(Class<?> cls, Bundle ext) {
		Intent i = new Intent(this, cls);
		if (ext != null)
			i.putExtras(ext);
		startActivity(i);
	}
	
	public void jumpPage1(Class<?> cls) {
		Intent i = new Intent(this, cls);
		startActivity(i);
		// Called right after startActivity, so the page this call starts opens without animation.
		this.overridePendingTransition(0, 0);
	}
	
	protected void bindHeaderCompEvt() {
		aq.id(R.id.ivBack).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	protected void setTitleText(String name) {
		aq.id(R.id.topcenterIcon).visible();
		aq.id(R.id.topcenterIcon).text(name);
	}

	protected void setTitleText(int strRes) {
		aq.id(R.id.topcenterIcon).visible();
		aq.id(R.id.topcenterIcon).text(strRes);
	}
}
