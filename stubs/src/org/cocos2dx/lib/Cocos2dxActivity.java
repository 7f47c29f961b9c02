// Stand-in for the cocos2d-x engine's activity. The engine and the game's C++ side are not here:
// this only does what the game's Java code relies on, posting the native loader's event once the
// subclass's onCreate has returned.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike the engine's activity, which also builds its GL surface view here, this one sets
        // up no view.
        Cocos2dxHelper.init(this);
        // The native loader reports back on the UI thread after onCreate.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Cocos2dxNotificationCenter.getInstance().postNotification("NATIVE_LOADER_FINISH");
            }
        });
    }

    /**
     * Called once the native side has loaded.
     */
    public void realInit() {
    }

    /**
     * The folder the engine keeps its files in; the game may choose another.
     */
    public String getSDPath() {
        return getFilesDir().toString();
    }
}
