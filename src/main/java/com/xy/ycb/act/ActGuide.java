/*
 * Shows a swipeable series of guide images once, then hands off to the welcome screen. onCreate
 * reads an "isguide" flag from the "userinfo" preferences. When the flag is set, it forwards the
 * incoming extras to the welcome or home screen and finishes. Otherwise initData builds one page
 * per guide image, plus an empty trailing page and a row of dot indicators. Either tapping the
 * last image or swiping onto the trailing page sets the flag and opens the welcome screen with the
 * same extras. The inner adapter and page listener read the activity's pageViews, indicators, sp
 * and isGoNext.
 */
package com.xy.ycb.act;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bribetia.base.BaseActivity;
import com.xy.ycb.R;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class ActGuide extends BaseActivity{
	private ViewPager vpIndicators;
	private List<View> pageViews;
	/**
	 * One dot per real guide image, so its length is guideSize while pageViews holds guideSize + 1
	 * views.
	 */
	private ImageView []indicators;
	private ViewGroup vgIndicators;
	 //标记是否跳往下一页面
	private boolean isGoNext=false;
 
	private int guideSize;
	 //保存引导状态的SharedPreferences
	 private SharedPreferences sp = null;
	 private String name="";
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉Activity上面的标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		setContentView(R.layout.base_act_guide);
 
		//引导
		sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		boolean isGuide = sp.getBoolean("isguide", false);
 
		// The "size" extra must be a decimal string; anything else makes parseInt throw
		// NumberFormatException and ends onCreate.
		guideSize=Integer.parseInt(getIntent().getExtras().getString("size"));		
		name=getIntent().getExtras().getString("name");
		if(isGuide){
			// Returning users skip the guide: they go to the welcome screen only when "wshow" is
			// exactly "true", otherwise straight home, and in both cases the original extras
			// travel along.
			if(getIntent().getExtras().getString("wshow").equals("true")) {
				skipPage(ActWelcome.class,getIntent().getExtras());
			} else {
		    	skipPage(ActHome.class,getIntent().getExtras());
			}
			// Finishing removes this activity, so Back from the next screen does not land on an
			// empty guide.
			finish();
		}else {
			//初始化数据
			initData();
		}
	}
 
	private void initData(){
		pageViews = new ArrayList<View>();
 
		//初始化引导图片列表
		Resources res=getResources();
		// Image names are the "name" extra plus a 1-based index, e.g. name "guide" and size 3 look
		// up drawables guide1, guide2 and guide3; an unknown name gives id 0.
		for(int i=1;i<=guideSize;i++){
			int imageId=res.getIdentifier(name+i,"drawable",getPackageName());
			ImageView ivGuide=new ImageView(ActGuide.this);
			// Only the final image is clickable, giving a tap exit as well as the swipe exit.
			if(i==guideSize){
				ivGuide.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						//更改sharepreferences的引导状态
						SharedPreferences.Editor editor=sp.edit();
						editor.putBoolean("isguide", true);
						editor.commit();
 
						Intent i=new Intent(ActGuide.this, ActWelcome.class);
						i.putExtras(getIntent().getExtras());
						startActivity(i);
						finish();
					}
				});
			}
			ivGuide.setScaleType(ImageView.ScaleType.FIT_XY);
			//根据Id给ImageView设置图片
			ivGuide.setBackgroundResource(imageId);
			ivGuide.setScaleType(ImageView.ScaleType.CENTER_CROP);
			//将ImageView加入到集合中
			pageViews.add(ivGuide);
		}
 
		// This blank page sits at index guideSize; selecting it is what triggers the swipe exit in
		// onPageSelected.
		ImageView ivEnd=new ImageView(ActGuide.this);
		pageViews.add(ivEnd);
 
		indicators=new ImageView[guideSize];
		vgIndicators=(ViewGroup) findViewById(R.id.ll_indicators);
		vpIndicators=(ViewPager) findViewById(R.id.guidePages);
 
		for(int i=0;i<guideSize;i++){
			ImageView imageView=new ImageView(this);
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(15,15);
			params.setMargins(5, 5, 5, 30);
			imageView.setLayoutParams(params);
			// Every dot starts GONE, so its background changes below and in onPageSelected are not
			// visible.
			imageView.setVisibility(ImageView.GONE);
			indicators[i]=imageView;
			// Dot 0 starts selected to match the pager's initial page 0.
			if(i==0)
				indicators[i].setBackgroundResource(R.drawable.base_round);
			else
				indicators[i].setBackgroundResource(R.drawable.base_round_un);
			vgIndicators.addView(indicators[i]);
		}
 
		vpIndicators.setAdapter(new GuidePageAdapter());
		vpIndicators.setOnPageChangeListener(new GuidePageChangeListener());
 
	}
 
	public void doSth(){
		 
	}
	 
	/**
	 * Serves the prebuilt views directly: each page's key object is its own view, so
	 * isViewFromObject is an identity test, and destroyItem only detaches the view so
	 * instantiateItem can add it again later.
	 */
	class GuidePageAdapter extends PagerAdapter{
		public int getCount(){
			return pageViews.size();
		}
 
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
 
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
 
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position) );
		}
 
		@Override
		public Object instantiateItem(View view, int pos) {
			((ViewPager)view).addView(pageViews.get(pos));
			return pageViews.get(pos);
		}
 
		 
		public void restoreState(Parcelable state, ClassLoader loader) {
		}
 
		 
		/**
		 * Returning null means no pager state is saved or restored.
		 */
		public Parcelable saveState() {
			return null;
		}
 
		 
		public void startUpdate(View container) {
 
		}
 
		 
		public void finishUpdate(View container) {
 
		}
	}
 
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener{
		/**
		 * Written on each selection but not read anywhere.
		 */
		private int curPos=0;
		public void onPageScrollStateChanged(int stat) {
			 
		}
 
		public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
 
		}
 
		/**
		 * With size 3, pages 0 to 2 mark dot pos selected and all others unselected. Page 3, the
		 * blank one, fails the bounds test on every loop pass. isGoNext then lets only the first
		 * pass save the flag and open the welcome screen, and break ends the loop.
		 */
		public void onPageSelected(int pos) {
			curPos=pos;

 
			for(int i=0;i<indicators.length;i++){
				if(pos<=indicators.length-1){
					indicators[pos].setBackgroundResource(R.drawable.base_round);
					if(pos!=i){
						indicators[i].setBackgroundResource(R.drawable.base_round_un);
					}
				}else{
					//如果图片播放完
					if(!isGoNext){
						isGoNext=true;
						SharedPreferences.Editor editor=sp.edit();
						editor.putBoolean("isguide", true);
						editor.commit();
 
						Intent intent=new Intent(ActGuide.this, ActWelcome.class);
						intent.putExtras(getIntent().getExtras());
						startActivity(intent);
						finish();
						break;
					}
				}
 
			}
		}
	}
}
