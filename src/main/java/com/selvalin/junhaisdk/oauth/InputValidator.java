package com.selvalin.junhaisdk.oauth;

import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Validate the input user name. User name validation:
 *     1. validate the phone number
 *     2. validate the email validity
 *     3. validate the custom user name
 *     4. validate the one click name
 */
public class InputValidator {
    private static final String TAG = "JUNHAI_VALIDATE";

    public static final int PHONE_NUMBER = 1;
    public static final int EMAIL = 2;
    public static final int CUSTOM_NAME = 3;
    public static final int ONE_CLICK = 4;
    public static final int INVALID_NAME = -1;

    /**
     * phoneNumPattern is never used here. validatePhoneNum checks only the length, the leading '1'
     * and that the text parses as a long.
     */
    private static final Pattern phoneNumPattern  = Pattern.compile("^((13[0-9])|(15[^4, 0-9])|(18[0,5-9]))[0-9]{8}$");
    private static final String emailRegex = "^([a-zA-Z0-9]*[-_\\.]?[a-zA-Z0-9]+)*+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*(\\.[a-zA-Z]{2,})$";
    private static final Pattern emailPattern = Pattern.compile(emailRegex);
    private static final String regexCustomName = "^(?!\\d+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,12}$"; //必须同时包括数字和英文字母
    private static final Pattern customPattern = Pattern.compile(regexCustomName);

    /**
     * Returns the type of the user name. If the name is valid it can be used to register a oauth account.
     * Otherwise return -1 to indicate that this name is not valid.
     *
     * @param userName
     * @return PHONE_NUMBER, EMAIL, CUSTOM_NAME or ONE_CLICK, or -1 indicate the username is invalid
     */
    public static int validatUserNameType(String userName) {
        // Checks run in a fixed order and the first match wins. An 11-digit string starting with 1
        // is always PHONE_NUMBER, and a 10-digit string is ONE_CLICK only because no earlier check
        // accepts it. Throws NullPointerException on null input.
        if(validatePhoneNum(userName)) {
            return PHONE_NUMBER;
        } else if (validateEmail(userName)) {
            return EMAIL;
        } else if(validateCustomUserName(userName)) {
            return CUSTOM_NAME;
        } else if(validateOneClickName(userName)) {
            return ONE_CLICK;
        } else {
            return INVALID_NAME;
        }
    }

    public static boolean validateOneClickName(String userName) {
        boolean isNumeric = false;
        // Only exactly 10 characters are considered. Long.parseLong also accepts a leading '-' or
        // '+', so "-123456789" passes as well.
        if(userName.length() == 10) { //一键注册的用户名长度就是10
            try{
                Long.parseLong(userName);
                isNumeric = true;
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "validateOneClickName: " + userName + ", is not a valid one_click_user name");
                isNumeric = false;
            }
        }
        return isNumeric;
    }
    /**
     * 1、用户名：11位的手机号码/邮箱/6-12位的自定义用户名/一键注册用户名
     * @param userName
     * @return 返回true 表示验证通过，false表示验证失败
     */
    public static boolean validateUserName(String userName) {
        int validation = validatUserNameType(userName);
        switch (validation) {
            case PHONE_NUMBER:
                return true;
            case EMAIL:
                return true;
            case CUSTOM_NAME:
                return true;
            case ONE_CLICK:
                return true;
            default:
                return false;
        }
    }

    /**
     * 2、密码：6-20位任意组合字符
     * @param password
     * @return 返回true 表示验证通过，false 表示验证失败
     */
    public static boolean validatePassword(String password) {
        // Only the length is checked, 6 to 20 inclusive, and any characters are allowed.
        int l = password.length();
        if(l < 6 || l > 20) {
            return false;
        } else
            return true;
    }

    public static boolean validateEmail(String email) {
        // This is a cheap pre-check so that strings without '@' skip the full regex. The full
        // pattern never backtracks into the part before '@', and its final label has 2 or more
        // letters.
        if (!Pattern.matches(".*@.*", email)) {
            return false;
        }
        Matcher m = emailPattern.matcher(email);
        boolean isEmail = m.matches();
        Log.d(TAG, "validateEmail: " + email + ", is " + isEmail);
        return isEmail;
    }

    public static boolean validatePhoneNum(String phoneNum) {
        boolean isNumeric = false;
        // The input must be 11 characters with first character '1', and parseLong must succeed.
        // For example, "13800001111" passes, and "23800001111" fails at begin == 1. A leading '+'
        // fails, because Integer.valueOf("+") throws.
        if(phoneNum.length() == 11) {
            try {
                int begin = Integer.valueOf(phoneNum.substring(0, 1));
                Log.d(TAG, "begin: " + begin);
                if(begin == 1) {
                    Long.parseLong(phoneNum);
                    isNumeric = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "validatePhoneNum: " + phoneNum + ", is not number");
            }
        }
        return isNumeric;

    }

    /**
     * CUSTOM_NAME
     * @param customName must begin with a letter, must have length 6 to 12
     * @return
     */
    public static boolean validateCustomUserName(String customName) {
        boolean isValid = false;
        int l = customName.length();
        if(l >= 6 && l <= 12) {
            String charBegin = "[a-zA-Z]";
            // The first-letter check is stricter than customPattern alone. customPattern already
            // requires both digits and letters and 6 to 12 alphanumerics, so "1abcde" is rejected
            // here while "abc123" passes.
            if(Pattern.matches(charBegin, customName.substring(0, 1))) {
                Matcher matcher = customPattern.matcher(customName);
                isValid = matcher.matches();
            }
        }
        return isValid;
    }

    /**
     * Check if this is not contains any WhiteSpace
     * @param input
     * @return
     */
    public static boolean isNotContainSpace(String input) {
        // The pattern requires at least one character, so an empty string returns false.
        Pattern pattern = Pattern.compile("^[^\\s]+$");
        Matcher matcher = pattern.matcher(input);
        boolean notContainswhiteSpace = matcher.matches();
        Log.d(TAG, "isNotContainSpace: " + input + ", is " + notContainswhiteSpace);
        return notContainswhiteSpace;
    }

    public static boolean validateSMSCode(final String smsCode) {
        boolean result = false;
        // The trim check adds nothing once the regex runs, since the regex admits exactly six
        // ASCII digits and nothing else.
        if(!smsCode.isEmpty() && !smsCode.trim().isEmpty()) {
            String onlyNum = "^([0-9]{6})$";
            Pattern pattern = Pattern.compile(onlyNum);
            Matcher matcher = pattern.matcher(smsCode);
            result = matcher.matches();
        }
        return result;
    }

}
