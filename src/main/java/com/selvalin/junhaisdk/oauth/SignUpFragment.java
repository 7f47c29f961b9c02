/*
 * Drives the account registration screen. The hosting activity supplies fragment switching, the
 * progress spinner and login-state callbacks, and a static LogInCallback set through
 * setLoginCallback receives the sign-up and login outcomes. The confirm button or the keyboard's
 * done action runs signUp, which checks for empty or mismatched fields; ValidateTask then checks
 * the format off the main thread and, on success, signUpInBackground(int) picks a route by the
 * spinner-selected type. Phone accounts go through an SMS-code request, other typed accounts are
 * created and then logged in automatically, and the one-click button asks the server to generate
 * an account. Input problems appear as short-lived tooltips anchored to the editor at fault, and
 * each new tooltip first removes any others.
 */
package com.selvalin.junhaisdk.oauth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selvalin.junhailib.sdklib.R;
import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTipView;

import java.util.HashMap;

import org.json.JSONObject;

public class SignUpFragment extends Fragment implements View.OnClickListener, ToolTipView.OnToolTipViewClickedListener, View.OnFocusChangeListener, AdapterView.OnItemSelectedListener {
    private EditText userNameEditor;
    private EditText passwordEditor;
    private EditText confirmPasswordEditor;
    /**
     * Static, so it is shared by every instance and survives fragment recreation. The sign-up and
     * one-click outcome paths call done on it, so setLoginCallback must run before a sign-up
     * finishes.
     */
    private static LogInCallback loginCallback;
    private String userName;
    private String password;
    private String confirmPwd;
    private static final String TAG = "JUNHAI_SIGNUP";
    /**
     * Static like loginCallback, so the type chosen in the spinner carries across instances. It
     * stays phone until onItemSelected changes it.
     */
    private static int userNameType = JHUser.TYPE_PHONE;
    private ToolTipView userNameToolTipView;
    private ToolTipView passwordToolTipView;
    private ToolTipView reTypePasswordToolTipView;
    private ToolTipRelativeLayout mToolTipFrameLayout;
    private OnChangeFragmentCallbackInterface callback;
    private OnShowProgressSpinnerInterface onShowProgressSpinnerInterface;

    private UserLoginStateChangedInterface userLoginStateChangedInterface;
    public static final String TITLE = "注册君海账号";

    /**
     * Same object as the three interface fields above; used for toasts, the account dialog and the
     * progress-bar visibility call.
     */
    private Activity context;

    /**
     * All three interfaces must be implemented by the same activity. A failing cast is rethrown
     * with a message that names only the first two interfaces.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callback = (OnChangeFragmentCallbackInterface) activity;
            userLoginStateChangedInterface = (UserLoginStateChangedInterface) activity;
            onShowProgressSpinnerInterface = (OnShowProgressSpinnerInterface) activity;
            context = activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnChangeFragmentCallbackInterface and UserLoginStateChangedInterface");
        }
    }

    /**
     * Wires both buttons and the root view to onClick, so a tap outside the editors clears
     * tooltips. The spinner feeds onItemSelected, which sets the account type that signUp later
     * reads.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_jh_sign_up, container, false);
        passwordEditor = (EditText) view.findViewById(R.id.jh_sign_up_password);
        userNameEditor = (EditText) view.findViewById(R.id.jh_sign_up_user_name);
        confirmPasswordEditor = (EditText) view.findViewById(R.id.jh_sign_up_retype_password);
        view.findViewById(R.id.jh_sign_up_btn_comfirm).setOnClickListener(this);
        view.findViewById(R.id.jh_sign_up_one_click).setOnClickListener(this);
        userNameEditor.setOnFocusChangeListener(this);
        confirmPasswordEditor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // handled stays false even after signUp runs, so the done action is still reported
                // as unhandled to the editor.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Log.d(TAG, "actionDone click");
                    signUp(); //< User wants to submit the form eh? Let's do that. >
                }
                return handled;
            }
        });


        //region user type spinner
        Spinner spinner = (Spinner) view.findViewById(R.id.jh_sign_up_type_spinner);

        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.jh_sign_up_type_spinner, R.layout.simple_spinner_item);

        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);

        // Apply the adapter to the spinner
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(this);
        //endregion

        mToolTipFrameLayout = (ToolTipRelativeLayout) view.findViewById(R.id.jh_sign_up_tooltipframelayout);

        userNameEditor.setOnClickListener(this);
        userNameEditor.setOnFocusChangeListener(this);
        passwordEditor.setOnClickListener(this);
        // Clicks on the root view reach onClick with an id that matches neither button, so they
        // only clear tooltips.
        view.setOnClickListener(this);
        return view;
    }

    /**
     * Clears any tooltip first, anchors a new one to the user-name editor and schedules
     * removeToolTips 1400 ms later on the current thread's looper. That delayed call clears
     * whatever tooltips exist at that moment, not only this one.
     */
    private void addUserNameToolTipView(String tooltip) {
        removeToolTips();
        //region user name tip
        ToolTip toolTip = new ToolTip()
                .withText(tooltip)
                .withShadow()
                .withTextColor(getResources().getColor(R.color.white))
                .withColor(getResources().getColor(R.color.holo_blue))
                .withAnimationType(ToolTip.AnimationType.FROM_TOP);
        userNameToolTipView = mToolTipFrameLayout.showToolTipForView(toolTip, userNameEditor);
        userNameToolTipView.setOnToolTipViewClickedListener(this);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                removeToolTips();
            }
        }, 1400);
        //endregion
    }

    /**
     * Same pattern as addUserNameToolTipView, but anchored to the password editor, animated from
     * the editor itself and with its padding zeroed. Mismatched passwords are also reported here.
     */
    private void addPasswordToolTipView(String tooltip) {
        removeToolTips();
        //region tip
        ToolTip toolTip = new ToolTip()
                .withText(tooltip)
                .withShadow()
                .withTextColor(getResources().getColor(R.color.white))
                .withColor(getResources().getColor(R.color.holo_blue))
                .withAnimationType(ToolTip.AnimationType.FROM_MASTER_VIEW);
        passwordToolTipView = mToolTipFrameLayout.showToolTipForView(toolTip, passwordEditor);
        passwordToolTipView.setPadding(0, 0, 0, 0);
        passwordToolTipView.setOnToolTipViewClickedListener(this);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                removeToolTips();
            }
        }, 1400);
        //endregion
    }

    /**
     * Anchored to the confirm-password editor. Only signUp's empty-confirmation check uses it,
     * because a mismatch is shown on the password editor instead.
     */
    private void addReTypeToolTipView(String tooltip) {
        removeToolTips();
        //region tip
        ToolTip toolTip = new ToolTip()
                .withText(tooltip)
                .withShadow()
                .withTextColor(getResources().getColor(R.color.white))
                .withColor(getResources().getColor(R.color.holo_blue))
                .withAnimationType(ToolTip.AnimationType.FROM_TOP);
        reTypePasswordToolTipView = mToolTipFrameLayout.showToolTipForView(toolTip, confirmPasswordEditor);
        reTypePasswordToolTipView.setPadding(0, 0, 0, 0);
        reTypePasswordToolTipView.setOnToolTipViewClickedListener(this);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                removeToolTips();
            }
        }, 1400);
        //endregion
    }


    /**
     * Writes the static field, so the callback set here applies to every instance of the fragment.
     */
    public void setLoginCallback(LogInCallback cb) {
        loginCallback = cb;
    }

    /**
     * Stores the inputs in fields because signUpInBackground(int), reached later from
     * ValidateTask, reads userName and password from them. The checks stop at the first failure:
     * empty name, empty password, empty confirmation, then mismatch. For example, "abc123" with
     * confirmation "abc124" shows the mismatch tip and nothing is sent.
     */
    private void signUp() {
        userName = userNameEditor.getText().toString();
        password = passwordEditor.getText().toString();
        confirmPwd = confirmPasswordEditor.getText().toString();
        int regType = getUserNameType();

        Log.d(TAG, "username: " + userName);
        Log.d(TAG, "account type: " + regType);

        if (userName.isEmpty()) {
            addUserNameToolTipView("用户名不可为空");
            return;
        }

        if (password.isEmpty()) {
            addPasswordToolTipView("密码不可为空");
            return;
        }

        if (confirmPwd.isEmpty()) {
            addReTypeToolTipView("密码不可为空");
            return;
        }

        if (!password.equals(confirmPwd)) {
            addPasswordToolTipView("两次密码不一样");
            return;
        }

        // ValidateTask.onPostExecute hides this spinner whatever the result.
        onShowProgressSpinnerInterface.showProgressSpinner("注册");

        // The type travels as a String because the task's params are all strings; doInBackground
        // parses it back.
        new ValidateTask().execute(userName, password, String.valueOf(regType));
    }

    /**
     * Every click clears tooltips first. The one-click button skips both signUp's checks and
     * ValidateTask, because it uses no typed input.
     */
    @Override
    public void onClick(View v) {
        Log.d(TAG, "click view id: " + v.getId());
        removeToolTips();

        if (v.getId() == R.id.jh_sign_up_btn_comfirm)
            signUp();
        if (v.getId() == R.id.jh_sign_up_one_click)
            signUpInBackground(JHUser.TYPE_ONE_CLICK);
    }

    /**
     * Nulls each reference after removing it, so a second call, such as the delayed one from an
     * add method, does nothing for views already gone.
     */
    private void removeToolTips() {
        if (userNameToolTipView != null) {
            userNameToolTipView.remove();
            userNameToolTipView = null;
        }

        if (passwordToolTipView != null) {
            passwordToolTipView.remove();
            passwordToolTipView = null;
        }

        if (reTypePasswordToolTipView != null) {
            reTypePasswordToolTipView.remove();
            reTypePasswordToolTipView = null;
        }
    }


    /**
     * Reached after validation for typed accounts, or directly with TYPE_ONE_CLICK from onClick.
     * Phone accounts need an SMS-code request first. Every other type except one-click goes
     * straight to the three-argument overload using the userName and password fields.
     */
    private void signUpInBackground(int regType) {
        Log.d(TAG, "regType: " + regType);
        if (regType == JHUser.TYPE_PHONE) {
            onShowProgressSpinnerInterface.showProgressSpinner("注册");

            // "reg" is passed as the purpose of the code request. The spinner shown above is
            // hidden as soon as the reply arrives, whatever it is.
            JHUser.requestSmsCodeInBackground(userName, "reg", new RequestMobileCodeCallback() {
                @Override
                public void done(UserException e, JSONObject resultData) {
                    onShowProgressSpinnerInterface.hideProgressSpinner();
                    if (e == null) {

                        // A content value of "close" means the server skips SMS verification, so
                        // the phone account is created directly. Otherwise the code-entry fragment
                        // is opened with the phone number and password, so it can finish sign-up.
                        if (resultData.optString("content").equals("close")) {
                            signUpInBackground(userName, password, JHUser.TYPE_PHONE);
                        } else {
                            // The account is not created on this path, so the credentials travel
                            // to the code-entry fragment in this map.
                            HashMap<String, Object> extra = new HashMap<String, Object>();
                            extra.put("phone_num", userName);
                            extra.put("password", password);
                            callback.onChangeFragment(ActivityLoginContainer.SIGNUP_SMS_CODE_FRAGMENT, "输入验证码", extra);
                        }
                    } else {
                        // Uses the server's msg when present, otherwise a generic send-failure
                        // text.
                        Toast.makeText(context, resultData.optString("msg", "发送验证码失败"), Toast.LENGTH_SHORT).show();
                        context.setProgressBarIndeterminateVisibility(Boolean.FALSE);
                    }
                }
            });
        } else if (regType == JHUser.TYPE_ONE_CLICK) {
            oneClickSignUp();
        } else {
            signUpInBackground(userName, password, regType);
        }
    }

    /**
     * The server creates the account and returns its credentials. The user must acknowledge them
     * in a non-cancelable dialog, and only that acknowledgement starts the login. The login
     * outcome goes to both loginCallback and the activity's login-state listener.
     */
    private void oneClickSignUp() {
        onShowProgressSpinnerInterface.showProgressSpinner("一键注册");
        JHUser.oneClickSignUpInBackground(new SignUpCallback() {
            @Override
            public void done(UserException e, final JSONObject resultData) {
                onShowProgressSpinnerInterface.hideProgressSpinner();
                if (null == e) {
                    // server returns "userName|password"
                    String[] tmp = resultData.optString("msg").split("\\|");
                    final String oneClickUserName = tmp[0];
                    final String oneClickPassword = tmp[1];

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("亲，这是您的君海帐号");
                    // Groups the name as 4, 4 and the remaining characters, so "abcdefghij" shows
                    // as "abcd efgh ij". This needs a name of at least 8 characters.
                    builder.setMessage("帐号：" + oneClickUserName.substring(0, 4) + " " + oneClickUserName.substring(4, 8) + " "
                            + oneClickUserName.substring(8) + "\n\n密码：" + oneClickPassword)
                            .setCancelable(false)
                            .setPositiveButton("我记住了", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    onShowProgressSpinnerInterface.showProgressSpinner("一键注册");
                                    JHUser.loginInBackground(oneClickUserName, oneClickPassword, false, new LogInCallback() {
                                        @Override
                                        public void done(UserException e, JSONObject resultData) {
                                            onShowProgressSpinnerInterface.hideProgressSpinner();
                                            // 2 reports a failed login and 0 a successful one to
                                            // onUserLoginStateChanged.
                                            int loginState = 2;
                                            if (null == e) {
                                                Toast.makeText(context, "自动登录成功", Toast.LENGTH_SHORT).show();
                                                loginState = 0;
                                                loginCallback.done(null, resultData);
                                                getActivity().finish();
                                                Log.d(TAG, "one click login success");
                                            } else {
                                                Toast.makeText(context, "自动登录失败", Toast.LENGTH_SHORT).show();
                                                Log.d(TAG, "one click login fail");
                                                loginCallback.done(e, resultData);
                                            }

                                            // Also runs after finish on success, so the listener
                                            // hears about the login while the activity closes. The
                                            // false flag is passed on both outcomes.
                                            userLoginStateChangedInterface.onUserLoginStateChanged(
                                                    oneClickUserName,
                                                    oneClickPassword,
                                                    false,
                                                    loginState);
                                        }
                                    });
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();

                } else {
                    Toast.makeText(context, resultData.optString("msg", "注册失败"), Toast.LENGTH_SHORT).show();
                    // The server error is rewrapped as a UserException built from its msg, so the
                    // listener gets the server's text rather than the original exception.
                    loginCallback.done(new UserException(resultData.optString("msg", "注册失败")), resultData);
                }
            }
        });
    }

    /**
     * The parameters shadow the fields of the same names, and the callbacks below capture these
     * finals. An empty string is passed as the fourth sign-up argument.
     */
    private void signUpInBackground(final String userName, final String password, int type) {
        Log.d(TAG, "user name: " + userName);
        Log.d(TAG, "type: " + type);

        onShowProgressSpinnerInterface.showProgressSpinner("注册");

        JHUser.signUpInBackground(userName, password, type, "", new SignUpCallback() {
            @Override
            public void done(UserException e, JSONObject resultData) {
                onShowProgressSpinnerInterface.hideProgressSpinner();

                if (null == e) {
                    Log.d(TAG, "singup success. msg=" + resultData.optString("msg") + ". auto login ...");
                    onShowProgressSpinnerInterface.showProgressSpinner("自动登录");
                    // A successful sign-up logs in at once with the same credentials. The activity
                    // closes only if that login succeeds.
                    JHUser.loginInBackground(userName, password, false, new LogInCallback() {
                        @Override
                        public void done(UserException e, JSONObject resultData) {
                            onShowProgressSpinnerInterface.hideProgressSpinner();
                            int loginState = 2;
                            if (null == e) {
                                Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
                                loginState = 0;
                                getActivity().finish();
                            } else {
                                Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show();
                            }

                            userLoginStateChangedInterface.onUserLoginStateChanged(
                                    userName,
                                    password,
                                    false,
                                    loginState);
                            // Unlike the one-click path, loginCallback is called after the
                            // state-change listener and receives the login's own error and data.
                            loginCallback.done(e, resultData);
                            context.setProgressBarIndeterminateVisibility(Boolean.FALSE);
                        }
                    });
                } else {
                    Toast.makeText(context, resultData.optString("msg", "注册失败"), Toast.LENGTH_SHORT).show();
                    Log.e(TAG, "signup fail. Is network connected? or Server error. " + e.getMessage());
                    e.printStackTrace();

                    // As in oneClickSignUp, the listener gets a UserException built from the
                    // server's msg.
                    loginCallback.done(new UserException(resultData.optString("msg", "注册失败")), resultData);

                }
            }
        });
    }

    /**
     * Only forgets the matching reference, so later removeToolTips calls skip that view. A view
     * that matches none of the three is ignored.
     */
    @Override
    public void onToolTipViewClicked(ToolTipView toolTipView) {
        if (userNameToolTipView == toolTipView) {
            userNameToolTipView = null;
        } else if (reTypePasswordToolTipView == toolTipView) {
            reTypePasswordToolTipView = null;
        } else if (passwordToolTipView == toolTipView) {
            passwordToolTipView = null;
        }

    }

    /**
     * A focus change on any of the three editors clears tooltips. Format hints for the user name
     * are shown only when it loses focus, so they appear as the user moves on. ValidateTask runs
     * its own checks at submit time.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        final int id = v.getId();

        //click other place, tooltips disappear automatically
        if (id == R.id.jh_sign_up_user_name ||
                id == R.id.jh_sign_up_password ||
                id == R.id.jh_sign_up_retype_password) {
            removeToolTips();
        }

        if (hasFocus) {
            //click place to input content. do nothing and return;
            return;
        }

        if (id == R.id.jh_sign_up_user_name) {
            final String in = userNameEditor.getText().toString().trim();
            if (null != in && !in.isEmpty()) {

                // Checks follow the current spinner type. Email input gets no check here and is
                // left to ValidateTask.
                switch (userNameType) {
                    case JHUser.TYPE_PHONE:
                        try {
                            // A non-digit first character also throws NumberFormatException and
                            // shows the 11-digit tip. A first digit other than 1 shows its own tip
                            // and breaks out of the switch, which skips the length checks.
                            int t = Integer.valueOf(in.substring(0, 1));
                            if (t != 1) {
                                addUserNameToolTipView("手机号必须以1开头");
                                break;
                            }
                            // Parsed only to reject non-digits, and the value is discarded. An
                            // 11-digit number fits in a long.
                            Long.valueOf(in);
                        } catch (NumberFormatException e) {
                            addUserNameToolTipView("手机号是11位数字");
                            break;
                        } catch (Exception e) {
                            // This branch does not break, so the length checks below still run,
                            // and any tip they show replaces this one.
                            addUserNameToolTipView("手机号有误");
                        }

                        // Reached only when the input is all digits starting with 1. For example,
                        // "12345" gives the too-short tip and "123456789012" the over-11-digits
                        // tip.
                        if (in.length() < 11) {
                            addUserNameToolTipView("手机号太短");
                        } else if (in.length() > 11) {
                            addUserNameToolTipView("手机号超过了11位");
                        }
                        break;
                    case JHUser.TYPE_EMAIL:
                        break;
                    case JHUser.TYPE_CUSTOM:
                        // Only the length of 6 to 12 characters is checked here. The letter-first
                        // and character rules in the hint are not checked here.
                        if (in.length() < 6) {
                            addUserNameToolTipView("长度至少6位字母+数字");
                        } else if (in.length() > 12) {
                            addUserNameToolTipView("长度至多12位字母+数字");
                        }
                        break;
                    default:
                        break;
                }
            } else {
                // Because the input was trimmed, an all-space name also lands here.
                addUserNameToolTipView("亲，用户名还没填");
            }
        }
    }

    /**
     * Maps spinner positions 0, 1 and 2 to phone, email and custom and sets a matching hint. Any
     * other position stores the phone default but leaves the hint unchanged.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        int type = JHUser.TYPE_PHONE;
        switch (position) {
            case 0: //phone num
                type = JHUser.TYPE_PHONE;
                userNameEditor.setHint("11位手机号码");
                break;
            case 1: //email
                type = JHUser.TYPE_EMAIL;
                userNameEditor.setHint("邮箱");
                break;
            case 2: //custom. letter first, 6-12 letters and digits
                type = JHUser.TYPE_CUSTOM;
                userNameEditor.setHint("字母开头，6-12位字母+数字");
                break;
            default:
                break;
        }
        Log.d(TAG, "select position: " + position);
        Log.d(TAG, "select type: " + type);
        setUserNameType(type);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        Log.d(TAG, "onNothingSelected");
    }

    private void setUserNameType(int t) {
        userNameType = t;
    }

    private int getUserNameType() {
        return userNameType;
    }

    /**
     * Checks the input format on a background thread and returns a result code. onPostExecute runs
     * on the main thread and either continues the sign-up or shows a tooltip. The params are name,
     * password and type, in that order.
     */
    private class ValidateTask extends AsyncTask<String, Void, Integer> {
        /**
         * Negative codes name the check that failed; VALID_INPUT is the only positive value.
         */
        private static final int INVALID_PHONE_NUMBER = -1;
        private static final int INVALID_EMAIL = -2;
        private static final int INVALID_CUSTOM_NAME = -3;

        private static final int INVALID_PASSWORD = -10;
        private static final int INVALID_USER_NAME = -11;
        private static final int VALID_INPUT = 1;

        @Override
        protected Integer doInBackground(String... params) {
            //0:user name; 1:password; 2. userNameType
            int type = Integer.valueOf(params[2]);

            // A type outside the three cases skips the name check.
            switch (type) {
                case JHUser.TYPE_PHONE:
                    if (!InputValidator.validatePhoneNum(params[0])) {
                        return INVALID_PHONE_NUMBER;
                    }
                    break;
                case JHUser.TYPE_EMAIL:
                    if (!InputValidator.validateEmail(params[0])) {
                        return INVALID_EMAIL;
                    }
                    break;
                case JHUser.TYPE_CUSTOM:
                    if (!InputValidator.validateCustomUserName(params[0])) {
                        return INVALID_CUSTOM_NAME;
                    }
                    break;
            }

            // Runs only after the name passes, so a bad name together with a bad password reports
            // only the name.
            if (!InputValidator.validatePassword(params[1])) {
                return INVALID_PASSWORD;
            }

            return VALID_INPUT;
        }

        @Override
        protected void onPostExecute(Integer result) {
            onShowProgressSpinnerInterface.hideProgressSpinner();
            Log.d(TAG, "ValidateTask result: " + result);
            // Codes not listed fall to the default case and do nothing.
            switch (result) {
                case VALID_INPUT:
                    // Reads the current static type, not the one passed to the task.
                    signUpInBackground(getUserNameType());
                    break;
                case INVALID_PASSWORD:
                    addPasswordToolTipView("密码长度6-12位");
                    break;
                case INVALID_PHONE_NUMBER:
                    addUserNameToolTipView("手机号不对");
                    break;
                case INVALID_EMAIL:
                    addUserNameToolTipView("邮箱格式不对");
                    break;
                case INVALID_CUSTOM_NAME:
                    addUserNameToolTipView("自定义用户名必须是6-12位字母+数字");
                    break;
                case INVALID_USER_NAME:
                    addUserNameToolTipView("用户名无效");
                    break;
                default:
                    break;
            }
        }
    }

}
