/*
 * Shows a keyword search screen for services, with a grid of hot search words fetched at start and
 * a paged result list inside a pull-to-refresh container. The submit button, a tapped hot word and
 * a pull-down each go back to the first page and clear the rows before calling loadService, while
 * a pull-up moves one page on and adds to the rows. loadService sends the keyword, the page
 * window, the position, the city and the member to the server, and turns each returned item into a
 * map in data. addView then redraws every row from data. The state field tells the callback which
 * pull gesture to close.
 */
package com.xy.ycb.act;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.bribetia.base.BaseHatActivity;
import com.bribetia.util.CommHelper;
import com.bribetia.util.Const;
import com.bribetia.util.DateUtil;
import com.bribetia.util.ImageSrcUtil;
import com.bribetia.util.JSONUtil;
import com.miloisbadboy.view.PullToRefreshView;
import com.xy.ycb.R;
import com.xy.ycb.dialog.DlgLoading;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class ActSearch extends BaseHatActivity {

    /**
     * Result rows, one map per returned item, keyed by the JSON field names plus a formatted dist
     * and an image address in pic; addView reads name, bizname, pic, the two prices, ordercount,
     * dist, estcount and id from each map.
     */
    private List<Map<String, Object>> data;
    /**
     * Hot search words; index 0 holds the label entry that loadSearchWrod adds ahead of the
     * fetched words.
     */
    private List<Map<String, Object>> dataword;
    private LinearLayout layout;
    private PullToRefreshView ptrvGv;
    /**
     * Zero-based page index that loadService turns into a row window, so page 2 asks for rows 30
     * to 45.
     */
    private int pageNum = 0;
    private int pageSize = 15;
    private int state;//0:普通 1:刷新 2:加载更多

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.loadMainUI(R.layout.act_search);
        dosth();
    }

    public void dosth() {
        aq.id(R.id.inHeader).gone();
        data = new ArrayList<Map<String, Object>>();

        aq.id(R.id.back).clicked(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        dataword = new ArrayList<Map<String, Object>>();
        aq.id(R.id.sumbit).clicked(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new search starts from page 0 with an empty list, because the callback only
                // appends to data.
                pageNum = 0;
                data.clear();
                loadService();
            }
        });

        // ptrvGv is set by loadHeadFooterListener here, before loadService can use it, since
        // loadService is only reached from taps and pulls.
        loadSearchWrod();
        loadHeadFooterListener();
    }


    /**
     * Lays out dataword in rows of four cells, tv1 to tv4, taken from act_search_item. The row
     * count is size/4 + 1: nine entries give three rows covering indexes 0 to 11, and cells 9 to
     * 11 get no text or click.
     */
    private void addViewWord() {
        LinearLayout llsearch = (LinearLayout) findViewById(R.id.llsearch);
        llsearch.removeAllViews();

        for (int j = 0; j < dataword.size() / 4 + 1; j++) {
            //加载一行的view
            View rowView = getLayoutInflater().inflate(R.layout.act_search_item, null);

            AQuery laq = new AQuery(rowView);
            for (int i = j * 4; i < (j + 1) * 4; i++) {
                int tv = (i + 1) % 4;//一行四个tv循环  因为第一项多末尾加 所以余数为0的时候应该值为4 最终计算结果为1,2,3,4
                if (tv == 0)
                    tv = 4;
                int vid = rowView.getResources().getIdentifier("tv" + tv, "id", getPackageName());

                // Index 0 is the label entry, so it is drawn in the style color and gets no click
                // handler.
                if (i == 0)//第一个
                {
                    laq.id(vid).textColor(Color.parseColor(getString(R.color.stylefont)));
                }

                if (dataword.size() > i)//数据长度大于当前量就配置 否则不配置
                {
                    laq.id(vid).text(dataword.get(i).get("name").toString());
                    // num is a final copy of i, so each listener reads the word at its own index
                    // when tapped.
                    final int num = i;
                    if (i != 0) {
                        laq.id(vid).clicked(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The word goes into the search box first because loadService
                                // reads its keyword from that box.
                                aq.id(R.id.search).text(dataword.get(num).get("name").toString());
                                pageNum = 0;
                                data.clear();
                                loadService();
                            }
                        });
                    }
                }
            }
            llsearch.addView(rowView);
        }

    }


    /**
     * Rebuilds the whole result list from data on every call, so it has to run after each change
     * to data, including after a failed or empty load.
     */
    private void addView() {
        layout = (LinearLayout) aq.id(R.id.cont).getView();
        layout.removeAllViews();

        for (int i = 0; i < data.size(); i++) {
            View cv = getLayoutInflater().inflate(R.layout.act_server_item, null);
            AQuery laq = new AQuery(cv);

            laq.id(R.id.img).image(data.get(i).get("pic").toString(), false, true);
            laq.id(R.id.title).text(data.get(i).get("name").toString());
            laq.id(R.id.addr).text(data.get(i).get("bizname").toString());
            laq.id(R.id.tv1).text("￥" + data.get(i).get("nowprice").toString());
            laq.id(R.id.tv2).text("￥" + data.get(i).get("oldprice").toString());

            // Strikes through the old price so it reads as the original price beside the current
            // one; the paint keeps its other flags (anti-aliasing).
            Paint paint = laq.id(R.id.tv2).getTextView().getPaint();
            paint.setFlags(paint.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            laq.id(R.id.tv3).text("已售  " + data.get(i).get("ordercount").toString());

            laq.id(R.id.distance).text(data.get(i).get("dist").toString());

            // estcount sets how many of star1 to star5 are shown; 3 makes star1 to star3 visible
            // and leaves the rest as laid out.
            for (int j = 1; j <= Integer.parseInt(data.get(i).get("estcount").toString()); j++) {
                int star = cv.getResources().getIdentifier("star" + j, "id", getPackageName());
                laq.id(star).visible();
            }

            final int num = i;
            laq.id(cv).clicked(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The detail page receives the row's id, with cencel set to false.
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("cencel", false);
                    bundle.putString("id", data.get(num).get("id").toString());

                    skipPage(ActServerDetails.class, bundle);

                }
            });

            layout.addView(cv);
        }

    }

    /**
     * Fetches the hot words; the reply is a JSON array whose element at index 1 holds the word
     * objects. On success the label entry and each word are appended to dataword and the grid is
     * drawn. A null reply shows a toast, and any parse error is only printed.
     */
    public void loadSearchWrod() {

        Map map = new HashMap();

        aq.ajax(Const.SERVICE_SEARCH, map, JSONArray.class, new AjaxCallback<JSONArray>() {
            @Override
            public void callback(String url, JSONArray object, AjaxStatus status) {
                try {
                    if (object == null) {
                        showToast("网络链接失败，请重新尝试", Toast.LENGTH_SHORT);
                        return;
                    }
                    // A reply of any other shape throws here and lands in the catch, so the grid
                    // is not built.
                    JSONArray jArray = (JSONArray) object.get(1);
                    Map map1 = new HashMap<String, Object>();
                    map1.put("id", "");
                    map1.put("name", "热门搜索");
                    dataword.add(map1);
                    for (int i = 0; i < jArray.length(); i++) {
                        Map map = new HashMap<String, Object>();

                        map.put("id", JSONUtil.getAttrFromJArray(jArray, i, "id"));
                        map.put("name", JSONUtil.getAttrFromJArray(jArray, i, "name"));

                        dataword.add(map);
                    }
                    addViewWord();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Requests one page of results for the keyword in the search box. Callers set pageNum and
     * state and clear data beforehand as needed; the callback appends rows, redraws, and closes
     * whichever pull is open according to state.
     */
    public void loadService() {
        // An empty keyword stops here; a pull-up started with an empty box is closed again and
        // its page step taken back, and the list shows the rows there are.
        if (aq.id(R.id.search).getText().toString().equals("")) {
            showToast("请填写您要搜索的关键字", Toast.LENGTH_SHORT);
            ptrvGv.onFooterRefreshComplete();
            if (state == 2)
                pageNum--;
            state = 0;
            addView();
            return;
        }
        Map map = new HashMap();
        // rowStart and rowEnd bound a window of pageSize rows: page 0 is 0 to 15 and page 1 is 15
        // to 30.
        map.put("params['rowStart']", pageNum * pageSize);
        map.put("params['rowEnd']", ((pageNum + 1) * pageSize));
        map.put("params['sorttypes']", Const.BUZ_SEQUENCE + "");
        map.put("params['srhkey']", aq.id(R.id.search).getText().toString());
        // The position is sent as longitude then latitude, joined by a comma.
        map.put("params['pos']", app.getMember().getLongitude() + "," + app.getMember().getLatitude());
        map.put("params['cityid']", app.getMember().getCityid());
        // A member id of 0 is treated as not signed in, so the parameter is left out.
        if (app.getMember().getId() != 0)
            map.put("params['memberid']", app.getMember().getId());


        // The loading dialog is attached through progress, so it shows for the length of this
        // request.
        aq.progress(new DlgLoading(getAct())).ajax(
                Const.SERVICE_LIST_SEARCH, map, JSONArray.class,
                new AjaxCallback<JSONArray>() {
                    public void callback(String url, JSONArray object,
                                         AjaxStatus status) {
                        try {
                            if (object == null) {
                                showToast("网络链接失败，请重新尝试", Toast.LENGTH_SHORT);
                                // A failed load ends as a good one does, on the rows there are;
                                // a failed load-more asks for the same page again next time.
                                addView();
                                if (state == 1)
                                    ptrvGv.onHeaderRefreshComplete();
                                else if (state == 2) {
                                    pageNum--;
                                    ptrvGv.onFooterRefreshComplete();
                                }
                                state = 0;
                                return;
                            }
                            // Rows are appended, so a load-more adds page pageNum after whatever
                            // is already in data.
                            for (int i = 0; i < object.length(); i++) {
                                Map map = new HashMap<String, Object>();

                                map.put("name", JSONUtil.getAttrFromJArray(object, i, "name"));
                                map.put("serv1id", JSONUtil.getAttrFromJArray(object, i, "serv1id"));
                                map.put("id", JSONUtil.getAttrFromJArray(object, i, "id"));
                                map.put("bizid", JSONUtil.getAttrFromJArray(object, i, "bizid"));
                                map.put("serv2id", JSONUtil.getAttrFromJArray(object, i, "serv2id"));
                                map.put("pubdate", JSONUtil.getAttrFromJArray(object, i, "pubdate"));
                                map.put("isonsail", JSONUtil.getAttrFromJArray(object, i, "isonsail"));
                                map.put("status", JSONUtil.getAttrFromJArray(object, i, "status"));
                                map.put("ishomerecommand", JSONUtil.getAttrFromJArray(object, i, "ishomerecommand"));
                                map.put("bizname", JSONUtil.getAttrFromJArray(object, i, "bizname"));
                                map.put("dist", CommHelper.getDistance(JSONUtil.getAttrFromJArray(object, i, "dist")));
                                map.put("ordercount", JSONUtil.getAttrFromJArrayForInt(object, i, "ordercount"));
                                map.put("estcount", JSONUtil.getAttrFromJArrayForInt(object, i, "estcount"));
                                map.put("nowprice", JSONUtil.getAttrFromJArrayForInt(object, i, "nowprice"));
                                map.put("oldprice", JSONUtil.getAttrFromJArrayForInt(object, i, "oldprice"));

                                map.put("pic", ImageSrcUtil.getImgSrc(
                                        JSONUtil.getAttrFromJArray(object, i, "pic"), 0));

                                data.add(map);
                            }
                            // An empty result set brings the hot word panel back with a not-found
                            // toast, and any rows hide it. The check covers all of data, so a
                            // load-more that returns nothing keeps the panel hidden.
                            if (data.size() != 0)
                                aq.id(R.id.llsearch).gone();
                            else {
                                aq.id(R.id.llsearch).visible();
                                showToast("未找到有\"" + aq.id(R.id.search).getText().toString() + "\"关键字的服务", Toast.LENGTH_SHORT);
                            }


                            addView();
                            if (state == 1)
                                ptrvGv.onHeaderRefreshComplete();
                            else if (state == 2)
                                ptrvGv.onFooterRefreshComplete();
                            // state goes back to 0 so a later plain search does not try to close a
                            // pull that is not open.
                            state = 0;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    protected void onResume() {
        super.onResume();
    }

    /**
     * Binds the pull-to-refresh view and stamps its header with the current time. Both pulls post
     * their work with no delay, so it runs on a later pass of the main loop, after the gesture
     * handler returns.
     */
    public void loadHeadFooterListener() {
        ptrvGv = (PullToRefreshView) aq.id(R.id.ptrvGv).getView();
        ptrvGv.onHeaderRefreshComplete("更新于：" + DateUtil.getCurrentMonthTime());
        ptrvGv.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(final PullToRefreshView view) {
                ptrvGv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ptrvGv.onHeaderRefreshComplete("更新于：" + DateUtil.getCurrentMonthTime());
                        // A pull-down restarts from page 0 with cleared rows, and state 1 makes
                        // the callback close the header.
                        pageNum = 0;
                        state = 1;
                        data.clear();
                        loadService();
                    }
                }, 0);
            }
        });
        ptrvGv.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(final PullToRefreshView view) {
                ptrvGv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A pull-up moves one page on before the request; loadService takes the
                        // step back if the keyword is empty or the request fails.
                        pageNum++;
                        state = 2;
                        loadService();
                    }
                }, 0);
            }
        });
    }

}
