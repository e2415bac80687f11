/*
 * Lets a member post a comment with a star score and text. The five stars set the score, five
 * toggle buttons switch between a chosen and an unchosen look, and the submit button checks the
 * text length and posts it. The posting address and the id parameters depend on the extras the
 * screen was opened with, and a reply of exactly OK closes the screen.
 */
package com.xy.ycb.act;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.bribetia.base.BaseHatActivity;
import com.bribetia.util.Const;
import com.xy.ycb.R;
import com.xy.ycb.dialog.DlgLoading;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActSendTalk extends BaseHatActivity {

    private List<Map<String, Object>> data;
    private LinearLayout layout;
    /**
     * Score sent with the comment, as a string from 1 to 5; it stays 5 until a star is tapped.
     */
    private String score = "5";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.loadMainUI(R.layout.act_bus_talk_send);
        dosth();
    }

    public void dosth() {
        setTitleText("发表评论");


        aq.id(R.id.sumbit).clicked(listener);

        //初始化星级打分
        for (int i = 1; i <= 5; i++) {
            // Star i sets the score to i, and each tap redraws all five stars, so tapping star3
            // fills star1 to star3 and empties star4 and star5.
            final int num = i;
            int rid = getResources().getIdentifier("star" + i, "id", getPackageName());
            aq.id(rid).clicked(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    score = num + "";
                    int j;
                    for (j = 1; j <= num; j++) {
                        int rid = getResources().getIdentifier("star" + j, "id", getPackageName());
                        aq.id(rid).image(R.drawable.ycb_star);
                    }
                    for (j = 5; j > num; j--) {
                        int rid = getResources().getIdentifier("star" + j, "id", getPackageName());
                        aq.id(rid).image(R.drawable.ycb_star_un);
                    }
                }
            });
        }


        //底部值得点赞：加效果
        for (int i = 1; i <= 5; i++) {
            int bid = getResources().getIdentifier("btn" + i, "id", getPackageName());
            // Each button's tag holds whether it is chosen; it starts as false so the cast in the
            // click handler finds a Boolean.
            aq.id(bid).tag(false);
            aq.id(bid).clicked(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap flips the tag and swaps the text color and background to match the new
                    // value.
                    boolean tag = (Boolean) aq.id(v).getTag();
                    if (!tag) {
                        aq.id(v).tag(true);
                        aq.id(v).textColor(Color.WHITE);
                        aq.id(v).background(R.drawable.act_server_btn_bg_choose);
                    } else {
                        aq.id(v).tag(false);
                        aq.id(v).textColor(Color.parseColor(getString(R.color.fontColor1)));
                        aq.id(v).background(R.drawable.act_server_btn_bg);
                    }
                }
            });
        }
    }

    OnClickListener listener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only the submit button uses this listener; any other id falls through with no
            // action.
            switch (v.getId()) {
                case R.id.sumbit://提交评论
                    sumbitData();
                    break;
            }

        }
    };

    public void sumbitData() {

        // The text must be 10 to 500 characters with both ends included, so 9 or 501 is refused
        // before any request.
        if (aq.id(R.id.cont).getText().toString().length() < 10 || aq.id(R.id.cont).getText().toString().length() > 500) {
            showToast("您的字数不符合规格", Toast.LENGTH_SHORT);
            return;
        }

        Map map = new HashMap();
        String url = Const.TALK_SERVICE_SUMBIT;
        // An isgrab extra selects the platform offer address and sends actid and id as actid and
        // ptservid. Without it, the business service address receives id as bizservid and actid as
        // orderid.
        if (getIntent().getExtras().get("isgrab") != null) {//平台优惠
            map.put("params['actid']", getIntent().getExtras().getString("actid"));
            map.put("params['ptservid']", getIntent().getExtras().getString("id"));
            url = Const.TALK_PLAT_SUMBIT;
        } else {//商家服务
            map.put("params['bizservid']", getIntent().getExtras().getString("id"));
            map.put("params['orderid']", getIntent().getExtras().getString("actid"));
        }
        map.put("params['memberid']", app.getMember().getId());
        map.put("params['membername']", app.getMember().getNick());
        map.put("params['score']", score);
        map.put("params['cont']", aq.id(R.id.cont).getText().toString());


        Log.d("data", url);
        aq.progress(new DlgLoading(getAct(), "提交评论中...")).ajax(
                url, map, String.class,
                new AjaxCallback<String>() {
                    public void callback(String url, String object,
                                         AjaxStatus status) {

                        if (object == null) {
                            showToast("网络链接失败，请重新尝试", Toast.LENGTH_SHORT);
                            return;
                        }

                        // Only the exact reply OK counts as success, which clears the box and
                        // closes the screen; any other text keeps the input for another try.
                        if (object.equals("OK")) {
                            showToast("您的评论提交成功！", Toast.LENGTH_SHORT);
                            aq.id(R.id.cont).text("");
                            getAct().finish();
                        } else
                            showToast("您的评论提交失败！", Toast.LENGTH_SHORT);
                    }
                });


    }

}
