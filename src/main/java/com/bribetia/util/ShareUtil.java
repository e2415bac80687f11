/*
 * Configures and opens a Umeng social share panel from settings in the config.xml asset. The
 * constructor loads the shared title, text, link and image from the share element. showShare drops
 * unused platforms and enables QQ, QZone, WeChat and WeChat Moments according to each element's
 * show attribute. It registers their SSO handlers with the configured app ids and then opens the
 * panel. addVideo must be called before showShare to attach a video, and the video flag is cleared
 * each time the panel opens. shareSina posts the text straight to Sina without the panel.
 */
package com.bribetia.util;

import android.app.Activity;
import android.text.Html;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.io.IOException;
import java.io.InputStream;

public class ShareUtil {
    private UMSocialService mController = null;
    public String title = "";
    public String cont = "";
    public String url = "";
    public UMImage urlImage;

    private UMVideo umVedio;

    private boolean isVedio = false;

    public int imgid;

    private Activity activity;
    private JDOMXml initxml;

    public ShareUtil(Activity act) {
        mController = UMServiceFactory.getUMSocialService("com.umeng.share");

        activity = act;
        try {
            // configSso reads initxml again for every platform, so showShare depends on this load
            // having succeeded.
            InputStream ins = activity.getResources().getAssets().open("config.xml");
            initxml = new JDOMXml(ins);

            title = initxml.loadelement("share").getChildText("title");
            cont = initxml.loadelement("share").getChildText("cont");
            url = initxml.loadelement("share").getChildText("url");
            // The image text is a drawable resource name resolved in this app's package;
            // getIdentifier returns 0 when no drawable has that name.
            imgid = activity.getResources().getIdentifier(initxml.loadelement("share").getChildText("image"),
                    "drawable", activity.getPackageName());
            urlImage = new UMImage(activity, imgid);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void showShare() {
        configSso();
    }

    public void addVideo(String t, String url) {
        // Sets the video that QZone and addSina attach. It uses the shared image as its thumbnail
        // and lasts for one showShare call.
        isVedio = true;
        umVedio = new UMVideo(url);
        umVedio.setThumb(urlImage);
        umVedio.setTitle(t);
    }

    private void configSso() {
        // Sina, Tencent Weibo, Douban and Renren are removed from the panel every time; Sina is
        // posted to through shareSina instead.
        mController.getConfig().removePlatform(SHARE_MEDIA.SINA);
        mController.getConfig().removeSsoHandler(SHARE_MEDIA.SINA);
        mController.getConfig().removePlatform(SHARE_MEDIA.TENCENT);
        mController.getConfig().removePlatform(SHARE_MEDIA.DOUBAN);
        mController.getConfig().removePlatform(SHARE_MEDIA.RENREN);

        // Each platform block compares the show attribute with the exact text "true". Any other
        // value removes that platform, and a platform that is shown gets its handler and content
        // set before the panel opens.
        if (initxml.loadelement("share").getChild("QQ").getAttributeValue("show").equals("true")) {
            mController.getConfig().setPlatformOrder(SHARE_MEDIA.QQ);
            addQQPlatform();
        } else {
            mController.getConfig().removePlatform(SHARE_MEDIA.QQ);
        }

        if (initxml.loadelement("share").getChild("QQZone").getAttributeValue("show").equals("true")) {
            mController.getConfig().setPlatformOrder(SHARE_MEDIA.QZONE);
            addQZone();
        } else {
            mController.getConfig().removePlatform(SHARE_MEDIA.QZONE);
        }

        if (initxml.loadelement("share").getChild("WX").getAttributeValue("show").equals("true")) {
            mController.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN);
            addWX();
        } else {
            mController.getConfig().removePlatform(SHARE_MEDIA.WEIXIN);
        }

        if (initxml.loadelement("share").getChild("WXFriends").getAttributeValue("show").equals("true")) {
            mController.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN_CIRCLE);
            addWXPlatform();
        } else {
            mController.getConfig().removePlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
        }

        // Cleared before the panel opens but after the QZone content above has picked up the
        // video, so a video added by addVideo applies to a single showShare call.
        isVedio = false;

        mController.openShare(activity, new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                // 200 means success and -101 is labelled as missing authorization; every other
                // code is shown with its number and no extra text.
                if (eCode == 200) {
                    Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
                } else {
                    String eMsg = "";
                    if (eCode == -101) {
                        eMsg = "没有授权";
                    }
                    Toast.makeText(activity, "分享失败[" + eCode + "] " + eMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void addSina() {
        // Builds Sina content with the shared image and text, plus the video when addVideo has set
        // one.
        SinaShareContent sinaContent = new SinaShareContent(urlImage);
        sinaContent.setShareContent(cont);
        if (isVedio)
            sinaContent.setShareMedia(umVedio);
        mController.setShareMedia(sinaContent);
    }

    private void addQQPlatform() {
        // 添加QQ支持
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(activity, initxml
                .loadelement("share").getChild("QQ").getAttributeValue("appid"), initxml
                .loadelement("share").getChild("QQ").getAttributeValue("appkey"));
        qqSsoHandler.addToSocialSDK();

        QQShareContent qq = new QQShareContent();
        qq.setShareContent(cont);
        qq.setTitle(title);
        qq.setTargetUrl(url);
        mController.setShareMedia(qq);
    }

    private void addQZone() {
        // 添加QZone
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(activity, initxml
                .loadelement("share").getChild("QQZone").getAttributeValue("appid"), initxml
                .loadelement("share").getChild("QQZone").getAttributeValue("appkey"));
        qZoneSsoHandler.addToSocialSDK();

        // A separate image carries the link as its target URL. When a video was added, it is set
        // as media after the image.
        UMImage qzoneImage = new UMImage(activity, imgid);
        qzoneImage.setTargetUrl(url);

        QZoneShareContent qzone = new QZoneShareContent();
        qzone.setShareContent(cont);
        qzone.setTargetUrl(url);
        qzone.setShareImage(urlImage);
        qzone.setShareMedia(qzoneImage);
        if (isVedio)
            qzone.setShareMedia(umVedio);
        mController.setShareMedia(qzone);
    }

    private void addWXPlatform() {
        // 添加微信朋友圈
        String appID = initxml.loadelement("share").getChild("WXFriends").getAttributeValue("appid");
        UMWXHandler wxHandler = new UMWXHandler(activity, appID);
        // Marking the handler for the circle makes it the Moments target, while addWX registers a
        // plain WeChat handler with its own appid.
        wxHandler.setToCircle(true);
        wxHandler.addToSocialSDK();
        wxHandler.setTitle(title);
        wxHandler.setTargetUrl(url);

        // 支持微信朋友圈
        CircleShareContent weixinContent = new CircleShareContent();
        // Html.fromHtml turns cont into styled text, and the string concatenation keeps only its
        // plain characters, so HTML tags in the configured text do not reach WeChat.
        weixinContent.setShareContent("" + Html.fromHtml(cont));
        weixinContent.setTitle(title);
        weixinContent.setTargetUrl(url);

        mController.setShareMedia(weixinContent);
    }

    private void addWX() {
        String appID = initxml.loadelement("share").getChild("WX").getAttributeValue("appid");
        UMWXHandler wxShareHandler = new UMWXHandler(activity, appID);
        wxShareHandler.addToSocialSDK();

        // 支持微信分享
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        weixinContent.setShareContent("" + Html.fromHtml(cont));
        weixinContent.setTitle(title);
        weixinContent.setTargetUrl(url);
        weixinContent.setShareImage(urlImage);
        mController.setShareMedia(weixinContent);
    }

    public void shareSina() {
        // Posts cont straight to Sina without the panel. Only success gives a toast; failures show
        // nothing.
        mController.setShareContent(cont);

        mController.postShare(activity, SHARE_MEDIA.SINA, new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                if (eCode == 200) {
                    Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
