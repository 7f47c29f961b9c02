/*
 * Static facade that forwards lifecycle, login and payment events to JHStatistics. Both loginLog
 * overloads pass false as the second argument. The five-argument payLog posts its call to the UI
 * thread of the activity held by the current user system, while the overload that takes
 * isChannelAccount calls JHStatistics directly on the caller's thread.
 */
package com.veltevio.jni.analyze;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.veltevio.jni.usersystem.UserSystemManager;
import com.selvalin.junhaisdk.statistics.JHStatistics;

public class JHStatJNIWrapper extends BaseJNIWrapper {
    final static String TAG = "JHStatJNIWrapper";

    public static void init(Context app) {
        JHStatistics.init(app);
    }

    public static void onPause(Activity act) {
        JHStatistics.onPause(act);
    }

    public static void onResume(Activity act) {
        JHStatistics.onResume(act);
    }

    public static void loginLog(String userId, String extra) {
        Log.d(TAG, "JHStatJNIWrapper loginLog userId: " + userId + "extra: " + extra);
        JHStatistics.loginLog(userId, false, extra);
    }

    public static void loginLog(String userId,String extra,boolean isChannelAccount){
        JHStatistics.loginLog(userId, false,extra,isChannelAccount);
    }

    public static void payLog(final String userId, final int amount, final String productName, final String productId, final String extra) {
        Log.d(TAG, "JHStatJNIWrapper payLog");
        // Fails with an exception if the user system or its activity is not set yet.
        UserSystemManager.sharedInstance().getUserSystem().getActivity().runOnUiThread(new Runnable(){
            @Override
            public void run() {
                JHStatistics.payLog(userId, amount,productName,productId,extra);
            }
        });
    }

    public static void payLog(String userId, int amount, String productName, String productId, String extra, boolean isChannelAccount) {
        JHStatistics.payLog(userId, amount, productName, productId, extra, isChannelAccount);
    }
}
