/*
 * Signs a user in by phone and password and loads the server's profile into the app's shared
 * Member. The submit button runs checkLogin, which checks lengths locally, builds the form
 * parameters and calls login. login posts them behind a loading dialog and, on a JSON reply other
 * than an empty object, copies each profile field into the Member, stores it back in the app and
 * closes. The other two buttons open the registration and password-reset screens.
 */
package com.xy.ycb.act;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.bribetia.base.BaseHatActivity;
import com.bribetia.util.Const;
import com.bribetia.util.ImageSrcUtil;
import com.bribetia.util.JSONUtil;
import com.xy.ycb.R;
import com.xy.ycb.dialog.DlgLoading;
import com.xy.ycb.entity.Member;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ActUserLogin extends BaseHatActivity {

	/**
	 * Kept in a field because the reply callback stores the typed password into the Member; the
	 * reply itself is not read for it.
	 */
	private String psw;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.loadMainUI(R.layout.act_user_login);

		dosth();
	}

	public void dosth() {
		setTitleText("登录");
		aq.id(R.id.btn1).clicked(listener);
		aq.id(R.id.btn2).clicked(listener);
		aq.id(R.id.sumbit).clicked(listener);

	}

	OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn1:
				skipPage(ActUserReg.class);
				break;
			case R.id.btn2:
				skipPage(ActUserForget.class);
				break;
			case R.id.sumbit:
				checkLogin();
				break;

			}

		}
	};

	public void checkLogin() {
		String phone = aq.id(R.id.phone).getText().toString();
		psw = aq.id(R.id.psw).getText().toString();
		// Example: a 10-digit phone fails here; an 11-character phone with a 5-character password
		// fails the next test; only 11 characters plus at least 6 go on to login. Only length is
		// tested, not whether the characters are digits.
		if (phone.length() != 11) {
			showToast("请填写11位的电话号码", Toast.LENGTH_SHORT);
		} else if (psw.length() < 6) {
			showToast("请填写至少6位以上的密码", Toast.LENGTH_SHORT);
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("params['phone']", phone);
			params.put("params['psw']", psw);
			login(params);

		}

	}

	public void login(Map<String, Object> params) {
		// Re-reads the phone view rather than the params, so the view's current text decides
		// whether the request is sent.
		if (aq.id(R.id.phone).getText().toString().length() != 11) {
			showToast("请填写11位的电话号码", Toast.LENGTH_SHORT);
		} else {

			aq.progress(new DlgLoading(getAct(), "正在登录...")).ajax(
					Const.USER_LOGIN, params, JSONObject.class,
					new AjaxCallback<JSONObject>() {
						@Override
						public void callback(String url, JSONObject json,
								AjaxStatus status) {

							if (json == null) {
								showToast("网络链接失败，请重新尝试", Toast.LENGTH_SHORT);
							} else {

								Log.d("data", json.toString());
								if (json.toString().equals(""))
									showToast("账号或密码错误", Toast.LENGTH_SHORT);
								else if (json.toString().equals("{}")) {
									showToast("账号或密码错误", Toast.LENGTH_SHORT);
								} else {
									// The app's existing Member instance is filled in place and
									// then set back, so screens that read app.getMember see the
									// new values.
									Member member = app.getMember();

									member.setPhone(JSONUtil.getAttrFromJson(
											json, "phone"));
									member.setId(JSONUtil.getAttrFromJsonForInt(
											json, "id"));
									member.setJob(JSONUtil.getAttrFromJson(json,
											"job"));
									String pic = ImageSrcUtil.getImgSrc(
											JSONUtil.getAttrFromJson(json,
													"pic"), 0);
									member.setPic(pic);
									member.setBirth(JSONUtil.getAttrFromJson(
											json, "birth"));
									member.setPsw(psw);
									member.setSex(JSONUtil.getAttrFromJson(json,
											"sex"));
									member.setBindbizid(JSONUtil
											.getAttrFromJson(json, "bindbizid"));
									member.setNick(JSONUtil.getAttrFromJson(
											json, "nick"));
									member.setRegdate(JSONUtil
											.getAttrFromJson(json, "regdate"));
									member.setBindbizid(JSONUtil
											.getAttrFromJson(json, "bindbizid"));
									member.setUrl(JSONUtil.getAttrFromJson(json,
											"spreadlink"));
									// Const.shareurl is a static value shared across the app; it
									// is replaced only when the reply carries a non-empty
									// spreadlink, otherwise the earlier link stays.
									if (!JSONUtil.getAttrFromJson(json,
											"spreadlink").equals("")) {
										Const.shareurl = JSONUtil
												.getAttrFromJson(json,
														"spreadlink");
									}

									app.setMember(member);
									showToast("登录成功", Toast.LENGTH_SHORT);
									getAct().finish();
								}
							}
						}
					});

		}
	}
}
