package com.selvalin.junhaisdk.oauth;

import static com.selvalin.junhaisdk.SdkTestSupport.*;
import static com.selvalin.junhaisdk.oauth.LoginScreenTest.tooltip;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.ViewGroup;

import com.selvalin.junhailib.sdklib.R;
import com.selvalin.junhaisdk.server.SdkServer;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Password reset by SMS code from the login screen, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest {
    private Activity host;
    /**
     * The shared server instance is used for lastCode and to switch SMS checks.
     */
    private SdkServer server;
    private final AtomicReference<UserException> error = new AtomicReference<>();
    private final AtomicReference<JSONObject> result = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        host = host();
        server = server();
    }

    /**
     * Phone sign-up normally needs a code; checks are turned off only around register, and the
     * finally block turns them back on even when register's assertion fails.
     */
    private void registerPhone(String phone, String password) throws Exception {
        server.setSmsChecks(false);
        try {
            register(phone, password, JHUser.TYPE_PHONE);
        } finally {
            server.setSmsChecks(true);
        }
    }


    /** From the login screen to the code screen for the phone. */
    private ActivityLoginContainer requestCode(String phone) throws Exception {
        // Only result is cleared here; waitUntil on result therefore waits for this screen's own
        // callback.
        result.set(null);
        ActivityLoginContainer.invokeLogin(host, 0, (e, d) -> {
            error.set(e);
            result.set(d);
        });
        ActivityLoginContainer a = startNext(host, ActivityLoginContainer.class);
        a.findViewById(R.id.jh_login_btn_forget_pwd).performClick();
        idle();
        type(a, R.id.jh_reset_edit_text_reset_pwd, phone);
        a.findViewById(R.id.jh_reset_btn_reset_pwd).performClick();
        return a;
    }

    private ActivityLoginContainer enterCode(String phone, String code) throws Exception {
        ActivityLoginContainer a = requestCode(phone);
        // The code screen exists only after the server has accepted the phone; a null code means
        // the one the server last sent.
        waitUntil(() -> a.findViewById(R.id.jh_enter_sms_code_edit) != null);
        type(a, R.id.jh_enter_sms_code_edit, code == null ? server.lastCode(phone) : code);
        a.findViewById(R.id.jh_enter_sms_code_btn).performClick();
        return a;
    }

    /**
     * Waits for the new-password screen, which appears only after the code is accepted.
     */
    private static void newPassword(ActivityLoginContainer a, String password, String retype) throws Exception {
        waitUntil(() -> a.findViewById(R.id.jh_new_password_edit) != null);
        type(a, R.id.jh_new_password_edit, password);
        type(a, R.id.jh_new_password_retype_edit, retype);
        a.findViewById(R.id.jh_new_password_btn_comfirm).performClick();
    }

    @Test
    public void resetBySmsCodeLogsInWithTheNewPasswordOnly() throws Exception {
        registerPhone("13900000001", "oldpass1");
        ActivityLoginContainer a = enterCode("13900000001", null);
        newPassword(a, "newpass1", "newpass1");
        waitUntil(() -> result.get() != null);
        assertNull(error.get());
        assertEquals(1, result.get().getInt("ret"));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());

        // The old password must now be refused with the server's wrong-password message.
        AtomicReference<JSONObject> old = new AtomicReference<>();
        JHUser.loginInBackground("13900000001", "oldpass1", false, (e, d) -> old.set(d));
        waitUntil(() -> old.get() != null);
        assertEquals("密码错误!", old.get().getString("msg"));
    }

    @Test
    public void errorPagesAndRefusalsReachTheCaller() throws Exception {
        registerPhone("13900000004", "oldpass1");
        ActivityLoginContainer a = requestCode("13900000004");
        waitUntil(() -> a.findViewById(R.id.jh_enter_sms_code_edit) != null);
        type(a, R.id.jh_enter_sms_code_edit, server.lastCode("13900000004"));
        // While the 502 page is served, clicking the code button shows the network-error toast.
        withErrorPage(() -> {
            a.findViewById(R.id.jh_enter_sms_code_btn).performClick();
            waitUntil(() -> "网络出错".equals(ShadowToast.getTextOfLatestToast()));
        });

        // Calls JHUser directly for a phone never registered: first against the error page, where
        // only an exception is expected, then against the real server.
        JHUser user = new JHUser("13900000009", "newpass1");
        AtomicReference<UserException> reset = new AtomicReference<>();
        withErrorPage(() -> {
            user.requestPasswordResetInBackground("13900000009", (e, d) -> reset.set(e));
            waitUntil(() -> reset.get() != null);
        });
        // Cleared so the second call's error is not confused with the one from the error page.
        reset.set(null);
        AtomicReference<JSONObject> answer = new AtomicReference<>();
        user.requestPasswordResetInBackground("13900000009", (e, d) -> {
            reset.set(e);
            answer.set(d);
        });
        waitUntil(() -> answer.get() != null);
        // The server answers ret 0 for the unregistered phone, and the callback gets both the data
        // and an exception.
        assertEquals(0, answer.get().getInt("ret"));
        assertNotNull(reset.get());
    }

    @Test
    public void codeAndNewPasswordScreensSurviveRecreation() throws Exception {
        registerPhone("13900000003", "oldpass1");
        ActivityLoginContainer a = enterCode("13900000003", null);
        waitUntil(() -> a.findViewById(R.id.jh_new_password_edit) != null);
        // Recreating the activity on the new-password screen must yield a new activity that is
        // still running.
        ActivityLoginContainer again = recreateLast();
        assertNotSame(a, again);
        assertFalse(again.isFinishing());
    }

    @Test
    public void unknownPhoneWrongCodeAndMismatchEachShowTheirMessage() throws Exception {
        ActivityLoginContainer unknown = requestCode("13900000008");
        waitUntil(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
        // An unregistered phone shows its toast and keeps the user on the phone entry screen.
        assertNotNull(unknown.findViewById(R.id.jh_reset_edit_text_reset_pwd));

        registerPhone("13900000002", "oldpass1");
        ActivityLoginContainer wrong = requestCode("13900000002");
        waitUntil(() -> wrong.findViewById(R.id.jh_enter_sms_code_edit) != null);
        // Picks whichever of two fixed codes differs from the one sent, so the entered code is
        // always wrong.
        type(wrong, R.id.jh_enter_sms_code_edit, server.lastCode("13900000002").equals("000000") ? "111111" : "000000");
        wrong.findViewById(R.id.jh_enter_sms_code_btn).performClick();
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(wrong.findViewById(R.id.jh_new_password_edit));

        ActivityLoginContainer mismatch = enterCode("13900000002", null);
        newPassword(mismatch, "newpass1", "newpass2");
        idle();
        // Mismatched entries add one tooltip on the first password field and send nothing.
        assertEquals(1, ((ViewGroup) mismatch.findViewById(R.id.jh_new_password_tooltipframelayout)).getChildCount());
        assertEquals("两次密码不一样 @jh_new_password_edit",
                tooltip(mismatch, R.id.jh_new_password_tooltipframelayout));
        assertNull(result.get());

        // Reaches the new-password screen, then requests a fresh reset code, and waits until the
        // server's last code has changed from the one entered.
        ActivityLoginContainer expired = enterCode("13900000002", null);
        waitUntil(() -> expired.findViewById(R.id.jh_new_password_edit) != null);
        String entered = server.lastCode("13900000002");
        AtomicReference<JSONObject> sent = new AtomicReference<>();
        JHUser.requestSmsCodeInBackground("13900000002", "reset", (e, d) -> sent.set(d));
        waitUntil(() -> sent.get() != null && !entered.equals(server.lastCode("13900000002")));
        newPassword(expired, "newpass1", "newpass1");
        waitUntil(() -> result.get() != null);
        // Submitting after the code was replaced fails with the server's wrong-code message.
        assertEquals("验证码错误", error.get().getMessage());
    }
}
