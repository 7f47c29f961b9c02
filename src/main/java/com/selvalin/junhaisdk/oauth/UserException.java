/*
 * Checked exception that login and sign-up callbacks receive to report failure.
 */
package com.selvalin.junhaisdk.oauth;

/**
 * 用户登录注册等相关类抛出的异常
 */
public class UserException extends Exception {
    private static final long serialVersionUID = 1L;

    public UserException(String msg) {
        super(msg);
    }
}
