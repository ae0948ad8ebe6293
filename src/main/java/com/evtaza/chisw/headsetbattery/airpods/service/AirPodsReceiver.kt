/*
 * Receives the service's state broadcast, reads the State parcelable stored under
 * EXTRA_STATE_MODEL and hands it to the listener; an intent without that extra is passed on as
 * null.
 */
package com.evtaza.chisw.headsetbattery.airpods.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.evtaza.chisw.headsetbattery.models.airpods.State

class AirPodsReceiver(var airPodsReceiverListener: AirPodsReceiverListener) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val batteryState = intent.extras?.getParcelable<State>(AirPodsBluetoothService.EXTRA_STATE_MODEL)
        airPodsReceiverListener.onStateReady(batteryState)
    }

    interface AirPodsReceiverListener {
        fun onStateReady(state: State?)
    }
}
