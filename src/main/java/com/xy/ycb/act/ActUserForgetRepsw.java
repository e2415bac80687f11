/*
 * Resets a password by SMS code for the phone passed in the "phone" extra. Opening the screen
 * sends a code at once, and the server's reply becomes key, which both the reset request and any
 * resend carry back. After a successful send, a background thread posts a tick to hl each second.
 * The handler, on the main thread, counts secand down from 60 and turns the sendcode view into a
 * resend button at zero. Submitting posts phone, new password, key and typed code, and closes on
 * "OK".
 */
package com.xy.ycb.act;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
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

public class ActUserForgetRepsw extends BaseHatActivity{
	private LinearLayout layout;
	private List<Map<String, Object>> data;
	String phone;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.loadMainUI(R.layout.act_user_forget_repsw);
		dosth();
	}
	private String key="";
	/**
	 * Seconds left before a resend is allowed; only the handler lowers it, and tapping resend sets
	 * it back to 60.
	 */
	int secand=60;
	public void dosth(){
		setTitleText("重置登录密码");
		phone=getIntent().getExtras().getString("phone");
		// Masks the middle digits, e.g. 12345678901 becomes 123****8901; the phone must have at
		// least 11 characters.
		aq.id(R.id.text).text("请输入"+phone.substring(0,3)+"****"+phone.substring(7,11)+"收到的短信验证码");
		sendCode();
		aq.id(R.id.sumbit).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setPassword();
			}
		});
	}
	public void setPassword(){
		// The checks run in order, so a password shorter than 6 characters is reported before an
		// empty code.
		if(aq.id(R.id.psw).getText().toString().length()<6)
			showToast("请输入至少6位密码",Toast.LENGTH_SHORT);
		else if(aq.id(R.id.code).getText().toString().length()==0)
			showToast("请输入验证码",Toast.LENGTH_SHORT);
		else{
			Map<String, String> params=new HashMap<String, String>();
			params.put("params['phone']", phone);
			params.put("params['psw']", aq.id(R.id.psw).getText().toString());
			params.put("params['key']", key);
			params.put("params['code']", aq.id(R.id.code).getText().toString());
			aq.progress(new DlgLoading(this,"设置新密码")).ajax(Const.USER_SETPASSWORD,params,String.class, new AjaxCallback<String>(){
				@Override
				public void callback(String url, String object, AjaxStatus status) {
					if(object==null)
						showToast("网络链接失败，请重新尝试", Toast.LENGTH_SHORT);
					else{
						Log.d("data",object);
						if(object.equals("OK")){
							showToast("设置新密码成功!",Toast.LENGTH_SHORT);
							finish();
						}else{
							// Any non-null reply other than "OK" is reported as a wrong code.
							showToast("验证码错误!",Toast.LENGTH_SHORT);
						}
					}
				}
			});
		}
	}
	public void sendCode(){
		Map<String, String> params=new HashMap<String, String>();
		params.put("params['phone']", phone);
		params.put("params['isfindpsw']", "0");
		aq.progress(new DlgLoading(this,"发送验证码")).ajax(Const.USER_SEND,params,String.class, new AjaxCallback<String>(){
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				if(object==null)
					showToast("网络链接失败，请重新尝试", Toast.LENGTH_SHORT);
				else if(object.equals("ERROR"))
					showToast("发送失败",Toast.LENGTH_SHORT);
				else{
					// Any reply other than "ERROR" is kept as the key for this phone's code.
					key=object;
					showToast("发送成功",Toast.LENGTH_SHORT);
					reSend();
				}
			}
		});
	}
	/**
	 * Unlike sendCode, this sends the stored key and leaves key unchanged whatever the server
	 * returns.
	 */
	public void resendCode(){
		Map<String, String> params=new HashMap<String, String>();
		params.put("params['phone']", phone);
		params.put("params['key']", key);
		params.put("params['isfindpsw']", "0");
		aq.progress(new DlgLoading(this,"发送验证码")).ajax(Const.USER_SEND,params,String.class, new AjaxCallback<String>(){
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				if(object==null)
					showToast("网络链接失败，请重新尝试", Toast.LENGTH_SHORT);
				else if(object.equals("ERROR"))
					showToast("发送失败",Toast.LENGTH_SHORT);
				else{
					reSend();
					showToast("发送成功",Toast.LENGTH_SHORT);
				}
			}
		});
	}
	private Thread ticker;
	// Posts one countdown tick per second to the handler until the countdown reaches zero; a
	// ticker still running keeps ticking for a second successful send instead of a new one.
	public void reSend(){
		if(ticker!=null&&ticker.isAlive())return;
		ticker=new Thread(new Runnable() {
			@Override
			public void run() {
				// The loop reads secand, which only the handler lowers, so it stops at the first
				// check after the handler's tick to zero.
				while(secand>0){
					try {
						hl.sendEmptyMessage(1);
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						Thread.currentThread().interrupt();
					}
				}
				
			}
		});
		ticker.start();
	}
	/**
	 * It is built by the no-argument constructor while the activity is constructed, so it is bound
	 * to the main thread's looper and may touch views.
	 */
	class handler extends Handler {
		 
        public handler() {
        }
 
    
        public handler(Looper looper) {
            super(looper);
        }
 
 
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Each tick lowers secand before showing it, so starting from 60 the first
                    // tick shows 59.
                    final TextView tv=aq.id(R.id.sendcode).getTextView();secand--;
                    if(secand==0){
                    	tv.setText("再次发送验证码");
                    	tv.setTextColor(Color.WHITE);
                    	tv.setBackgroundResource(R.drawable.act_btn_n);
                    	tv.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								resendCode();
								// With secand back at 60, the countdown that the next successful
								// reply starts through reSend runs the full 60 seconds again.
								secand=60;
								
							}
						});
                    }
                    else{
                    	tv.setText(secand+"秒再次发送");
                    	tv.setTextColor(Color.parseColor("#747474"));
                    	tv.setBackgroundColor(Color.parseColor("#C5C5C5"));
                    	tv.setOnClickListener(null);
                    }
                    break;
               
            }
        }
 
    }
	handler hl=new handler();
}
