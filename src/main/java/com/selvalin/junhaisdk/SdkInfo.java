/*
 * Supplies the SDK's settings and the device details. Settings are loaded once from
 * junhai_sdk.properties on the classpath when the class initialises. Every getter goes through
 * setting(), which prefers a system property, then the file, then an empty string. Device lookups
 * use the application context stored by init, so init must run before getIMEI or getDeviceID.
 */
package com.selvalin.junhaisdk;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Properties;

/**
 * The SDK's settings (junhai_sdk.properties, each overridable by a Java system property of the
 * same name, looked up at each call) and the device details sent with sign-up and payment.
 */
public class SdkInfo {
    private static final Properties settings = new Properties();
    private static Context appContext;

    static {
        // A missing resource leaves the settings empty. Every getter then returns an empty string
        // unless a system property is set. A read error makes class initialisation fail.
        try (InputStream in = SdkInfo.class.getResourceAsStream("/junhai_sdk.properties")) {
            if (in != null) {
                settings.load(in);
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read junhai_sdk.properties", e);
        }
    }

    /**
     * Example: jh_channel=abc in the file plus -Djh_channel=xyz gives xyz; with neither, an empty
     * string.
     */
    private static String setting(String name) {
        return System.getProperty(name, settings.getProperty(name, ""));
    }

    public static void init(Context context) {
        // The application context is kept instead of the one passed in, so a short-lived activity
        // is not held by this static field.
        appContext = context.getApplicationContext();
    }

    public static String getJHAppId() {
        return setting("jh_app_id");
    }

    public static String getChannelId() {
        return setting("jh_channel");
    }

    public static String getJHSign() {
        return setting("jh_sign");
    }

    public static String getJHSignUpSign() {
        return setting("jh_sign_up_sign");
    }

    public static boolean isStatisticsEnable() {
        // parseBoolean is true only for "true" in any case, so a missing or misspelled setting
        // turns statistics off.
        return Boolean.parseBoolean(setting("statistics_enable"));
    }

    public static String getOAuthServer() {
        return setting("oauth_server");
    }

    public static String getPayServer() {
        return setting("pay_server");
    }

    public static String getIMEI() {
        try {
            // getDeviceId can throw SecurityException without the phone permission; that case and
            // a null result both give an empty string.
            TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            // newer Android versions keep the IMEI from ordinary apps
            return "";
        }
    }

    public static String getDeviceID() {
        // Unlike getIMEI, this can return null when the setting is absent.
        return Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getLocalIpAddress() {
        try {
            // Returns the first non-loopback IPv4 address in the order the interfaces are listed.
            // The NullPointerException catch covers getNetworkInterfaces returning null, which
            // Collections.list would not accept.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException | NullPointerException e) {
            // no network interfaces to read
        }
        return "";
    }

    public static int getAndroidSDKInt() {
        return Build.VERSION.SDK_INT;
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }
}
