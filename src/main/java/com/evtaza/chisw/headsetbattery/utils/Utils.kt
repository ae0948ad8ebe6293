/*
 * Reads a Bluetooth device's battery level by reflectively invoking its getBatteryLevel method.
 */
package com.evtaza.chisw.headsetbattery.utils

import android.bluetooth.BluetoothDevice

fun BluetoothDevice.getBatteryLevel(): Int {
    return BluetoothDevice::class.java.methods.find {
        it.name == "getBatteryLevel"
    }!!.invoke(this) as Int
}
