/*
 * setJPushContext must run before initJPush, which passes the stored context to
 * JPushInterface.init.
 */
package com.veltevio.jni.notification;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

public class JPushManager {
    private static Context sContext;

    public static void setJPushContext(Context context) {
        sContext = context;
    }

    public static void initJPush() {
        JPushInterface.init(sContext);
    }
}
