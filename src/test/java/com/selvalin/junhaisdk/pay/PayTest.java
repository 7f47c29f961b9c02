package com.selvalin.junhaisdk.pay;

import static com.selvalin.junhaisdk.SdkTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;

import com.alipay.android.app.sdk.AliPay;
import com.selvalin.junhaisdk.oauth.JHUser;
import com.selvalin.junhaisdk.server.SdkServer;
import com.tendcloud.tenddata.TalkingDataGA;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Pay.doPay against the stand-in server, with the Alipay stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private Activity game;
    private SdkServer server;

    @Before
    public void setUp() throws Exception {
        game = host();
        server = server();
    }

    /**
     * Resets the Alipay hooks so the next test gets the default answer, which the first payment
     * below shows is "6001".
     */
    @After
    public void alipayBackToUnpaid() {
        AliPay.setAnswerForTest(null);
        AliPay.setFailForTest(false);
    }

    private static String accessToken() throws Exception {
        AtomicReference<JSONObject> signUp = new AtomicReference<>();
        JHUser.oneClickSignUpInBackground((e, d) -> signUp.set(d));
        waitUntil(() -> signUp.get() != null);
        // The one-click answer carries the account as "name|password" in msg.
        String[] account = signUp.get().getString("msg").split("\\|");
        AtomicReference<JSONObject> login = new AtomicReference<>();
        JHUser.loginInBackground(account[0], account[1], false, (e, d) -> login.set(d));
        waitUntil(() -> login.get() != null);
        return login.get().getJSONObject("content").getString("access_token");
    }

    private HashMap<String, Object> pay(String token, String cpTradeNo) throws Exception {
        HashMap<String, Object> order = new HashMap<>();
        order.put(Pay.ACCESS_TOKEN, token);
        // The expected analytics call shows 6.0 CNY and 60.0: 600 divided by 100, and that times
        // the rate of 10.
        order.put(Pay.TOTAL_FEE, 600);
        order.put(Pay.EXCHANGE_RATE, 10);
        order.put(Pay.CP_TRADE_NO, cpTradeNo);
        order.put(Pay.PRODUCT, "60元宝");
        order.put(Pay.BODY, "60元宝礼包");
        order.put(Pay.NOTIFY_URL, "http://127.0.0.1/notify");
        order.put(Pay.SERVER_ID, "s1");
        AtomicReference<HashMap<String, Object>> result = new AtomicReference<>();
        Pay.doPay(game, order, result::set);
        waitUntil(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void orderGoesToAlipayAndItsResultComesBack() throws Exception {
        String token = accessToken();
        assertEquals("6001", pay(token, "cp-1").get("resultStatus"));

        AliPay.setAnswerForTest("9000");
        assertEquals("9000", pay(token, "cp-2").get("resultStatus"));
        // The trade number of the last order is taken from Pay, and the analytics calls must name
        // it.
        String jhTradeNo = Pay.getJHTradeNo();
        assertTrue(jhTradeNo.startsWith("JH"));
        List<String> calls = TalkingDataGA.getCalls();
        assertTrue(calls.toString(), calls.contains("onChargeRequest " + jhTradeNo + " 60元宝 6.0 CNY 60.0 Alipay"));
        // Charge success must be the last recorded analytics call for a "9000" answer.
        assertEquals("onChargeSuccess " + jhTradeNo, calls.get(calls.size() - 1));
    }

    @Test
    public void unknownTokenGets7011WithServerMessage() throws Exception {
        // An unknown token makes the server refuse the order, and its message comes back as msg
        // with result 7011.
        HashMap<String, Object> result = pay("no-such-token", "cp-3");
        assertEquals(7011, result.get("resultStatus"));
        assertEquals("access_token无效", result.get("msg"));
        assertEquals("获取商品订单出错", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreachableServerGets6002() throws Exception {
        // Stops the server to make it unreachable, and restarts it on the same port because the
        // server URLs are read only once.
        int port = server.port();
        server.stop();
        try {
            assertEquals(6002, pay("any", "cp-4").get("resultStatus"));
        } finally {
            server.start(port);
        }
    }

    @Test
    public void failingAlipayGets7012() throws Exception {
        String token = accessToken();
        // With Alipay set to fail, the order gets 7012 and its own message.
        AliPay.setFailForTest(true);
        HashMap<String, Object> result = pay(token, "cp-5");
        assertEquals(7012, result.get("resultStatus"));
        assertEquals("缺少支付宝服务", result.get("msg"));
    }
}
