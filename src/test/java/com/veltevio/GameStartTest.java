package com.veltevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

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
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("JianxianRes", Cocos2dxHelper.getResourceDirname());
        assertNotNull(FRBaseActivity.sHandler);
        FRBaseActivity.showTextInput("hello", "name", 8, false);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog panel = ShadowDialog.getLatestDialog();
        assertEquals(TextInputPanel.class, panel.getClass());
        assertEquals(true, panel.isShowing());
        assertEquals(activity, FRBaseActivity.getContext());
    }
}
