/*
 * Startup router: reads assets/config.xml, copies the guide and welcome attributes into a Bundle,
 * and opens the guide, then welcome, then home, picking the first whose "show" attribute is
 * exactly "true". The Bundle's "name", "size" and "wshow" keys are the extras ActGuide reads.
 */
package com.xy.ycb.act;

import android.os.Bundle;

import com.bribetia.base.BaseActivity;
import com.bribetia.util.JDOMXml;

import java.io.IOException;
import java.io.InputStream;

public class ActInit extends BaseActivity {
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dosth();
	}
	
	public void dosth(){
		InputStream is;
		try {
			is = getResources().getAssets().open("config.xml");
			JDOMXml initxml=new JDOMXml(is);
 
			Bundle bundle = new Bundle();
			bundle.putString("gshow", initxml.loadelement("guide").getAttributeValue("show"));
			bundle.putString("name", initxml.loadelement("guide").getAttributeValue("imgname"));
			bundle.putString("size", initxml.loadelement("guide").getAttributeValue("size"));
			bundle.putString("wshow", initxml.loadelement("welcome").getAttributeValue("show"));
			bundle.putString("logoname", initxml.loadelement("welcome").getAttributeValue("logoname"));
			bundle.putString("bgname", initxml.loadelement("welcome").getAttributeValue("bgname")); 
			if(initxml.loadelement("guide").getAttributeValue("show").equals("true")) {
				skipPage(ActGuide.class,bundle);
			}else if (initxml.loadelement("welcome").getAttributeValue("show").equals("true")) {
				skipPage(ActWelcome.class,bundle);
			}else {
				// Home is opened without the Bundle.
				skipPage(ActHome.class);
			}
			finish();
		} catch (IOException e) {
			e.printStackTrace();
		}
	
	}
}
