/*
 * Drives the sign-up screen inside ActivityLoginContainer: each test opens the login form,
 * switches to sign-up, chooses the spinner type, fills in name and both passwords, and confirms.
 * Phone sign-up goes through a code screen that is filled from the server's last sent code, unless
 * the server's SMS checks are off. Success is checked through the callback, the finished activity
 * and the stored name and MD5 password. The After method turns SMS checks back on, because the
 * server is shared by every test in the run.
 */
package com.selvalin.junhaisdk.oauth;

import static com.selvalin.junhaisdk.SdkTestSupport.*;
import static com.selvalin.junhaisdk.oauth.LoginScreenTest.tooltip;
import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.Spinner;

import com.selvalin.junhailib.sdklib.R;
import com.selvalin.junhaisdk.server.SdkServer;
import com.selvalin.junhaisdk.utils.Security;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Sign-up by phone (with and without SMS checks), email and custom name, as a user drives the
 * screens, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpScreenTest {
    private Activity host;
    private SdkServer server;
    private final AtomicReference<UserException> error = new AtomicReference<>();
    private final AtomicReference<JSONObject> result = new AtomicReference<>();
    /**
     * Counts callback calls, so a test can require that sign-up reports exactly once.
     */
    private final AtomicInteger callbacks = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        host = host();
        server = server();
    }

    @After
    public void smsChecksBackOn() {
        server.setSmsChecks(true);
    }

    /** Opens the sign-up screen from the login screen and fills it in. */
    private ActivityLoginContainer signUp(int type, String name, String password, String retype) {
        result.set(null);
        error.set(null);
        callbacks.set(0);
        ActivityLoginContainer.invokeLogin(host, 0, (e, d) -> {
            callbacks.incrementAndGet();
            error.set(e);
            result.set(d);
        });
        ActivityLoginContainer a = startNext(host, ActivityLoginContainer.class);
        a.findViewById(R.id.jh_login_btn_sign_up).performClick();
        idle();
        ((Spinner) a.findViewById(R.id.jh_sign_up_type_spinner)).setSelection(type);
        idle();
        type(a, R.id.jh_sign_up_user_name, name);
        type(a, R.id.jh_sign_up_password, password);
        type(a, R.id.jh_sign_up_retype_password, retype);
        a.findViewById(R.id.jh_sign_up_btn_comfirm).performClick();
        return a;
    }


    /**
     * Requires a successful callback, a finishing activity, and preferences holding the name and
     * the MD5 of the password.
     */
    private void assertLoggedIn(ActivityLoginContainer a, String name, String password) throws Exception {
        waitUntil(() -> result.get() != null);
        assertNull(error.get());
        assertEquals(1, result.get().getInt("ret"));
        assertTrue(a.isFinishing());
        assertEquals(name, a.getPreferences(0).getString("user_name", null));
        assertEquals(Security.generateMD5String(password), a.getPreferences(0).getString("password", null));
    }

    @Test
    public void phoneSignUpWithTheSentCodeLogsIn() throws Exception {
        // Phone sign-up stops on the code screen until the code the server sent is entered.
        ActivityLoginContainer a = signUp(0, "13800000001", "secret1", "secret1");
        waitUntil(() -> a.findViewById(R.id.jh_sign_up_enter_sms_code_edit) != null);
        type(a, R.id.jh_sign_up_enter_sms_code_edit, server.lastCode("13800000001"));
        a.findViewById(R.id.jh_sign_up_enter_sms_code_btn).performClick();
        assertLoggedIn(a, "13800000001", "secret1");
    }

    @Test
    public void codeScreenSurvivesRecreation() throws Exception {
        ActivityLoginContainer a = signUp(0, "13800000004", "secret1", "secret1");
        waitUntil(() -> a.findViewById(R.id.jh_sign_up_enter_sms_code_edit) != null);
        ActivityLoginContainer again = recreateLast();
        assertNotSame(a, again);
        assertFalse(again.isFinishing());
    }

    @Test
    public void phoneSignUpWithSmsChecksOffLogsInAtOnce() throws Exception {
        // With checks off, the server needs no code, so login follows at once and the code screen
        // never appears.
        server.setSmsChecks(false);
        ActivityLoginContainer a = signUp(0, "13800000002", "secret1", "secret1");
        assertLoggedIn(a, "13800000002", "secret1");
        assertNull(a.findViewById(R.id.jh_sign_up_enter_sms_code_edit));
    }

    @Test
    public void wrongSmsCodeShowsServerMessageAndCallsBackTheError() throws Exception {
        ActivityLoginContainer a = signUp(0, "13800000003", "secret1", "secret1");
        waitUntil(() -> a.findViewById(R.id.jh_sign_up_enter_sms_code_edit) != null);
        // Picks whichever of two fixed codes differs from the one sent, so the entered code is
        // always wrong.
        String wrong = server.lastCode("13800000003").equals("000000") ? "111111" : "000000";
        type(a, R.id.jh_sign_up_enter_sms_code_edit, wrong);
        a.findViewById(R.id.jh_sign_up_enter_sms_code_btn).performClick();
        waitUntil(() -> result.get() != null);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertNotNull(error.get());
        assertFalse(a.isFinishing());
    }

    @Test
    public void emailSignUpLogsIn() throws Exception {
        ActivityLoginContainer a = signUp(1, "player@example.com", "secret1", "secret1");
        assertLoggedIn(a, "player@example.com", "secret1");
        // Email sign-up must call back exactly once, not once for sign-up and again for login.
        assertEquals(1, callbacks.get());
    }

    @Test
    public void takenCustomNameShowsServerMessage() throws Exception {
        ActivityLoginContainer first = signUp(2, "taken01a", "secret1", "secret1");
        assertLoggedIn(first, "taken01a", "secret1");

        // The second sign-up with the same name is refused; the server's message appears as the
        // toast and as the exception's message.
        ActivityLoginContainer again = signUp(2, "taken01a", "secret2", "secret2");
        waitUntil(() -> result.get() != null);
        assertEquals("用户名已存在", ShadowToast.getTextOfLatestToast());
        assertEquals("用户名已存在", error.get().getMessage());
        assertFalse(again.isFinishing());
    }

    @Test
    public void invalidInputShowsItsTooltipAndSendsNothing() throws Exception {
        // Each case is type, name, password, retype and the expected tooltip as "text @field"; the
        // mismatch is shown on the first password field, and a five-character password fails the
        // length rule.
        Object[][] cases = {
                {0, "", "secret1", "secret1", "用户名不可为空 @jh_sign_up_user_name"},
                {0, "13800000009", "", "", "密码不可为空 @jh_sign_up_password"},
                {0, "13800000009", "secret1", "", "密码不可为空 @jh_sign_up_retype_password"},
                {0, "13800000009", "secret1", "secret2", "两次密码不一样 @jh_sign_up_password"},
                {0, "23800000009", "secret1", "secret1", "手机号不对 @jh_sign_up_user_name"},
                {1, "player@Example", "secret1", "secret1", "邮箱格式不对 @jh_sign_up_user_name"},
                {2, "1abcdef", "secret1", "secret1", "自定义用户名必须是6-12位字母+数字 @jh_sign_up_user_name"},
                {2, "abcdef1", "12345", "12345", "密码长度6-12位 @jh_sign_up_password"}};
        for (Object[] c : cases) {
            ActivityLoginContainer a = signUp((Integer) c[0], (String) c[1], (String) c[2], (String) c[3]);
            // Waits until a tooltip has been added rather than idling once, then allows time for
            // any stray request before checking that nothing called back.
            waitUntil(() -> ((android.view.ViewGroup) a.findViewById(R.id.jh_sign_up_tooltipframelayout))
                    .getChildCount() > 0);
            assertEquals(c[4], tooltip(a, R.id.jh_sign_up_tooltipframelayout));
            Thread.sleep(300);
            idle();
            assertNull(result.get());
        }
    }
}
