/*
 * Drives one Ping++ payment from an Activity. init converts the yuan amount to fen and builds a
 * charge-creation URL that carries the order fields; for the alipay or wx channel it then starts a
 * PaymentTask. The task posts the channel and amount as JSON off the main thread, then hands the
 * returned charge to a payment activity through startActivityForResult. The hosting Activity must
 * forward its onActivityResult here, where the result is shown in a dialog. The loading dialog is
 * created in init and shared by the task and the result handler, so init has to run before either
 * of them.
 */
package com.bribetia.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.pingplusplus.android.PingppLog;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.xy.ycb.dialog.DlgLoading;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Enumeration;
import java.util.Locale;

public class PingPayUtil {

    private static final String CHANNEL_WECHAT = "wx";
    private static final String CHANNEL_ALIPAY = "alipay";
    private static final String CHANNEL_UPMP = "upmp";
    private static final String CHANNEL_JDPAY_WAP = "jdpay_wap";
    private static final String CHANNEL_BFB = "bfb";

    /**
     * Rebuilt from scratch on every init call, so parameters from an earlier payment never carry
     * over; init copies it into this instance's URL, which its own payment task posts to.
     */
    private static String YOUR_URL = Const.DOMAIN+"/p_order/p_order_createCharge?";
    /**
     * Shared by startActivityForResult in the task and the check in onActivityResult; results
     * carrying any other request code are ignored.
     */
    private static final int REQUEST_CODE_PAYMENT = 1;

    /**
     * Holds the base URL until init replaces it with the full query; the background task reads
     * this field, not the static one.
     */
    public String URL = YOUR_URL;

    private Activity act;

    private DlgLoading dlg;

    private String title = "";
    private String cont = "";
    private String id = "";
    private String money = "";

    private String currentAmount = "";

    public PingPayUtil(Activity act, String title, String cont, String id, String money) {
        PingppLog.DEBUG = true;
        this.act = act;
        this.title = title;
        this.cont = cont;
        this.id = id;
        this.money = money;
    }

    public void init(String Channel) {

        // The dialog is built here, so the task and onActivityResult can use it only after init.
        // The steps below overwrite money with its fen value, e.g. "12.5" becomes
        // Math.round(1250.0), which is "1250". A second init on the same instance would multiply
        // it by 100 again.
        dlg = new DlgLoading(act);

        // amount in fen (yuan * 100)
        money = Math.round(100 * Double.parseDouble(money)) + "";
        // The order fields travel as query parameters, not in the JSON body; spaces are stripped
        // from subject and body, and both are then escaped for the query.
        YOUR_URL = Const.DOMAIN+"/p_order/p_order_createCharge?";
        YOUR_URL += "params['order_no']=" + id;
        YOUR_URL += "&params['amount']=" + money;
        YOUR_URL += "&params['channel']=" + Channel;
        YOUR_URL += "&params['currency']=cny";
        // client_ip is the first non-loopback IPv4 address found, or the literal text "null" when
        // there is none.
        YOUR_URL += "&params['client_ip']=" + getLocalIPAddress();
        YOUR_URL += "&params['subject']=" + Uri.encode(title.replace(" ", ""));
        YOUR_URL += "&params['body']=" + Uri.encode(cont.replace(" ", ""));
        URL = YOUR_URL;

        String amountText = money;

        if(!amountText.equals("")) {
            // Builds a character class of the CNY symbol, comma, whitespace and dot, so a
            // formatted amount with a symbol and grouping reduces to digits. The fen string built
            // above holds only digits and an optional minus sign, so it passes through unchanged.
            String pattern = "[%s, \\s.]";
            final Currency currency = NumberFormat.getCurrencyInstance(Locale.CHINA).getCurrency();
            pattern = String.format(pattern, currency.getSymbol(Locale.CHINA));

            String cleanString = amountText.replaceAll(pattern, "");
            // Integer.valueOf throws NumberFormatException for amounts beyond int range, which is
            // 2147483647 fen, about 21,474,836 yuan.
            int amount = Integer.valueOf(new BigDecimal(cleanString).toString());
            // Only alipay and wx start a payment; any other channel builds the URL and stops
            // without a request or a dialog.
            if (Channel.equals(CHANNEL_ALIPAY)) {
                new PaymentTask().execute(new PaymentRequest(CHANNEL_ALIPAY, amount));
            } else if (Channel.equals(CHANNEL_WECHAT)) {
                new PaymentTask().execute(new PaymentRequest(CHANNEL_WECHAT, amount));
            }

        }

    }

    /**
     * Gson serializes its channel and amount fields into the POST body, with amount in fen.
     */
    class PaymentRequest {

        String channel;
        int amount;

        public PaymentRequest(String channel, int amount) {
            this.channel = channel;
            this.amount = amount;
        }
    }

    /**
     * onActivityResult 获得支付结果
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //支付页面返回处理
        Log.d("PING++", requestCode + " " + resultCode);
        // Only the payment request code with RESULT_OK is handled. On a cancel, the loading dialog
        // stays until the five-second timer started in the task closes it.
        if (requestCode == REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                // With RESULT_OK, data and its extras must be present; pay_result becomes the
                // first line of the dialog.
                String result = data.getExtras().getString("pay_result");
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                String extraMsg = data.getExtras().getString("extra_msg"); // 额外信息
                showMsg(result, errorMsg, extraMsg);
                dlg.dismiss();
            }
        }
    }

    /**
     * Joins title and the two optional lines with newlines and skips null or empty ones, e.g.
     * ("fail", "", "x") gives "fail\nx".
     */
    public void showMsg(String title, String msg1, String msg2) {
        String msg = title;
        if (msg1 != null && msg1.length() != 0) {
            msg += "\n" + msg1;
        }
        if (msg2 != null && msg2.length() != 0) {
            msg += "\n" + msg2;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setMessage(msg);
        builder.setTitle("提示");
        builder.setPositiveButton("OK", null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * onPreExecute and onPostExecute run on the main thread and doInBackground runs on a worker,
     * which keeps the blocking postJson off the UI.
     */
    class PaymentTask extends AsyncTask<PaymentRequest, Void, String> {
        @Override
        protected void onPreExecute() {
            dlg.show();
        }

        @Override
        protected String doInBackground(PaymentRequest... pr) {
            PaymentRequest paymentRequest = pr[0];
            String data = null;
            Gson gson = new Gson();
            String json = gson.toJson(paymentRequest);
            try {
                // Any failure, including a non-2xx status from postJson, leaves data null, and
                // onPostExecute reports that as a request error.
                data = postJson(URL, json);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return data;
        }

        @Override
        protected void onPostExecute(String data) {

            if (data == null) {
                dlg.dismiss();
                showMsg("请求出错", "请检查URL", "URL无法获取charge");
                return;
            }

            // The charge JSON goes to the activity named below under the Ping++ charge extra key.
            // Its result comes back through the host Activity's onActivityResult with
            // REQUEST_CODE_PAYMENT.
            Intent intent = new Intent();    //此处为包名与activity路径
            String packageName = "com.xy.ycb";
            ComponentName componentName = new ComponentName(packageName,
                     packageName     + ".wxapi.WXPayEntryActivity");
            intent.setComponent(componentName);
            intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", data);
            act.startActivityForResult(intent, REQUEST_CODE_PAYMENT);



            // Closes the loading dialog five seconds after the payment screen is launched, whether
            // or not a result has arrived.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000 * 5);
                        dlg.dismiss();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();

        }
    }

    /**
     * Blocking call: must not run on the main thread. An HTTP error status throws, so the task
     * reports it as a request error.
     */
    private static String postJson(String url, String json) throws IOException {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder().url(url).post(body).build();
        OkHttpClient client = new OkHttpClient();
        Response response = client.newCall(request).execute();
        if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
        return response.body().string();
    }

    /**
     * Walks every interface and its addresses in enumeration order and returns the first IPv4
     * address that is not loopback; IPv6 addresses are skipped.
     */
    private String getLocalIPAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
                    .hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        // Reached when no address matches or enumeration throws; the caller then puts this literal
        // text into client_ip.
        return "null";
    }
}
