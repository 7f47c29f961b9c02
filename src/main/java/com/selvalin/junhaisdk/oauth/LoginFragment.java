/*
 * Signs a user in with a user name and password, fills the form from stored credentials when they
 * are given, and offers a one-click sign-up that then logs in with the generated account. The
 * constructor fills static state (stored credentials, the auto-login flag and the edit flag).
 * login reads that state to decide whether to use the stored credentials or the editor text. Text
 * edits clear the stored-credential path by setting isEditTextModify. Server results go to the
 * static loginCallback, which setLoginCallback must set before any request completes, and to the
 * host activity. Input errors show as tooltips that remove themselves after 1400 ms.
 */
package com.selvalin.junhaisdk.oauth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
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

/**
 * A fragment handling the login widget. login with user name and password.
 * The activity this fragment is attached to must implement OnChangeFragmentCallbackInterface,
 * UserLoginStateChangedInterface, OnShowProgressSpinnerInterface and OnBackPressInterface.
 * The fragment calls OnChangeFragmentCallbackInterface.onChangeFragment
 * to jump to the register or reset password page, and reports the login result
 * through UserLoginStateChangedInterface.onUserLoginStateChanged.
 *
 * Customize UI is easy by editing the layout fragment_jh_login.xml
 */
public class LoginFragment extends Fragment implements View.OnClickListener, ToolTipView.OnToolTipViewClickedListener,
		View.OnFocusChangeListener, TextWatcher {

	private static final String TAG = "JUNHAI_LOGIN";
	protected static final String PASSWORD = "password";
	public static final String TITLE = "君海账号登录";
	public static final String USER_NAME = "user_name";
	private Activity context;
	public static final String AUTO_LOGIN = "is_auto_login";
	private OnChangeFragmentCallbackInterface callback;
	private OnShowProgressSpinnerInterface onShowProgressSpinnerInterface;
	private UserLoginStateChangedInterface userLoginStateChangedInterface;
	private OnBackPressInterface onBackPressInterface;
	private ToolTipRelativeLayout mToolTipFrameLayout;
	private EditText passwordEditor;
	private EditText userNameEditor;
	/**
	 * Static, so it is shared by every instance and keeps the value from the last setLoginCallback
	 * call.
	 */
	private static LogInCallback loginCallback;
	private ToolTipView userNameToolTipView, passwordToolTipView, reTypePasswordToolTipView;
	/**
	 * Static login state that the constructor overwrites on each new instance; the async callbacks
	 * read userName, password and noMD5PWD after login has set them.
	 */
	private static String userName, password;
	private static boolean isAutoLogin;
	private static boolean noMD5PWD;
	private static String storedUserName, storedPassword;
	/**
	 * Becomes true on the first text change in either editor; while it stays false, an auto-login
	 * fragment logs in with the stored credentials.
	 */
	private static boolean isEditTextModify = false;

	public LoginFragment() {
		this(null);
	}

	/**
	 * @param arguments. extra login info for the fragment
	 */
	public LoginFragment(HashMap<String, Object> arguments) {
		// Without arguments, the form starts empty and auto login is off.
		if (arguments == null) {
			storedPassword = null;
			storedUserName = null;
			isAutoLogin = false;
		} else {
			try {
				storedUserName = String.valueOf(arguments.get(USER_NAME));
				storedPassword = String.valueOf(arguments.get(PASSWORD));
				// A missing or non-Boolean AUTO_LOGIN value makes this line throw, and the catch
				// then resets all three fields together.
				isAutoLogin = (Boolean) arguments.get(AUTO_LOGIN);
			} catch (Exception e) {
				storedPassword = null;
				storedUserName = null;
				isAutoLogin = false;
			}
		}
		Log.d(TAG, "isAutoLogin: " + isAutoLogin);
		Log.d(TAG, "isEditTextModify: " + isEditTextModify);
		// Reset after the logs so that edits made in an earlier instance do not turn off auto
		// login for this one.
		isEditTextModify = false;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Each cast throws ClassCastException if the activity lacks that interface, so the
			// activity must implement all four.
			callback = (OnChangeFragmentCallbackInterface) activity;
			userLoginStateChangedInterface = (UserLoginStateChangedInterface) activity;
			onShowProgressSpinnerInterface = (OnShowProgressSpinnerInterface) activity;
			onBackPressInterface = (OnBackPressInterface) activity;
			context = activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() +
					" must implement OnChangeFragmentCallbackInterface and UserLoginStateChangedInterface");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_jh_login, container, false);
		passwordEditor = (EditText) view.findViewById(R.id.jh_login_password_edit);
		userNameEditor = (EditText) view.findViewById(R.id.jh_login_user_name_edit);
		if (storedUserName != null && !storedUserName.isEmpty()) {
			// These setText calls run before the text watchers are added below, so pre-filling
			// does not set isEditTextModify.
			userNameEditor.setText(storedUserName);
		}
		if (storedPassword != null && !storedPassword.isEmpty()) {
			// The editor shows a fixed placeholder, not the stored value; login sends
			// storedPassword as long as no field has been edited.
			passwordEditor.setText("xechoza");
		}

		view.findViewById(R.id.jh_login_btn_login).setOnClickListener(this);
		view.findViewById(R.id.jh_login_btn_sign_up).setOnClickListener(this);
		view.findViewById(R.id.jh_login_btn_one_click_sign_up).setOnClickListener(this);
		view.findViewById(R.id.jh_login_title_bar_back_btn).setOnClickListener(this);

		view.findViewById(R.id.jh_login_btn_forget_pwd).setOnClickListener(this);
		// Both editors share this fragment as their watcher, so an edit in either field turns off
		// the stored-credential path.
		userNameEditor.addTextChangedListener(this);
		passwordEditor.addTextChangedListener(this);
		userNameEditor.setOnFocusChangeListener(this);
		passwordEditor.setOnFocusChangeListener(this);

		// set listener
		passwordEditor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					Log.i(TAG, "actionDone click");
					// Pressing Done on the keyboard runs the same path as the login button;
					// returning false lets the default action still run.
					login();
				}
				return false;
			}
		});

		mToolTipFrameLayout = (ToolTipRelativeLayout) view.findViewById(R.id.jh_login_tooltipframelayout);
		return view;
	}

	@Override
	public void onClick(View v) {
		Log.d(TAG, "onclick: " + v.getId());
		int id = v.getId();
		if (id == R.id.jh_login_btn_login) {
			login();
		} else if (id == R.id.jh_login_btn_sign_up) {
			callback.onChangeFragment(ActivityLoginContainer.SIGNUP_FRAGMENT, "注册君海账号", null);
		} else if (id == R.id.jh_login_btn_forget_pwd) {
			callback.onChangeFragment(ActivityLoginContainer.RESET_PWD_FRAGMENT, "重置密码", null);
		} else if (id == R.id.jh_login_btn_one_click_sign_up) {
			oneClickSignUpInBackground();
		} else if (id == R.id.jh_login_title_bar_back_btn) {
			context.finish();
		}

	}

	private void login() {
		Log.d(TAG, "isAutologin: " + isAutoLogin);
		Log.d(TAG, "isAutoLogin && !isEditTextModify: " + (isAutoLogin && !isEditTextModify));
		// Stored credentials skip every check below; otherwise the trimmed editor text must pass
		// the empty, format and length checks, in that order, and the first failure shows a
		// tooltip and stops.
		if (isAutoLogin && !isEditTextModify) {
			userName = storedUserName;
			password = storedPassword;
		} else {
			userName = userNameEditor.getText().toString().trim();
			password = passwordEditor.getText().toString().trim();

			if (userName.isEmpty()) {
				addUserNameToolTipView("用户名不可为空");
				return;
			}
			if (password.isEmpty()) {
				addPasswordToolTipView("密码不可为空");
				return;
			}

			if (!InputValidator.validateUserName(userName)) {
				addUserNameToolTipView("用户名格式有误");
				Log.d(TAG, "用户名格式有误");
				return;
			}

			// The 6 to 20 character length check runs only when the fragment was not created for
			// auto login.
			if (!isAutoLogin && !InputValidator.validatePassword(password)) {
				addPasswordToolTipView("密码包含非法字符");
				Log.d(TAG, "密码包含非法字符");
				return;
			}
		}
		Log.d(TAG, "username: " + userName);
		onShowProgressSpinnerInterface.showProgressSpinner("登录");

		// a stored password from auto login is already hashed
		if (isAutoLogin && !isEditTextModify) {
			// True only when the stored password is sent unchanged; a typed password is sent with
			// false.
			noMD5PWD = true;
		} else {
			noMD5PWD = false;
		}

		Log.d(TAG, "nomd5pwd: " + noMD5PWD);
		JHUser.loginInBackground(userName, password, noMD5PWD, new LogInCallback() {
			@Override
			public void done(UserException e, JSONObject result) {
				onShowProgressSpinnerInterface.hideProgressSpinner();
				int loginState;
				if (e == null) {
					// A missing "ret" counts as 0, so only ret == 1 is a success; any other value
					// is a failure with loginState 2.
					int ret = result.optInt("ret", 0);
					if (ret == 1) { // 登录成功
						Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
						loginState = 0;
						loginCallback.done(null, result);
						getActivity().finish();
					} else { // 登录失败
						loginState = 2;
						addPasswordToolTipView("用户名或密码不对");
					}
				} else { // 登录失败
					loginState = 2;
					// On an exception the server message picks the tooltip: a wrong password goes
					// under the password field, a missing account under the user name field, and
					// anything else under the password field.
					String msg = result.optString("msg", "用户名或密码不对");
					if (msg.equals("密码错误!")) {
						addPasswordToolTipView(msg);
					} else if (msg.equals("账号不存在！")) {
						addUserNameToolTipView(msg);
					} else {
						addPasswordToolTipView(msg);
					}
					// On the error path loginCallback gets the exception; on the ret != 1 path it
					// is not called.
					loginCallback.done(e, result);
				}
				// Reports every outcome to the activity, with 0 for success and 2 for failure,
				// together with the noMD5PWD flag used.
				userLoginStateChangedInterface.onUserLoginStateChanged(userName, password, noMD5PWD, loginState);
			}
		});
	}

	private void oneClickSignUpInBackground() {
		onShowProgressSpinnerInterface.showProgressSpinner("一键注册");
		JHUser.oneClickSignUpInBackground(new SignUpCallback() {
			@Override
			public void done(UserException e, JSONObject result) {
				if (e == null) {
					onShowProgressSpinnerInterface.hideProgressSpinner();

					Log.d(TAG, "singup success. msg=" + result.optString("msg") + ". auto login ...");
					// The sign-up message carries "name|password". For example,
					// "1234567890|abc123" gives the name "1234567890" and the password "abc123"; a
					// missing message falls back to "0|0".
					final String[] tmp = result.optString("msg", "0|0").split("\\|");
					final String oneClickUserName = tmp[0];//一键注册的用户名
					final String oneClickPassword = tmp[1];//一键注册的password

					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					// Shows the name split 4-4-rest, for example "1234 5678 90". The dialog cannot
					// be cancelled, so the user must press the button before the automatic login
					// starts.
					builder.setTitle("亲，这是您的君海帐号")
							.setMessage(
									"帐号：" + oneClickUserName.substring(0, 4) + " " + oneClickUserName.substring(4, 8)
											+ " "
											+ oneClickUserName.substring(8) + "\n\n密码：" + oneClickPassword)
							.setCancelable(false)
							.setPositiveButton("我记住了", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									onShowProgressSpinnerInterface.showProgressSpinner("自动登录");
									// The generated password is passed with false, the same flag a
									// typed password gets.
									JHUser.loginInBackground(oneClickUserName, oneClickPassword, false, new LogInCallback() {
										@Override
										public void done(UserException e, JSONObject result) {
											onShowProgressSpinnerInterface.hideProgressSpinner();
											int loginState = 2;
											if (e == null) {
												Toast.makeText(context, "自动登录成功", Toast.LENGTH_SHORT).show();
												loginState = 0;
												loginCallback.done(null, result);
												getActivity().finish();
												Log.d(TAG, "one click login success");
											} else {
												String msg = result.optString("msg", "自动登录失败");
												Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
												Log.d(TAG, "one click login fail");
												loginCallback.done(e, result);
											}
											userLoginStateChangedInterface.onUserLoginStateChanged(
													oneClickUserName, oneClickPassword, false, loginState);
										}
									});
								}
							});
					builder.create().show();
				} else {
					Log.e(TAG, "signup fail. Is network connected? or Server error. " + e.getMessage());
					e.printStackTrace();
					onShowProgressSpinnerInterface.hideProgressSpinner();
					String msg = result.optString("msg", "注册失败");
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					// The caller gets a new sign-up exception in place of the original one, whose
					// message is only logged.
					loginCallback.done(new UserException("注册失败"), result);
				}
			}
		});
	}

	private void addUserNameToolTipView(String message) {
		// Removing old tooltips first keeps at most one tooltip on screen.
		removeToolTips();
		ToolTip toolTip = new ToolTip()
				.withText(message)
				.withShadow()
				.withTextColor(getResources().getColor(R.color.white))
				.withColor(getResources().getColor(R.color.holo_blue))
				.withAnimationType(ToolTip.AnimationType.FROM_TOP);
		userNameToolTipView = mToolTipFrameLayout.showToolTipForView(toolTip, userNameEditor);
		userNameToolTipView.setOnToolTipViewClickedListener(this);
		// The delayed task calls removeToolTips, which clears whichever tooltips are showing after
		// 1400 ms.
		new Handler().postDelayed(
				new Runnable() {
					@Override
					public void run() {
						removeToolTips();
					}
				},
				1400);

	}

	private void addPasswordToolTipView(String message) {
		removeToolTips();
		ToolTip toolTip = new ToolTip()
				.withText(message)
				.withShadow()
				.withTextColor(getResources().getColor(R.color.white))
				.withColor(getResources().getColor(R.color.holo_blue))
				.withAnimationType(ToolTip.AnimationType.FROM_TOP);
		passwordToolTipView = mToolTipFrameLayout.showToolTipForView(toolTip, passwordEditor);
		passwordToolTipView.setPadding(0, 0, 0, 0);
		passwordToolTipView.setOnToolTipViewClickedListener(this);
		new Handler().postDelayed(
				new Runnable() {
					@Override
					public void run() {
						removeToolTips();
					}
				},
				1400);

	}

	private void removeToolTips() {
		// The references are set to null after removal so that a later call does not remove the
		// same view twice.
		if (userNameToolTipView != null) {
			userNameToolTipView.remove();
			userNameToolTipView = null;
		}
		if (passwordToolTipView != null) {
			passwordToolTipView.remove();
			passwordToolTipView = null;
		}
	}

	public void setLoginCallback(LogInCallback logincallback) {
		// Stored in a static field, so it serves every LoginFragment instance.
		loginCallback = logincallback;
	}

	@Override
	public void onToolTipViewClicked(ToolTipView toolTipView) {
		// Drops the reference to a clicked tooltip so that removeToolTips skips it afterwards.
		if (userNameToolTipView == toolTipView) {
			userNameToolTipView = null;
		} else if (reTypePasswordToolTipView == toolTipView) {
			reTypePasswordToolTipView = null;
		} else if (passwordToolTipView == toolTipView) {
			passwordToolTipView = null;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		int id = v.getId();
		// Focusing either editor clears any error tooltip.
		if (id == R.id.jh_login_user_name_edit || id == R.id.jh_login_password_edit) {
			removeToolTips();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The only place that sets the flag; it stays set until the next constructor call.
		isEditTextModify = true;
		Log.d(TAG, "text edited. isEditTextModify: " + isEditTextModify);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		Log.d(TAG, "text edited. isEditTextModify: " + isEditTextModify);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		Log.d(TAG, "text edited. isEditTextModify: " + isEditTextModify);
	}
}
