/*
 * Static read-only accessors for the device's Android release string, manufacturer and model,
 * taken from android.os.Build.
 */
package com.evtaza.chisw.headsetbattery.utils;

import android.os.Build;

public class AnalyticsUtils {


    public static String getDeviceOS() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static String getDeviceBrand() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }
}
