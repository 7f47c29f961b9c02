// Stand-in for the JPush client, which needs Jiguang's servers and Android native libraries and
// so can't run here: init only logs, and the names of its notification broadcast are given.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

    public static void init(Context context) {
        Log.d("JPush", "init for " + context.getPackageName());
    }
}
