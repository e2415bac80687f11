/*
 * Drives the home screen: it inflates the layout, wires the category, city, map, search and buying
 * buttons, and loads three kinds of data from the server through AQuery requests. Ads fill a
 * looping banner ViewPager that a background thread advances by posting to a shared Handler. The
 * activity answer starts a second thread that ticks a four-field countdown through the same
 * Handler. The service list is rebuilt row by row into a LinearLayout. Each request takes its
 * city, area and position from the member held by the hosting ActHome's app, and dosth must run
 * after inflation because it creates the lists the loaders fill.
 */
package com.xy.ycb.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.bribetia.base.BaseFragment;
import com.bribetia.util.CommHelper;
import com.bribetia.util.Const;
import com.bribetia.util.DateUtil;
import com.bribetia.util.ImageSrcUtil;
import com.bribetia.util.JSONUtil;
import com.bribetia.util.Util;
import com.xy.ycb.R;
import com.xy.ycb.act.ActBuying;
import com.xy.ycb.act.ActHome;
import com.xy.ycb.act.ActMap;
import com.xy.ycb.act.ActRepalyList;
import com.xy.ycb.act.ActSearch;
import com.xy.ycb.act.ActServerDetails;
import com.xy.ycb.act.ActServerList;
import com.xy.ycb.dialog.CitysDialog;
import com.zhy.utils.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class FmHome extends BaseFragment {

	private AQuery aq;
	private View view;

	/**
	 * One view per banner page, built by initAd and read by GuidePageAdapter and the scroll
	 * thread's wrap check.
	 */
	private List<View> pageViews;
	protected List<Map<String, Object>> addata;
	private PagerScrollThread pager;
	private ViewPager vpIndicators;// 指引页面
	private ImageView[] indicators;// 装指引页面图片
	private ViewGroup vgIndicators;
	/**
	 * Number of ads in the banner; pageViews holds one more page than this.
	 */
	private int guideSize = 0;
	/**
	 * Set by initAd so the next scroll thread waits before it restarts the shared isRun loop.
	 */
	private boolean isInitAd = false;
	private LinearLayout layout;

	private ImageLoader mImageLoader;

	/**
	 * One listener shared by every button. Category buttons open ActServerList with a "types"
	 * string, for example btn1 sends "4" and btn2 sends "1".
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Bundle bundle = new Bundle();
			switch (v.getId()) {
			case R.id.btn8:
				skipPage(ActRepalyList.class);
				break;

			case R.id.btn4:
				bundle.putString("types", "3");
				skipPage(ActServerList.class, bundle);
				break;

			case R.id.map:
				bundle.putString("types", "0");
				skipPage(ActMap.class, bundle);
				break;

			case R.id.btn1:
				bundle.putString("types", "4");
				skipPage(ActServerList.class, bundle);
				break;

			// The city dialog drops down under llcitys. The label and the service list change only
			// once it is dismissed.
			case R.id.citys: {
				final CitysDialog city = new CitysDialog(FmHome.this.getActivity());
				city.showAsDropDown(aq.id(R.id.llcitys).getView());

				city.setOndissmissDig(new PopupWindow.OnDismissListener() {
					public void onDismiss() {
						// The label becomes "city-area" only when an area name was chosen;
						// otherwise it keeps its old text.
						if (!((ActHome) FmHome.this.getActivity()).app.getMember().getAreaname().equals("")) {
							aq.id(R.id.citys).text(((ActHome) FmHome.this.getActivity()).app.getMember().getCityname() + "-" + ((ActHome) FmHome.this.getActivity()).app.getMember().getAreaname());
						}
						city.dismiss();
						// The list is cleared before reloading; the answer replaces the rows
						// too.
						data.clear();
						loadService();
					}
				});
				break;
			}

			case R.id.btn7:
				bundle.putString("types", "7");
				skipPage(ActServerList.class, bundle);
				break;

			case R.id.btn2:
				bundle.putString("types", "1");
				skipPage(ActServerList.class, bundle);
				break;

			case R.id.btn3:
				bundle.putString("types", "2");
				skipPage(ActServerList.class, bundle);
				break;

			case R.id.btn6:
				bundle.putString("types", "6");
				skipPage(ActServerList.class, bundle);
				break;

			case R.id.btn5:
				bundle.putString("types", "5");
				skipPage(ActServerList.class, bundle);
				break;

			case R.id.search:
				skipPage(ActSearch.class);
				break;
			case R.id.buying:

				// isDateRun is false when the activity answer had no end date or the countdown ran
				// out, so buying then only shows the toast.
				if (isDateRun) {
					bundle.putString("id", actid);
					skipPage(ActBuying.class, bundle);
				} else {
					Toast.makeText(getActivity(), "暂无活动", Toast.LENGTH_SHORT).show();
				}

				break;

			default:
				break;
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("data", "周期 onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("data", "周期 onCreateView");
		view = inflater.inflate(R.layout.act_home, container, false);
		aq = new AQuery(view);

		dosth();

		return view;
	}

	public void onHiddenChanged(boolean hidden) {
		if (!hidden) {
			// nowopen is inherited from the base fragment: 1 while this fragment is shown, 0 while
			// it is hidden.
			nowopen = 1;
		} else {
			nowopen = 0;
		}
		super.onHiddenChanged(hidden);
	}

	/**
	 * Paging values for loadService; only page 0 is ever requested.
	 */
	private int pageNum = 0;
	private int pageSize = 20;
	/**
	 * curPos is the selected banner page. currentIndex is the page the scroll thread shows next,
	 * and swipes overwrite it through onPageSelected.
	 */
	private int curPos = 0;// 当前显示的是第几个页面
	private int currentIndex = 0;
	/**
	 * Keeps the banner scroll loop running; initAd and destroy set it to false, and a new scroll
	 * thread sets it back to true.
	 */
	private boolean isRun = true;
	/**
	 * Built with the looper of the thread that constructs the fragment, so both worker threads
	 * change views only through its messages. What 0 moves the banner, and what 1 refreshes the
	 * countdown.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				vpIndicators.setCurrentItem(currentIndex);
				break;
			case 1:

				// actdate is the server enddate plus ":00". Exactly ":00" means enddate came back
				// empty, so the countdown is stopped, its digits show 00 and the buying button
				// shows the "no activity" toast.
				if (actdate.equals(":00")) {

					isDateRun = false;
					aq.id(R.id.time1).text("00");
					aq.id(R.id.time2).text("00");
					aq.id(R.id.time3).text("00");
					aq.id(R.id.time4).text("00");

				} else {
					// A countdown string containing a minus sign is shown as all zeros and stops
					// the countdown thread on its next check.
					String time = DateUtil.getCountdown(actdate);

					if (time.indexOf("-") > -1) {

						time = "00:00:00:00";

						isDateRun = false;
					}

					// Only a four-field result is shown, for example "2:5:30:7" becomes 02, 05, 30
					// and 07. A different field count leaves the digits as they were.
					String times[] = time.split(":");

					if (times.length == 4) {
						aq.id(R.id.time1).text(getTwoDigits(times[0]));
						aq.id(R.id.time2).text(getTwoDigits(times[1]));
						aq.id(R.id.time3).text(getTwoDigits(times[2]));
						aq.id(R.id.time4).text(getTwoDigits(times[3]));
					}
				}

				break;
			default:
				break;
			}
		}
	};
	/**
	 * Service rows from the last answer. addView builds its rows from this list, and row clicks
	 * read it by index.
	 */
	private List<Map<String, Object>> data;
	private boolean isDateRun = true;
	private DateThread dateThread;
	private String actid = "";
	private String actdate = "";

	public FmHome() {

	}

	/**
	 * Sets up the lists, the banner scroll thread and the image loader. It then binds every button
	 * and starts the wait for positioning. It needs view and aq, so it runs from onCreateView.
	 */
	public void dosth() {
		data = new ArrayList<Map<String, Object>>();
		pageViews = new ArrayList<View>();
		pager = new PagerScrollThread();

		// 调整界面控制区域
		Util.changeViewWithWindowWeight(getActivity(), view, 7, R.id.ivbtn1, R.id.ivbtn2, R.id.ivbtn3, R.id.ivbtn4);
		mImageLoader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
		// The banner is one third of the screen width tall, for example 1080 pixels wide gives
		// 360.
		int dwidth = ((ActHome) getActivity()).getScreenWidth();
		int height = dwidth / 3;
		Util.changeViewWithWindowHeight(view, height, R.id.guidePages);

		aq.id(R.id.citys).clicked(listener);
		aq.id(R.id.btn1).clicked(listener);
		aq.id(R.id.btn2).clicked(listener);
		aq.id(R.id.btn3).clicked(listener);
		aq.id(R.id.btn4).clicked(listener);
		aq.id(R.id.btn5).clicked(listener);
		aq.id(R.id.btn6).clicked(listener);
		aq.id(R.id.btn7).clicked(listener);
		aq.id(R.id.btn8).clicked(listener);
		aq.id(R.id.map).clicked(listener);
		aq.id(R.id.buying).clicked(listener);
		aq.id(R.id.search).clicked(listener);

		// 等待定位结束后加载服务列表，出错时继续重试
		new Thread(new Runnable() {

			// This waits for positioning to finish, checking once a second, then loads the list
			// once and exits. An exception is swallowed and the loop keeps polling while the
			// fragment is attached. The rows are not touched here: the answer replaces them on
			// the UI thread.
			public void run() {

				// getActivity turns null once the fragment is detached, which ends the polling.
				while (getActivity() != null) {

					try {
						Thread.sleep(1000);

						// isIslation is read as "still locating"; the first poll that finds it
						// false loads the list.
						if (!((ActHome) getActivity()).app.getMember().isIslation()) {
							loadService();
							return;
						}

					} catch (Exception e) {
					}
				}

			}
		}).start();

	}

	/**
	 * Rebuilds the whole list container from data, so calling it again replaces the rows rather
	 * than adding to them.
	 */
	private void addView() {

		layout = (LinearLayout) aq.id(R.id.cont).getView();
		layout.removeAllViews();
		
		for (int i = 0; i < data.size(); i++) {

			View v = getActivity().getLayoutInflater().inflate(R.layout.act_server_item, null);
			AQuery laq = new AQuery(v);
			ImageView imageview = laq.id(R.id.img).getImageView();
			imageview.setImageResource(R.drawable.unload_small);

			// A pic equal to the bare domain with a slash is not loaded, so the row keeps the
			// placeholder image.
			if (!data.get(i).get("pic").toString().equals(Const.DOMAIN + "/")) {
				mImageLoader.loadImage(data.get(i).get("pic").toString(), imageview, true);
			}

			laq.id(R.id.title).text(data.get(i).get("name").toString());
			laq.id(R.id.addr).text(data.get(i).get("bizname").toString());
			laq.id(R.id.addrs).text(data.get(i).get("bizaddr").toString());
			laq.id(R.id.tv1).text("￥" + data.get(i).get("nowprice").toString());
			laq.id(R.id.tv2).text("￥" + data.get(i).get("oldprice").toString());
			// The old price is drawn struck through by adding the flag to the paint's existing
			// flags.
			Paint paint = laq.id(R.id.tv2).getTextView().getPaint();
			paint.setFlags(paint.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			laq.id(R.id.distance).text(data.get(i).get("dist").toString());
			laq.id(R.id.tv3).text("已售  " + data.get(i).get("ordercount").toString());

			// estcount stars are made visible by looking up ids star1, star2 and so on by name.
			// For example, 3 shows star1 to star3, and 0 shows none.
			for (int y = 1; y <= Integer.parseInt(data.get(i).get("estcount").toString()); y++) {
				int star = v.getResources().getIdentifier("star" + y, "id", getActivity().getPackageName());

				laq.id(star).visible();
			}

			final int num = i;
			// The row is read from data at click time by its index. Any failure, such as a list
			// that has since shrunk, is swallowed.
			laq.id(v).clicked(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					try {
						Bundle bundle = new Bundle();
						bundle.putBoolean("cencel", false);
						bundle.putString("id", data.get(num).get("id").toString());
						skipPage(ActServerDetails.class, bundle);
					} catch (Exception e) {
					}
					
					
				}

			});

			layout.addView(v);
		}
	}

	/**
	 * Each time the fragment resumes, it refreshes the city label and reloads the ads, the
	 * activity countdown and the service list. Any exception is dropped silently.
	 */
	public void onResume() {
		super.onResume();

		try {

			// An area name of one character or less counts as none, so only the city is shown.
			if (((ActHome) getActivity()).app.getMember().getAreaname().length() > 1) {
				aq.id(R.id.citys).text(((ActHome) getActivity()).app.getMember().getCityname() + "-" + ((ActHome) getActivity()).app.getMember().getAreaname());
			} else {
				aq.id(R.id.citys).text(((ActHome) getActivity()).app.getMember().getCityname());
			}

			addata = new ArrayList<Map<String, Object>>();
			loadAd();

			loadDate();

			data.clear();
			loadService();

		} catch (Exception e) {

		}
	}

	public void loadService() {
		Map<String, Object> map = new HashMap<String, Object>();
		// rowStart and rowEnd cover one page of pageSize rows; with pageNum 0 and pageSize 20 the
		// range is 0 to 20. pageNum never changes here, so only the first page is requested, and
		// each answer replaces the rows (two loads close together, as locating and onResume
		// start, would otherwise both add theirs).
		map.put("params['rowStart']", pageNum * pageSize);
		map.put("params['rowEnd']", (pageNum + 1) * pageSize);

		Log.d("data", ((ActHome) getActivity()).app.getMember().getLongitude() + "," + ((ActHome) getActivity()).app.getMember().getLatitude());

		map.put("params['pos']", ((ActHome) getActivity()).app.getMember().getLongitude() + "," + ((ActHome) getActivity()).app.getMember().getLatitude());
		map.put("params['cityid']", ((ActHome) getActivity()).app.getMember().getCityid());

		// cityareaid is sent only when an area is set; without it only cityid narrows the list.
		if (!((ActHome) getActivity()).app.getMember().getAreaid().equals("")) {
			map.put("params['cityareaid']", ((ActHome) getActivity()).app.getMember().getAreaid());
		}

		aq.ajax(Const.HOME_BIZ_SERVICE, map, JSONArray.class, new AjaxCallback<JSONArray>() {
			@Override
			public void callback(String url, JSONArray object, AjaxStatus status) {
				// A null answer means the request failed; the toast is shown and the rows stay as
				// they were.
				if (object == null) {
					Toast.makeText(getActivity(), "网络链接失败，请重新尝试", Toast.LENGTH_SHORT).show();
				} else {
					try {
						data.clear();
						for (int i = 0; i < object.length(); i++) {
							Map<String, Object> objectEntity = new HashMap<String, Object>();

							objectEntity.put("name", JSONUtil.getAttrFromJArray(object, i, "name"));
							objectEntity.put("serv1id", JSONUtil.getAttrFromJArray(object, i, "serv1id"));
							objectEntity.put("id", JSONUtil.getAttrFromJArray(object, i, "id"));
							objectEntity.put("bizid", JSONUtil.getAttrFromJArray(object, i, "bizid"));
							objectEntity.put("serv2id", JSONUtil.getAttrFromJArray(object, i, "serv2id"));
							objectEntity.put("pubdate", JSONUtil.getAttrFromJArray(object, i, "pubdate"));
							objectEntity.put("isonsail", JSONUtil.getAttrFromJArray(object, i, "isonsail"));
							objectEntity.put("status", JSONUtil.getAttrFromJArray(object, i, "status"));
							objectEntity.put("ishomerecommand", JSONUtil.getAttrFromJArray(object, i, "ishomerecommand"));
							objectEntity.put("bizname", JSONUtil.getAttrFromJArray(object, i, "bizname"));
							objectEntity.put("bizaddr", JSONUtil.getAttrFromJArray(object, i, "bizaddr"));
							// dist is formatted by CommHelper, and ordercount and estcount are
							// read as ints, which addView later parses back from their text.
							objectEntity.put("dist", CommHelper.getDistance(JSONUtil.getAttrFromJArray(object, i, "dist")));
							objectEntity.put("ordercount", JSONUtil.getAttrFromJArrayForInt(object, i, "ordercount"));
							objectEntity.put("estcount", JSONUtil.getAttrFromJArrayForInt(object, i, "estcount"));
							objectEntity.put("nowprice", JSONUtil.getAttrFromJArray(object, i, "nowprice"));
							objectEntity.put("oldprice", JSONUtil.getAttrFromJArray(object, i, "oldprice"));
							objectEntity.put("pic", ImageSrcUtil.getImgSrc(JSONUtil.getAttrFromJArray(object, i, "pic"), 0));

							data.add(objectEntity);
						}

						addView();

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

	}

	/**
	 * Clears the ad list and asks for the city's ads. The banner is rebuilt only when the answer
	 * has at least one ad, so an empty answer leaves the current banner.
	 */
	public void loadAd() {
		addata.clear();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("params['cityid']", ((ActHome) getActivity()).app.getMember().getCityid());
		aq.ajax(Const.HOME_AD, map, JSONArray.class, new AjaxCallback<JSONArray>() {
			@Override
			public void callback(String url, JSONArray object, AjaxStatus status) {
				if (object == null) {
					Toast.makeText(getActivity(), "网络链接失败，请重新尝试", Toast.LENGTH_SHORT).show();
				} else {
					try {
						for (int i = 0; i < object.length(); i++) {
							Map<String, Object> objectEntity = new HashMap<String, Object>();
							objectEntity.put("title", JSONUtil.getAttrFromJArray(object, i, "title"));
							// The server key "types" is stored as "type" and "startdate" as
							// "date"; the click handlers read these names.
							objectEntity.put("type", JSONUtil.getAttrFromJArray(object, i, "types"));
							objectEntity.put("cont", JSONUtil.getAttrFromJArray(object, i, "cont"));
							objectEntity.put("linkto", JSONUtil.getAttrFromJArray(object, i, "linkto"));
							objectEntity.put("bizid", JSONUtil.getAttrFromJArray(object, i, "bizid"));
							objectEntity.put("date", JSONUtil.getAttrFromJArray(object, i, "startdate"));
							objectEntity.put("pic", ImageSrcUtil.getImgSrc(JSONUtil.getAttrFromJArray(object, i, "pic"), 0));

							addata.add(objectEntity);
						}

						if (addata.size() != 0) {
							initAd();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Serves the views in pageViews by position. Each view is its own key, so isViewFromObject is
	 * an identity check.
	 */
	class GuidePageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		@Override
		public Object instantiateItem(View view, int pos) {
			((ViewPager) view).addView(pageViews.get(pos));
			return pageViews.get(pos);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		/**
		 * Returns null, so the adapter keeps no paging state across saves.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}

		/**
		 * After the pager updates on the extra last page, which repeats ad 0, it jumps to page 0
		 * without animation. With 3 ads, leaving page 2 for page 3 shows ad 0 and then resets to
		 * page 0, so the loop looks endless.
		 */
		@Override
		public void finishUpdate(View v) {
			if (curPos == indicators.length) {
				vpIndicators.setCurrentItem(0, false);

			}
		}
	}

	public void initAd() {
		// The pages keep the ad list they are built from: a reload (onResume, loadDate) replaces
		// the field before its answer comes, or for good when the request fails.
		final List<Map<String, Object>> addata = this.addata;
		// Clearing isRun lets a scroll thread from an earlier call leave its loop when it wakes.
		isRun = false;
		isInitAd = true;
		pager = new PagerScrollThread();

		pageViews = new ArrayList<View>();
		LayoutInflater inflater = getActivity().getLayoutInflater();

		guideSize = addata.size();
		// Builds guideSize plus 1 pages. For example, 3 ads give pages for ads 0, 1 and 2 plus a
		// fourth page that shows ad 0 again.
		for (int i = 1; i <= guideSize + 1; i++) {
			ImageView ivGuide = new ImageView(view.getContext());

			if (i == guideSize + 1) {
				if (guideSize > 0) {

					aq.id(ivGuide).image(addata.get(0).get("pic").toString(), false, true);

					ivGuide.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							// Ad types: "1" opens ActReadInfo with title, content and date, "0"
							// opens linkto as a URI with ACTION_VIEW, and "2" opens ActBusDetails
							// with bizid. Any other type does nothing.
							if (addata.get(0).get("type").toString().equals("1")) {
								Intent intent = new Intent(getActivity(), com.xy.ycb.act.ActReadInfo.class);
								Bundle bundle = new Bundle();
								bundle.putString("name", addata.get(0).get("title").toString());
								bundle.putString("cont", addata.get(0).get("cont").toString());
								bundle.putString("date", addata.get(0).get("date").toString());
								intent.putExtras(bundle);
								getActivity().startActivity(intent);
							} else if (addata.get(0).get("type").toString().equals("0")) {

								Uri uri = Uri.parse(addata.get(0).get("linkto").toString());
								Intent it = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(it);

							} else if (addata.get(0).get("type").toString().equals("2")) {
								Intent intent = new Intent(getActivity(), com.xy.ycb.act.ActBusDetails.class);
								Bundle bundle = new Bundle();
								bundle.putString("id", addata.get(0).get("bizid").toString());
								intent.putExtras(bundle);
								startActivity(intent);

							}
						}
					});
				}
			} else {
				aq.id(ivGuide).image(addata.get(i - 1).get("pic").toString(), false, true);
				final int num = i - 1;
				ivGuide.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (addata.get(num).get("type").toString().equals("1")) {
							Intent intent = new Intent(getActivity(), com.xy.ycb.act.ActReadInfo.class);
							Bundle bundle = new Bundle();
							bundle.putString("name", addata.get(num).get("title").toString());
							bundle.putString("cont", addata.get(num).get("cont").toString());
							bundle.putString("date", addata.get(num).get("date").toString());
							intent.putExtras(bundle);
							getActivity().startActivity(intent);
						} else if (addata.get(num).get("type").toString().equals("0")) {

							Uri uri = Uri.parse(addata.get(num).get("linkto").toString());
							Intent it = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(it);

						} else if (addata.get(num).get("type").toString().equals("2")) {
							Intent intent = new Intent(getActivity(), com.xy.ycb.act.ActBusDetails.class);
							Bundle bundle = new Bundle();
							bundle.putString("id", addata.get(num).get("bizid").toString());
							intent.putExtras(bundle);
							startActivity(intent);

						}
					}
				});
			}
			ivGuide.setScaleType(ImageView.ScaleType.FIT_XY);
			pageViews.add(ivGuide);
		}

		// 加载广告底部的点
		indicators = new ImageView[guideSize];
		// The dot row and pager are found through the activity, not aq, and their old dots are
		// removed before new ones are added.
		vgIndicators = (ViewGroup) getActivity().findViewById(R.id.ll_indicators);
		vgIndicators.removeAllViews();
		vpIndicators = (ViewPager) getActivity().findViewById(R.id.guidePages);
		for (int i = 0; i < guideSize; i++) {
			ImageView imageView = new ImageView(getActivity());
			// Each dot is 20 by 20 pixels with a 15 pixel left gap; only the first starts lit.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(20, 20);
			lp.setMargins(15, 5, 0, 5);
			imageView.setLayoutParams(lp);
			imageView.setAdjustViewBounds(true);

			indicators[i] = imageView;
			if (i == 0) {
				indicators[i].setBackgroundResource(R.drawable.ycb_round_true);
			} else {
				indicators[i].setBackgroundResource(R.drawable.ycb_round_false);
			}
			vgIndicators.addView(indicators[i]);

		}

		try {

			// A new adapter each time: setAdapter drops the pages already shown, which
			// notifyDataSetChanged would keep (the old city's pictures)
			vpIndicators.setAdapter(new GuidePageAdapter());

			vpIndicators.setOnPageChangeListener(new GuidePageChangeListener());

			// With a single ad there is nothing to rotate, so no scroll thread starts.
			if (guideSize > 1) {
				pager.start();
			}

		} catch (Exception e) {
		}

	}

	/**
	 * Keeps the dots and the auto-scroll position in step with the page the user or the thread
	 * selects.
	 */
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageScrollStateChanged(int state) {

		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		public void onPageSelected(int pos) {
			curPos = pos;
			currentIndex = curPos;
			for (int i = 0; i < indicators.length; i++) {
				// A page within the dot range lights its own dot and clears the others.
				if (pos <= indicators.length - 1) {
					indicators[pos].setBackgroundResource(R.drawable.ycb_round_true);
					if (pos != i) {
						indicators[i].setBackgroundResource(R.drawable.ycb_round_false);
					}
				}
				// The extra last page repeats ad 0, so it lights dot 0 instead.
				if (pos == indicators.length) {
					indicators[0].setBackgroundResource(R.drawable.ycb_round_true);
					if (pos != i) {
						indicators[i].setBackgroundResource(R.drawable.ycb_round_false);
					}
				}
			}
		}
	}

	/**
	 * Advances the banner every 5000 ms by asking the Handler to show currentIndex, then stepping
	 * it.
	 */
	private class PagerScrollThread extends Thread {

		public void run() {

			// Waiting 5001 ms, just over the loop's 5000 ms sleep, gives an earlier scroll thread
			// time to wake, see isRun false and leave its loop before the flag is set back to
			// true.
			if (isInitAd) {
				try {
					Thread.sleep(5001);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				isInitAd = false;
				isRun = true;
			}

			while (isRun) {
				// Wraps past the last page. For example, with 4 pages the index runs 0, 1, 2, 3
				// and then 4 becomes 0.
				if (currentIndex >= pageViews.size()) {
					currentIndex = 0;
				}
				Message msg = new Message();
				msg.what = 0;
				handler.sendMessage(msg);// 通过Handler切换图片
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				currentIndex++;
			}
		}
	}

	/**
	 * Stops the banner scroll loop after its current sleep; the countdown thread is not affected.
	 */
	public void destroy() {
		isRun = false;
	}

	/**
	 * Pads a single character with a leading zero, so "5" becomes "05". Longer strings are
	 * returned unchanged, and an empty one becomes "0".
	 */
	public String getTwoDigits(String number) {
		String digits = number;
		if (number.length() < 2) {
			digits = "0" + digits;
		}

		return digits;
	}

	/**
	 * Asks for the city's current activity. Its id goes to the buying button, and its end date
	 * drives the countdown.
	 */
	public void loadDate() {
		addata = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("params['cityid']", ((ActHome) getActivity()).app.getMember().getCityid());

		aq.ajax(Const.HOME_ACT, map, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				if (object == null) {
					Toast.makeText(getActivity(), "网络链接失败，请重新尝试", Toast.LENGTH_SHORT).show();
				} else {
					try {
						// A field missing from the answer is read through JSONUtil, which can make
						// the date exactly ":00" and so stop the countdown.
						actid = JSONUtil.getAttrFromJson(object, "id");
						actdate = JSONUtil.getAttrFromJson(object, "enddate") + ":00";
						// A new DateThread starts on every successful load, including each
						// onResume; a countdown stopped earlier (no activity) runs again, and
						// the thread it replaces stops.
						isDateRun = true;
						dateThread = new DateThread();
						dateThread.start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Posts a countdown refresh once a second.
	 */
	private class DateThread extends Thread {

		public void run() {
			// The loop ends when the countdown is stopped or when loadDate has started a newer
			// thread.
			while (isDateRun && dateThread == this) {
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);// 通过Handler切换
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
