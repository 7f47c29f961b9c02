package com.veltevio.jni;

import static com.selvalin.junhaisdk.SdkTestSupport.idle;
import static org.junit.Assert.*;

import com.tendcloud.tenddata.TalkingDataGA;
import com.veltevio.FRBaseActivity;
import com.veltevio.jni.analyze.JHStatJNIWrapper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The game's statistics calls reach JHStatistics and, through it, the TalkingData stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    private static List<String> callsSince(int from) {
        List<String> calls = TalkingDataGA.getCalls();
        return calls.subList(from, calls.size());
    }

    @Test
    public void wrapperCallsAndLifecycleReachTalkingData() throws InterruptedException {
        int from = TalkingDataGA.getCalls().size();
        ActivityController<FRBaseActivity> game = Robolectric.buildActivity(FRBaseActivity.class).setup();
        idle();
        JHStatJNIWrapper.init(game.get());
        game.pause();
        JHStatJNIWrapper.loginLog("u1", "server 3");
        JHStatJNIWrapper.loginLog("u2", "server 4", true);
        Thread nativeSide = new Thread(() -> JHStatJNIWrapper.payLog("u1", 600, "60元宝", "p60", "order 7"));
        nativeSide.start();
        nativeSide.join();
        assertFalse(callsSince(from).toString().contains("amount=600"));
        idle();
        JHStatJNIWrapper.payLog("u2", 300, "30元宝", "p30", "order 8", true);

        assertEquals(List.of(
                "onResume FRBaseActivity",
                "init 100001 junhai",
                "onPause FRBaseActivity",
                "onEvent login {extra=server 3, flag=false, is_channel_account=false, user_id=u1}",
                "onEvent login {extra=server 4, flag=false, is_channel_account=true, user_id=u2}",
                "onEvent pay {amount=600, extra=order 7, is_channel_account=false, product_id=p60, "
                        + "product_name=60元宝, user_id=u1}",
                "onEvent pay {amount=300, extra=order 8, is_channel_account=true, product_id=p30, "
                        + "product_name=30元宝, user_id=u2}"), callsSince(from));
    }

    @Test
    public void nothingReachesTalkingDataWithStatisticsOff() {
        System.setProperty("statistics_enable", "false");
        try {
            int from = TalkingDataGA.getCalls().size();
            FRBaseActivity game = Robolectric.buildActivity(FRBaseActivity.class).setup().get();
            JHStatJNIWrapper.init(game);
            JHStatJNIWrapper.onPause(game);
            JHStatJNIWrapper.loginLog("u1", "x");
            JHStatJNIWrapper.payLog("u1", 1, "p", "p", "x", false);
            assertEquals(List.of(), callsSince(from));
        } finally {
            System.clearProperty("statistics_enable");
        }
    }
}
