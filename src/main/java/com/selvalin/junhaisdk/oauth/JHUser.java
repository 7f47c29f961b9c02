/*
 * Client for an account service: it sends form posts for one-click and regular sign-up, login, SMS
 * code request and check, and two kinds of password reset, and reports each result through a
 * callback the caller supplies. Most request methods follow one path: read the app id, channel id
 * and a Unix timestamp from SdkInfo and TimeUtil, fill a RequestParams, build a signing string
 * from chosen fields in a fixed order, digest it with Security, attach the digest as sign, then
 * post on the one shared AsyncHttpClient. Responses arrive later on the library's handler. A JSON
 * ret of 1 passes a null exception; any other outcome passes a UserException together with a JSON
 * object. Resetting a password by phone takes three calls in order: request a code, check it, then
 * submit the new password with that same code.
 */
package com.selvalin.junhaisdk.oauth;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selvalin.junhaisdk.SdkInfo;
import com.selvalin.junhaisdk.utils.PostParamUtil;
import com.selvalin.junhaisdk.utils.Security;
import com.selvalin.junhaisdk.utils.TimeUtil;
import com.tendcloud.tenddata.TDGAAccount;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An instance holds only a name, a password and the id and token that callers set. All network
 * work is static except requestPasswordResetInBackground, which reads the instance's password
 * field.
 */
public class JHUser {

    private static final String TAG = "SDK_USER";

    public static final int LOGIN_SUCCESS = 1;
    public static final int LOGIN_FAIL = 0;

    private String userID;
    private String userName;
    /**
     * Stored exactly as given to the constructor. requestPasswordResetInBackground digests it only
     * when it builds that request.
     */
    private String password;
    /**
     * Nothing in this class fills it in. It changes only through setAccessToken.
     */
    private String accessToken;

    /**
     * One client is shared by every request method and every instance, so all posts go through the
     * same connection settings. requestPasswordResetInBackground recreates it if it is found null.
     */
    private static AsyncHttpClient httpClient = new AsyncHttpClient();
    /**
     * True only while autoLogin is running, and also cleared by logOut. Its one use is as the
     * noMD5PWD argument to loginInBackground.
     */
    private static boolean isAutoLogin = false;

    /**
     * the type for phone number
     */
    public static final int TYPE_PHONE = 1;
    /**
     * user the email for register
     */
    public static final int TYPE_EMAIL = 2;
    /**
     * user the custom account for register
     */
    public static final int TYPE_CUSTOM = 3;
    /**
     * one-click registration
     */
    public static final int TYPE_ONE_CLICK = 4;

    /**
     * Every endpoint URL is built once, when the class loads, from SdkInfo.getOAuthServer(). The
     * server address must therefore be set before JHUser is first used, and a later change to it
     * is not picked up.
     */
    private static final String LOGIN_URL = SdkInfo.getOAuthServer() + "/oauth/authorize";
    private static final String SIGN_UP_URL = SdkInfo.getOAuthServer() + "/user/userReg";
    private static final String ONE_CLICK_SIGN_UP_URL = SdkInfo.getOAuthServer() + "/user/quickReg";
    /**
     * Both requestSmsCodeInBackground and requestPasswordResetBySmsCodeInBackground post to this
     * endpoint.
     */
    private static final String REQUEST_SMS_CODE_URL = SdkInfo.getOAuthServer() + "/user/sendCode";
    private static final String CHECK_SMS_CODE_URL = SdkInfo.getOAuthServer() + "/user/checkCode";
    /**
     * Both password-reset paths post here, each with its own parameters and signing scheme.
     */
    private static final String SET_NEW_PWD_URL = SdkInfo.getOAuthServer() + "/user/changeUserInfo";
    /**
     * Passed to the statistics account on each successful login while statistics are enabled.
     */
    protected static final TDGAAccount.AccountType JUNHAI_ACCOUNT_TYPE = TDGAAccount.AccountType.TYPE10;
    /**
     * Both sign-up requests post version=2, but neither signing string includes it, so it has no
     * effect on the sign value.
     */
    private static final String SIGN_UP_API_VERSION = "version";
    private static final int SIGN_UP_API_VERSION_VALUE = 2;
    ///////////////////////////////////////////////////////////////////////////
    // Constructor
    ///////////////////////////////////////////////////////////////////////////
    public  JHUser(String userName, String password) {
        // userID and accessToken stay null until their setters are called.
        this.userName = userName;
        this.password = password;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Getter & Setter
    ///////////////////////////////////////////////////////////////////////////

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }


    ///////////////////////////////////////////////////////////////////////////
    // Methods
    ///////////////////////////////////////////////////////////////////////////

    // returns a placeholder user
    public static JHUser getCurrentUser() {

        // Builds a new instance on every call; nothing is cached or shared between calls.
        return new JHUser("hello", "word");
    }

    ///////////////////////////////////////////////////////////////////////////
    // help methods
    ///////////////////////////////////////////////////////////////////////////
    private boolean isEmail(String userName) {
        return true;
    }

    private boolean isPhoneNumber(String userName) {
        return true;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Public methods
    ///////////////////////////////////////////////////////////////////////////

    public void getAuthoricationCode() {

    }

    /**
     * 一键注册:
     * 上传设备信息(IMEI、sdk_version、device_id 等)进行注册。
     */

    public static void oneClickSignUpInBackground(final SignUpCallback signUpCallback) {
        // Builds the one-click request. It sends no user name or password, only app, channel and
        // device details, with reg_type fixed at TYPE_ONE_CLICK (4).
        RequestParams params = new RequestParams();
        String appID = SdkInfo.getJHAppId();
        String channelId = SdkInfo.getChannelId();
        String timeStamp = String.valueOf(TimeUtil.unixTime());
        int regType = TYPE_ONE_CLICK;
        // The device details are posted as a map and also serialized to JSON by
        // PostParamUtil.mapJsonString for the signing string. The two must describe the same
        // entries.
        HashMap<String, Object> extraData = new HashMap<String, Object>();
        extraData.put("jh_channel", channelId);
        // signUpInBackground uses this same literal version string.
        extraData.put("sdk_version", "V_1.3.12.01");
        extraData.put("imei", SdkInfo.getIMEI());
        extraData.put("device_id", SdkInfo.getDeviceID());
        extraData.put("ip_addr", SdkInfo.getLocalIpAddress());
        extraData.put("android_sdk_level", SdkInfo.getAndroidSDKInt());
        extraData.put("android_version", SdkInfo.getAndroidVersion());

        // The map goes to RequestParams as an object, so the library encodes it as nested form
        // fields. The signature, however, is computed over the JSON text of the map.
        params.put("extra_data", extraData);
        params.put("jh_app_id", appID);
        params.put("jh_channel", channelId);
        params.put("time", timeStamp);
        params.put("reg_type", regType);
        params.put(SIGN_UP_API_VERSION, SIGN_UP_API_VERSION_VALUE);


        // Keys are listed alphabetically with URL-encoded values, and jh_sign is appended last.
        // jh_sign is mixed into the digest only and is not posted here. Example: app 7, channel c,
        // time T gives
        // extra_data=<json>&jh_app_id=7&jh_channel=c&reg_type=4&time=T&jh_sign=<value>. Reordering
        // any pair changes the digest.
        String message = null;
        try {
            message = "extra_data=" + URLEncoder.encode(PostParamUtil.mapJsonString(extraData), "UTF-8") +
                    "&jh_app_id=" + URLEncoder.encode(appID, "UTF-8") +
                    "&jh_channel=" + URLEncoder.encode(channelId, "UTF-8") +
                    "&reg_type=" + regType +
                    "&time=" + URLEncoder.encode(timeStamp, "UTF-8") +
                    "&jh_sign=" + URLEncoder.encode(SdkInfo.getJHSignUpSign(), "UTF-8");

            Log.d(TAG, "sign up sign message \n" + message);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The hex result is posted as sign next to the raw fields it covers.
        String sign = Security.generateMD5String(message);
        Log.d(TAG, "sign: \n" + sign);

        params.put("sign", sign);
        httpClient.post(ONE_CLICK_SIGN_UP_URL, params, new JsonHttpResponseHandler() {
            // Handles failures whose body is not a JSON object. If errorResponse is null,
            // JSONObject.put removes the msg key, so the callback's JSON then holds only ret and
            // content.
            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                Log.e(TAG, "onFailure");
                Log.e(TAG, "network or server error. in onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable)");
                Log.e(TAG, "statusCode: " + statusCode);
                Log.e(TAG, "headers: " + headers);
                Log.e(TAG, "errroResponse: " + errorResponse);
                // The extra detail is logged only when both a throwable and a body are present; a
                // bare network error skips it.
                if (throwable != null && errorResponse != null) {
                    throwable.printStackTrace();
                    Log.e(TAG, "throwable: " + throwable.getMessage());
                    Log.e(TAG, "errroResponse: " + errorResponse);
                }
                UserException userException = new UserException("网络出错");
                JSONObject errorJson = new JSONObject();
                try {
                    errorJson.put("ret", 0);
                    errorJson.put("msg", errorResponse);
                    errorJson.put("content", "");
                } catch (JSONException error) {
                    error.printStackTrace();
                }
                signUpCallback.done(userException, errorJson);
            }

            // Handles failures with a JSON object body. The server's body is only logged; the
            // callback receives a fixed network-error JSON with ret 0 and a UserException with the
            // same text.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.e(TAG, "statusCode: " + statusCode);
                Log.e(TAG, "responseString: " + errorResponse);
                Log.e(TAG, "throwable: " + throwable.getMessage());
                throwable.printStackTrace();
                JSONObject errorJson = new JSONObject();
                try {
                    errorJson.put("ret", 0);
                    errorJson.put("msg", "网络出错");
                    errorJson.put("content", "网络出错");
                } catch (JSONException error) {
                    error.printStackTrace();
                    Log.e(TAG, error.getMessage());
                }
                signUpCallback.done(new UserException("网络出错"), errorJson);
            }

            // An HTTP success does not by itself mean the sign-up worked; the decision rests on
            // the ret field in the body.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                Log.d(TAG, "onSuccess");
                Log.d(TAG, "statusCode: " + statusCode);
                Log.d(TAG, "headers: " + headers);
                Log.d(TAG, "response: " + response);
                // optInt falls back to 0, so a missing or non-numeric ret counts as failure. The
                // exception then carries the server's msg, or a fixed fallback text when msg is
                // absent.
                int retCode = response.optInt("ret", 0);
                if (1 == retCode) {
                    signUpCallback.done(null, response);
                } else {
                    UserException userException = new UserException(response.optString("msg", "注册失败"));
                    signUpCallback.done(userException, response);
                }
            }
        });

    }

    //regType 为 1 是手机 ， 2 是邮箱 ， 3 是自定义账号
    public static void signUpInBackground(String userName,
                                          String password,
                                          int regType,
                                          String smsCode,
                                          final SignUpCallback signUpCallback) {

        // Unlike the one-click path, the account name and password are both posted and signed. The
        // password goes out exactly as passed in, so whether it is pre-hashed is the caller's
        // choice.
        RequestParams params = new RequestParams();
        params.put("user_name", userName);

        String encryptPwd = password;
        String appID = SdkInfo.getJHAppId();
        String channelId = SdkInfo.getChannelId();
        String timeStamp = String.valueOf(TimeUtil.unixTime());
        String telNum = "";
        String email = "";

        params.put("password", encryptPwd);
        params.put("reg_type", regType);

        // Only types 1 to 3 add a field specific to their type. Any other value, including
        // TYPE_ONE_CLICK, adds none but is still posted and signed as reg_type. The other field
        // for TYPE_CUSTOM is posted but is not part of the signing string.
        switch (regType) {
            case TYPE_PHONE:
                telNum = userName;
                params.put("tel_num", telNum);
                break;

            case TYPE_EMAIL:
                email = userName;
                params.put("email", email);
                break;

            case TYPE_CUSTOM:
                params.put("other", userName);
                break;
        }
        // smsCode is the one signed value that is not URL-encoded, and string concatenation turns
        // a null code into the text null in the signing string.
        params.put("code", smsCode);
        params.put("jh_app_id", appID);
        params.put("jh_channel", channelId);

        HashMap<String, Object> extraData = new HashMap<String, Object>();
        extraData.put("jh_channel", channelId);
        extraData.put("sdk_version", "V_1.3.12.01");
        extraData.put("imei", SdkInfo.getIMEI());
        extraData.put("device_id", SdkInfo.getDeviceID());
        extraData.put("ip_addr", SdkInfo.getLocalIpAddress());
        extraData.put("android_sdk_level", SdkInfo.getAndroidSDKInt());
        extraData.put("android_version", SdkInfo.getAndroidVersion());
        params.put(SIGN_UP_API_VERSION, SIGN_UP_API_VERSION_VALUE);
        params.put("extra_data", extraData);
        params.put("time", timeStamp);


        // Ten keys appear in alphabetical order (code through user_name), then jh_sign. Adding a
        // posted field changes nothing in the signature unless it is also inserted here in its
        // sorted position.
        String message;
        try {
            message = "code" + "=" + smsCode + "&"
                    + "email" + "=" + URLEncoder.encode(email, "UTF-8") + "&"
                    + "extra_data" + "=" + URLEncoder.encode(PostParamUtil.mapJsonString(extraData), "UTF-8") + "&"
                    + "jh_app_id" + "=" + URLEncoder.encode(appID, "UTF-8") + "&"
                    + "jh_channel" + "=" + URLEncoder.encode(channelId, "UTF-8") + "&"
                    + "password" + "=" + URLEncoder.encode(encryptPwd, "UTF-8") + "&"
                    + "reg_type" + "=" + regType + "&"
                    + "tel_num" + "=" + URLEncoder.encode(telNum, "UTF-8") + "&"
                    + "time=" + URLEncoder.encode(timeStamp, "UTF-8") + "&"
                    + "user_name" + "=" + URLEncoder.encode(userName, "UTF-8") + "&"
                    + "jh_sign" + "=" + URLEncoder.encode(SdkInfo.getJHSignUpSign(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            JSONObject errorJson = new JSONObject();
            try {
                errorJson.put("ret", 0);
                errorJson.put("msg", e.getMessage());
                errorJson.put("content", "");
            } catch (JSONException error) {
                error.printStackTrace();
            }
            signUpCallback.done(new UserException("构造签名异常"), errorJson);
            return;
        }

        // The same digest helper as the one-click path; it is logged and posted as sign.
        String sign = Security.generateMD5String(message);
        Log.d(TAG, "sign: \n" + sign);


        params.put("sign", sign);
        httpClient.post(SIGN_UP_URL, params, new JsonHttpResponseHandler() {
            // Handles failures whose body is not a JSON object. A null body removes msg from the
            // JSON, as in the one-click handler, and the exception text here is a fixed English
            // message.
            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                Log.e(TAG, "onFailure");
                Log.e(TAG, "network or server error. in onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable)");
                Log.e(TAG, "statusCode: " + statusCode);
                Log.e(TAG, "headers: " + headers);
                Log.e(TAG, "errroResponse: " + errorResponse);
                if (throwable != null && errorResponse != null) {
                    throwable.printStackTrace();
                    Log.e(TAG, "throwable: " + throwable.getMessage());
                    Log.e(TAG, "errroResponse: " + errorResponse);
                }
                UserException userException = new UserException("sign up fail. check your network or maybe server error");
                JSONObject errorJson = new JSONObject();
                try {
                    errorJson.put("ret", 0);
                    errorJson.put("msg", errorResponse);
                    errorJson.put("content", "");
                } catch (JSONException error) {
                    error.printStackTrace();
                }
                signUpCallback.done(userException, errorJson);
            }

            // Handles failures with a JSON object body. The body is only logged, and the callback
            // gets the fixed network-error result.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.e(TAG, "statusCode: " + statusCode);
                Log.e(TAG, "responseString: " + errorResponse);
                Log.e(TAG, "throwable: " + throwable.getMessage());
                throwable.printStackTrace();
                JSONObject errorJson = new JSONObject();
                try {
                    errorJson.put("ret", 0);
                    errorJson.put("msg", "网络出错");
                    errorJson.put("content", "网络出错");
                } catch (JSONException error) {
                    error.printStackTrace();
                    Log.e(TAG, error.getMessage());
                }
                signUpCallback.done(new UserException("网络出错"), errorJson);
            }

            // ret decides the outcome; an HTTP 200 with ret 0 still gives the caller an exception
            // along with the full response.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                Log.d(TAG, "onSuccess");
                Log.d(TAG, "statusCode: " + statusCode);
                Log.d(TAG, "headers: " + headers);
                Log.d(TAG, "response: " + response);
                int retCode = response.optInt("ret", 0);
                if (1 == retCode) {
                    signUpCallback.done(null, response);
                } else {
                    UserException userException = new UserException(response.optString("msg", "注册失败"));
                    signUpCallback.done(userException, response);
                }
            }

        });


    }


    /**
     * Posts the name, password, app id and channel id, with no timestamp and no sign. noMD5PWD
     * chooses the password form: false digests it with Security.generateMD5String, true sends it
     * unchanged. autoLogin uses the true case to send a stored token.
     */
    public static void loginInBackground(final String userName,
                                         final String password,
                                         final boolean noMD5PWD,
                                         final LogInCallback loginCallback) {

        RequestParams params = new RequestParams();
        params.put("user_name", userName);
        String encryptPwd = password;
        Log.d(TAG, "noMD5PWD: " + noMD5PWD);
        // Example: noMD5PWD false with password p posts generateMD5String(p); with true, p itself
        // is posted.
        if (!noMD5PWD){
            encryptPwd = Security.generateMD5String(password);
        }

        String appID = SdkInfo.getJHAppId();
        String channelID = SdkInfo.getChannelId();

        params.put("password", encryptPwd);
        params.put("jh_app_id", appID);
        params.put("jh_channel", channelID);


        // Login is the one request posted without a sign field, so the server sees the fields
        // exactly as set above.
        httpClient.post(LOGIN_URL, params, new JsonHttpResponseHandler() {
            // Handles failures whose body is not a JSON object. The raw body becomes msg and is
            // dropped by JSONObject.put when null. The exception text is a fixed connection-error
            // message.
            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                Log.e(TAG, "login post. may be network error");
                Log.e(TAG, "login post. statusCode: " + statusCode);
                Log.e(TAG, "login post. headers: " + headers);
                if (throwable != null && errorResponse != null) {
                    throwable.printStackTrace();
                    Log.e(TAG, "login post. throwable: " + throwable.getMessage());
                    Log.e(TAG, "login post. errroResponse: " + errorResponse);
                }
                UserException userException = new UserException("连接服务器出错");
                JSONObject errorJson = new JSONObject();
                try {
                    errorJson.put("ret", 0);
                    errorJson.put("msg", errorResponse);
                    errorJson.put("content", "");
                } catch (JSONException error) {
                    error.printStackTrace();
                }
                loginCallback.done(userException, errorJson);

            }

            // Handles failures with a JSON object body. The server's JSON is not forwarded; the
            // callback gets a JSON whose content is empty.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.e(TAG, "statusCode: " + statusCode);
                Log.e(TAG, "responseString: " + errorResponse);
                Log.e(TAG, "throwable: " + throwable.getMessage());
                throwable.printStackTrace();
                JSONObject errorJson = new JSONObject();
                try {
                    errorJson.put("ret", 0);
                    errorJson.put("msg", "网络出错");
                    errorJson.put("content", "");
                } catch (JSONException error) {
                    error.printStackTrace();
                    Log.e(TAG, error.getMessage());
                }
                loginCallback.done(new UserException("网络出错"), errorJson);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                Log.d(TAG, "login post. onSuccess");
                Log.d(TAG, "login post. statusCode: " + statusCode);
                Log.d(TAG, "login post. headers: " + headers);
                Log.d(TAG, "login post. response: " + response);

                // There are three outcomes. ret 1 is success. ret 0, which is also the default
                // when ret is missing, is a failure reported by the server and uses its msg. Any
                // other value gets a generic exception. The response is passed on in every case.
                int retCode = response.optInt("ret", 0);
                if (1 == retCode) {

                    // When statistics are on, the user name is registered as the analytics account
                    // before the callback runs, so it is already set when the caller reacts to
                    // success.
                    if (SdkInfo.isStatisticsEnable()) {
                        TDGAAccount account = TDGAAccount.setAccount(userName);
                        account.setAccountName(userName);
                        account.setAccountType(JUNHAI_ACCOUNT_TYPE);
                    }
                    loginCallback.done(null, response);
                } else if (retCode == 0) {
                    loginCallback.done(new UserException(response.optString("msg", "http connection request success. but login fail.")), response);
                } else {
                    loginCallback.done(new UserException("unknow error."), response);
                }
            }
        });

    }

    /**
     * loginInBackground reads the flag once, as noMD5PWD, before it returns. The post is
     * asynchronous, so the flag is false again while the request is still in flight, and the token
     * is sent without a digest.
     */
    public static void autoLogin(String userName, String token, LogInCallback callback) {

        isAutoLogin = true;
        JHUser.loginInBackground(userName, token, isAutoLogin, callback);
        isAutoLogin = false;
    }


    private static boolean isAutoLogin() {
        return isAutoLogin;
    }

    private static boolean isTimeOut() {
        return false;
    }


    /**
     * Instance method. It signs with Security.encrypt instead of the MD5 helper, over keys and
     * values run together with no = or & (for example
     * password<digest>jh_app_id7jh_channelctime_stampT). It sends time_stamp rather than time. The
     * password sent is this instance's stored password, digested, not a method argument.
     */
    public void requestPasswordResetInBackground(final String userNameOrEmailAddr, final RequestPasswordResetCallback resetCallback) {

        // This guards against the shared static client having been set to null; a new client is
        // created lazily here.
        if (httpClient == null) {
            httpClient = new AsyncHttpClient();
        }

        RequestParams params = new RequestParams();
        params.put("user_name", userNameOrEmailAddr);

        String md5PWD = Security.generateMD5String(password);
        String appID = SdkInfo.getJHAppId();
        String channelID = SdkInfo.getChannelId();
        String timeStamp = String.valueOf(TimeUtil.unixTime());

        params.put("password", md5PWD);
        params.put("jh_app_id", appID);
        params.put("jh_channel", channelID);
        params.put("time_stamp", timeStamp);

        // The field order here is password, jh_app_id, jh_channel, time_stamp. Reordering it
        // changes the signature.
        String message = "password" + md5PWD + "jh_app_id" + appID + "jh_channel" + channelID + "time_stamp" + timeStamp;
        String sign = Security.encrypt(message);

        params.put("sign", sign);

        httpClient.post(SET_NEW_PWD_URL, params, new JsonHttpResponseHandler() {

            // Failures with a text body are forwarded to the JSON overload with a null body, so
            // every failure reaches the callback through one place.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                Log.e(TAG, "statusCode: " + statusCode);
                Log.e(TAG, "responseString: " + errorResponse);
                Log.e(TAG, "throwable: " + throwable.getMessage());
                throwable.printStackTrace();
                JSONObject errorJson = new JSONObject();
                try {
                    errorJson.put("ret", 0);
                    errorJson.put("msg", "网络出错");
                    errorJson.put("content", "网络出错");
                } catch (JSONException error) {
                    error.printStackTrace();
                    Log.e(TAG, error.getMessage());
                }
                resetCallback.done(new UserException("网络出错"), errorJson);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                // A missing ret counts as failure, and the exception falls back to an English
                // message when the response has no msg.
                if (1 == response.optInt("ret", 0)) {
                    resetCallback.done(null, response);
                } else {
                    resetCallback.done(new UserException(response.optString("msg", "reset password fail")), response);
                }
            }
        });
    }

    public static void requestEmailVerfiyInBackground(String emailAddress, RequestEmailVerifyCallback verifyCallback) {

    }


    public static void verifyMobilePhoneInBackground(String verifyCode, MobilePhoneVerifyCallback mobilePhoneVerifyCallback) {

    }

    public static void loginByMobilePhoneNumber(String phoneNumber, String verifyCode, LogInCallback logInCallback) {

    }

    /**
     * Only clears the auto-login flag. It does not touch any instance fields, and it sends no
     * request.
     */
    public static void logOut() {
        isAutoLogin = false;
    }

    // 发送手机号和类型, 请求短信验证码
    public static void requestSmsCodeInBackground(final String phoneNumber, final String type, final RequestMobileCodeCallback callback) {

        // jh_sign is both posted and signed here, unlike sign-up. The signing string uses a fixed,
        // non-alphabetical order with raw, unencoded values.
        String appID = SdkInfo.getJHAppId();
        String jhSign = SdkInfo.getJHSignUpSign();
        String time = String.valueOf(TimeUtil.unixTime());
        RequestParams params = new RequestParams();
        params.put("tel_num", phoneNumber);
        params.put("jh_app_id", appID);
        params.put("jh_sign", jhSign);
        params.put("type", type);
        params.put("time", time);

        // For example, app 7, phone 123, type 1 and time T give
        // jh_app_id=7&tel_num=123&type=1&jh_sign=<value>&time=T.
        String message = "jh_app_id" + "=" + appID + "&"
                + "tel_num" + "=" + phoneNumber + "&"
                + "type" + "=" + type + "&"
                + "jh_sign" + "=" + jhSign + "&"
                + "time" + "=" + time;

        String sign = Security.generateMD5String(message);
        Log.d(TAG, "step 1 message: " + "\n" + message);
        Log.d(TAG, "step 1 sign: " + "\n" + sign);

        params.put("sign", sign);
        httpClient.post(REQUEST_SMS_CODE_URL, params, new JsonHttpResponseHandler() {
            // Unlike most handlers, the exception's message is the raw text body, while the JSON
            // carries the fixed network-error text.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e(TAG, "statusCode: " + statusCode);
                Log.e(TAG, "responseString: " + responseString);
                Log.e(TAG, "throwable: " + throwable.getMessage());
                throwable.printStackTrace();
                JSONObject errorJson = new JSONObject();
                try {
                    errorJson.put("ret", 0);
                    errorJson.put("msg", "网络出错");
                    errorJson.put("content", "网络出错");
                } catch (JSONException error) {
                    error.printStackTrace();
                    Log.e(TAG, error.getMessage());
                }
                callback.done(new UserException(responseString), errorJson);
            }

            // Handles failures with a JSON object body. The server's body is only logged, and a
            // fixed network-error result is reported.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.e(TAG, "statusCode: " + statusCode);
                Log.e(TAG, "responseString: " + errorResponse);
                Log.e(TAG, "throwable: " + throwable.getMessage());
                throwable.printStackTrace();
                JSONObject errorJson = new JSONObject();
                try {
                    errorJson.put("ret", 0);
                    errorJson.put("msg", "网络出错");
                    errorJson.put("content", "网络出错");
                } catch (JSONException error) {
                    error.printStackTrace();
                    Log.e(TAG, error.getMessage());
                }
                callback.done(new UserException("网络出错"), errorJson);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                // Success needs ret 1. Otherwise the exception takes the server's msg or a fixed
                // fallback, and the response is passed through.
                int retCode = response.optInt("ret", 0);
                if (1 == retCode) {
                    callback.done(null, response);
                } else {
                    callback.done(new UserException(response.optString("msg", "获取验证码出错")), response);
                }
            }
        });


    }

    public static void loginBySMSCodeInBackground(final String phoneNumber, String verifyCode, LogInCallback loginCallback) {

    }

    public static void requestPasswordResetBySmsCodeInBackground(final String phoneNumber,
                                                                 final String type,
                                                                 final RequestMobileCodeCallback callback) {

        // Sends the same endpoint, the same parameter set and the same signing order as
        // requestSmsCodeInBackground. The two requests differ only in the type value the caller
        // supplies.
        RequestParams params = new RequestParams();
        params.put("tel_num", phoneNumber);

        String appID = SdkInfo.getJHAppId();
        String jhSign = SdkInfo.getJHSignUpSign();
        String time = String.valueOf(TimeUtil.unixTime());

        params.put("jh_app_id", appID);
        params.put("jh_sign", jhSign);
        params.put("time", time);
        params.put("type", type);

        // Raw values in the same order as requestSmsCodeInBackground, so both methods produce
        // equal signatures for equal inputs.
        String message = "jh_app_id" + "=" + appID + "&"
                + "tel_num" + "=" + phoneNumber + "&"
                + "type" + "=" + type + "&"
                + "jh_sign" + "=" + jhSign + "&"
                + "time" + "=" + time;
        String sign = Security.generateMD5String(message);
        Log.d(TAG, "requestPasswordResetBySmsCodeInBackground, step 1 message: " + "\n" + message);
        Log.d(TAG, "requestPasswordResetBySmsCodeInBackground, step 1 sign: " + "\n" + sign);


        params.put("sign", sign);

        httpClient.post(REQUEST_SMS_CODE_URL, params, new JsonHttpResponseHandler() {

            // A successful response whose body is plain text is still reported as an error, with
            // the text as both the exception message and msg.
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d(TAG, "statusCode: " + statusCode);
                Log.d(TAG, "responseString: " + responseString);
                JSONObject errorJson = new JSONObject();
                try {
                    errorJson.put("msg", responseString);
                } catch (JSONException error) {
                    error.printStackTrace();
                }
                callback.done(new UserException(responseString), errorJson);
            }

            // Handles failures whose body is not a JSON object. msg is the raw text, or absent
            // when the text is null, and no ret or content key is added.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                Log.d(TAG, "requestPasswordResetBySmsCodeInBackground, statusCode: " + statusCode);
                Log.d(TAG, "requestPasswordResetBySmsCodeInBackground, responseString: " + responseString);
                Log.d(TAG, "requestPasswordResetBySmsCodeInBackground, throwable: " + throwable.getMessage());
                throwable.printStackTrace();
                JSONObject error = new JSONObject();
                try {
                    error.put("msg", responseString);
                } catch (JSONException errorJson) {
                    errorJson.printStackTrace();
                }
                callback.done(new UserException(responseString), error);
            }

            // Handles failures with a JSON object body. The server's body is only logged, and a
            // fixed network-error result is reported.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.e(TAG, "statusCode: " + statusCode);
                Log.e(TAG, "responseString: " + errorResponse);
                Log.e(TAG, "throwable: " + throwable.getMessage());
                throwable.printStackTrace();
                JSONObject errorJson = new JSONObject();
                try {
                    errorJson.put("ret", 0);
                    errorJson.put("msg", "网络出错");
                    errorJson.put("content", "网络出错");
                } catch (JSONException error) {
                    error.printStackTrace();
                    Log.e(TAG, error.getMessage());
                }
                callback.done(new UserException("网络出错"), errorJson);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                Log.d(TAG, "requestPasswordResetBySmsCodeInBackground, statusCode: " + statusCode);
                Log.d(TAG, "requestPasswordResetBySmsCodeInBackground, responseJson " + response.toString());
                // ret 1 passes a null exception. Any other value, or a missing ret, gives an
                // exception using the server's msg or a fixed fallback.
                int retCode = response.optInt("ret", 0);
                if (1 == retCode) {
                    callback.done(null, response);
                } else {
                    callback.done(new UserException(response.optString("msg", "获取验证码出错")), response);
                }
            }
        });
    }

    // 验证验证码是否正确
    public static void checkSmsCodeInBackground(String phoneNumber,
                                                String smsCode,
                                                final RequestMobileCodeCallback callback) {

        // This is the second step of the phone reset. It signs code, jh_app_id, tel_num, jh_sign
        // and time in that order, with raw values. The same code must later go to
        // resetPasswordBySmsCodeInBackground.
        String appID = SdkInfo.getJHAppId();
        String jhSign = SdkInfo.getJHSignUpSign();
        String time = String.valueOf(TimeUtil.unixTime());
        RequestParams params = new RequestParams();
        params.put("code", smsCode);
        params.put("tel_num", phoneNumber);
        params.put("jh_app_id", appID);
        params.put("jh_sign", jhSign);
        params.put("time", time);

        // For example, code 42 with app 7, phone 123 and time T gives
        // code=42&jh_app_id=7&tel_num=123&jh_sign=<value>&time=T.
        String message = "code" + "=" + smsCode + "&"
                + "jh_app_id" + "=" + appID + "&"
                + "tel_num" + "=" + phoneNumber + "&"
                + "jh_sign" + "=" + jhSign + "&"
                + "time" + "=" + time;

        String sign = Security.generateMD5String(message);
        Log.d(TAG, "step 2 message: " + "\n" + message);
        Log.d(TAG, "step 2 sign: " + "\n" + sign);

        params.put("sign", sign);
        httpClient.post(CHECK_SMS_CODE_URL, params, new JsonHttpResponseHandler() {


            // Logs the text, then hands over to the JSON failure overload with a null body, so
            // this path gives the same fixed result as a JSON failure.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                Log.d(TAG, "statusCode: " + statusCode);
                Log.d(TAG, "responseString: " + responseString);
                Log.d(TAG, "throwable: " + throwable.getMessage());
                throwable.printStackTrace();
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.e(TAG, "statusCode: " + statusCode);
                Log.e(TAG, "responseString: " + errorResponse);
                Log.e(TAG, "throwable: " + throwable.getMessage());
                throwable.printStackTrace();
                JSONObject errorJson = new JSONObject();
                try {
                    errorJson.put("ret", 0);
                    errorJson.put("msg", "网络出错");
                    errorJson.put("content", "网络出错");
                } catch (JSONException error) {
                    error.printStackTrace();
                    Log.e(TAG, error.getMessage());
                }
                callback.done(new UserException("网络出错"), errorJson);
            }

            // On failure the exception uses a fixed phone-check message, not the server's msg. The
            // server's text is still available in the response passed along.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                Log.d(TAG, "statusCode: " + statusCode);
                Log.d(TAG, "responseJson " + response.toString());
                int retCode = response.optInt("ret", 0);
                if (1 == retCode) {
                    callback.done(null, response);
                } else {
                    callback.done(new UserException("验证手机出错"), response);
                }

            }

            // A successful response with a plain-text body is treated as a failure: the text is
            // wrapped in a JSONException and routed to the JSON failure overload, so the caller
            // gets the fixed network-error result.
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d(TAG, "statusCode: " + statusCode);
                Log.d(TAG, "responseString: " + responseString);
                onFailure(statusCode, headers, new JSONException(responseString), (JSONObject) null);
            }
        });


    }

    ///////////////////////////////////////////////////////////////////////////
    // 验证完成之后 提交要设置的新密码
    ///////////////////////////////////////////////////////////////////////////

    public static void resetPasswordBySmsCodeInBackground(String telNum,
                                                          String code,
                                                          String password,
                                                          final UpdatePasswordCallback callback) {
        // Third step: the new password is digested before posting. That digest, not the plain
        // text, goes into the signing string between tel_num and jh_sign.
        String md5Password = Security.generateMD5String(password);

        String appID = SdkInfo.getJHAppId();
        String jhSign = SdkInfo.getJHSignUpSign();
        String time = String.valueOf(TimeUtil.unixTime());

        RequestParams params = new RequestParams();

        params.put("code", code);
        params.put("tel_num", telNum);
        params.put("password", md5Password);
        params.put("jh_app_id", appID);
        params.put("jh_sign", jhSign);
        params.put("time", time);

        // For example, code 42, app 7, phone 123, digest d and time T give
        // code=42&jh_app_id=7&tel_num=123&password=d&jh_sign=<value>&time=T.
        String message = "code" + "=" + code + "&"
                + "jh_app_id" + "=" + appID + "&"
                + "tel_num" + "=" + telNum + "&"
                + "password" + "=" + md5Password + "&"
                + "jh_sign" + "=" + jhSign + "&"
                + "time" + "=" + time;

        String sign = Security.generateMD5String(message);
        Log.d(TAG, "step 3 sign: " + "\n" + sign);

        params.put("sign", sign);

        httpClient.post(SET_NEW_PWD_URL, params, new JsonHttpResponseHandler() {
            // Failures whose body is not a JSON object are not forwarded here. This handler builds
            // the same fixed network-error result directly.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                Log.e(TAG, "step 3 statusCode: " + statusCode);
                Log.e(TAG, "responseString: " + responseString);
                Log.e(TAG, "throwable: " + throwable.getMessage());
                throwable.printStackTrace();
                JSONObject errorJson = new JSONObject();
                try {
                    errorJson.put("ret", 0);
                    errorJson.put("msg", "网络出错");
                    errorJson.put("content", "网络出错");
                } catch (JSONException error) {
                    error.printStackTrace();
                    Log.e(TAG, error.getMessage());
                }
                callback.done(new UserException("网络出错"), errorJson);
            }

            // Handles failures with a JSON object body. The server's body is only logged, and the
            // same fixed result is reported.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.e(TAG, "statusCode: " + statusCode);
                Log.e(TAG, "responseString: " + errorResponse);
                Log.e(TAG, "throwable: " + throwable.getMessage());
                throwable.printStackTrace();
                JSONObject errorJson = new JSONObject();
                try {
                    errorJson.put("ret", 0);
                    errorJson.put("msg", "网络出错");
                    errorJson.put("content", "网络出错");
                } catch (JSONException error) {
                    error.printStackTrace();
                    Log.e(TAG, error.getMessage());
                }
                callback.done(new UserException("网络出错"), errorJson);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.d(TAG, "statusCode: " + statusCode);
                Log.d(TAG, "responseJson " + response.toString());
                // Success needs ret 1. Otherwise the exception takes the server's msg, or an
                // English fallback when msg is absent.
                int retCode = response.optInt("ret", 0);
                if (1 == retCode) {
                    callback.done(null, response);
                } else {
                    callback.done(new UserException(response.optString("msg", "change password fail")), response);
                }
            }

            // A plain-text success body is reported as an error, with the text as both the
            // exception message and msg, and no ret key.
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d(TAG, "statusCode: " + statusCode);
                Log.d(TAG, "responseString: " + responseString);
                JSONObject data = new JSONObject();
                try {
                    data.put("msg", responseString);
                } catch (JSONException error) {
                    error.printStackTrace();
                }
                callback.done(new UserException(responseString), data);
            }


        });
    }
}
