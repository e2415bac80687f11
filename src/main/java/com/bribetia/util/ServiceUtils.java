/*
 * Reports whether a service with the given class name is among the running services the system
 * returns.
 */
package com.bribetia.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ServiceUtils {

    public static boolean isServStart(Context c, String ServName){
        boolean isStart = false;

        // 验证服务是否启动
        ActivityManager mActivityManager = (ActivityManager) c
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 100 running services are searched, and ServName must be the fully
        // qualified class name to match.
        List<ActivityManager.RunningServiceInfo> mServiceList = mActivityManager
                .getRunningServices(100);
        for (int i = 0; i < mServiceList.size(); i++) {
            if (ServName.equals(mServiceList.get(i).service.getClassName())) {
                isStart = true;
                break;
            }
        }
        return isStart;
    }

}
