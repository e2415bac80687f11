/*
 * Paged, tabbed list of articles. Four tab buttons select a category code, types 0 to 3, and each
 * request asks Const.REPLAY_LIST for one slice of pageSize rows in that category. Results
 * accumulate in data, addView rebuilds every row from it, and tapping a row opens ActRepalyDetails
 * with that row's fields. Pull-to-refresh drives paging through shared fields: a header pull
 * clears data and reloads page 0, and a footer pull advances pageNum and appends. state records
 * which gesture is pending, so the callback can close the right refresh indicator.
 */
package com.xy.ycb.act;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.bribetia.base.BaseHatActivity;
import com.bribetia.util.Const;
import com.bribetia.util.DateUtil;
import com.bribetia.util.JSONUtil;
import com.miloisbadboy.view.PullToRefreshView;
import com.xy.ycb.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class ActRepalyList extends BaseHatActivity {
    private List<Map<String, Object>> data;
    private LinearLayout layout;
    private PullToRefreshView ptrvGv;
    /**
     * 0 means idle, 1 a pending header refresh and 2 a pending footer load. Every callback path
     * resets it to 0 after closing the matching indicator, and tab switches leave it unchanged.
     */
    private int state;
    private int types=0;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.loadMainUI(R.layout.act_replay_list);
        dosth();
    }
    public void dosth(){
        setTitleText("汽车百科");
        data=new ArrayList<Map<String,Object>>();
        // The first load runs with state 0, so its callback does not touch ptrvGv, which is only
        // assigned in loadHeadFooterListener below.
        loadData();
        loadHeadFooterListener();
        aq.id(R.id.btn1).clicked(listener);
        aq.id(R.id.btn2).clicked(listener);
        aq.id(R.id.btn3).clicked(listener);
        aq.id(R.id.btn4).clicked(listener);
    }
    
    View.OnClickListener listener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The button, text and underline ids are resolved by name (btn1/tv1/line1 through
            // btn4/tv4/line4). All four tabs are restyled on each tap and only the matching one is
            // highlighted. Its index minus one becomes types, so btn3 gives types 2.
            for (int i = 1; i <=4; i++) {
                int btnid=getResources().getIdentifier("btn"+i,"id",getPackageName());
                int tvid=getResources().getIdentifier("tv"+i,"id",getPackageName());
                int lineid=getResources().getIdentifier("line"+i,"id",getPackageName());
                if(v.getId()==btnid){
                    aq.id(tvid).textColor(Color.parseColor(getString(R.color.stylefont)));
                    aq.id(lineid).visible();
                    types=i-1;
                    // Switching tabs restarts from page 0 and empties data, so rows of the old
                    // category are not mixed with the new one.
                    pageNum=0;
                    data.clear();
                    loadData();
                }else{
                    aq.id(tvid).textColor(Color.parseColor(getString(R.color.styletitle)));
                    aq.id(lineid).invisible();
                }
            }
        }
    };
    
    /**
     * Paging is by row range: rowStart = pageNum*pageSize and rowEnd = (pageNum+1)*pageSize. For
     * example, page 2 requests rows 30 to 45.
     */
    private int pageNum = 0;
    private int pageSize=15;
        /**
         * 初始化可增长表格
         */
        private void addView() {
            layout = (LinearLayout) aq.id(R.id.cont).getView();
            // All rows are removed and inflated again from data each time, so appending a page
            // also rebuilds every earlier row.
            layout.removeAllViews();
            for(int i=0;i<data.size();i++){
                View v=getLayoutInflater().inflate(R.layout.act_replay_list_item, null);
                AQuery laq=new AQuery(v);
                laq.id(R.id.title).text(data.get(i).get("title").toString());
                laq.id(R.id.date).text(data.get(i).get("pubdate").toString());
                laq.id(R.id.cont).text(data.get(i).get("summary").toString());
                laq.id(R.id.img).image(data.get(i).get("img").toString(), false, true);
                // num captures the row index for the click handler. The row's fields are read from
                // data at tap time, and types is whichever tab is current then.
                final int num=i;
                aq.id(v).clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle b=new Bundle();
                        b.putString("id", data.get(num).get("id").toString());
                        b.putString("title", data.get(num).get("title").toString());
                        b.putString("summary", data.get(num).get("summary").toString());
                        b.putString("pubdate",  data.get(num).get("pubdate").toString());
                        b.putString("tags",  data.get(num).get("tags").toString());
                        b.putString("viewcount", data.get(num).get("viewcount").toString());
                        b.putString("img",  data.get(num).get("img").toString());
                        b.putInt("types", types);
                        skipPage(ActRepalyDetails.class, b);
                    }
                });
                layout.addView(v);
            }
        }
    /**
     * 装载数据
     */
    public void loadData() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("params['rowStart']", pageNum*pageSize);
        map.put("params['rowEnd']", (pageNum+1)*pageSize);
        map.put("params['types']", types);
        aq.ajax(Const.REPLAY_LIST, map, JSONArray.class,
                new AjaxCallback<JSONArray>() {
                    @Override
                    public void callback(String url, JSONArray json,
                            AjaxStatus status) {
                        if (json == null) {
                            showToast("网络链接失败，请重新尝试", Toast.LENGTH_SHORT);
                            // The rows follow data, which a tab switch or a header refresh has
                            // already cleared; a failed next page is asked for again on the next pull.
                            addView();
                            if (state == 1) {
                                ptrvGv.onHeaderRefreshComplete();
                            } else if (state == 2) {
                                pageNum--;
                                ptrvGv.onFooterRefreshComplete();
                            }
                            state = 0;
                        } else {
                            try {
                                // Each JSON element becomes a map, with viewcount and types read
                                // as ints and the rest as strings. Maps are appended, so a footer
                                // page extends the existing list and a header refresh refills the
                                // cleared one.
                                for (int i = 0; i < json.length(); i++) {
                                    Map<String, Object> map = new HashMap<String, Object>();
                                    map.put("id", JSONUtil.getAttrFromJArray(json, i, "id"));
                                    map.put("title", JSONUtil.getAttrFromJArray(json, i, "title"));
                                    map.put("summary",JSONUtil.getAttrFromJArray( json, i, "summary"));
                                    map.put("pubdate", JSONUtil.getAttrFromJArray(json, i, "pubdate"));
                                    map.put("tags", JSONUtil.getAttrFromJArray(json, i, "tags"));
                                    map.put("viewcount", JSONUtil.getAttrFromJArrayForInt(json, i, "viewcount"));
                                    map.put("types", JSONUtil.getAttrFromJArrayForInt(json, i, "types"));
                                    map.put("img", JSONUtil.getAttrFromJArray(json, i, "img"));
                                    data.add(map);
                                }
                                addView();
                                if (state == 1) {
                                    ptrvGv.onHeaderRefreshComplete();
                                } else if (state == 2) {
                                    ptrvGv.onFooterRefreshComplete();
                                }
                                state = 0;
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (state == 1) {
                                    ptrvGv.onHeaderRefreshComplete();
                                } else if (state == 2) {
                                    ptrvGv.onFooterRefreshComplete();
                                }
                                state = 0;
                            }
                        }
                    }
                });
    }
    /**
     * 网格刷新尾部加载部分
     */
    public void loadHeadFooterListener() {
        ptrvGv = (PullToRefreshView) aq.id(R.id.ptrvGv).getView();
        // Sets the header's "updated" time label before any pull happens.
        ptrvGv.onHeaderRefreshComplete("更新于：" + DateUtil.getCurrentMonthTime());
        ptrvGv.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // Posting with zero delay runs the work on a later pass of the message loop, after
                // this refresh callback has returned.
                ptrvGv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ptrvGv.onHeaderRefreshComplete("更新于：" + DateUtil.getCurrentMonthTime());
                        // The time label is refreshed at once, then data is cleared and page 0 is
                        // requested. The callback's onHeaderRefreshComplete() then closes the
                        // indicator.
                        pageNum = 0;
                        state = 1;
                        data.clear();
                        loadData();
                    }
                }, 0);
            }
        });
        ptrvGv.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                ptrvGv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // pageNum is advanced before the request, and the network-failure branch
                        // of loadData steps it back.
                        pageNum++;
                        state = 2;
                        loadData();
                    }
                }, 0);
            }
        });
    }
}
