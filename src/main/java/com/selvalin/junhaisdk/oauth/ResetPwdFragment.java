/*
 * First step of the SMS password reset: the user enters a phone number, which is trimmed and
 * checked locally before a reset code is requested for it. The reset button and the keyboard Done
 * action both pass through verifyInput before requestSMSCode. On success the host activity is
 * asked to switch to the code-entry fragment, with the number in a map under NewPasswordFragment's
 * phone key; errors show as a single tooltip on the phone editor or as a toast.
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

public class ResetPwdFragment extends Fragment implements View.OnClickListener, ToolTipView.OnToolTipViewClickedListener, View.OnFocusChangeListener {
    private static final String TAG = "JUNHAI_RESET_PWD";
    public static final String TITLE = "重置密码";
    private ToolTipView userNameToolTipView;
    private EditText userNameEditor;
    private ToolTipRelativeLayout mToolTipFrameLayout;
    private OnChangeFragmentCallbackInterface callback;
    private OnShowProgressSpinnerInterface onShowProgressSpinnerInterface;

    private Activity context;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement both interfaces; a failed cast is rethrown with the
        // activity's name in the message.
        try {
            callback = (OnChangeFragmentCallbackInterface) activity;
            onShowProgressSpinnerInterface = (OnShowProgressSpinnerInterface) activity;
            context = activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnChangeFragmentCallbackInterface");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_jh_reset_pwd, container, false);
        userNameEditor = (EditText) view.findViewById(R.id.jh_reset_edit_text_reset_pwd);
        userNameEditor.setOnFocusChangeListener(this);
        userNameEditor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // verifyInput runs for every editor action, not only Done, so any action on an
                // invalid number still shows a tooltip; the event is consumed only when the number
                // is valid and the action is Done.
                if (verifyInput()) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        Log.i(TAG, "reset password. actionDone click");
                        //隐藏键盘
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        // The keyboard is hidden from whichever view holds focus in the activity;
                        // with no focused view it stays up, but the code request still goes out.
                        View view = context.getCurrentFocus();
                        if (view != null) {
                            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                        requestSMSCode();
                        return true;
                    }
                }
                return false;
            }
        });
        view.findViewById(R.id.jh_reset_btn_reset_pwd).setOnClickListener(this);
        mToolTipFrameLayout = (ToolTipRelativeLayout) view.findViewById(R.id.jh_reset_tooltipframelayout);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.jh_reset_btn_reset_pwd) {
            if (verifyInput()) {
                requestSMSCode();
            }
        }
    }

    /*
     验证 手机号码
     */
    private boolean verifyInput() {
        // Trimming first means input of only spaces counts as empty and gets the empty-number
        // tooltip, not the invalid-number one.
        String phoneNum = userNameEditor.getText().toString().trim();
        boolean isInputValid = false;
        if (phoneNum.isEmpty()) {
            addUserNameToolTipView("亲，手机号码还没填");
        } else if (!InputValidator.validatePhoneNum(phoneNum)) {
            addUserNameToolTipView("手机号码不对");
        } else {

            isInputValid = true;
        }
        return isInputValid;
    }

    private void requestSMSCode() {

        // The editor is read again rather than taking the value from verifyInput; the trimmed
        // value is final so the callback can put it in the map.
        final String userName = userNameEditor.getText().toString().trim();
        onShowProgressSpinnerInterface.showProgressSpinner("获取验证码");
        JHUser.requestSmsCodeInBackground(userName,"reset",new RequestMobileCodeCallback(){
            @Override
            public void done(UserException e, JSONObject jsonObject) {
                // The spinner is hidden before either branch, so it is gone whether or not the
                // request succeeded.
                onShowProgressSpinnerInterface.hideProgressSpinner();
                if(e==null){
                    // Only the phone number goes into the map; the next fragment receives it
                    // through onChangeFragment.
                    HashMap<String,Object> bundle =new HashMap<String, Object>();
                    bundle.put(NewPasswordFragment.PHONE_NUM,userName);
                    // The title text matches the code-entry step that follows.
                    callback.onChangeFragment(ActivityLoginContainer.ENTER_SMS_CODE_FRAGMENT,"输入验证码",bundle);
                }else{
                    // The toast prefers the server's "msg" field and falls back to a fixed message
                    // when that field is absent.
                    Toast.makeText(context,jsonObject.optString("msg","获取验证码出错"),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void addUserNameToolTipView(String message) {
        ToolTip toolTip = new ToolTip()
                .withText(message)
                .withShadow()
                .withTextColor(getResources().getColor(R.color.white))
                .withColor(getResources().getColor(R.color.holo_blue))
                .withAnimationType(ToolTip.AnimationType.FROM_TOP);
        // The old tooltip is removed after the new one is built but before it is shown, so the
        // editor carries one tooltip at a time.
        removeToolTips();
        userNameToolTipView = mToolTipFrameLayout.showToolTipForView(toolTip, userNameEditor);
        userNameToolTipView.setOnToolTipViewClickedListener(this);
        // The delayed task removes whichever tooltip is current 1400 ms later, so a tooltip shown
        // 1000 ms after another disappears after only 400 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                removeToolTips();
            }
        }, 1400);
    }

    @Override
    public void onToolTipViewClicked(ToolTipView toolTipView) {
        // Only the reference is cleared on click, so removeToolTips later skips it.
        if (userNameToolTipView == toolTipView) {
            userNameToolTipView = null;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        int id = v.getId();
        // Gaining or losing focus on the phone editor both dismiss the tooltip.
        if (id == R.id.jh_reset_edit_text_reset_pwd) {
            removeToolTips();
        }
    }


    /**
     * Nulling the field after remove makes further calls from timers and focus changes do nothing.
     */
    private void removeToolTips() {
        if (userNameToolTipView != null) {
            userNameToolTipView.remove();
            userNameToolTipView = null;
        }
    }


}
