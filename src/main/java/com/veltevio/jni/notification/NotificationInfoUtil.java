/*
 * Keeps a single push alert in private shared preferences until it is read; a new alert overwrites
 * the old one. The one instance is built lazily on the application context.
 */
package com.veltevio.jni.notification;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the last push alert until the game has shown it.
 */
public class NotificationInfoUtil {
    private static final String PREFS = "notification_info";
    private static final String KEY_JPUSH_ALERT = "jpush_alert";
    private static NotificationInfoUtil sInstance;
    private final SharedPreferences prefs;

    private NotificationInfoUtil(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so two concurrent callers cannot build two instances; after the first call, the
     * context argument is ignored.
     */
    public static synchronized NotificationInfoUtil shareNotificationInfoUtil(Context context) {
        if (sInstance == null) {
            sInstance = new NotificationInfoUtil(context);
        }
        return sInstance;
    }

    /**
     * @return the stored alert, or "" when there is none
     */
    public String getJPushAlbert() {
        return prefs.getString(KEY_JPUSH_ALERT, "");
    }

    public void setJPushAlert(String alert) {
        // Null is stored as an empty string, matching getJPushAlbert's default; apply writes in
        // the background.
        prefs.edit().putString(KEY_JPUSH_ALERT, alert == null ? "" : alert).apply();
    }
}
