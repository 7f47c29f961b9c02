/*
 * Hands out one UserSystem through one eagerly created manager instance.
 */
package com.veltevio.jni.usersystem;

public class UserSystemManager {
    private static final UserSystemManager sInstance = new UserSystemManager();
    private final UserSystem userSystem = new UserSystem();

    public static UserSystemManager sharedInstance() {
        return sInstance;
    }

    public UserSystem getUserSystem() {
        return userSystem;
    }
}
