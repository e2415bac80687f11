/*
 * Sends free-text feedback for the logged-in member: submit checks that the text box is not empty,
 * then posts the member id, the member's phone as the name field and the text to the feedback
 * endpoint under a loading dialog.
 */
package com.xy.ycb.act;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.bribetia.base.BaseHatActivity;
import com.bribetia.util.Const;
import com.xy.ycb.R;
import com.xy.ycb.dialog.DlgLoading;

import java.util.HashMap;
import java.util.Map;

public class ActUserFeedback extends BaseHatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.loadMainUI(R.layout.act_user_feedback);
		dosth();
	}
	public void dosth(){
		setTitleText("意见反馈");
		aq.id(R.id.sumbit).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sumbitData();
			}
			
		});
	}
	public void sumbitData(){
		// Only an empty box is rejected; text made only of spaces still goes through.
		if(aq.id(R.id.cont).getText().toString().length()==0){
			showToast("请输入您的问题", Toast.LENGTH_SHORT);
		}else{
			Map<String, Object> params=new HashMap<String, Object>();
			params.put("params['memberid']", app.getMember().getId());
			params.put("params['name']", app.getMember().getPhone());
			params.put("params['cont']", aq.id(R.id.cont).getText().toString());
			aq.progress(new DlgLoading(getAct(), "提交数据中...")).ajax(Const.USER_FEEDBACK, params, String.class, new AjaxCallback<String>(){
				@Override
				public void callback(String url, String object, AjaxStatus status) {
					if(object==null)
						showToast("网络链接失败，请重新尝试", Toast.LENGTH_SHORT);
					else if(object.equals("OK")){
						showToast("您的反馈提交成功！", Toast.LENGTH_SHORT);
						// On "OK" the box is cleared before the activity finishes; any other
						// non-null reply keeps the text so the user can retry.
						aq.id(R.id.cont).text("");getAct().finish();
					}else{
						showToast("您的反馈提交失败！", Toast.LENGTH_SHORT);
					}
				}
			});
		}
		
	}
}
