/*
 * First step of password recovery: submit requires exactly 11 characters in the phone box, then
 * opens the reset screen with that phone as the "phone" extra and closes itself.
 */
package com.xy.ycb.act;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bribetia.base.BaseHatActivity;
import com.xy.ycb.R;

import java.util.List;
import java.util.Map;

public class ActUserForget extends BaseHatActivity{
	private LinearLayout layout;
	private List<Map<String, Object>> data;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.loadMainUI(R.layout.act_user_forget);
		dosth();
	}
	public void dosth(){
		setTitleText("忘记密码");
		aq.id(R.id.sumbit).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(aq.id(R.id.phone).getText().toString().length()!=11){
					showToast("请输入11位电话号码",Toast.LENGTH_SHORT);
				}else{
					Bundle b=new Bundle();
					b.putString("phone", aq.id(R.id.phone).getText().toString());
					skipPage(ActUserForgetRepsw.class,b);
					// Because this activity finishes, Back from the reset screen skips this step.
					finish();
				}
			}
		});
	}
}
