package com.veltevio.utils;

import android.app.Activity;

/**
 * Texts from the game activity's resources, in the device's language.
 */
public class LanguageHelper {
    private static Activity sActivity;

    public static void initFromJava(Activity activity) {
        sActivity = activity;
    }

    /**
     * initFromJava must run first; an unknown id throws Resources.NotFoundException.
     */
    public static String getString(int resId) {
        return sActivity.getResources().getString(resId);
    }
}
