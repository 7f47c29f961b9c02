package com.veltevio.jni.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

/**
 * Stores the alert of each JPush notification, which the game shows when it comes back.
 */
public class JPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Other JPush actions are ignored. Each alert overwrites the stored one, and a missing
        // alert is stored as "".
        if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            NotificationInfoUtil.shareNotificationInfoUtil(context)
                    .setJPushAlert(intent.getStringExtra(JPushInterface.EXTRA_ALERT));
        }
    }
}
