/*
 * Lets the member type a question, attach photos in the four photo slots through ImageUploadUtil,
 * and send it in one request together with their nick, id and phone. A reply of exactly "OK"
 * counts as success and closes the screen; any other reply or a failed request shows a toast and
 * keeps the input.
 */
package com.xy.ycb.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.bribetia.base.BaseHatActivity;
import com.bribetia.util.Const;
import com.bribetia.util.ImageUploadUtil;
import com.xy.ycb.R;
import com.xy.ycb.dialog.DlgLoading;

import java.util.HashMap;
import java.util.Map;

public class ActCSQusetion extends BaseHatActivity {

	private ImageUploadUtil imageUp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.loadMainUI(R.layout.act_user_feedback);
		dosth();
	}

	public void dosth() {

		setTitleText("我要提问");
		aq.id(R.id.addphoto).visible();
		imageUp = new ImageUploadUtil(this, false, 0, R.id.photo1, R.id.photo2,
				R.id.photo3, R.id.photo4);

		aq.id(R.id.cont).getTextView().setHint("请输入您的问题");

		aq.id(R.id.sumbit).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sumbitData();
			}
		});
	}

	/**
	 * Results from photo picking are passed to imageUp before the base class sees them.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		imageUp.resultActivity(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Nothing is sent while the text is empty. imageUp.sumbit() is called before getFiles is read.
	 */
	public void sumbitData() {
		if (aq.id(R.id.cont).getText().toString().length() != 0) {

			Map<String, Object> params = new HashMap<String, Object>();
			params.put("params['name']", app.getMember().getNick());
			params.put("params['memberid']", app.getMember().getId());
			params.put("params['phone']", app.getMember().getPhone());
			params.put("params['cont']", aq.id(R.id.cont).getText().toString());

			imageUp.sumbit();
			int num = 0;
			// Null slots are skipped and the keys are renumbered with no gaps: if only the first
			// and third slots hold files, they go out as files[0] and files[1].
			for (int i = 0; i < imageUp.getFiles().size(); i++) {

				if (imageUp.getFiles().get(i) != null) {

					params.put("files[" + num + "]", imageUp.getFiles().get(i));
					num++;
				}
			}

			aq.progress(new DlgLoading(getAct(), "提交数据中...")).ajax(
					Const.CS_QUESTION, params, String.class,
					new AjaxCallback<String>() {

						@Override
						public void callback(String url, String object,
								AjaxStatus status) {
							if (object == null) {

								showToast("网络链接失败，请重新尝试", Toast.LENGTH_SHORT);
							} else if (object.equals("OK")) {
								showToast("您的问题提交成功！", Toast.LENGTH_SHORT);
								aq.id(R.id.cont).text("");
								getAct().finish();
							} else {
								showToast("您的问题提交失败！", Toast.LENGTH_SHORT);
							}
						}

					});

		} else {
			showToast("请输入您的问题", Toast.LENGTH_SHORT);
		}
	}

}
