/*
 * Callback receiving a UserException and a JSONObject when done.
 */
package com.selvalin.junhaisdk.oauth;

import org.json.JSONObject;

public interface RequestPasswordResetCallback {
    void done(UserException e, JSONObject data);
}
