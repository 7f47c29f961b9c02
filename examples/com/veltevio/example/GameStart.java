/*
 * Runs the whole start path as one Robolectric test. It starts a local SdkServer and points the
 * SDK's OAuth and pay settings at it. It then builds the game activity and opens and closes its
 * text input panel, and builds the login container from the intent the login call leaves behind.
 * Next it signs up a one-click account, logs in with it and pays with the returned access token,
 * printing each step. Background results come back through callbacks that fill an AtomicReference,
 * which waitFor polls while pumping the main looper.
 */
package com.veltevio.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.selvalin.junhaisdk.oauth.ActivityLoginContainer;
import com.selvalin.junhaisdk.oauth.JHUser;
import com.selvalin.junhaisdk.pay.Pay;
import com.selvalin.junhaisdk.server.SdkServer;
import com.veltevio.FRBaseActivity;
import com.veltevio.jni.analyze.JHStatJNIWrapper;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: the game's activity as Android starts it, then the SDK's login screen, a one-click
 * account, its login and a payment, against the stand-in SDK server.
 * Run with: mvn -q test -Dtest=GameStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    @Test
    public void start() throws Exception {
        SdkServer server = new SdkServer(true);
        // The port is read back from the server after start, so the URLs below use whatever port
        // it reports.
        server.start(0);
        // SdkInfo looks up oauth_server and pay_server through System.getProperty on every call,
        // so setting them before any SDK call overrides junhai_sdk.properties.
        System.setProperty("oauth_server", "http://127.0.0.1:" + server.port());
        System.setProperty("pay_server", "http://127.0.0.1:" + server.port());

        FRBaseActivity game = Robolectric.buildActivity(FRBaseActivity.class).setup().get();
        // Runs the tasks queued on the main looper during setup, so the game's state is settled
        // before it is printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== game started");
        System.out.println("app name: " + game.getAppName() + ", resource dir: " + Cocos2dxHelper.getResourceDirname());
        System.out.println("storage: " + game.getAbsolutePathOnExternalStorage());
        FRBaseActivity.showTextInput("", "输入角色名", 12, false);
        // Idling before the check lets any dialog posted by showTextInput be shown by the time
        // getLatestDialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("text input panel open: " + ShadowDialog.getLatestDialog().isShowing());
        FRBaseActivity.closeTextInput();

        JHStatJNIWrapper.init(game);
        ActivityLoginContainer.invokeLogin(game, (e, data) -> System.out.println("login screen callback: " + data));
        // Robolectric records started activities instead of launching them, so the intent is taken
        // from the shadow and the login activity is built by hand.
        Intent intent = shadowOf(game).getNextStartedActivity();
        ActivityLoginContainer login = Robolectric.buildActivity(ActivityLoginContainer.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== login screen");
        // Lists every field and button of the login screen.
        print(login.getWindow().getDecorView());

        AtomicReference<JSONObject> signUp = new AtomicReference<>();
        JHUser.oneClickSignUpInBackground((e, data) -> signUp.set(data));
        // msg holds two parts split by '|', used below as login name and password; the bar is
        // escaped because split takes a regex. If waitFor times out it returns null and this line
        // throws.
        String[] account = waitFor(signUp).optString("msg").split("\\|");
        System.out.println("== one-click account: " + account[0] + " / " + account[1]);

        AtomicReference<JSONObject> loggedIn = new AtomicReference<>();
        JHUser.loginInBackground(account[0], account[1], false, (e, data) -> loggedIn.set(data));
        // The access token needed by the order sits under content.
        JSONObject content = waitFor(loggedIn).getJSONObject("content");
        System.out.println("== login: " + loggedIn.get());

        HashMap<String, Object> order = new HashMap<>();
        order.put(Pay.ACCESS_TOKEN, content.getString("access_token"));
        // With these values the product text's 60 equals TOTAL_FEE 600 divided by EXCHANGE_RATE
        // 10.
        order.put(Pay.TOTAL_FEE, 600);
        order.put(Pay.EXCHANGE_RATE, 10);
        // The timestamp makes the trade number differ on every run.
        order.put(Pay.CP_TRADE_NO, "cp-" + System.currentTimeMillis());
        order.put(Pay.PRODUCT, "60元宝");
        order.put(Pay.BODY, "60元宝");
        // The notify URL points back at the same local server.
        order.put(Pay.NOTIFY_URL, "http://127.0.0.1:" + server.port() + "/notify");
        AtomicReference<HashMap<String, Object>> paid = new AtomicReference<>();
        Pay.doPay(game, order, paid::set);
        System.out.println("== pay result: " + waitFor(paid));
        // Only reached when every step above succeeded; an exception leaves the server running
        // until the JVM ends.
        server.stop();
    }

    /**
     * Polls for at most 15 seconds. Each round idles the main looper, so callbacks posted there
     * can run, then sleeps 20 ms. Returns null when time runs out with nothing set.
     */
    private static <T> T waitFor(AtomicReference<T> result) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15_000;
        while (result.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return result.get();
    }

    /**
     * Walks the view tree depth-first. It prints the hint and text of each EditText and the label
     * of each Button, and recurses into groups. Other leaf views print nothing.
     */
    private static void print(View view) {
        if (view instanceof EditText) {
            EditText edit = (EditText) view;
            System.out.println("field: " + edit.getHint() + " = '" + edit.getText() + "'");
        } else if (view instanceof Button) {
            System.out.println("button: " + ((Button) view).getText());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
