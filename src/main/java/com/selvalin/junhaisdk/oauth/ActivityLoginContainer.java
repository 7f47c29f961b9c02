/*
 * Hosts the account login flow as a fixed-size, centered, dialog-like activity that shows one
 * fragment at a time in a single frame container. invokeLogin stores the caller's callback in a
 * static field and starts the activity. onCreate then either tries an automatic login from
 * credentials saved in the activity's private preferences, or shows the login fragment prefilled
 * from them. Fragments call back through the implemented interfaces to switch screens, record
 * login state, show or hide the shared progress spinner and go back. The saved user name,
 * password, state flag and last login time are read by isLogIned and autoLogin and written by
 * setLoginState and logOut.
 */
package com.selvalin.junhaisdk.oauth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.selvalin.junhailib.sdklib.R;
import com.selvalin.junhaisdk.utils.Security;
import com.selvalin.junhaisdk.utils.TimeUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 登录activity的容器
 */
@SuppressLint("ResourceAsColor")
public class ActivityLoginContainer extends Activity
        implements OnChangeFragmentCallbackInterface, UserLoginStateChangedInterface,
        LoginCallbackInterface, OnShowProgressSpinnerInterface, OnBackPressInterface {

    public static final String TITLE = "君海账号";
    /**
     * Screen codes accepted by onChangeFragment; any other value falls to the default branch and
     * changes nothing.
     */
    public static final int LOGIN_FRAGMENT = 100;
    public static final int SIGNUP_FRAGMENT = 101;
    public static final int SIGNUP_SMS_CODE_FRAGMENT = 102;
    public static final int RESET_PWD_FRAGMENT = 103;
    public static final int ENTER_SMS_CODE_FRAGMENT = 104;
    public static final int NEW_PASSWORD_FRAGMENT = 105;
    private static final String TAG = "JUNHAI_LOGIN_CONTAINER";
    private TextView titleTextView = null;
    private LoginFragment loginFragment = null;
    private SignUpFragment signUpFragment = new SignUpFragment();
    private ResetPwdFragment resetPwdFragment = new ResetPwdFragment();
    private EnterSMSCodeFragment enterSMSCodeFragment = null;
    /**
     * Static so invokeLogin can set it before the activity exists. onChangeFragment hands it to
     * every screen it builds except the reset-password and SMS-code screens, and autoLogin reports
     * its result through it.
     */
    private static LogInCallback loginCallback = null;
    private FragmentTransaction fragmentTransaction = null;
    private FragmentManager fragmentManager = null;
    private NewPasswordFragment newPasswordFragment = null;
    /**
     * Maximum age of the last saved login for auto login, in the same units as TimeUtil.unixTime.
     * At 0 the test (now - last) < 0 in isLogIned is false unless the clock moved backwards, so
     * auto login does not happen by default.
     */
    public static long AUTO_LOGIN_INTERVAL = 0;
    private ProgressDialog progressSpinner;
    private SignUpSMSCodeFragment signUpSMSCodeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved login that is still valid skips building the window here; the layout is set
        // later only if auto login fails.
        if (isLogIned()) {
            autoLogin();
        } else {
            // requestWindowFeature must run before setContentView, or the platform throws.
            this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
            setContentView(R.layout.activity_jh_login);
            float scale = this.getResources().getDisplayMetrics().density;
            WindowManager.LayoutParams lParams = getWindow().getAttributes();
            // The window is sized in density-independent units plus 4 pixels. At a density of 2.0
            // this gives 268*2+4 = 540 px high and 320*2+4 = 644 px wide.
            lParams.height = (int) (268 * scale + 4);
            lParams.width = (int) (320 * scale + 4);
            lParams.alpha = 1f;
            // No dimming of what lies behind the window.
            lParams.dimAmount = 0;
            Log.d(TAG, "scale: " + scale);
            Log.d(TAG, "height: " + lParams.height);
            Log.d(TAG, "width: " + lParams.width);
            getWindow().setAttributes(lParams);

            getWindow().setGravity(Gravity.CENTER);

            progressSpinner = new ProgressDialog(this, R.style.JHDialogTheme);
            progressSpinner.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressSpinner.setCanceledOnTouchOutside(false);

            // Null when nothing usable is saved; the login fragment then receives a null extra.
            HashMap<String, Object> extra = getStoredUserInfo();
            onChangeFragment(LOGIN_FRAGMENT, "君海账号登录", extra);
        }
    }

    /**
     * Builds the login screen's prefill map from saved preferences. It returns null when the saved
     * user name is missing or blank, when a one-click user's name fails validation (after a
     * toast), or when reading throws. For example, a saved name of three spaces passes isEmpty,
     * but trim().isEmpty() is true, so null is returned.
     */
    private HashMap<String, Object> getStoredUserInfo() {
        HashMap<String, Object> extra = null;
        try {
            SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
            String oAuthUserName = sp.getString("user_name", null);
            String oAuthPwd = sp.getString("password", null);
            boolean oAuthIsAutoLogin = sp.getBoolean("is_one_click_user", false);
            extra = new HashMap<String, Object>();
            extra.put("user_name", oAuthUserName);
            extra.put("password", oAuthPwd);
            // Set to true whatever the saved one-click flag holds.
            extra.put("is_auto_login", true);
            if (oAuthUserName == null || oAuthUserName.isEmpty() || oAuthUserName.trim().isEmpty()) {
                return null;
            }

            if (oAuthIsAutoLogin && !InputValidator.validateUserName(oAuthUserName)) {
                Toast.makeText(ActivityLoginContainer.this, "自动登录用户名有误", Toast.LENGTH_SHORT).show();
                onResume();
                return null;
            }
        } catch (Exception e) {
            extra = null;
        }
        return extra;
    }

    /**
     * Sets the static callback and the auto-login window before starting the activity, so both are
     * in place when onCreate calls isLogIned.
     */
    public static void invokeLogin(Context packageContext, long autoLoginInterval, LogInCallback callback) {
        loginCallback = callback;
        ActivityLoginContainer.setAutoLoginInterVal(autoLoginInterval);
        Intent intent = new Intent();
        intent.setClass(packageContext, ActivityLoginContainer.class);
        packageContext.startActivity(intent);
    }

    /**
     * Leaves AUTO_LOGIN_INTERVAL as it was last set, so an earlier call's window still applies.
     */
    public static void invokeLogin(Context packageContext, LogInCallback callback) {
        loginCallback = callback;
        Intent intent = new Intent();
        intent.setClass(packageContext, ActivityLoginContainer.class);
        packageContext.startActivity(intent);
    }


    /**
     * Replaces the frame's content with the screen for toFragmentFlag and pushes each change onto
     * the back stack under its own name, so Back returns to the previous screen. The login, SMS
     * sign-up, SMS-code and new-password screens are built fresh from extra; the sign-up and
     * reset-password fragments are reused instances.
     */
    @Override
    public void onChangeFragment(int toFragmentFlag, String title, HashMap<String, Object> extra) {
        // Each call begins a new transaction, because a transaction that has been committed cannot
        // be committed again.
        fragmentManager = getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        switch (toFragmentFlag) {
            case LOGIN_FRAGMENT:
                Log.d(TAG, "login");
                loginFragment = new LoginFragment(extra);
                loginFragment.setLoginCallback(loginCallback);
                fragmentTransaction.replace(R.id.jh_frame_container, loginFragment);
                fragmentTransaction.addToBackStack("login");
                fragmentTransaction.commit();
                break;
            case SIGNUP_FRAGMENT:
                Log.d(TAG, "sign up");
                if (signUpFragment == null) {
                    signUpFragment = new SignUpFragment();
                }
                signUpFragment.setLoginCallback(loginCallback);
                fragmentTransaction.replace(R.id.jh_frame_container, signUpFragment);
                fragmentTransaction.addToBackStack("sigup");
                fragmentTransaction.commit();
                break;
            case SIGNUP_SMS_CODE_FRAGMENT:
                Log.d(TAG, "sign up sms");
                signUpSMSCodeFragment = new SignUpSMSCodeFragment(extra);
                signUpSMSCodeFragment.setLoginCallback(loginCallback);
                fragmentTransaction.replace(R.id.jh_frame_container, signUpSMSCodeFragment);
                fragmentTransaction.addToBackStack("sigup_sms");
                fragmentTransaction.commit();
                break;
            case RESET_PWD_FRAGMENT:
                Log.d(TAG, "reset pwd");
                fragmentTransaction.replace(R.id.jh_frame_container, resetPwdFragment);
                fragmentTransaction.addToBackStack("reset_pwd");
                fragmentTransaction.commit();
                break;
            case ENTER_SMS_CODE_FRAGMENT:
                Log.d(TAG, "enter sms");
                enterSMSCodeFragment = new EnterSMSCodeFragment(extra);
                fragmentTransaction.replace(R.id.jh_frame_container, enterSMSCodeFragment);
                fragmentTransaction.addToBackStack("enter_code");
                fragmentTransaction.commit();
                break;
            case NEW_PASSWORD_FRAGMENT:
                Log.d(TAG, "new pwd");
                newPasswordFragment = new NewPasswordFragment(extra);
                newPasswordFragment.setLoginCallback(loginCallback);
                fragmentTransaction.replace(R.id.jh_frame_container, newPasswordFragment);
                fragmentTransaction.addToBackStack("new_pwd");
                fragmentTransaction.commit();
                break;
            default:
                break;
        }
    }

    /**
     * While the login screen is visible, Back closes the whole activity instead of popping the
     * login entry off the back stack. On other screens, and for other keys, the default handling
     * applies.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isConsumed = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (loginFragment != null && loginFragment.isVisible()) {
                this.finish();
                isConsumed = true;
            }
        }

        if (!isConsumed) {
            isConsumed = super.onKeyDown(keyCode, event);
        }
        return isConsumed;
    }

    /**
     * Sets the title from whichever of the login, sign-up or reset screens is visible; if several
     * match, the later checks win.
     */
    @SuppressLint("NewApi")
    private void changeTitle() {
        if (loginFragment.isVisible() && loginFragment.getUserVisibleHint()) {
            titleTextView.setText("君海账号登录");
            Log.d(TAG, "change title to login");
        }
        if (signUpFragment.isVisible() && signUpFragment.getUserVisibleHint()) {
            titleTextView.setText("注册君海账号");
            Log.d(TAG, "change title to sigup");
        }
        if (resetPwdFragment.isVisible() && resetPwdFragment.getUserVisibleHint()) {
            titleTextView.setText("重置密码");
            Log.d(TAG, "change title to reset");
        }
    }

    /**
     * True only when a user name and password are saved, state is 0, and the last login falls
     * within AUTO_LOGIN_INTERVAL. Example: last login 1000, now 1500, interval 600 gives 500 <
     * 600, so true. Missing keys default to null, state 1 and time 0, which makes a fresh install
     * false.
     */
    private boolean isLogIned() {
        SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
        String currentUserName = sp.getString("user_name", null);
        String currentUserPassword = sp.getString("password", null);
        // state 0: logged in, 1: logged out
        int state = sp.getInt("state", 1);
        long lastLoginTime = sp.getLong("last_login_time", 0);
        long currentTime = TimeUtil.unixTime();
        boolean isInAutoLoginInterval =
                (currentTime - lastLoginTime) < ActivityLoginContainer.AUTO_LOGIN_INTERVAL;
        Log.d(TAG, "lastLoginTime: " + lastLoginTime);
        Log.d(TAG, "currentTime: " + currentTime);
        Log.d(TAG, "currentTime - lastLoginTime: " + (currentTime - lastLoginTime));
        if (currentUserName != null && currentUserPassword != null
                && state == 0 && isInAutoLoginInterval) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Logs in with the saved user name and the password as setLoginState stored it, while a
     * spinner shows. On success it reports to the static callback, saves state 0 with a new time
     * and closes the activity. On failure it reports the error, saves state 1, then sets the
     * layout and shows the login screen prefilled from preferences.
     */
    private void autoLogin() {
        // showProgressSpinner creates the dialog on first use, since onCreate skipped its setup on
        // this path.
        showProgressSpinner("自动登录");
        SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
        final String userName = sp.getString("user_name", null);
        final String password = sp.getString("password", null);
        JHUser.autoLogin(userName, password, new LogInCallback() {
            @Override
            public void done(UserException e, JSONObject data) {
                hideProgressSpinner();
                if (e == null) {
                    Log.d(TAG, "auto login." + data.toString());
                    Toast.makeText(ActivityLoginContainer.this, "自动登录成功", Toast.LENGTH_SHORT).show();
                    loginCallback.done(null, data);
                    // isEncrypted true stores the password string as it is, so the already stored
                    // value is not hashed a second time.
                    onUserLoginStateChanged(userName, password, true, 0);
                    // destroy this activity
                    ActivityLoginContainer.this.finish();

                } else {
                    e.printStackTrace();
                    Log.e(TAG, "auto login fail." + e.getMessage());
                    loginCallback.done(e, data);
                    Toast.makeText(ActivityLoginContainer.this,
                            data.optString("msg", "自动登录失败"), Toast.LENGTH_SHORT).show();
                    onUserLoginStateChanged(userName, password, true, 1);
                    onResume();
                    // The layout is set here because onCreate skipped setContentView on the
                    // auto-login path.
                    setContentView(R.layout.activity_jh_login);
                    onChangeFragment(LOGIN_FRAGMENT, "君海账号登录", getStoredUserInfo());
                }
            }
        });
    }

    @Override
    public void onUserLoginStateChanged(String userName, String password, boolean isEncrypted,
            int state) {
        setLoginState(userName, password, isEncrypted, state);
    }

    /**
     * Saves the name, password and state with the current time. The password is stored as given
     * when isEncrypted is true; otherwise Security's MD5 string of it is stored. apply writes to
     * disk in the background, but a later read in this process already sees the new values.
     */
    private void setLoginState(String userName, String password, boolean isEncrypted, int state) {
        SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("user_name", userName);
        if (isEncrypted) {
            editor.putString("password", password);
        } else {
            editor.putString("password", Security.generateMD5String(password));
        }
        // 0 marks logged in and 1 logged out, as isLogIned expects.
        editor.putInt("state", state);
        editor.putLong("last_login_time", TimeUtil.unixTime());
        editor.apply();
    }

    @Override
    public void onLoginCallback(LogInCallback callback) {
        loginCallback = callback;
    }

    /**
     * Takes effect at the next isLogIned check, which runs in onCreate.
     */
    public static void setAutoLoginInterVal(long interVal) {
        ActivityLoginContainer.AUTO_LOGIN_INTERVAL = interVal;
    }

    public static long getAutoLoginInterVal() {
        return ActivityLoginContainer.AUTO_LOGIN_INTERVAL;
    }

    /**
     * Keeps the saved name and password, so getStoredUserInfo can still prefill the login screen;
     * state 1 alone makes isLogIned false.
     */
    public void logOut() {
        SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("state", 1);
        editor.putLong("last_login_time", TimeUtil.unixTime());
        editor.apply();
    }

    /**
     * Touches outside the bounds of the window's decor view are consumed, so the dialog-like
     * activity does not close; touches inside get the default handling. Points on the edge, where
     * x or y equals 0 or the width or height, count as outside.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int dialogBuiltInWidth = getWindow().getDecorView().getWidth();
        int dialogBuiltInHeight = getWindow().getDecorView().getHeight();
        int uX = (int) event.getX();
        int uY = (int) event.getY();
        boolean isConsumed = false;
        if (uX > 0 && uY > 0 && uX < dialogBuiltInWidth && uY < dialogBuiltInHeight) {
            Log.i(TAG, "onTouchEvent Inside");
            isConsumed = super.onTouchEvent(event);
        } else {
            Log.i(TAG, "onTouchEvent Outside");
            isConsumed = true;// prevent dialog from self close
        }
        return isConsumed;
    }

    /**
     * Reuses one dialog and dismisses it before changing the message, so a second call replaces
     * the shown spinner instead of stacking another.
     */
    @Override
    public void showProgressSpinner(String msg) {
        if (progressSpinner == null) {
            progressSpinner = new ProgressDialog(this, R.style.JHDialogTheme);
            progressSpinner.setCanceledOnTouchOutside(false);
            progressSpinner.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        progressSpinner.dismiss();
        progressSpinner.setMessage(msg);
        progressSpinner.show();
    }

    @Override
    public void hideProgressSpinner() {
        progressSpinner.dismiss();
    }

    /**
     * Lets fragments trigger the activity's default back handling, which pops the fragment back
     * stack.
     */
    @Override
    public void onBackPress() {
        this.onBackPressed();
    }
}
