/*
 * Single-method hook called for a back press.
 */
package com.selvalin.junhaisdk.oauth;

public interface OnBackPressInterface {
    void onBackPress();
}
