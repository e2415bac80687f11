/*
 * Lets the signed-in member edit one profile field (nickname, sex, birth date or job) and saves
 * the whole profile to the server. dosth fills the three text views and the sex mark from the
 * app's Member, shows only the section chosen by the intent's id extra, and wires the sex buttons
 * and the submit button. sexListener keeps the sex field and the three check marks in step.
 * uploadData posts all four values and, only when the server answers with msg OK, copies them into
 * the Member and hands it back to the app before closing.
 */
package com.xy.ycb.act;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.bribetia.base.BaseHatActivity;
import com.bribetia.util.Const;
import com.bribetia.util.JSONUtil;
import com.xy.ycb.R;
import com.xy.ycb.dialog.DlgLoading;
import com.xy.ycb.entity.Member;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ActUserInfomationUpdate extends BaseHatActivity {

	private List<Map<String, Object>> data;
	private LinearLayout layout;
	private Member member;
	private String sex = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.loadMainUI(R.layout.act_user_information_update);

		dosth();
	}

	public void dosth() {
		// Expects extras holding a "title" string and an "id" int; Intent.getExtras returns null
		// when the intent carries no extras at all.
		setTitleText(getIntent().getExtras().getString("title"));
		member = app.getMember();
		// start from the stored value so editing other fields keeps it
		sex = member.getSex();

		aq.id(R.id.tv1).text(member.getNick());
		aq.id(R.id.tv2).text(member.getBirth());
		aq.id(R.id.tv3).text(member.getJob());

		// Each mark is only made visible here, so the layout is expected to start with all three
		// hidden; a stored sex outside the three labels shows no mark.
		if (member.getSex().equals("男")) {
			aq.id(R.id.ivsex1).visible();
		}
		if (member.getSex().equals("女")) {
			aq.id(R.id.ivsex2).visible();
		}
		if (member.getSex().equals("保密")) {
			aq.id(R.id.ivsex3).visible();
		}

		// An id of 1 to 4 reveals the name, sex, birth or job section; any other value reveals no
		// section, though submit still works.
		switch (getIntent().getExtras().getInt("id")) {
		case 1:
			aq.id(R.id.llname).visible();
			break;
		case 2:
			aq.id(R.id.llsex).visible();
			break;
		case 3:
			aq.id(R.id.llage).visible();
			break;
		case 4:
			aq.id(R.id.llwork).visible();
			break;
		}
		aq.id(R.id.sexboy).clicked(sexListener);
		aq.id(R.id.sexgirl).clicked(sexListener);
		aq.id(R.id.sexsalf).clicked(sexListener);

		aq.id(R.id.sumbit).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {

				uploadData();
			}
		});

	}

	/**
	 * After a click exactly one mark is visible, and sex holds the matching label that uploadData
	 * sends.
	 */
	OnClickListener sexListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.sexboy:
				sex = "男";
				aq.id(R.id.ivsex1).visible();
				aq.id(R.id.ivsex2).gone();
				aq.id(R.id.ivsex3).gone();
				break;
			case R.id.sexgirl:
				sex = "女";
				aq.id(R.id.ivsex2).visible();
				aq.id(R.id.ivsex1).gone();
				aq.id(R.id.ivsex3).gone();
				break;
			case R.id.sexsalf:
				sex = "保密";
				aq.id(R.id.ivsex3).visible();
				aq.id(R.id.ivsex2).gone();
				aq.id(R.id.ivsex1).gone();
				break;
			}

		}
	};

	public void uploadData() {
		Map<String, Object> params = new HashMap<String, Object>();

		// All four fields are sent on every save, not just the one being edited, so the profile is
		// rewritten from the current view text.
		params.put("params['id']", member.getId() + "");
		params.put("params['nick']", aq.id(R.id.tv1).getText().toString());
		params.put("params['sex']", sex);
		params.put("params['birth']", aq.id(R.id.tv2).getText().toString());
		params.put("params['job']", aq.id(R.id.tv3).getText().toString());

		aq.progress(new DlgLoading(getAct())).ajax(Const.USER_UPDATE, params,
				JSONObject.class, new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {

						// A null json means the request produced no JSON object to read, for
						// example on a network failure.
						if (json == null) {
							showToast("网络链接失败，请重新尝试", Toast.LENGTH_SHORT);
						} else {

							String msg = JSONUtil.getAttrFromJson(json, "msg");

							// The Member is changed only after the server confirms, so a failed
							// save leaves the app's copy as it was.
							if ("OK".equals(msg)) {
								member.setNick(aq.id(R.id.tv1).getText()
										.toString());
								member.setSex(sex);
								member.setBirth(aq.id(R.id.tv2).getText()
										.toString());
								member.setJob(aq.id(R.id.tv3).getText()
										.toString());
								showToast("修改成功", Toast.LENGTH_SHORT);
								app.setMember(member);
								finish();
							} else {
								showToast("修改失败，请重试", Toast.LENGTH_SHORT);
							}

						}
					}
				});
	}
}
