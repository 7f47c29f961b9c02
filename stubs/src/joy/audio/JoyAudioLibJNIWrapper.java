// Stand-in for the Java side of the game's native audio library, which is not here: it keeps the
// activity the native side would play through.
package joy.audio;

import android.app.Activity;

public class JoyAudioLibJNIWrapper {
    private static final JoyAudioLibJNIWrapper sInstance = new JoyAudioLibJNIWrapper();
    private Activity activity;

    public static JoyAudioLibJNIWrapper sharedInstance() {
        return sInstance;
    }

    public void initFromJava(Activity activity) {
        this.activity = activity;
    }
}
