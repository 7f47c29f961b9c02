/*
 * Lets callers show a spinner with a message and hide it.
 */
package com.selvalin.junhaisdk.oauth;

public interface OnShowProgressSpinnerInterface {
    void showProgressSpinner(String msg);

    void hideProgressSpinner();
}
