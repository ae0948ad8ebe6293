package com.evtaza.chisw.headsetbattery.utils

import android.bluetooth.BluetoothDevice

/**
 * The first three address bytes name the vendor: "AA:BB:CC:DD:EE:FF" is checked as "AABBCC".
 */
fun BluetoothDevice.isAirPod(): Boolean =
    AppleValidationUtils.isAppleDevice(address.replace(":", "").substring(0, 6))
