package com.veltevio.jni.usersystem;

import android.app.Activity;

import com.veltevio.FRBaseActivity;

/**
 * The game's account system, run in the game's activity.
 */
public class UserSystem {
    /**
     * Throws ClassCastException when the kept context is not an activity.
     */
    public Activity getActivity() {
        return (Activity) FRBaseActivity.getContext();
    }
}
