/*
 * An abstract activity base that installs a shared header/main/footer layout, binds the back icon
 * to finish, and lets subclasses add their own layout to the main container. init adds the given
 * fragments to the fl container with only the first shown, then calls choose. choose reveals one
 * footer tab, llFooterIcoN, per fragment and routes their clicks to listener. listener recolors
 * every tab, picks an animation from the clicked tab's direction relative to choose, and shows
 * only the matching fragment.
 */
package com.bribetia.base;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.xy.ycb.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseHatActivity extends BaseActivity {
	protected Map<String, View> comp = new HashMap<String, View>();	
	/**
	 * Static, so it is shared by every instance; each onCreate overwrites it with the extras of
	 * the activity just created, or null if its intent has none.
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
		// Goes through the override below, so the back icon is bound as soon as the layout exists.
		setContentView(R.layout.base_act_header_main_footer);
	}

	/**
	 * The layout is inflated without a parent, so MATCH_PARENT is set by hand; each call appends
	 * another child to maincont.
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
		// Runs after the layout is set because ivBack exists only then; any later setContentView
		// rebinds it.
		bindHeaderCompEvt();
	}
	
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
	
	/**
	 * Fragment order sets tab order: fm[0] goes with llFooterIco1, matching the starting choose
	 * value of 1.
	 */
	public void init(Fragment...fm){
		this.fms = new ArrayList<Fragment>();
		FragmentManager fmmanager = getSupportFragmentManager();
		FragmentTransaction ft = fmmanager.beginTransaction();
		for(int i = 0;i < fm.length;i++){
			ft.add(R.id.fl, fm[i]);
			if(i == 0){
				ft.show(fm[i]);
			}else{
				ft.hide(fm[i]);
			}
			this.fms.add(fm[i]);
		}
		ft.commit();
		choose();
	}
	
	View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			int click = 0;
			for(int i = 1;i<=fms.size();i++){
				int rid = getResources().getIdentifier("llFooterIco"+i, "id", getPackageName());
				int vid = getResources().getIdentifier("ivFooterIco"+i, "id", getPackageName());
				int tid = getResources().getIdentifier("tvFooterIco"+i, "id", getPackageName());
				// Tabs use foot_N0 when idle and foot_N1 when picked, so tab 2 switches between
				// foot_20 and foot_21.
				int vico = getResources().getIdentifier("foot_"+i+"0", "drawable", getPackageName());
				int color = Color.parseColor(getString(R.color.styletitle));
				if(v.getId() == rid){
					click = i;
					vico = getResources().getIdentifier("foot_"+i+"1", "drawable", getPackageName());
					color = Color.parseColor(getString(R.color.stylefont));
				}
				aq.id(vid).image(vico);
				aq.id(tid).textColor(color);
			}
			// Moving from tab 1 to tab 3 slides in from the right; moving to a lower tab slides
			// from the left; the same tab gets no custom animation.
			if(click > choose){
				ft.setCustomAnimations(R.anim.right_in, R.anim.left_out);
			}else if(click < choose){
				ft.setCustomAnimations(R.anim.left_in, R.anim.right_out);
			}
			// Hiding all and then showing one leaves exactly one fragment visible.
			for(int i = 0;i<fms.size();i++){
				ft.hide(fms.get(i));
			}
			Log.d("data",fms.size()+" "+(click-1));
			ft.show(fms.get(click-1));
			choose = click;
			ft.commit();
		}
	};
	
	/**
	 * Needs fms, so it runs only after init has filled it.
	 */
	public void choose(){
		for(int i = 1;i<=fms.size();i++){
			int rid = getResources().getIdentifier("llFooterIco"+i, "id", getPackageName());
			aq.id(rid).visible();
			aq.id(rid).clicked(listener);
		}
	}
}
