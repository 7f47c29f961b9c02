package com.veltevio.utils;

import android.app.Activity;

/**
 * Keeps the activity through which the native side reads the memory figures.
 */
public class MemoryInfoHelper {
    private static Activity sActivity;

    /**
     * A later call replaces the activity kept by an earlier one.
     */
    public static void initFromJava(Activity activity) {
        sActivity = activity;
    }
}
