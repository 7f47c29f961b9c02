package com.veltevio;

import static com.selvalin.junhaisdk.SdkTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;

import com.veltevio.view.textinput.TextInputPanel;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {
    @Test
    public void startedActivityReachesRealInitAndOpensTextInput() {
        FRBaseActivity activity = Robolectric.buildActivity(FRBaseActivity.class).setup().get();
        idle();

        assertEquals("JianxianRes", Cocos2dxHelper.getResourceDirname());
        assertNotNull(FRBaseActivity.sHandler);
        FRBaseActivity.showTextInput("hello", "name", 8, false);
        idle();
        Dialog panel = ShadowDialog.getLatestDialog();
        assertEquals(TextInputPanel.class, panel.getClass());
        assertEquals(true, panel.isShowing());
        assertEquals(activity, FRBaseActivity.getContext());
    }
}
