/*
 * Builds the logged-in user's profile screen from the act_user layout and sends each of its
 * buttons to a login, account, order, favorites or update screen. The AQuery created in
 * onCreateView is the only route to the views, so onCreateView must run before dosth, onResume or
 * any callback touches them. onResume refreshes the login-dependent header, the cached favorites
 * count and the order counts fetched from Const.USER_HOME. dosth runs each time the fragment is
 * shown: it starts a silent update check and binds the click listeners. The isNew field carries
 * that check's result to the update button.
 */
package com.xy.ycb.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.bribetia.base.BaseFragment;
import com.bribetia.util.Const;
import com.bribetia.util.JSONUtil;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.xy.ycb.R;
import com.xy.ycb.act.ActBusDetails;
import com.xy.ycb.act.ActCollect;
import com.xy.ycb.act.ActCouponList;
import com.xy.ycb.act.ActHome;
import com.xy.ycb.act.ActUserCar;
import com.xy.ycb.act.ActUserFeedback;
import com.xy.ycb.act.ActUserInfomation;
import com.xy.ycb.act.ActUserLogin;
import com.xy.ycb.act.ActUserService;
import com.xy.ycb.entity.Member;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.afinal.simplecache.ACache;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class FmUser extends BaseFragment {

	/**
	 * Assigned only in onCreateView, wrapping the inflated view; every widget read or write in
	 * this class goes through it.
	 */
	private AQuery aq;
	/**
	 * Created on first call to getCacheData and reused after that.
	 */
	private ACache mCache;
	private List<Map<String, Object>> data;
	private LinearLayout layout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("data", "周期 onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d("data", "周期 onCreateView");
		View view = inflater.inflate(R.layout.act_user, container, false);
		aq = new AQuery(view);
		return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Each time the fragment becomes visible, a fresh update check starts and every click
		// listener is bound again.
		if (!hidden) {
			nowopen = 1;
			dosth();
		} else {
			nowopen = 0;
		}
		super.onHiddenChanged(hidden);
	}

	/**
	 * Set to true only when the background check reports status 0; the update button reads it to
	 * choose between a second check and a "latest version" toast.
	 */
	private boolean isNew = false;

	public void dosth() {
		// Auto popup is off, so the background check only reveals the R.id.isNew marker and does
		// not show a dialog.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0: // has update
					aq.id(R.id.isNew).visible();
					isNew = true;
					break;
				}
			}
		});
		UmengUpdateAgent.update(getActivity());
		aq.id(R.id.btn1).clicked(listener);
		aq.id(R.id.btn2).clicked(listener);
		aq.id(R.id.btn3).clicked(listener);
		aq.id(R.id.btn4).clicked(listener);
		aq.id(R.id.btn5).clicked(listener);
		aq.id(R.id.btn6).clicked(listener);
		// A second check runs only after an update was seen; this time status 0 opens the update
		// dialog, 2 and 3 show toasts, and any other status does nothing.
		aq.id(R.id.btn7).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isNew) {
					UmengUpdateAgent.setUpdateAutoPopup(false);
					UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
						@Override
						public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
							switch (updateStatus) {
							case 0: // has update
								UmengUpdateAgent.showUpdateDialog(getActivity(), updateInfo);
								break;
							case 2: // none wifi
								Toast.makeText(getActivity(), "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT).show();
								break;
							case 3: // time out
								Toast.makeText(getActivity(), "超时", Toast.LENGTH_SHORT).show();
								break;
							}
						}
					});
					UmengUpdateAgent.update(getActivity());
				} else {
					Toast.makeText(getActivity(), "已经是最新版本", Toast.LENGTH_SHORT).show();
				}
			}
		});
		aq.id(R.id.user).clicked(listener);
		aq.id(R.id.collect).clicked(listener);
		aq.id(R.id.coupon).clicked(listener);
	}

	OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			// A member id of 0 sends every button on this listener to the login screen instead of
			// its target.
			if (((ActHome) getActivity()).app.getMember().getId() == 0) {
				skipPage(ActUserLogin.class);
			} else {
				switch (v.getId()) {
				case R.id.user:
					if (((ActHome) getActivity()).app.getMember().getId() != 0) {
						skipPage(ActUserInfomation.class);
					} else {
						skipPage(ActUserLogin.class);
					}
					break;
				// 我的车辆
				case R.id.btn1:
					skipPage(ActUserCar.class);
					break;
				// 已购服务
				case R.id.btn2:
					// btn2, btn3 and btn4 all open ActUserService and differ only in title and
					// type ("1", "2" or "3").
					bundle.putString("title", "已购服务");
					bundle.putString("type", "1");
					skipPage(ActUserService.class, bundle);
					break;
				// 待评论服务
				case R.id.btn3:
					bundle.putString("title", "待评价服务");
					bundle.putString("type", "2");
					skipPage(ActUserService.class, bundle);
					break;
				// 已取消服务
				case R.id.btn4:
					bundle.putString("title", "已取消服务");
					bundle.putString("type", "3");
					skipPage(ActUserService.class, bundle);
					break;
				// 我的服务商
				case R.id.btn5:
					// An empty bound id shows a toast; otherwise the id is passed to ActBusDetails
					// under the key "id".
					if (!((ActHome) getActivity()).app.getMember().getBindbizid().equals("")) {
						bundle.putString("id", ((ActHome) getActivity()).app.getMember().getBindbizid());
						skipPage(ActBusDetails.class, bundle);
					} else {
						Toast.makeText(getActivity(), "未绑定服务商", Toast.LENGTH_SHORT).show();
					}
					break;
				// 我的反馈
				case R.id.btn6:
					skipPage(ActUserFeedback.class);
					break;
				// 我的优惠券
				case R.id.coupon:
					skipPage(ActCouponList.class);
					break;
				// 我的收藏
				case R.id.collect:
					skipPage(ActCollect.class);
					break;
				}
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		try {
			getCollectCount();
			if (((ActHome) getActivity()).app.getMember().getId() != 0) {
				aq.id(R.id.exit).visible();
				aq.id(R.id.exit).clicked(exitlistener);
				String nick = ((ActHome) getActivity()).app.getMember().getNick();
				if (nick.equals("")) {
					nick = "个人信息";
				}
				aq.id(R.id.nick).text(nick);
				// The avatar loads only when the picture is non-null, non-empty and not just
				// Const.DOMAIN followed by "/"; otherwise the current image stays.
				if (((ActHome) getActivity()).app.getMember().getPic() != null && !((ActHome) getActivity()).app.getMember().getPic().equals("") && !((ActHome) getActivity()).app.getMember().getPic().equals(Const.DOMAIN + "/")) {
					aq.id(R.id.user).image(((ActHome) getActivity()).app.getMember().getPic(), false, true);
				}
			} else {
				aq.id(R.id.exit).invisible();
				aq.id(R.id.exit).clicked(null);
				aq.id(R.id.nick).text("点击登录");
				aq.id(R.id.user).image(R.drawable.head);
			}
			loadInitData();
		} catch (Exception ex) {

		}
	}

	OnClickListener exitlistener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Logging out installs a new Member and resets the exit button and the nick text.
			Member member = new Member();
			((ActHome) getActivity()).app.setMember(member);
			aq.id(R.id.user).clicked(listener);
			aq.id(R.id.exit).invisible();
			aq.id(R.id.nick).text("点击登录");
		}
	};

	public void loadInitData() {
		data = new ArrayList<Map<String, Object>>();
		Map<String, Object> params = new HashMap<String, Object>();
		// 开始加载数据
		if (!"".equals(((ActHome) getActivity()).app.getMember().getId())) {
			// The member id is sent under the literal key "params['id']".
			params.put("params['id']", ((ActHome) getActivity()).app.getMember().getId());
			aq.ajax(Const.USER_HOME, params, JSONObject.class, new AjaxCallback<JSONObject>() {
				@Override
				public void callback(String url, JSONObject object, AjaxStatus status) {
					if (object != null) {
						// Each count is read from the JSON reply by name; a null reply leaves the
						// old counts in place.
						aq.id(R.id.count1).text(JSONUtil.getAttrFromJson(object, "doneordercount"));
						aq.id(R.id.count2).text(JSONUtil.getAttrFromJson(object, "noestimatecount"));
						aq.id(R.id.count3).text(JSONUtil.getAttrFromJson(object, "cancelordercount"));
						// All three counts become visible together, based only on whether count1
						// received text.
						if (!aq.id(R.id.count1).getText().toString().equals("")) {
							aq.id(R.id.count1).visible();
							aq.id(R.id.count2).visible();
							aq.id(R.id.count3).visible();
						}
					}
				}
			});
		}
	}

	public ACache getCacheData() {
		// The cache is resolved against the current activity on first use.
		if (mCache == null) {
			mCache = ACache.get(getActivity());
		}
		return mCache;
	}

	/**
	 * Counts entries in the cached "server" and "replay" arrays, skipping any whose string form is
	 * "null". For example, server [a, null, b] plus replay [c] gives 3. A missing array adds
	 * nothing, and a JSONException is logged without updating the view.
	 */
	public void getCollectCount() {
		try {
			int num = 0;
			JSONArray ja = getCacheData().getAsJSONArray("server");
			if (ja != null) {
				for (int i = 0; i < ja.length(); i++) {
					if (!ja.get(i).toString().equals("null")) {
						num++;
					}
				}
			}
			ja = getCacheData().getAsJSONArray("replay");
			if (ja != null) {
				for (int i = 0; i < ja.length(); i++) {
					if (!ja.get(i).toString().equals("null")) {
						num++;
					}
				}
			}
			// Appending "" turns the int into text for the view.
			aq.id(R.id.collectcount).text(num + "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
