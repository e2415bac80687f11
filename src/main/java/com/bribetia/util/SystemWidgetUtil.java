package com.bribetia.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SystemWidgetUtil {
    private static Intent intent;

    /**
     * Opens the dialer with the number filled in; the call is not placed.
     */
    public static void call(Activity act, String number) {
        intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        act.startActivity(intent);
    }

    public static void sendSmsInfo(Activity act, String content) {
        intent = new Intent(Intent.ACTION_VIEW);
        intent.putExtra("sms_body", content);
        // Opens the messaging app with the body pre-filled.
        intent.setType("vnd.android-dir/mms-sms");
        act.startActivity(intent);
    }


    /**
     * Removes anything in angle brackets; entities such as &amp; stay, and a stray "<" with no
     * closing ">" is left in place.
     */
    public static String clearHTML(String content) {
        // 去掉HTML标签
        Pattern p_html = Pattern.compile("<[^>]+>", Pattern.CASE_INSENSITIVE );
        Matcher m_html = p_html.matcher(content);
        content = m_html.replaceAll("");
        return content;
    }

}
