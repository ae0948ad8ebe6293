/*
 * Listens for the Bluetooth battery-level-changed broadcast once start has registered it, then
 * reads the level of the device named in the intent. A known level is saved as a BATTERY device
 * event through the App repository on a separate thread. It also updates the medium widget,
 * reaches the listener and raises a notification. A level of -1 sends an empty name to the
 * listener and still updates the widget. The registered flag makes start and stop idempotent, so
 * they pair up.
 */
package com.evtaza.chisw.headsetbattery.bt

import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import com.evtaza.chisw.headsetbattery.HeadsetWidgetMediumProvider
import com.evtaza.chisw.headsetbattery.core.App
import com.evtaza.chisw.headsetbattery.core.NotificationsManager
import com.evtaza.chisw.headsetbattery.data.mapper.toCustomEventDomainModel
import com.evtaza.chisw.headsetbattery.models.BatteryModel
import com.evtaza.chisw.headsetbattery.utils.getBatteryLevel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

class BatteryBroadcastScanner(
    private var batteryReadyListener: BatteryReadyListener? = null
) : BroadcastReceiver() {

    private var registered = false

    companion object {
        const val TAG = "QuantSysBatBroad"
        const val ACTION_BATTERY_LEVEL_CHANGED =
            "android.bluetooth.device.action.BATTERY_LEVEL_CHANGED"
    }

    override fun onReceive(context: Context, intent: Intent) {
        intent.action?.let { Log.d(TAG, it) }

        // Only the battery action is handled; any other action is logged and ignored.
        when (intent.action) {
            ACTION_BATTERY_LEVEL_CHANGED -> handleBatteryLevel(intent, context)
        }
    }

    private fun handleBatteryLevel(intent: Intent, context: Context) {
        val batteryModel = BatteryModel()
        // An intent without a device extra ends handling with no widget or listener update.
        val device: BluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
            ?: return

        val batteryLevel = device.getBatteryLevel()

        // The model carries only the charge level and is used just for the notification.
        batteryModel.chargeLevel = batteryLevel
        Log.d(TAG, batteryLevel.toString())
        // A level of -1 is treated as unknown.
        if (batteryLevel != -1) {
            // runBlocking holds this new thread while the save runs on the main dispatcher, so the
            // receiver's thread is not held. The widget, listener and notification steps below do
            // not wait for the save.
            Thread {
                runBlocking(Dispatchers.Main.immediate) {
                    val deviceEventRepository =
                        (context.applicationContext as App).deviceEventRepository
                    val deviceEventModel = device.toCustomEventDomainModel(
                        eventType = "BATTERY",
                        eventParam = batteryLevel.toString()
                    )
                    deviceEventRepository.saveCustomDeviceEvent(deviceEventModel)
                }
            }.start()
            HeadsetWidgetMediumProvider.sendIntent(context, batteryLevel, device.name)
            batteryReadyListener?.onStateReady(device.name, batteryLevel)
            NotificationsManager.createNotification(context, batteryModel, device.name)
        } else {
            // On an unknown level the listener gets an empty name instead of the device name.
            batteryReadyListener?.onStateReady("", -1)
            HeadsetWidgetMediumProvider.sendIntent(context, batteryLevel, device.name)
        }
    }

    fun start(context: Context) {
        // Registers this instance once; a second start would deliver each broadcast twice.
        if (registered) return
        val filter = IntentFilter()
        filter.addAction(ACTION_BATTERY_LEVEL_CHANGED)
        context.registerReceiver(this, filter)
        registered = true
    }

    fun stop(context: Context) {
        // Unregistering a receiver that is not registered throws IllegalArgumentException.
        if (!registered) return
        registered = false
        context.unregisterReceiver(this)
    }

    interface BatteryReadyListener {
        fun onStateReady(deviceName: String, level: Int)
    }
}
