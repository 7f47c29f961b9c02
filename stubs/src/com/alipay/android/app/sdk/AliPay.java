// Stand-in for the Alipay client SDK, a payment service that can't be reached here. It answers
// every order unpaid (6001, as when the user cancels); only a test's own call makes it answer
// another status, or fail as when the Alipay service is missing.
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

public class AliPay {
    private static String answerForTest = null;
    private static boolean failForTest = false;

    public AliPay(Activity activity, Handler handler) {
    }

    /**
     * For tests only: the status the next orders get (null for unpaid).
     */
    public static void setAnswerForTest(String resultStatus) {
        answerForTest = resultStatus;
    }

    /**
     * For tests only: make pay fail as when the Alipay service is missing.
     */
    public static void setFailForTest(boolean fail) {
        failForTest = fail;
    }

    public String pay(String orderInfo) {
        Log.d("AliPay", "order: " + orderInfo);
        if (failForTest) {
            throw new IllegalStateException("Alipay service not installed");
        }
        String status = answerForTest == null ? "6001" : answerForTest;
        return "resultStatus={" + status + "};memo={" + ("6001".equals(status) ? "用户取消" : "")
                + "};result={}";
    }
}
