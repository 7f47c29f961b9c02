package com.selvalin.junhaisdk.oauth;

import static com.selvalin.junhaisdk.SdkTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.selvalin.junhailib.sdklib.R;
import com.selvalin.junhaisdk.utils.Security;
import com.nhaarman.supertooltips.ToolTipView;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The login screen and one-click sign-up, as a user drives them, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {
    /**
     * The host stays the same for the whole test; each open() starts a new login activity from it.
     */
    private Activity host;
    /**
     * Written by the login callback and polled by waitUntil; the pair holds the last callback
     * only.
     */
    private final AtomicReference<UserException> error = new AtomicReference<>();
    private final AtomicReference<JSONObject> result = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        host = host();
    }

    /**
     * Both references are cleared first, so a result left from an earlier screen cannot satisfy
     * the next waitUntil. The interval is passed to invokeLogin: 0 always shows the screen, while
     * 3600 tries auto-login. startNext closes the previous login activity before starting this
     * one.
     */
    private ActivityLoginContainer open(long interval) {
        result.set(null);
        error.set(null);
        ActivityLoginContainer.invokeLogin(host, interval, (e, d) -> {
            error.set(e);
            result.set(d);
        });
        return startNext(host, ActivityLoginContainer.class);
    }


    /** Opens the login screen, types the name and password and clicks login. */
    private ActivityLoginContainer submitLogin(String name, String password) {
        // Uses interval 0, so the screen is shown even when an account is already stored.
        ActivityLoginContainer login = open(0);
        type(login, R.id.jh_login_user_name_edit, name);
        type(login, R.id.jh_login_password_edit, password);
        login.findViewById(R.id.jh_login_btn_login).performClick();
        return login;
    }

    /** The text of the tooltip shown in the layout, and the id name of the field it points at. */
    static String tooltip(Activity a, int layoutId) throws ReflectiveOperationException {
        // Exactly one tip is expected in the frame; a second, stale tip would fail this check
        // rather than be silently ignored.
        ViewGroup layout = a.findViewById(layoutId);
        assertEquals(1, layout.getChildCount());
        View tip = layout.getChildAt(0);
        // ToolTipView keeps the view the tip points at in a private field; reading it gives the id
        // that is turned into its resource name.
        Field master = ToolTipView.class.getDeclaredField("mView");
        master.setAccessible(true);
        // Builds, for example, "<tip text> @jh_login_password_edit", so a single string checks
        // both the message and the field.
        return texts(tip).get(0) + " @" + a.getResources().getResourceEntryName(((View) master.get(tip)).getId());
    }

    @Test
    public void loginCallsBackFinishesAndStoresState() throws Exception {
        // register asserts that the server answered ret 1 before the screen is used.
        register("login01a", "secret1", JHUser.TYPE_CUSTOM);
        ActivityLoginContainer login = submitLogin("login01a", "secret1");
        waitUntil(() -> result.get() != null);

        assertNull(error.get());
        assertFalse(result.get().getJSONObject("content").getString("access_token").isEmpty());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isFinishing());
        // Preferences are private to the activity; the password is stored as its MD5 and not as
        // plain text.
        SharedPreferences sp = login.getPreferences(0);
        assertEquals("login01a", sp.getString("user_name", null));
        assertEquals(Security.generateMD5String("secret1"), sp.getString("password", null));
        // Defaults that differ from the expected values (1 and 0) make the check fail when a key
        // is missing.
        assertEquals(0, sp.getInt("state", 1));
        assertTrue(sp.getLong("last_login_time", 0) > 0);
    }

    @Test
    public void autoLoginWithinIntervalOnlyElseOrWhenRefusedScreenWithStoredName() throws Exception {
        register("auto01a", "secret1", JHUser.TYPE_CUSTOM);
        ActivityLoginContainer first = open(0);
        type(first, R.id.jh_login_user_name_edit, "auto01a");
        type(first, R.id.jh_login_password_edit, "secret1");
        ((EditText) first.findViewById(R.id.jh_login_password_edit)).onEditorAction(
                android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        waitUntil(() -> result.get() != null);

        // With interval 3600 and a login just stored, the activity logs in without inflating the
        // form, so the login button is absent.
        ActivityLoginContainer auto = open(3600);
        waitUntil(() -> result.get() != null);
        assertNull(error.get());
        assertEquals(1, result.get().getInt("ret"));
        assertEquals("自动登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(auto.isFinishing());
        assertNull(auto.findViewById(R.id.jh_login_btn_login));
        Context spinnerOwner = ShadowDialog.getLatestDialog().getContext();
        // The progress dialog's context may be wrapped; it is unwrapped until the Activity is
        // reached, which must be the auto-login activity itself.
        while (!(spinnerOwner instanceof Activity)) {
            spinnerOwner = ((ContextWrapper) spinnerOwner).getBaseContext();
        }
        assertSame(auto, spinnerOwner);

        // Interval 0 skips auto-login and shows the form pre-filled with the stored name.
        ActivityLoginContainer screen = open(0);
        assertEquals("auto01a", ((EditText) screen.findViewById(R.id.jh_login_user_name_edit)).getText().toString());
        assertFalse(screen.isFinishing());

        // Replaces the stored hash, so the next auto-login sends a password the server refuses;
        // the form must then appear with the name kept.
        screen.getPreferences(0).edit().putString("password", Security.generateMD5String("changed1")).commit();
        ActivityLoginContainer refused = open(3600);
        waitUntil(() -> result.get() != null);
        assertNotNull(error.get());
        assertEquals("auto01a", ((EditText) refused.findViewById(R.id.jh_login_user_name_edit)).getText().toString());
        assertFalse(refused.isFinishing());
    }

    @Test
    public void serverRefusalsShowOverTheirFieldAndCallBack() throws Exception {
        register("wrong01a", "secret1", JHUser.TYPE_CUSTOM);
        // Each case is name, password and the expected tooltip as "text @field"; the server's
        // refusal is shown over the field it concerns.
        String[][] cases = {{"wrong01a", "secret2", "密码错误! @jh_login_password_edit"},
                {"nobody01a", "secret1", "账号不存在！ @jh_login_user_name_edit"}};
        for (String[] c : cases) {
            ActivityLoginContainer login = submitLogin(c[0], c[1]);
            waitUntil(() -> result.get() != null);
            assertEquals(c[2], tooltip(login, R.id.jh_login_tooltipframelayout));
            assertNotNull(error.get());
            assertFalse(login.isFinishing());
        }
    }

    @Test
    public void emptyOrMalformedInputShowsTooltipAndSendsNothing() throws Exception {
        // Each case is refused before any request: an empty name, an empty password, a name too
        // short, and a three-character password.
        String[][] cases = {{"", "secret1", "用户名不可为空 @jh_login_user_name_edit"},
                {"abc123", "", "密码不可为空 @jh_login_password_edit"},
                {"ab", "secret1", "用户名格式有误 @jh_login_user_name_edit"},
                {"abc123", "123", "密码包含非法字符 @jh_login_password_edit"}};
        for (String[] c : cases) {
            ActivityLoginContainer login = submitLogin(c[0], c[1]);
            idle();
            assertEquals(c[2], tooltip(login, R.id.jh_login_tooltipframelayout));
            // Waits so that any request sent by mistake would have time to call back before result
            // is checked for null.
            Thread.sleep(300);
            idle();
            assertNull(result.get());
        }
    }

    /**
     * Waits for the alert whose message starts with the account label; earlier dialogs, such as
     * the progress dialog, are skipped by that prefix check.
     */
    private void confirmOneClickAccount() throws Exception {
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("帐号"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = Shadows.shadowOf(dialog).getMessage().toString();
        // The account is ten digits shown as groups of 4, 4 and 2, followed by a blank line and a
        // password of at least six word characters.
        assertTrue(message, message.matches("帐号：\\d{4} \\d{4} \\d{2}\n\n密码：\\w{6,}"));
        // The positive button logs the new account in, and the callback must report ret 1 with no
        // error.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> result.get() != null);
        assertNull(error.get());
        assertEquals(1, result.get().getInt("ret"));
        assertEquals("自动登录成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void oneClickFromLoginScreenShowsAccountAndLogsItIn() throws Exception {
        ActivityLoginContainer login = open(0);
        login.findViewById(R.id.jh_login_btn_one_click_sign_up).performClick();
        confirmOneClickAccount();
        assertTrue(login.isFinishing());
        // The stored name is the ten digits without the spaces used in the dialog.
        assertTrue(login.getPreferences(0).getString("user_name", "").matches("\\d{10}"));
    }

    @Test
    public void oneClickFromSignUpScreenShowsAccountAndLogsItIn() throws Exception {
        ActivityLoginContainer login = open(0);
        // The sign-up screen replaces the form inside the same activity; idle lets the switch
        // finish before its button is looked up.
        login.findViewById(R.id.jh_login_btn_sign_up).performClick();
        idle();
        login.findViewById(R.id.jh_sign_up_one_click).performClick();
        confirmOneClickAccount();
        assertTrue(login.isFinishing());
    }
}
