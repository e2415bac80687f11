/*
 * Registers a new account from a phone number, password, optional nickname and sex, and an SMS
 * code. sendCode asks the server to send a code and keeps the returned string in key, which check
 * later posts with the typed code through Reg. After a successful send, reSend starts a background
 * thread that posts a message each second to the handler on the main thread. The handler counts
 * secand down from 60, disables the send button while counting and, at zero, turns it into a
 * resend button that calls resendCode.
 */
package com.xy.ycb.act;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.bribetia.base.BaseHatActivity;
import com.bribetia.util.Const;
import com.xy.ycb.R;
import com.xy.ycb.dialog.DlgLoading;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActUserReg extends BaseHatActivity {

	private List<Map<String, Object>> data;
	private LinearLayout layout;
	/**
	 * Set only by a successful sendCode, so it stays empty until then; it is posted with both the
	 * registration and a resend.
	 */
	private String key = "";

	private boolean isExist = false;
	/**
	 * Seconds left before another code may be requested; decremented by the handler on the main
	 * thread and read by the countdown thread.
	 */
	int secand = 60;
	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper and
	 * handleMessage may touch views.
	 */
	handler hl = new handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.loadMainUI(R.layout.act_user_reg);

		dosth();
	}

	public void dosth() {
		setTitleText("快速注册");
		aq.id(R.id.sumbit).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				check();
			}
		});

		aq.id(R.id.sendcode).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendCode();
			}
		});
	}

	public void check() {
		String phone = aq.id(R.id.phone).getText().toString();
		String psw = aq.id(R.id.psw).getText().toString();
		String code = aq.id(R.id.code).getText().toString();
		if (phone.length() != 11) {
			showToast("请填写11位的电话号码", Toast.LENGTH_SHORT);
		} else if (psw.length() < 6 || psw.length() > 16) {
			showToast("请填写至少6-16位的密码", Toast.LENGTH_SHORT);
		} else if (code.equals("")) {
			showToast("请填写验证码", Toast.LENGTH_SHORT);
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("params['phone']", phone);
			params.put("params['psw']", psw);
			// With neither button checked no sex is sent; if both were checked, the second put
			// would overwrite the first.
			if (aq.id(R.id.rb1).isChecked()) {
				params.put("params['sex']", "男");
			}
			if (aq.id(R.id.rb2).isChecked())
				params.put("params['sex']", "女");
			params.put("params['nick']", aq.id(R.id.name).getText().toString());
			params.put("params['key']", key);
			params.put("params['code']", code);
			Reg(params);
		}
	}

	public void Reg(Map<String, Object> params) {
		Log.d("data", Const.USER_REG);
		aq.progress(new DlgLoading(this)).ajax(Const.USER_REG, params,
				String.class, new AjaxCallback<String>() {
					@Override
					public void callback(String url, String json,
							AjaxStatus status) {

						if (json == null) {
							showToast("网络链接失败，请重新尝试", Toast.LENGTH_SHORT);
						} else {

							// Replies are plain strings: "CODEERROR" for a wrong code, "EXIST" for
							// a taken number, and any other non-null reply, even an empty one, is
							// treated as success.
							if (json.equals("CODE" + "ERROR")) {
								showToast("验证码错误", Toast.LENGTH_SHORT);

							} else if (json.equals("EXIST")) {
								showToast("手机号码已存在", Toast.LENGTH_SHORT);

							} else {
								showToast("注册成功", Toast.LENGTH_SHORT);
								getAct().finish();
							}
						}
					}
				});
	}

	public void sendCode() {

		if (aq.id(R.id.phone).getText().toString().length() != 11) {
			showToast("请填写11位的电话号码", Toast.LENGTH_SHORT);
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("params['phone']", aq.id(R.id.phone).getText().toString());
			aq.progress(new DlgLoading(this, "发送验证码")).ajax(Const.USER_SEND,
					params, String.class, new AjaxCallback<String>() {

						@Override
						public void callback(String url, String json,
								AjaxStatus status) {
							if (json == null) {
								showToast("网络链接失败，请重新尝试", Toast.LENGTH_SHORT);
							} else if (json.equals("ERROR")) {
								showToast("发送失败", Toast.LENGTH_SHORT);

							} else if (json.indexOf("已注册") > -1) {
								// A reply containing that marker text is shown to the user as is;
								// no key is stored and no countdown starts.
								showToast(json, Toast.LENGTH_SHORT);

							} else {
								// Any other reply becomes the key, and only this branch starts the
								// countdown.
								key = json;
								showToast("发送成功", Toast.LENGTH_SHORT);
								reSend();
							}

						}

					});
		}
	}

	/**
	 * Unlike sendCode, posts the current key along with the phone, leaves key unchanged, and
	 * restarts the countdown even when the reply contains the marker text.
	 */
	public void resendCode() {

		if (aq.id(R.id.phone).getText().toString().length() != 11) {
			showToast("请填写11位的电话号码", Toast.LENGTH_SHORT);
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("params['phone']", aq.id(R.id.phone).getText().toString());
			params.put("params['key']", key);
			aq.progress(new DlgLoading(this, "发送验证码")).ajax(Const.USER_SEND,
					params, String.class, new AjaxCallback<String>() {

						@Override
						public void callback(String url, String json,
								AjaxStatus status) {
							if (json == null) {
								showToast("网络链接失败，请重新尝试", Toast.LENGTH_SHORT);
							} else if (json.equals("ERROR")) {
								showToast("发送失败", Toast.LENGTH_SHORT);

							} else {
								if (json.indexOf("已注册") > -1) {
									showToast(json, Toast.LENGTH_SHORT);
								}
								reSend();
								showToast("发送成功", Toast.LENGTH_SHORT);
							}

						}

					});
		}
	}

	/**
	 * The thread sends message 1 and then sleeps one second while secand is above zero; since
	 * secand is decremented on the main thread, the loop ends only after the handler brings it to
	 * zero.
	 */
	public void reSend() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (secand > 0) {
					try {
						hl.sendEmptyMessage(1);
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						Thread.currentThread().interrupt();
					}
				}

			}
		}).start();
	}

	class handler extends Handler {

		public handler() {
		}

		public handler(Looper looper) {
			super(looper);
		}

		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				TextView tv = aq.id(R.id.sendcode).getTextView();
				// Example: the first message turns 60 into 59 and shows 59 seconds; the sixtieth
				// brings it to 0 and restores the button.
				secand--;
				if (secand == 0) {
					tv.setText("再次发送验证码");
					tv.setTextColor(Color.WHITE);
					tv.setBackgroundResource(R.drawable.act_btn_n);
					// This listener replaces the one set in dosth, so later taps go to resendCode
					// rather than sendCode.
					tv.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							resendCode();
							// Reset right after the request starts but before its callback runs,
							// so the thread started by reSend in that callback sees 60 again.
							secand = 60;
						}
					});
				} else {
					tv.setText(secand + "秒再次发送");
					tv.setTextColor(Color.parseColor("#747474"));
					tv.setBackgroundColor(Color.parseColor("#C5C5C5"));
					// With no listener during the countdown, taps on the button do nothing until
					// it reaches zero.
					tv.setOnClickListener(null);

				}
				break;
			}

		}
	}

}
