/*
 * Reads and writes the app's settings and small pieces of state in the default SharedPreferences
 * file. Instance methods use the preferences field created in the constructor, while the static
 * methods fetch the same default file from a Context, so both routes see the same values and
 * callers need only a Context. Boolean flags default to true when never written, numbers to 0, and
 * the widget color to the dialog_blue resource. Older keys are saved with commit(), which writes
 * synchronously; the first-init, location and device-name keys use apply(), which writes in the
 * background.
 */
package com.evtaza.chisw.headsetbattery.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evtaza.chisw.headsetbattery.R;

import java.util.HashSet;
import java.util.Set;

public class SharedHelper {
    /**
     * Milliseconds in 24 hours (24 × 60 × 60 × 1000), the minimum gap between background shares.
     */
    private static final long ONE_DAY = 86400000L;
    private static final String PREF_WIDGET_COLOR = "widget_color_pref";
    private static final String PREF_NOTIFICATION = "show_notification_pref";
    private static final String PREF_NOTIFICATION_SOUND = "sound_notification_pref";
    private static final String SHARE_IN_BG = "share_in_bg";
    private static final String LAST_SHARE_IN_BG = "last_share_in_bg";
    private static final String SUPPORTED_DEVICES = "supported_devices";
    private static final String PREF_DIALOG_RECONNECT = "show_dialog_reconnect";
    private static final String PREF_DIALOG_LOCATION = "show_dialog_location";
    private static final String PREF_DIALOG_GPS = "show_dialog_gps";
    private static final String SHOW_SHARE_DIALOG = "show_share_dialog";
    private static final String SHOW_START_DIALOG = "show_start_dialog";
    /**
     * The version number is stored under the same key string as SHOW_START_DIALOG.
     */
    private static final String VERSION = SHOW_START_DIALOG;

    private static final String PREF_IS_FIRST_INIT = "PREF_IS_FIRST_INIT";
    private static final String PREF_LAST_LOCATION_TIME = "PREF_LAST_LOCATION_TIME";
    private static final String PREF_LAST_LOCATION_LATITUDE = "PREF_LAST_LOCATION_LATITUDE";
    private static final String PREF_LAST_LOCATION_LONGITUDE = "PREF_LAST_LOCATION_LONGITUDE";
    private static final String PREF_DEVICE_NAME = "PREF_DEVICE_NAME";


    private SharedPreferences preferences;
    private int mDefaultWidgetColor;

    public SharedHelper(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Resolved once here as the fallback for getWidgetColor; the static getWidgetColor
        // resolves it again on each call.
        mDefaultWidgetColor = context.getResources().getColor(R.color.dialog_blue);
    }

    public void setSharedMac(String address) {
        // The address is both key and value, so each stored address gets its own entry in the
        // file.
        preferences.edit().putString(address, address).commit();
    }

    public void setWidgetColor(int color) {
        preferences.edit().putInt(PREF_WIDGET_COLOR, color).commit();
    }

    public int getWidgetColor() {
        return preferences.getInt(PREF_WIDGET_COLOR, mDefaultWidgetColor);
    }

    public void setShowNotification(boolean show) {
        preferences.edit().putBoolean(PREF_NOTIFICATION, show).commit();
    }

    public boolean isShowNotification() {
        return preferences.getBoolean(PREF_NOTIFICATION, true);
    }

    public void setShowStartDialogForReconnect(boolean show) {
        preferences.edit().putBoolean(PREF_DIALOG_RECONNECT, show).commit();
    }

    public boolean isShowStartDialogForReconnect() {
        return preferences.getBoolean(PREF_DIALOG_RECONNECT, true);
    }

    public void setShowDialogForLocationPermission(boolean isShow) {
        preferences.edit().putBoolean(PREF_DIALOG_LOCATION, isShow).commit();
    }

    public boolean isShowDialogForLocationPermission() {
        return preferences.getBoolean(PREF_DIALOG_LOCATION, true);
    }

    public void setShowDialogForGps(boolean isShow) {
        preferences.edit().putBoolean(PREF_DIALOG_GPS, isShow).commit();
    }

    public boolean isShowDialogForGps() {
        return preferences.getBoolean(PREF_DIALOG_GPS, true);
    }

    public void setSoundNotification(boolean play) {
        preferences.edit().putBoolean(PREF_NOTIFICATION_SOUND, play).commit();
    }

    public boolean isSoundNotification() {
        return preferences.getBoolean(PREF_NOTIFICATION_SOUND, true);
    }

    /**
     * Returns 0 until setVersion is first called, which App treats as older than any positive
     * version code.
     */
    public int version() {
        return preferences.getInt(VERSION, 0);
    }

    public void setVersion(int version) {
        preferences.edit().putInt(VERSION, version).commit();
    }

    public void clear() {
        // Removes every key, including the version and the saved headset set, until they are
        // written again.
        preferences.edit().clear().commit();
    }

    public static int getWidgetColor(Context mContext) {
        return PreferenceManager.getDefaultSharedPreferences(mContext).getInt(PREF_WIDGET_COLOR, mContext.getResources().getColor(R.color.dialog_blue));
    }

    public static boolean IsShowNotification(Context mContext) {
        return PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(PREF_NOTIFICATION, true);
    }

    public static boolean isSoundNotification(Context mContext) {
        return PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(PREF_NOTIFICATION_SOUND, true);
    }

    /**
     * Raw flag only; unlike the static overload it ignores the last-share time.
     */
    public boolean isShareInBg() {
        return preferences.getBoolean(SHARE_IN_BG, true);
    }

    public static boolean isShareInBg(Context context) {
        // True only when background sharing is enabled (default true) and more than one day has
        // passed since the last share. With no share recorded the stored time is 0, so any current
        // clock past 86400000 ms passes the time test.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SHARE_IN_BG, true) &
                (System.currentTimeMillis() > lastShareInBG(context) + ONE_DAY);
    }

    public void setShareInBg(boolean value) {
        preferences.edit().putBoolean(SHARE_IN_BG, value).commit();
    }

    public static long lastShareInBG(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(LAST_SHARE_IN_BG, 0);
    }

    public static void setLastShareInBG(Context context) {
        // Stamps the current wall-clock time that isShareInBg(Context) compares against.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(LAST_SHARE_IN_BG, System.currentTimeMillis()).commit();
    }

    public static void saveHeadset(Context context, String address) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Copy: the set returned by SharedPreferences must not be modified in place.
        Set<String> supportedDevices = new HashSet<String>(preferences.getStringSet(SUPPORTED_DEVICES, new HashSet<String>()));
        // Adding an address that is already present leaves the set unchanged.
        supportedDevices.add(address);
        preferences.edit().putStringSet(SUPPORTED_DEVICES, supportedDevices).commit();
    }

    public void setFirstInit(Boolean value) {
        preferences.edit().putBoolean(PREF_IS_FIRST_INIT, value).apply();
    }

    public Boolean isFirstInit() {
        return preferences.getBoolean(PREF_IS_FIRST_INIT, true);
    }

    public void setLastLocationTime(String value) {
        preferences.edit().putString(PREF_LAST_LOCATION_TIME, value).apply();
    }

    public String getLastLocationTime() {
        // Falls back to the literal text Not found, not null, when no time was saved.
        return preferences.getString(PREF_LAST_LOCATION_TIME, "Not found");
    }

    public void setLastLocationLatitude(String value) {
        preferences.edit().putString(PREF_LAST_LOCATION_LATITUDE, value).apply();
    }

    public String getLastLocationLatitude() {
        // Coordinates are stored as strings and default to 0.0 when none was saved.
        return preferences.getString(PREF_LAST_LOCATION_LATITUDE, "0.0");
    }

    public void setLastLocationLongitude(String value) {
        preferences.edit().putString(PREF_LAST_LOCATION_LONGITUDE, value).apply();
    }

    public String getLastLocationLongitude() {
        return preferences.getString(PREF_LAST_LOCATION_LONGITUDE, "0.0");
    }

    public void setLastConnectedDeviceName(String value) {
        preferences.edit().putString(PREF_DEVICE_NAME, value).apply();
    }

    public String getLastConnectedDeviceName() {
        // An empty string means no device name was saved.
        return preferences.getString(PREF_DEVICE_NAME, "");
    }
}
