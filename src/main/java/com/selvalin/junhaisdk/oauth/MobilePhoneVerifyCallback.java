/*
 * Empty interface; it declares no methods for implementers to provide.
 */
package com.selvalin.junhaisdk.oauth;

public interface MobilePhoneVerifyCallback {
}
