// Stand-in for the cocos2d-x engine's helper: the calls the game's Java code makes into the
// engine, and the ones the engine makes into the game (the push delegate, the text input's result).
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxHelper {
    private static final String TAG = "Cocos2dxHelper";

    /**
     * What the engine calls to have a local notification shown later.
     */
    public interface Cocos2dxPushDelegate {
        void pushLocalNotification(int id, String message, long delaySeconds);
    }

    private static Cocos2dxActivity sActivity;
    private static String sResourceDirname;
    private static Cocos2dxPushDelegate sPushDelegate;
    private static String sEditTextResult;

    static void init(Cocos2dxActivity activity) {
        // The engine's helper also sets up sound, music and the asset manager here; this one only
        // keeps the activity.
        sActivity = activity;
    }

    public static void setResourceDirname(String dirname) {
        sResourceDirname = dirname;
        Log.d(TAG, "resource dir: " + dirname);
    }

    public static String getResourceDirname() {
        return sResourceDirname;
    }

    public static String getSDPath() {
        return sActivity.getSDPath();
    }

    public static void setPushDelegate(Cocos2dxPushDelegate delegate) {
        sPushDelegate = delegate;
    }

    /**
     * The game's native side queues a local notification through the delegate.
     */
    public static void pushLocalNotification(int id, String message, long delaySeconds) {
        sPushDelegate.pushLocalNotification(id, message, delaySeconds);
    }

    /**
     * The text input panel hands its confirmed text back to the game.
     */
    public static void setEditTextDialogResult(String text) {
        sEditTextResult = text;
        Log.d(TAG, "text input result: " + text);
    }

    /**
     * The last text the game received from the text input panel.
     */
    public static String getEditTextDialogResult() {
        return sEditTextResult;
    }
}
