/*
 * Shows an article passed entirely through intent extras, with no network request: "name" and
 * "date" fill the header views, and the HTML string "cont" is restyled and rendered in the
 * WebView.
 */
package com.xy.ycb.act;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.bribetia.base.BaseHatActivity;
import com.bribetia.util.Const;
import com.xy.ycb.R;

public class ActReadInfo extends BaseHatActivity {
    private Bundle b;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadMainUI(R.layout.base_readinfo);
        setTitleText("详情");
        doSth();
    }
    public void doSth(){
        aq.id(R.id.topLeftIcon).visible();
        aq.id(R.id.topLeftTv).visible();
        aq.id(R.id.inFooter).gone();
        b=getIntent().getExtras();
        aq.id(R.id.title).text(b.getString("name"));
        aq.id(R.id.pubdate).text(b.getString("date"));
        WebView webView=(WebView) findViewById(R.id.webview);
        String cont=b.getString("cont");
        //设置 WebView
        WebSettings ws = webView.getSettings();
        ws.setDefaultTextEncodingName("UTF-8");
        ws.setBuiltInZoomControls(false);
        ws.setSupportZoom(true);
        
        //修改格式，适应手机输出
        cont  = cont.replace("<p", "<p style=\"width:100%;text-align:justify;\"");
        // Each "/ycb" substring gets Const.DOMAINNOT in front. The empty base URL given to
        // loadDataWithBaseURL leaves relative paths nothing else to resolve against. A missing
        // "cont" extra makes these replace calls throw.
        cont  = cont.replace("/ycb", Const.DOMAINNOT+"ycb");
        cont  = cont.replace("<img", "<img style=\"width:100%\"");
        webView.loadDataWithBaseURL("", cont, "text/html","utf-8","");
    }

}
