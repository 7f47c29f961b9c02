/*
 * Reports a user's name, password, encryption flag and state value.
 */
package com.selvalin.junhaisdk.oauth;

public interface UserLoginStateChangedInterface {
    void onUserLoginStateChanged(String userName, String password, boolean isEncrypted, int state);
}
