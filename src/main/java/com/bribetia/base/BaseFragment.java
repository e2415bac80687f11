/*
 * A base fragment with helpers for starting activities and opening the "user" preferences, plus a
 * looping image carousel built from addata. initAd builds one ImageView page per ad, adds a
 * trailing copy of the first ad, and creates one dot per ad. It then gives the ViewPager an
 * adapter and a page listener that read the pageViews, indicators and curPos it filled. With two
 * or more ads, a background thread advances currentIndex every ten seconds and posts a message;
 * the handler then moves the pager, until destroy clears isRun. Landing on the copy page lights
 * the first dot and snaps back to page 0.
 */
package com.bribetia.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.xy.ycb.R;
import com.xy.ycb.act.ActReadInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class BaseFragment extends Fragment {
	/**
	 * Never changed in this class, so initAd looks up the ids llad0, ll_indicators0 and
	 * guidePages0.
	 */
	private String pos="0";
	public int nowopen = 1;
	public SharedPreferences sp = null;
	/**
	 * Each entry needs img, cont, title and startdate values: initAd reads img and cont, and the
	 * click handlers read the rest. It must be filled before initAd runs.
	 */
	protected List<Map<String,Object>> addata;

	private AQuery aq;

	private List<View> pageViews;
	private ImageView[] indicators;
	private int guideSize; // 页面数目
	/**
	 * Last page reported by onPageSelected; finishUpdate compares it with the ad count to spot the
	 * copy page.
	 */
	private int curPos = 0; // 当前页码
	private ViewPager vpIndicators;
	private ViewGroup vgIndicators;
	/**
	 * Written by the scroll thread and read by the handler.
	 */
	private int currentIndex = 0;// 当前图片
	private boolean isRun = true;// 是否滚动
	// 当前页面
	private Handler handler = new Handler() {
		// Runs on the looper of the thread that created the fragment, so the scroll thread never
		// moves the pager itself.
		public void handleMessage(Message msg) {
			vpIndicators.setCurrentItem(currentIndex);
		};
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built from the host activity, so the fragment must be attached here; initAd uses it to
		// show llad and load images.
		aq = new AQuery(getActivity());
	}

	protected void skipPage(Class<? extends Activity> clz) {
		Intent intent = new Intent(getActivity(), clz);
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	protected void skipPage(Class<? extends Activity> clz, Bundle extras) {
		Intent intent = new Intent(getActivity(), clz);
		if (extras != null) {
			intent.putExtras(extras);
		}
		startActivity(intent);
	}
	

	/**
	 * Needs addata and the layout ids llad, ll_indicators and guidePages with the pos suffix
	 * in place before it is called. Dots are appended to the container, so a second call adds a
	 * second row of them.
	 */
	public void initAd() {
		pageViews = new ArrayList<View>();
		// The number of real ads, which is also the dot count; the page count is one more.
		guideSize = addata.size();
		
		int lid = getActivity().getResources().getIdentifier("llad"+pos, "id", getActivity().getPackageName());
		// With no ads, llad keeps whatever visibility the layout gives it.
		if(guideSize != 0) {
			aq.id(lid).visible();
		}
		// Builds guideSize+1 pages: the extra last page repeats entry 0 so the carousel can wrap.
		// With 3 ads, pages 0..2 show entries 0..2 and page 3 shows entry 0 again; with none, no page.
		for (int i = 1; guideSize > 0 && i <= guideSize+1; ++i) { 
			ImageView ivGuide=new ImageView(getActivity());
			ivGuide.setScaleType(ImageView.ScaleType.FIT_XY);
			// The trailing copy page takes its image and click target from entry 0.
			if(i == guideSize+1){
				// Loads the URL in the img field, caching it to file but not to memory.
				aq.id(ivGuide).image(addata.get(0).get("img").toString(),false,true);
				if(!addata.get(0).get("cont").toString().equals("")){
				ivGuide.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent i = new Intent(getActivity(),ActReadInfo.class);
						Bundle b = new Bundle();
						b.putString("name", addata.get(0).get("title").toString());
						b.putString("cont", addata.get(0).get("cont").toString());
						b.putString("date", addata.get(0).get("startdate").toString());
						i.putExtras(b);
						getActivity().startActivity(i);
					}
				});
				}
			}else{
				aq.id(ivGuide).image(addata.get(i-1).get("img").toString(),false,true);
				if(!addata.get(i-1).get("cont").toString().equals("")){
					// Copied to a final local so the listener opens the entry for this page rather
					// than a later loop value.
					final int num = i-1;
					ivGuide.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent i = new Intent(getActivity(),ActReadInfo.class);
							Bundle b = new Bundle();
							b.putString("name", addata.get(num).get("title").toString());
							b.putString("cont", addata.get(num).get("cont").toString());
							b.putString("date", addata.get(num).get("startdate").toString());
							i.putExtras(b);
							getActivity().startActivity(i);
						}
					});
				}
			}
			// Replaces the FIT_XY set above, so pages show center-cropped.
			ivGuide.setScaleType(ImageView.ScaleType.CENTER_CROP);
			pageViews.add(ivGuide);
		}

		indicators = new ImageView[guideSize];
		int indicatorsId = getActivity().getResources().getIdentifier("ll_indicators"+pos, "id", getActivity().getPackageName());
		int pagesId = getActivity().getResources().getIdentifier("guidePages"+pos, "id", getActivity().getPackageName());
		vgIndicators = (ViewGroup) this.getActivity().findViewById(indicatorsId);
		vpIndicators = (ViewPager) getActivity().findViewById(pagesId);
		for (int i = 0; i < guideSize; i++) {
			ImageView imageView = new ImageView(getActivity());
			// Dots are 20 by 20 pixels with a 15 pixel left gap; only the first starts
			// highlighted, to match page 0.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(20, 20);
			lp.setMargins(15, 5, 0, 5);
			imageView.setLayoutParams(lp);
			imageView.setAdjustViewBounds(true);
			indicators[i] = imageView;
			if (i == 0) {
				indicators[i].setBackgroundResource(R.drawable.base_round);
			} else {
				indicators[i].setBackgroundResource(R.drawable.base_round_un);
			}
			vgIndicators.addView(indicators[i]);
		}
		// A single ad shows without auto-scroll, but its dot and the adapter are still set up.
		if(guideSize > 1){
			new PagerScrollThread().start();
		}
		vpIndicators.setAdapter(new GuidePageAdapter());
		vpIndicators.setOnPageChangeListener(new GuidePageChangeListener());
	}

	public  void destroy(){
		// The scroll thread checks this only at the top of each loop, so it may post one more page
		// change after its current sleep.
		isRun = false;
	}
	
	public void initSharedPreferences(){
		// sp stays null until this is called.
		sp = this.getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);  
	}
	
	// 指引页面Adapter
	class GuidePageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Includes the trailing copy, so 3 ads give 4 pages.
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so identity is the match.
			return view == object;
		}
		
		@Override 
		public int getItemPosition(Object object) { 
		return super.getItemPosition(object); 
		} 


		/**
		 * Pages are built once in initAd; here they are only added to or removed from the pager,
		 * never recreated.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public Parcelable saveState() {
			// Nothing is kept, so the pager starts fresh after a restore.
			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public void startUpdate(View container) {

		}

		@Override
		public void finishUpdate(View container) {
			// On the copy page, jumps to page 0 without animation; both pages show entry 0, so the
			// wrap is not visible.
			if (curPos == indicators.length) {
				vpIndicators.setCurrentItem(0,false);
			}
		}
	}

	// 指引页面更改事件监听器
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int pos) {
			curPos = pos;
			// For a real page, that page's dot is lit and every other dot dimmed; for the copy
			// page (pos equal to the ad count), dot 0 is lit instead.
			for (int i = 0; i < indicators.length; i++) {
				if(pos <= indicators.length-1){	// 不是复制的图片
					indicators[pos].setBackgroundResource(R.drawable.base_round);
					if (pos != i) {
						indicators[i].setBackgroundResource(R.drawable.base_round_un);
					}
				}
				if(pos == indicators.length){	// 处于复制图片（第一张图片），则高亮第一个点
					indicators[0].setBackgroundResource(R.drawable.base_round);
					if (pos != i) {
						indicators[i].setBackgroundResource(R.drawable.base_round_un);
					}
				}
			}
		}
	}

	/**
	 * 换图片
	 * 
	 */
	private class PagerScrollThread extends Thread {
		@Override
		public void run() {
			while (isRun) {
				// Wraps after the copy page: with 3 ads, pageViews holds 4, so indexes go 0, 1, 2,
				// 3 and then back to 0.
				if (currentIndex >= pageViews.size()) {
					currentIndex = 0;
				}
				Message msg = new Message();
				handler.sendMessage(msg);
				try {
					// Ten seconds between page changes.
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				currentIndex += 1;
			}
		}
	}
}
