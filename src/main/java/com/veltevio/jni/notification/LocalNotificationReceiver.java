/*
 * Receives the broadcasts sent by alarms that PushNotificationCenter sets. It posts a notification
 * with the app label as title and the queued message as text. Tapping it opens FRBaseActivity.
 */
package com.veltevio.jni.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veltevio.FRBaseActivity;
import com.veltevio.R;

/**
 * Shows a local notification when its alarm goes off; tapping it opens the game.
 */
public class LocalNotificationReceiver extends BroadcastReceiver {
    /**
     * Extra keys filled in by PushNotificationCenter.pendingIntent; posting again with the same id
     * replaces the shown notification.
     */
    static final String EXTRA_ID = "notification_id";
    static final String EXTRA_MESSAGE = "notification_message";

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent open = new Intent(context, FRBaseActivity.class);
        // Auto-cancel removes the notification on tap. Every notification opens FRBaseActivity
        // through one pending intent with request code 0, which FLAG_UPDATE_CURRENT reuses.
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(intent.getStringExtra(EXTRA_MESSAGE))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT))
                .build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(intent.getIntExtra(EXTRA_ID, 0), notification);
    }
}
