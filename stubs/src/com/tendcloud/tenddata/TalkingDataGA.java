// Stand-in for the TalkingData game analytics SDK, which reports to TalkingData's servers. Each
// call is logged and kept in a list that tests may read, one line a call.
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class TalkingDataGA {
    private static final List<String> calls = new ArrayList<String>();

    static synchronized void record(String call) {
        Log.d("TalkingData", call);
        calls.add(call);
    }

    /**
     * The calls made so far, oldest first.
     */
    public static synchronized List<String> getCalls() {
        return new ArrayList<String>(calls);
    }

    public static void init(Context context, String appId, String channelId) {
        record("init " + appId + " " + channelId);
    }

    public static void onResume(Activity activity) {
        record("onResume " + activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        record("onPause " + activity.getClass().getSimpleName());
    }

    public static void onEvent(String eventId, Map<String, Object> data) {
        record("onEvent " + eventId + " " + new TreeMap<String, Object>(data));
    }
}
