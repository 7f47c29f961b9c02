/*
 * Second step of an SMS-based password reset: it takes the phone number and SMS code handed in
 * through the constructor map, lets the user type a new password twice, and submits it. The
 * confirm button and the keyboard Done action both lead to resetPassword, which checks the input,
 * resets the password on the server, then logs in with the new password and finishes the host
 * activity on success. Tooltips anchored to the two editors report problems; removeToolTips clears
 * both tooltip fields, and it runs 1400 ms after each tooltip appears and on any focus change of
 * either editor. The static login callback receives the outcome of the reset and the login, so it
 * must be set before any reset finishes.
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

public class NewPasswordFragment extends Fragment implements View.OnClickListener, ToolTipView.OnToolTipViewClickedListener, View.OnFocusChangeListener {
    private static final String TAG = "JUNHAI_NEW_PWD";
    public static final String TITLE = "重置密码";
    public static final String PHONE_NUM = "phone_num";
    public static final String SMS_CODE = "sms_code";

    /**
     * Static, so one callback is shared by every instance; resetPassword's result handlers call it
     * directly, so setLoginCallback must run before any reset completes.
     */
    private static LogInCallback loginCallback;
    private ToolTipView newPasswordToolTipView, reTypePasswordToolTipView;
    private EditText newPasswordEditor;
    private EditText retypePasswordEditor;
    private ToolTipRelativeLayout mToolTipFrameLayout;
    private OnChangeFragmentCallbackInterface callback;
    private OnShowProgressSpinnerInterface onShowProgressSpinnerInterface;
    private UserLoginStateChangedInterface userLoginStateChangedInterface;
    /**
     * phoneNum and smsCode are static: the map constructor overwrites them for all instances, and
     * the no-argument constructor leaves whatever an earlier instance stored.
     */
    private static String phoneNum;
    private static String smsCode;

    private Activity context;

    public NewPasswordFragment() {
    }

    /**
     * String.valueOf turns a missing key into the text "null" rather than a null reference, and
     * that text is what the reset request would then send.
     */
    public NewPasswordFragment(HashMap<String, Object> extra) {
        phoneNum = String.valueOf(extra.get(PHONE_NUM));
        smsCode = String.valueOf(extra.get(SMS_CODE));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement all three interfaces; a failed cast is rethrown with
        // the activity's name in the message.
        try {
            callback = (OnChangeFragmentCallbackInterface) activity;
            userLoginStateChangedInterface = (UserLoginStateChangedInterface) activity;
            onShowProgressSpinnerInterface = (OnShowProgressSpinnerInterface)activity;
            context = activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnChangeFragmentCallbackInterface");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_jh_new_password, container, false);
        mToolTipFrameLayout = (ToolTipRelativeLayout) view.findViewById(R.id.jh_new_password_tooltipframelayout);

        newPasswordEditor = (EditText) view.findViewById(R.id.jh_new_password_edit);
        newPasswordEditor.setOnFocusChangeListener(this);

        retypePasswordEditor = (EditText) view.findViewById(R.id.jh_new_password_retype_edit);
        retypePasswordEditor.setOnFocusChangeListener(this);
        retypePasswordEditor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Log.i(TAG, "new password. actionDone click");
                    resetPassword();
                }
                // Returning false leaves the Done key's default handling in place after the reset
                // has been started.
                return false;
            }
        });

        view.findViewById(R.id.jh_new_password_btn_comfirm).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.jh_new_password_btn_comfirm) {
            resetPassword();
        }
    }


    private void resetPassword() {
        String newPassword = newPasswordEditor.getText().toString();
        String confirmPwd = retypePasswordEditor.getText().toString();
        // Checks run in order and stop at the first failure: a filled new password with an empty
        // retype shows only the retype tooltip, and a mismatch such as "abc" against "abd" is
        // reported on the first editor.
        if(newPassword.isEmpty()) {
            addPasswordToolTipView("密码不可为空");
        } else if(confirmPwd.isEmpty()) {
            addReTypeToolTipView("密码不可为空");
        } else if(!newPassword.equals(confirmPwd)) {
            addPasswordToolTipView("两次密码不一样");
        } else {
            onShowProgressSpinnerInterface.showProgressSpinner("获取验证码");
            // The reset sends the stored phone number and SMS code with the new password;
            // newPassword is captured by the nested callbacks and reused for the automatic login.
            JHUser.resetPasswordBySmsCodeInBackground(phoneNum, smsCode, newPassword, new UpdatePasswordCallback() {
                @Override
                public void done(UserException e, JSONObject jsonObject) {
                    onShowProgressSpinnerInterface.hideProgressSpinner();

                    if(e == null) {
                        Log.d(TAG, jsonObject.toString());
                        Toast.makeText(context, "重置密码成功", Toast.LENGTH_SHORT).show();
                        onShowProgressSpinnerInterface.showProgressSpinner("自动登录");

                        //重置密码成功后自动登录
                        JHUser.loginInBackground(phoneNum, newPassword, false, new LogInCallback() {
                            @Override
                            public void done(UserException e, JSONObject jsonObject) {
                                onShowProgressSpinnerInterface.hideProgressSpinner();
                                if(e == null) {
                                    Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
                                    // The activity learns the credentials first, then the shared
                                    // callback gets the login JSON, and only then is the host
                                    // activity finished, so both listeners run while it still
                                    // exists.
                                    userLoginStateChangedInterface.onUserLoginStateChanged(phoneNum, newPassword, false, 0);
                                    loginCallback.done(null, jsonObject);
                                    getActivity().finish();
                                } else {
                                    // A server-supplied "msg" field is preferred for the tooltip
                                    // text, while the callback always receives the fixed default
                                    // text in its exception.
                                    String msg = jsonObject.optString("msg","用户名或密码不对");
                                    addPasswordToolTipView(msg);
                                    loginCallback.done(new UserException("用户名或密码不对"), jsonObject);
                                }
                            }
                        });
                    } else {
                        Log.e(TAG, jsonObject.toString());
                        Toast.makeText(context, "重置密码出错", Toast.LENGTH_SHORT).show();
                        // On a failed reset the server's exception and JSON go straight to the
                        // shared callback and no login is attempted.
                        loginCallback.done(e, jsonObject);
                    }
                }
            });
        }
    }


    /**
     * Each call removes any earlier tooltip before it shows its own.
     */
    private void addPasswordToolTipView(String message) {
        removeToolTips();
        ToolTip toolTip = new ToolTip()
                .withText(message)
                .withShadow()
                .withTextColor(getResources().getColor(R.color.white))
                .withColor(getResources().getColor(R.color.holo_blue))
                .withAnimationType(ToolTip.AnimationType.FROM_MASTER_VIEW);
        newPasswordToolTipView = mToolTipFrameLayout.showToolTipForView(toolTip, newPasswordEditor);
        newPasswordToolTipView.setPadding(0, 0, 0, 0);
        newPasswordToolTipView.setOnToolTipViewClickedListener(this);
        // Each delayed task clears both tooltips, not just its own, so an earlier timer can cut a
        // newer tooltip short: one shown at 0 ms and another at 1000 ms both disappear at 1400 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                removeToolTips();
            }
        }, 1400);
    }

    private void addReTypeToolTipView(String message) {
        removeToolTips();
        ToolTip toolTip = new ToolTip()
                .withText(message)
                .withShadow()
                .withTextColor(getResources().getColor(R.color.white))
                .withColor(getResources().getColor(R.color.holo_blue))
                .withAnimationType(ToolTip.AnimationType.FROM_TOP);
        // Same steps as the password tooltip, but anchored to the retype editor and animated from
        // the top.
        reTypePasswordToolTipView = mToolTipFrameLayout.showToolTipForView(toolTip, retypePasswordEditor);
        reTypePasswordToolTipView.setPadding(0, 0, 0, 0);
        reTypePasswordToolTipView.setOnToolTipViewClickedListener(this);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                removeToolTips();
            }
        }, 1400);
    }

    /**
     * Nulling each field after remove keeps repeated calls, such as a timer firing after a focus
     * change, from removing the same view twice.
     */
    private void removeToolTips() {
        if(newPasswordToolTipView != null) {
            newPasswordToolTipView.remove();
            newPasswordToolTipView = null;
        }
        if(reTypePasswordToolTipView != null) {
            reTypePasswordToolTipView.remove();
            reTypePasswordToolTipView = null;
        }
    }

    @Override
    public void onToolTipViewClicked(ToolTipView o) {
        // A clicked tooltip only has its reference cleared, so later calls to removeToolTips skip
        // it.
        if(reTypePasswordToolTipView == o) {
            reTypePasswordToolTipView = null;
        } else if(newPasswordToolTipView == o) {
            newPasswordToolTipView = null;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        int id = v.getId();
        // Any focus change on either editor, whether gained or lost, clears all tooltips.
        if(id == R.id.jh_new_password_edit || id == R.id.jh_new_password_retype_edit) {
            removeToolTips();
        }
    }

    /**
     * Writes the static field, so the callback applies to every instance of this fragment.
     */
    public void setLoginCallback(LogInCallback loginCallback) {
        NewPasswordFragment.loginCallback = loginCallback;
    }
}
