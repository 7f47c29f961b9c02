/*
 * Keeps local notifications in two lists on one shared instance. pushLocalNotification appends to
 * queued. switchToBackstage turns each queued entry into an RTC_WAKEUP alarm and moves it to
 * scheduled. toStopNotification cancels those alarms, clears scheduled and removes posted
 * notifications. All list access locks the instance. Setting and cancelling match because
 * pendingIntent builds the same intent and request code from an entry's id.
 */
package com.veltevio.jni.notification;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.veltevio.FRBaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Local notifications: the engine queues them while the game runs, they are scheduled when the
 * game goes to the background and cancelled when it comes back.
 */
public class PushNotificationCenter implements Cocos2dxHelper.Cocos2dxPushDelegate {
    private static final PushNotificationCenter sInstance = new PushNotificationCenter();

    private static class LocalNotification {
        final int id;
        final String message;
        final long delaySeconds;

        LocalNotification(int id, String message, long delaySeconds) {
            this.id = id;
            this.message = message;
            this.delaySeconds = delaySeconds;
        }
    }

    /**
     * Pushed entries that have no alarm yet.
     */
    private final List<LocalNotification> queued = new ArrayList<LocalNotification>();
    /**
     * Entries with an alarm set, kept so toStopNotification can cancel them.
     */
    private final List<LocalNotification> scheduled = new ArrayList<LocalNotification>();

    public static PushNotificationCenter getInstance() {
        return sInstance;
    }

    @Override
    public synchronized void pushLocalNotification(int id, String message, long delaySeconds) {
        queued.add(new LocalNotification(id, message, delaySeconds));
    }

    public synchronized void switchToBackstage() {
        Context context = FRBaseActivity.getStaticContext();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (LocalNotification n : queued) {
            // The delay counts from this switch, not from the push. A 60-second delay pushed at
            // launch fires 60 s after the game goes to the background.
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + n.delaySeconds * 1000L,
                    pendingIntent(context, n));
            scheduled.add(n);
        }
        // Clearing means a later switch with no new pushes sets no alarms again.
        queued.clear();
    }

    /**
     * Cancels the scheduled notifications and clears the shown ones.
     */
    public static void toStopNotification(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Locks the same monitor that the synchronized instance methods use.
        synchronized (sInstance) {
            for (LocalNotification n : sInstance.scheduled) {
                // Cancel matches on component and request code, not extras, so the id used as
                // request code is what tells alarms apart.
                alarmManager.cancel(pendingIntent(context, n));
            }
            sInstance.scheduled.clear();
        }
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    private static PendingIntent pendingIntent(Context context, LocalNotification n) {
        Intent intent = new Intent(context, LocalNotificationReceiver.class);
        intent.putExtra(LocalNotificationReceiver.EXTRA_ID, n.id);
        intent.putExtra(LocalNotificationReceiver.EXTRA_MESSAGE, n.message);
        // Using the id as request code gives each id its own pending intent; FLAG_UPDATE_CURRENT
        // lets a re-pushed id replace the stored message.
        return PendingIntent.getBroadcast(context, n.id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
