/*
 * Splash screen: it asks NetworkUtil for mobile data when WiFi is not active and toggles GPS when
 * it is off. It then shows a logo looked up by name from the intent extras on a fixed orange
 * background and runs the welcome animation. When the animation ends it opens ActHome and finishes
 * itself. Key presses other than back and home are reported as handled.
 */
package com.xy.ycb.act;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.bribetia.base.BaseActivity;
import com.bribetia.util.NetworkUtil;
import com.xy.ycb.R;

public class ActWelcome extends BaseActivity {

    private ImageView ivLogo;

    private Animation alphaAnim;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_welcome);
     
        ConnectivityManager mCM = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkUtil netUtil = new NetworkUtil(this, mCM);

        if (!netUtil.isWiFiActive()) {
            netUtil.gprsEnable(true);
        }

        // 打开gps定位功能
        if (!netUtil.isGPSEnable()) {
            netUtil.toggleGPS();
        }

        ivLogo = (ImageView) findViewById(R.id.welcomeLogo); //logo
        // Needs a "logoname" extra; getIdentifier returns 0 when no drawable has that name.
        int logo = getResources().getIdentifier(getIntent().getExtras().getString("logoname"), "drawable", getPackageName());
        ivLogo.setImageResource(logo);

        getResources().getIdentifier(getIntent().getExtras().getString("bgname"), "drawable", getPackageName());

        aq.id(R.id.welcomebg).backgroundColor(Color.parseColor("#F1891D")); //欢迎页背景
        startAnim();
    }
    
    private void startAnim() {
        alphaAnim = AnimationUtils.loadAnimation(this, R.anim.anim_welcome);
        // Fill-after keeps the logo in the state of the animation's last frame.
        alphaAnim.setFillEnabled(true);
        alphaAnim.setFillAfter(true);
        ivLogo.setAnimation(alphaAnim);
        alphaAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The end of the animation is the only trigger for leaving the splash screen.
                dosth();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for back and home and true for every other key, without calling the
        // superclass.
        return keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_HOME;
    }

    public void dosth() {
        // finish removes the splash screen, so going back from ActHome does not return to it.
        skipPage(ActHome.class);
        finish();
    }
}
