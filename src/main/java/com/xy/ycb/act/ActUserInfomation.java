/*
 * Shows the logged-in member's profile and routes edits. btn2 to btn5 open ActUserInfomationUpdate
 * with a numeric id and a title, submit opens the password-reset screen with the member's phone,
 * and the avatar goes through ImageUploadUtil. onResume refills the text views and avatar from
 * app's member each time the screen comes to the front. When the picker flow ends with request
 * code 3, the chosen file is uploaded. On success the returned picture is shown and written back
 * into the member held by app.
 */
package com.xy.ycb.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.bribetia.base.BaseHatActivity;
import com.bribetia.util.Const;
import com.bribetia.util.ImageSrcUtil;
import com.bribetia.util.ImageUploadUtil;
import com.bribetia.util.JSONUtil;
import com.xy.ycb.R;
import com.xy.ycb.dialog.DlgLoading;
import com.xy.ycb.entity.Member;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ActUserInfomation extends BaseHatActivity {
	private LinearLayout layout;
	private List<Map<String, Object>> data;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.loadMainUI(R.layout.act_user_information);
		dosth();
	}private ImageUploadUtil imageUp;
	public void dosth(){
		setTitleText("个人信息");
		// btn1 has no case in listener; it is also handed to ImageUploadUtil together with the img
		// view.
		aq.id(R.id.btn1).clicked(listener);
		aq.id(R.id.btn2).clicked(listener);
		aq.id(R.id.btn3).clicked(listener);
		aq.id(R.id.btn4).clicked(listener);
		aq.id(R.id.btn5).clicked(listener);
		imageUp = new ImageUploadUtil(getAct(), true, R.id.btn1, R.id.img);
		aq.id(R.id.sumbit).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getAct(), ActUserForgetRepsw.class).putExtra("phone", app.getMember().getPhone()));
			}
		});
	}
	View.OnClickListener listener=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			Bundle b=new Bundle();
			// The id extra is 1 for nickname, 2 for sex, 3 for birth date and 4 for job.
			switch(v.getId()){
			case R.id.btn2:
				b.putInt("id", 1);
				b.putString("title", "修改昵称");
				skipPage(ActUserInfomationUpdate.class,b);
				break;
			case R.id.btn3:
				b.putInt("id", 2);
				b.putString("title", "修改性别");
				skipPage(ActUserInfomationUpdate.class,b);
				break;
			case R.id.btn4:
				b.putInt("id", 3);
				b.putString("title", "修改出生日期");
				skipPage(ActUserInfomationUpdate.class,b);
				break;
			case R.id.btn5:
				b.putInt("id", 4);
				b.putString("title", "修改职业");
				skipPage(ActUserInfomationUpdate.class,b);
				break;
			}
		}
		
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		aq.id(R.id.tv1).text(app.getMember().getNick());
		aq.id(R.id.tv2).text(app.getMember().getSex());
		aq.id(R.id.tv3).text(app.getMember().getBirth());
		aq.id(R.id.tv4).text(app.getMember().getJob());
		// A picture equal to the domain plus "/" has no path after it, so it is skipped and the
		// current image stays; the load uses the file cache but not the memory cache.
		if(app.getMember().getPic()!=null && !app.getMember().getPic().equals(Const.DOMAIN + "/")){
			aq.id(R.id.img).image(app.getMember().getPic(),false, true);
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// imageUp handles the result first; the upload check below then reads imageUp's files.
		imageUp.resultActivity(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 3 is the final image step; it triggers upload unless the crop was cancelled.
		if(requestCode==3&&resultCode==RESULT_OK){
			upLoadImgData();
		}
	}
	public void upLoadImgData(){
		// Uploads only when the first entry of imageUp's files is non-null; that file goes as
		// filedata next to the member id.
		if(imageUp.getFiles().get(0)!=null){
			Map<String, Object> params=new HashMap<String, Object>();
			params.put("params['id']",app.getMember().getId());
			params.put("filedata",imageUp.getFiles().get(0));
			imageUp.sumbit();
			aq.progress(new DlgLoading(this,"上传头像...")).ajax(Const.USER_UPDATE, params, JSONObject.class, new AjaxCallback<JSONObject>(){
				@Override
				public void callback(String url, JSONObject object, AjaxStatus status) {
					if(object==null)
						showToast("网络链接失败，请重新尝试", Toast.LENGTH_SHORT);
					else{
						// The reply is JSON with msg as the status and data as the stored image
						// path, which ImageSrcUtil turns into the address shown and saved.
						String msg=JSONUtil.getAttrFromJson(object,"msg");
						String img=JSONUtil.getAttrFromJson(object,"data");
						if(msg.equals("OK")){
							showToast("修改头像成功",Toast.LENGTH_SHORT);
							String imgsrc=ImageSrcUtil.getImgSrc(img, 0);
							aq.id(R.id.img).image(imgsrc,false, true);
							Member m=app.getMember();
							m.setPic(imgsrc);
							app.setMember(m);
						}else
							showToast("修改头像失败，请重试",Toast.LENGTH_SHORT);
					}
				}
			});
		}
	}
}
