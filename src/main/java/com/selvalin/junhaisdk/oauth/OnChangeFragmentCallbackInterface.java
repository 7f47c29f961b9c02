/*
 * Asks an implementer to switch fragment by flag, title and extras.
 */
package com.selvalin.junhaisdk.oauth;

import java.util.HashMap;

public interface OnChangeFragmentCallbackInterface {
    void onChangeFragment(int toFragmentFlag, String title, HashMap<String, Object> extra);
}
