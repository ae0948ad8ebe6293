/*
 * Static connectivity checks that query ConnectivityManager on every call and cache nothing.
 * isNetworkConnected returns true if any of four network types (Wi-Fi, mobile, Bluetooth, WiMAX)
 * reports connected. isWifiConnected looks only at Wi-Fi. getNetworkInfo gives null for a type the
 * device lacks, and both methods treat null as not connected.
 */
package com.evtaza.chisw.headsetbattery.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class SystemUtils {

    public static boolean isNetworkConnected(Context pContext){
        ConnectivityManager connectivityManager =
                (ConnectivityManager)pContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo bluetoothNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_BLUETOOTH);
        NetworkInfo wimaxNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
        // Leaves early when the device has none of the four types; the result matches falling
        // through all the checks below.
        if(wifiNetwork == null && mobileNetwork == null &&
                bluetoothNetwork == null && wimaxNetwork == null){
            return false;
        }
        // The first connected type returns true. The order of checks only decides how many lookups
        // run, not the result.
        if(wifiNetwork != null && wifiNetwork.isConnected()){
            return true;
        }
        if(mobileNetwork != null && mobileNetwork.isConnected()){
            return true;
        }
        if(bluetoothNetwork != null && bluetoothNetwork.isConnected()){
            return true;
        }
        if(wimaxNetwork != null && wimaxNetwork.isConnected()){
            return true;
        }
        return false;
    }

    public static boolean isWifiConnected(Context pContext){
        ConnectivityManager connectivityManager =
                (ConnectivityManager)pContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A device without Wi-Fi yields null here, which counts as not connected.
        if(wifiNetwork == null){
            return false;
        }
        if(wifiNetwork != null && wifiNetwork.isConnected()){
            return true;
        }
        return false;
    }
}
