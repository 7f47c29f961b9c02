/*
 * Screen where the user enters the SMS code sent to a phone number, leading to the new-password
 * screen. The phone number arrives in the extra map. The entered code is checked locally by
 * verifyInput and then on the server; on success the host activity is asked to show the
 * new-password screen with the phone number and code. Input problems show as a tooltip on the
 * field, which goes away after a delay, on a focus change or when replaced. The host activity must
 * implement the screen-change and spinner interfaces.
 */
package com.selvalin.junhaisdk.oauth;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selvalin.junhailib.sdklib.R;
import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTipView;

import java.util.HashMap;

import org.json.JSONObject;

public class EnterSMSCodeFragment extends Fragment
        implements View.OnClickListener, ToolTipView.OnToolTipViewClickedListener, View.OnFocusChangeListener {

    public static final String TITLE = "输入验证码";
    public static final String PHONE_NUM = "phone_num";
    public static final String SMS_CODE = "sms_code";
    protected static final String PASSWORD = "password";
    private static final String TAG = "JUNHAI_ENTER_SMS_CODE";
    private ToolTipView smsCodeToolTipView = null;
    private ToolTipRelativeLayout mToolTipFrameLayout;
    private OnChangeFragmentCallbackInterface callback;
    private EditText smsCodeEditor;
    private Activity context;
    private String phoneNum;
    private String password;
    private OnShowProgressSpinnerInterface onShowProgressSpinnerInterface;
    private OnBackPressInterface onBackPressInterface;

    /**
     * Needed by the platform to recreate the fragment; it leaves phoneNum unset.
     */
    public EnterSMSCodeFragment() {
    }

    public EnterSMSCodeFragment(HashMap<String, Object> extra) {
        // String.valueOf turns a missing entry into the text "null" rather than a null reference.
        phoneNum = String.valueOf(extra.get(PHONE_NUM));
    }

    /**
     * Keeps the host as screen switcher, toast context and spinner controller; a host lacking
     * either interface fails here, at attach time.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callback = (OnChangeFragmentCallbackInterface) activity;
            context = activity;
            onShowProgressSpinnerInterface = (OnShowProgressSpinnerInterface) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    activity.toString() + " must implement OnChangeFragmentCallbackInterface");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view =
                inflater.inflate(R.layout.fragment_jh_enter_sms_code, container, false);
        smsCodeEditor = (EditText) view.findViewById(R.id.jh_enter_sms_code_edit);
        smsCodeEditor.setOnFocusChangeListener(this);
        // The keyboard action runs validation for any action id, but submits only on Done.
        // Returning false leaves the event to the default editor handling.
        smsCodeEditor.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (verifyInput()) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        Log.i(TAG, "enter sms code. actionDone click");
                        checkSMSCode();
                    }
                }
                return false;
            }
        });
        view.findViewById(R.id.jh_enter_sms_code_btn).setOnClickListener(this);
        mToolTipFrameLayout =
                (ToolTipRelativeLayout) view.findViewById(R.id.jh_enter_sms_code_tooltipframelayout);
        return view;
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.jh_enter_sms_code_btn) {
            if (verifyInput()) {
                checkSMSCode();
            }
        }
    }

    /**
     * Returns true only for a nonblank code that InputValidator accepts; otherwise it shows a
     * tooltip giving the reason. Example: "  " trims to empty and gets the not-filled message.
     */
    private boolean verifyInput() {
        boolean canContinue = false;
        String smsCode = smsCodeEditor.getText().toString().trim();
        if (smsCode.isEmpty()) {
            addUserNameToolTipView("亲，你还没填验证码");
        } else if (!InputValidator.validateSMSCode(smsCode)) {
            addUserNameToolTipView("亲，验证码不合规范");
        } else {
            canContinue = true;
        }
        return canContinue;
    }

    /**
     * Sends the trimmed code and phoneNum to the server behind the shared spinner, which is hidden
     * before either outcome is handled.
     */
    private void checkSMSCode() {
        onShowProgressSpinnerInterface.showProgressSpinner("验证手机");
        final String smsCode = smsCodeEditor.getText().toString().trim();
        JHUser.checkSmsCodeInBackground(phoneNum, smsCode, new RequestMobileCodeCallback() {
            @Override
            public void done(UserException e, JSONObject data) {
                onShowProgressSpinnerInterface.hideProgressSpinner();
                if (e == null) {
                    // Passes the verified phone number and code on, so the new-password screen can
                    // use them.
                    HashMap<String, Object> extra = new HashMap<String, Object>();
                    extra.put(EnterSMSCodeFragment.PHONE_NUM, phoneNum);
                    extra.put(EnterSMSCodeFragment.SMS_CODE, smsCode);
                    callback.onChangeFragment(ActivityLoginContainer.NEW_PASSWORD_FRAGMENT, "重置密码",
                            extra);
                } else {
                    Toast.makeText(context, data.optString("msg", "验证手机出错"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Keeps at most one tooltip on the code field by removing any earlier one first. The removal
     * scheduled 1400 ms later clears whatever tooltip is current at that moment, which may be a
     * newer one.
     */
    private void addUserNameToolTipView(String text) {
        removeToolTips();
        ToolTip toolTip =
                new ToolTip().withText(text).withShadow().withTextColor(getResources().getColor(R.color.white)).withColor(getResources().getColor(R.color.holo_blue))
                        .withAnimationType(ToolTip.AnimationType.FROM_TOP);
        smsCodeToolTipView = mToolTipFrameLayout.showToolTipForView(toolTip, smsCodeEditor);
        smsCodeToolTipView.setOnToolTipViewClickedListener(this);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                removeToolTips();
            }
        }, 1400);
    }

    /**
     * On tool tip view clicked.

     * @param toolTipView
     * Through this paramter you can get information about the view,
     * that was clicked
     */
    @Override
    public void onToolTipViewClicked(ToolTipView toolTipView) {
        // Forgets the clicked tooltip, so removeToolTips will not act on it later.
        if (smsCodeToolTipView == toolTipView) {
            smsCodeToolTipView = null;
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // A focus change on the code field, gained or lost, clears the tooltip.
        final int id = view.getId();
        if (id == R.id.jh_enter_sms_code_edit) {
            removeToolTips();
        }
    }

    /**
     * Does nothing when no tooltip is shown; resetting the field to null keeps later calls from
     * removing the same view twice.
     */
    private void removeToolTips() {
        if (smsCodeToolTipView != null) {
            smsCodeToolTipView.remove();
            smsCodeToolTipView = null;
        }
    }
}
