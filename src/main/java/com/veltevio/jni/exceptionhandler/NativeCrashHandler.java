package com.veltevio.jni.exceptionhandler;

import android.app.Activity;

/**
 * Keeps the activity for the native side's crash reports.
 */
public class NativeCrashHandler {
    private static Activity sActivity;

    /**
     * A later call replaces the activity kept by an earlier one.
     */
    public static void initFromJava(Activity activity) {
        sActivity = activity;
    }
}
