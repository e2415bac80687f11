package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Ping++ payment service's activity. There is no payment service here: it reads
 * the charge and answers RESULT_OK with pay_result "fail".
 */
public class PaymentActivity extends Activity {

	public static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String result = "fail";
		String errorMsg;
		String extraMsg = "";
		try {
			JSONObject charge = new JSONObject(getIntent().getStringExtra(EXTRA_CHARGE));
			errorMsg = "此处没有支付服务";
			extraMsg = charge.optString("channel");
		} catch (JSONException e) {
			errorMsg = "charge 无效";
		}
		Intent data = new Intent();
		data.putExtra("pay_result", result);
		data.putExtra("error_msg", errorMsg);
		data.putExtra("extra_msg", extraMsg);
		setResult(RESULT_OK, data);
		finish();
	}
}
