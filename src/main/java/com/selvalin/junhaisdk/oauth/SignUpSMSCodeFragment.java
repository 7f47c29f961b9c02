/*
 * Collects the SMS code for a phone sign-up, checks its format on the device, and then runs three
 * background requests in a chain: code check, sign-up and login. The phone number and password
 * come from the constructor map. onAttach takes the three host-activity interfaces used for
 * spinners, login state and fragment changes. Each request shows a spinner and hides it in its
 * callback before deciding the next step. Every chain ending, whether success or failure, reports
 * to the static callback set through setLoginCallback. Tooltips flag bad input and disappear on
 * focus change or after a delay.
 */
package com.selvalin.junhaisdk.oauth;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selvalin.junhailib.sdklib.R;
import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTipView;

import java.util.HashMap;

import org.json.JSONObject;

@SuppressWarnings("unused")
public class SignUpSMSCodeFragment extends Fragment implements View.OnClickListener, ToolTipView.OnToolTipViewClickedListener, View.OnFocusChangeListener {

    public final static String TITLE = "输入验证码";
    private static final String TAG = "JUNHAI_ENTER_SMS_CODE";
    /**
     * Key for reading the phone number out of the constructor's map.
     */
    public static final String PHONE_NUM = "phone_num";
    public static final String SMS_CODE = "sms_code";
    /**
     * PHONE_NUM and this key must match what the caller puts in the HashMap passed to the
     * constructor.
     */
    private static final String PASSWORD = "password";

    private OnShowProgressSpinnerInterface onShowProgressSpinnerInterface;
    private UserLoginStateChangedInterface userLoginStateChangedInterface;

    private OnChangeFragmentCallbackInterface callback;

    /**
     * The attached activity, used for toasts and for looking up the input method service.
     */
    private Activity context;

    private EditText smsCodeEditor;
    private String phoneNum;
    private String password;

    private ToolTipView smsCodeToolTipView;
    private ToolTipRelativeLayout mToolTipFrameLayout;

    /**
     * Static, so one callback is shared by every instance of this fragment, and each
     * setLoginCallback call replaces it.
     */
    private static LogInCallback loginCallback;

    /**
     * Leaves phoneNum and password null; only the map constructor supplies them.
     */
    public SignUpSMSCodeFragment() {
    }

    /**
     * String.valueOf turns a missing key into the text "null", not a null reference.
     */
    public SignUpSMSCodeFragment(HashMap<String, Object> data) {
        this.phoneNum = String.valueOf(data.get(PHONE_NUM));
        this.password = String.valueOf(data.get(PASSWORD));
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Hides the activity's indeterminate progress bar, so only this fragment's spinner calls
        // show progress.
        activity.setProgressBarIndeterminateVisibility(false);
        // The activity must implement all three interfaces, and any failed cast is rethrown with a
        // message built from the activity's toString.
        try {
            this.callback = (OnChangeFragmentCallbackInterface) activity;
            this.userLoginStateChangedInterface = (UserLoginStateChangedInterface) activity;
            this.onShowProgressSpinnerInterface = (OnShowProgressSpinnerInterface) activity;
            this.context = activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnChangeFragmentCallbackInterface");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_jh_sign_up_enter_sms_code, container, false);
        this.smsCodeEditor = (EditText) view.findViewById(R.id.jh_sign_up_enter_sms_code_edit);
        this.smsCodeEditor.setOnFocusChangeListener(this);

        // Validation runs for every editor action, so an invalid code shows a tooltip even for
        // non-Done actions; only Done hides the keyboard and starts the check.
        this.smsCodeEditor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;

                if (verifyInput()) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        Log.i(TAG, "enter sms code. actionDone click");
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(smsCodeEditor.getWindowToken(), 0);

                        // 校验短信验证码
                        checkSMSCode();
                    }
                }
                // Returning false lets the system also apply its default handling for the action.
                return handled;
            }
        });

        view.findViewById(R.id.jh_sign_up_enter_sms_code_btn).setOnClickListener(this);

        // Host layout that tooltips for the code field are drawn into.
        this.mToolTipFrameLayout = (ToolTipRelativeLayout) view.findViewById(R.id.jh_sign_up_enter_sms_code_tooltipframelayout);

        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.jh_sign_up_enter_sms_code_btn) {
            if (verifyInput()) {
                // 校验短信验证码
                checkSMSCode();
            }
        }
    }

    /**
     * verify input
     * 验证输入
     *
     * @return 验证结果
     */
    private boolean verifyInput() {
        // Empty input shows the "not filled" tooltip; non-empty input failing
        // InputValidator.validateSMSCode shows the "invalid" tooltip; only input passing both
        // returns true.
        boolean result = false;

        // Trimming means whitespace-only input counts as empty.
        String smsCode = this.smsCodeEditor.getText().toString().trim();

        if (smsCode.isEmpty()) {
            addUserNameToolTipView("亲，你还没填验证码");
        } else if (!InputValidator.validateSMSCode(smsCode)) {
            addUserNameToolTipView("亲，验证码不合规范");
        } else {
            result = true;
        }

        return result;
    }

    /**
     * 验证短信验证码
     */
    private void checkSMSCode() {

        // The spinner stays up until the code-check callback hides it.
        this.onShowProgressSpinnerInterface.showProgressSpinner("验证手机");

        // Final so the nested callbacks can pass the same code to sign-up.
        final String smsCode = this.smsCodeEditor.getText().toString().trim();

        JHUser.checkSmsCodeInBackground(this.phoneNum, smsCode, new RequestMobileCodeCallback() {
            @Override
            public void done(UserException e, JSONObject data) {
                // Each stage hides its spinner first, and the next stage then shows its own label.
                onShowProgressSpinnerInterface.hideProgressSpinner();
                if (e == null) {
                    onShowProgressSpinnerInterface.showProgressSpinner("注册");
                    // Sign-up reuses the verified code and the password from the constructor map.
                    JHUser.signUpInBackground(phoneNum, password, JHUser.TYPE_PHONE, smsCode, new SignUpCallback() {
                        @Override
                        public void done(UserException e, JSONObject data) {
                            onShowProgressSpinnerInterface.hideProgressSpinner();
                            if (e == null) {
                                onShowProgressSpinnerInterface.showProgressSpinner("登录");
                                JHUser.loginInBackground(phoneNum, password, false, new LogInCallback() {


                                    @Override
                                    public void done(UserException e, JSONObject data) {
                                        onShowProgressSpinnerInterface.hideProgressSpinner();
                                        if (e == null) {
                                            Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
                                            //登陆成功，改变登陆状态
                                            userLoginStateChangedInterface.onUserLoginStateChanged(phoneNum, password, false, 0);
                                            // The host activity is closed only after the login
                                            // state change has been reported.
                                            SignUpSMSCodeFragment.this.getActivity().finish();

                                        } else {
                                            // Shows the server's "msg" field, or the default text
                                            // if it is absent.
                                            Toast.makeText(context, data.optString("msg", "登录失败"), Toast.LENGTH_SHORT).show();
                                        }
                                        // Runs after both login outcomes and passes the original
                                        // exception (null on success) together with the response
                                        // data.
                                        loginCallback.done(e, data);
                                    }
                                });
                            } else {
                                Toast.makeText(context, data.optString("msg", "注册出错"), Toast.LENGTH_SHORT).show();
                                // Reports a new UserException in place of the sign-up one, along
                                // with the response data.
                                loginCallback.done(new UserException("手机注册出错"), data);
                            }
                        }
                    });
                } else {
                    Toast.makeText(context, data.optString("msg", "验证手机出错"), Toast.LENGTH_SHORT).show();
                    // A failed code check ends the chain here; sign-up and login are not
                    // attempted.
                    loginCallback.done(new UserException("验证手机出错"), data);
                }
            }
        });

    }

    /**
     * Each call replaces the earlier tooltip and schedules its removal after 1400 ms on
     * the current thread's looper.
     */
    private void addUserNameToolTipView(String message) {
        // Clearing first keeps at most one tooltip on screen.
        removeToolTips();
        ToolTip toolTip = new ToolTip()
                .withText(message)
                .withColor(getResources().getColor(R.color.holo_blue))
                .withAnimationType(ToolTip.AnimationType.FROM_TOP);

        // Anchors the tooltip to the code field; the click listener lets a clicked tooltip drop
        // its reference.
        this.smsCodeToolTipView = this.mToolTipFrameLayout.showToolTipForView(toolTip, this.smsCodeEditor);
        this.smsCodeToolTipView.setOnToolTipViewClickedListener(this);
        // The delayed removal clears whatever tooltip is current at that moment, for example
        // tooltip A shown at 0 ms and B at 1000 ms means A's task removes B at 1400 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                removeToolTips();
            }
        }, 1400);
    }


    @Override
    public void onToolTipViewClicked(ToolTipView toolTipView) {
        // Only clears the reference, so a later removeToolTips does not call remove on this view.
        if (smsCodeToolTipView == toolTipView) {
            smsCodeToolTipView = null;
        }
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Any focus change on the code field, gained or lost, clears the tooltip.
        if (v.getId() == R.id.jh_sign_up_enter_sms_code_edit) {
            removeToolTips();
        }

    }

    private void removeToolTips() {
        // The null guard makes repeated calls, such as the delayed one after a manual clear, do
        // nothing.
        if (this.smsCodeToolTipView != null) {
            this.smsCodeToolTipView.remove();
            this.smsCodeToolTipView = null;
        }
    }

    public void setLoginCallback(LogInCallback loginCallback) {
        SignUpSMSCodeFragment.loginCallback = loginCallback;
    }
}
