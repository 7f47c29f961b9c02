/*
 * Takes a LogInCallback so an implementer can be handed one.
 */
package com.selvalin.junhaisdk.oauth;

public interface LoginCallbackInterface {
    void onLoginCallback(LogInCallback callback);
}
