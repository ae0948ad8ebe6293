/*
 * Runs a service that starts a BLE scan when created and stops it when destroyed. Scan records
 * that start with 0x1e and are received at -70 or stronger reach onFound. onFound parses bytes 9
 * to 11 into a battery state, pushes it to the AirPods widget provider and broadcasts it under
 * INTENT_STATE_MODEL. After the first successful parse, isConnected switches callbacks onto the
 * Handler, and cannotSend stays true until the delayed onFound clears it.
 */
package com.evtaza.chisw.headsetbattery.airpods.service

import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.util.Log
import com.evtaza.chisw.headsetbattery.HeadsetWidgetAirpodsProvider
import com.evtaza.chisw.headsetbattery.models.airpods.AirPodsHelper

class AirPodsBluetoothService: Service() {

    private val TAG = AirPodsBluetoothService.javaClass.simpleName
    private val adapter: BluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
    private var mHandler: Handler? = null
    private var isConnected = false
    private var cannotSend = false

    companion object {
        const val EXTRA_STATE_MODEL = "EXTRA_STATE_MODEL"
        const val INTENT_STATE_MODEL = "INTENT_STATE_MODEL"
        private var DELAY_COUNT = 30_000L
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        adapter.bluetoothLeScanner?.startScan(callback)
        mHandler = Handler()
    }

    override fun onDestroy() {
        adapter.bluetoothLeScanner?.stopScan(callback)
        // Passing null drops every pending delayed onFound, so none can fire after the service is
        // gone.
        mHandler?.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    private val callback = object : ScanCallback() {

        override fun onScanResult(callbackType: Int, result: ScanResult) {
            val data = result.scanRecord?.bytes
            // Only records whose first byte is 0x1e are handled
            if ((data ?: return).first() != 0x1e.toByte()) return
            // Weak signals are dropped; for example -75 is ignored while -60 passes.
            if (result.rssi < -70) return
            if (!isConnected) onFound(result)
            else {
                // Once connected, at most one update is pending per DELAY_COUNT ms
                if (cannotSend) return
                cannotSend = true
                // The lambda captures this particular result, so the state sent after the delay
                // comes from the record that started the wait, not from the newest one.
                mHandler?.postDelayed({ onFound(result) }, DELAY_COUNT)
            }
        }

        override fun onScanFailed(errorCode: Int) {
            onFailed(errorCode)
        }

        override fun onBatchScanResults(results: List<ScanResult>) {
            // Only the first batch entry is used, and it skips the prefix and RSSI filters of
            // onScanResult.
            onFound(results[0])
        }

    }

    fun onFailed(errorCode: Int) {
        Log.e(TAG, errorCode.toString())
    }

    fun onFound(record: ScanResult) {
        // This is cleared before validation, so even a record rejected below lets the next scan
        // result schedule another update.
        cannotSend = false
        val data = record.scanRecord?.bytes ?: return
        // The checks are repeated here because batch results bypass the filter. Twelve bytes are
        // needed so that indices 9, 10 and 11 exist.
        if (data.size < 12 || data.first() != 0x1e.toByte()) return
        val batteryState = AirPodsHelper.parseState(data[9], data[10], data[11])
        HeadsetWidgetAirpodsProvider.sendIntent(this, batteryState)
        val intent = Intent(INTENT_STATE_MODEL)
        intent.putExtra(EXTRA_STATE_MODEL, batteryState)
        sendBroadcast(intent)
        // This is set only after a successful broadcast and is never reset, so every later result
        // goes through the delayed path.
        isConnected = true
        Log.d("BLE", batteryState.toString())
    }

}
