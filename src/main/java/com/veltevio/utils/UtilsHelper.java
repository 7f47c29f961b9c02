package com.veltevio.utils;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

public class UtilsHelper {
    private static Activity sActivity;

    /**
     * Each new instance replaces the activity that all static methods use.
     */
    public UtilsHelper(Activity activity) {
        sActivity = activity;
    }

    /**
     * Hands this helper to the game's native side, which is not part of this build.
     */
    public void initNative() {
        Log.d("UtilsHelper", "initNative for " + sActivity.getClass().getSimpleName());
    }

    public static void makeToast(final String text, final int duration) {
        // Posted to the UI thread so it can be called from the game's thread.
        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(sActivity, text, duration).show();
            }
        });
    }

    /**
     * Deletes the directory and everything in it.
     */
    public static void removeDirectory(String path) {
        delete(new File(path));
    }

    /**
     * Children go first because a non-empty directory cannot be deleted. Failures are ignored, so
     * parts may remain. listFiles gives null for a plain file.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
