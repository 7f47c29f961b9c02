/*
 * Forwards the SDK's statistics to TalkingData. init stores the context in SdkInfo and starts
 * TalkingData, and the lifecycle calls forward to it. loginLog and payLog build an event map and
 * pass it through onEvent. Each forward checks isStatisticsEnable at call time, so a changed
 * setting applies from the next call on.
 */
package com.selvalin.junhaisdk.statistics;

import android.app.Activity;
import android.content.Context;

import com.selvalin.junhaisdk.SdkInfo;
import com.tendcloud.tenddata.TalkingDataGA;

import java.util.HashMap;

/**
 * The SDK's statistics: each event is handed to TalkingData while statistics are enabled in the
 * settings.
 */
public class JHStatistics {

    /**
     * The SDK's start: keeps the context for SdkInfo, then sets up TalkingData.
     */
    public static void init(Context context) {
        // SdkInfo.init runs first and regardless of the setting, so SdkInfo's device details work
        // even with statistics off.
        SdkInfo.init(context);
        if (SdkInfo.isStatisticsEnable()) {
            TalkingDataGA.init(context, SdkInfo.getJHAppId(), SdkInfo.getChannelId());
        }
    }

    public static void onResume(Activity activity) {
        if (SdkInfo.isStatisticsEnable()) {
            TalkingDataGA.onResume(activity);
        }
    }

    public static void onPause(Activity activity) {
        if (SdkInfo.isStatisticsEnable()) {
            TalkingDataGA.onPause(activity);
        }
    }

    public static void loginLog(String userId, boolean flag, String extra) {
        // The short form records the login as not a channel account; payLog's short form does the
        // same.
        loginLog(userId, flag, extra, false);
    }

    public static void loginLog(String userId, boolean flag, String extra, boolean isChannelAccount) {
        HashMap<String, Object> event = new HashMap<String, Object>();
        event.put("user_id", userId);
        event.put("flag", flag);
        event.put("extra", extra);
        event.put("is_channel_account", isChannelAccount);
        onEvent("login", event);
    }

    public static void payLog(String userId, int amount, String productName, String productId, String extra) {
        payLog(userId, amount, productName, productId, extra, false);
    }

    public static void payLog(String userId, int amount, String productName, String productId, String extra,
            boolean isChannelAccount) {
        HashMap<String, Object> event = new HashMap<String, Object>();
        event.put("user_id", userId);
        event.put("amount", amount);
        event.put("product_name", productName);
        event.put("product_id", productId);
        event.put("extra", extra);
        event.put("is_channel_account", isChannelAccount);
        onEvent("pay", event);
    }

    /**
     * The map keys become the event's attribute names; login events use "login" and payments use
     * "pay".
     */
    private static void onEvent(String name, HashMap<String, Object> event) {
        if (SdkInfo.isStatisticsEnable()) {
            TalkingDataGA.onEvent(name, event);
        }
    }
}
