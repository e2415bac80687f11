/*
 * Edits one car field per screen: the "title" extra picks which input row to show and which single
 * parameter submit sends, and update adds the car's "id" extra and posts to the car-update
 * endpoint. The title is read once in dosth and kept in a field, because both the row choice and
 * the submit listener compare against it.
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
import com.xy.ycb.dialog.DlgProKeyboard;

import java.util.HashMap;
import java.util.Map;

public class ActUserCarInfoEdit extends BaseHatActivity {
	private String title;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.loadMainUI(R.layout.act_user_car_info_edit);
		dosth();
	}
	public void dosth(){
		// Needs both "title" and "id" extras; a title matching none of the five labels shows no
		// row, and submit then sends only the id.
		title=getIntent().getExtras().getString("title");
		setTitleText(title);
		if(title.equals("车主姓名")){
			aq.id(R.id.llname).visible();
		}
		else if(title.equals("车牌号")){
			aq.id(R.id.llnum).visible();
		}else if(title.equals("购车价格")){
			aq.id(R.id.llbuy).visible();
		}else if(title.equals("购车日期")){
			aq.id(R.id.lldate).visible();
		}else if(title.equals("总里程数")){
			aq.id(R.id.llcount).visible();
		}
		aq.id(R.id.sumbit).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Map<String, Object> params=new HashMap<String, Object>();
				if(title.equals("车主姓名")){
					params.put("params['owner']", aq.id(R.id.tv1).getText().toString());
				}
				else if(title.equals("车牌号")){
					// The plate is sent as the text of carname, which opens DlgProKeyboard when
					// tapped, followed by the text of tv5.
					params.put("params['num']", aq.id(R.id.carname).getText().toString()+aq.id(R.id.tv5).getText().toString());
				}else if(title.equals("购车日期")){
					params.put("params['buydate']", aq.id(R.id.tv4).getText().toString());
				}else if(title.equals("购车价格")){
					// Price and mileage get their units appended as text, e.g. an input of 12 is
					// sent as "12万元"; mileage gets "公里" the same way.
					params.put("params['buyprice']", aq.id(R.id.tv2).getText().toString()+"万元");
				}else if(title.equals("总里程数")){
					params.put("params['miles']", aq.id(R.id.tv3).getText().toString()+"公里");
				}
				update(params);
				
			}
		});
		aq.id(R.id.carname).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new DlgProKeyboard(getAct()).show();
			}
		});
	}
	public void update(Map<String, Object> params){
		params.put("params['id']", getIntent().getExtras().getString("id"));
		aq.progress(new DlgLoading(getAct(), "修改信息...")).ajax(Const.USER_CAR_UPDATE, params, String.class, new AjaxCallback<String>(){
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				// A null body means the request failed; any reply other than "OK" leaves the
				// screen open with no message.
				if(object==null)
					showToast("网络链接失败，请重新尝试", Toast.LENGTH_SHORT);
				else if(object.equals("OK")){
					showToast("修改成功", Toast.LENGTH_SHORT);
					getAct().finish();
				}
			}
		});
	}
	
}
