/*
 * Reports device and OS strings from android.os.Build. Every method except isMoreSDK26 is an
 * instance method, so callers need an instance.
 */
package com.sytevia.onmail.helper;

import android.os.Build;

public class Utilities {

    public String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getDeviceType() {
        return Build.BRAND;
    }

    public String getDeviceModel() {
        return Build.BRAND + " " + Build.MODEL;
    }

    /**
     * True on API 26 (Android O) and later.
     */
    public static boolean isMoreSDK26() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public String getOsType() {
        return "Android";
    }
}
