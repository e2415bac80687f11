/*
 * Detail screen for one item opened from ActRepalyList. The item's summary fields arrive as extras
 * and are copied into datamap for the favourites store. The full HTML body is then fetched by id
 * from Const.REPLAY_DETAILS and rendered in a WebView with the same restyling as ActReadInfo. The
 * top-right star shows whether the "replay" store holds this id and toggles it through isData,
 * dataSave and dataDel.
 */
package com.xy.ycb.act;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.bribetia.base.BaseHatActivity;
import com.bribetia.util.Const;
import com.bribetia.util.JSONUtil;
import com.xy.ycb.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ActRepalyDetails extends BaseHatActivity{
    private List<Map<String, Object>> data;
    private LinearLayout layout;
    private Map<String,Object> datamap;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.loadMainUI(R.layout.act_replay_details);
        dosth();
    }
    public void dosth(){
        // datamap uses the same keys the list puts in its bundle, so a saved entry carries every
        // field the list hands to this screen. types is stored as an int and the rest as strings.
        datamap=new HashMap<String, Object>();
        datamap.put("title", getIntent().getExtras().getString("title"));
        datamap.put("id", getIntent().getExtras().getString("id"));
        datamap.put("summary", getIntent().getExtras().getString("summary"));
        datamap.put("pubdate", getIntent().getExtras().getString("pubdate"));
        datamap.put("tags", getIntent().getExtras().getString("tags"));
        datamap.put("viewcount", getIntent().getExtras().getString("viewcount"));
        datamap.put("img", getIntent().getExtras().getString("img"));
        datamap.put("types", getIntent().getExtras().getInt("types"));
        
        int types=getIntent().getExtras().getInt("types");
        // The unstarred icon is set first, so the starred one replaces it only when the id is
        // already saved.
        aq.id(R.id.topRightIcon2).image(R.drawable.ycb_collect_un);
        if(isData("replay",getIntent().getExtras().getString("id"))){
            aq.id(R.id.topRightIcon2).image(R.drawable.ycb_collect);
        }
        aq.id(R.id.topRightIcon2).visible();
        aq.id(R.id.topRightll).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saved state is looked up again on each tap rather than cached, so repeated taps
                // alternate between delete and save.
                if(isData("replay",getIntent().getExtras().getString("id"))){
                    aq.id(R.id.topRightIcon2).image(R.drawable.ycb_collect_un);
                    dataDel("replay", getIntent().getExtras().getString("id"));
                    showToast("取消收藏", Toast.LENGTH_SHORT);
                }else{
                    aq.id(R.id.topRightIcon2).image(R.drawable.ycb_collect);
                    dataSave("replay", datamap);
                    showToast("收藏成功", Toast.LENGTH_SHORT);
                }
            }
        });
        String title=null;
        // The values 0 to 3 match the four tabs of the list screen; any other value leaves title
        // null.
        if(types==0)title="汽车资讯";
        if(types==1)title="汽车百科";
        if(types==2)title="美容改装";
        if(types==3)title="故障解读";
        setTitleText(title);
        
        loadData();
    }
    public void loadData() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("params['id']",getIntent().getExtras().getString("id"));
        // No loading dialog is shown here. On a null response only a toast appears and the WebView
        // stays empty.
        aq.ajax(Const.REPLAY_DETAILS, map, JSONObject.class,
                new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject json,
                            AjaxStatus status) {
                        if (json == null) {
                            showToast("网络链接失败，请重新尝试", Toast.LENGTH_SHORT);
                        } else {
                            WebView webView=(WebView) findViewById(R.id.webview);
                            String cont=JSONUtil.getAttrFromJson(json,"cont");
                            //设置 WebView
                            WebSettings ws = webView.getSettings();
                            ws.setDefaultTextEncodingName("UTF-8");
                            ws.setBuiltInZoomControls(false);
                            ws.setSupportZoom(true);
                            
                            //修改格式，适应手机输出
                            cont  = cont.replace("<p", "<p style=\"width:100%;text-align:justify;\"");
                            cont  = cont.replace("/ycb", Const.DOMAINNOT+"ycb");
                            cont  = cont.replace("<img", "<img style=\"width:100%\"");
                            webView.loadDataWithBaseURL("", cont, "text/html","utf-8","");
                            
                        }
                    }
                });
    }
}
