package com.selvalin.junhaisdk.utils;

public class TimeUtil {
    /**
     * @return the current unix time in seconds
     */
    public static long unixTime() {
        // Truncates: 1999 ms gives 1 s.
        return System.currentTimeMillis() / 1000L;
    }
}
