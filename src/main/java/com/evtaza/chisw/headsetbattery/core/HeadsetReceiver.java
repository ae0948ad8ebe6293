/*
 * Routes broadcasts by action: connect, disconnect and vendor headset events go to MessageParser,
 * and both connect and ACTION_UPDATE_BATTERY also start a battery read on a worker thread. After
 * any handled action, SharedHelper is asked whether to start a background share of the headset
 * model. An unhandled action returns before that check.
 */
package com.evtaza.chisw.headsetbattery.core;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evtaza.chisw.headsetbattery.MessageParser;
import com.evtaza.chisw.headsetbattery.bt.HeadSetBatteryReader;
import com.evtaza.chisw.headsetbattery.network.NetworkManager;

/**
 * Receives the headset's connection and vendor events and the battery alarm that
 * HeadSetBatteryReader schedules.
 */
public class HeadsetReceiver extends BroadcastReceiver {

    /**
     * The headset to read comes from the same EXTRA_DEVICE extra that the Bluetooth actions use,
     * so an intent with this action must carry that extra.
     */
    public static final String ACTION_UPDATE_BATTERY = "com.evtaza.chisw.headsetbattery.update_battery";

    @Override
    public void onReceive(Context context, Intent intent) {
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        // String.valueOf turns a null action into "null", which falls to default instead of making
        // the string switch throw.
        switch (String.valueOf(intent.getAction())) {
            case BluetoothDevice.ACTION_ACL_CONNECTED:
                MessageParser.parseActionAclConnected(context, device);
                readBattery(context, device);
                break;
            case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                MessageParser.parseActionAclDisconnected(context, device);
                break;
            case BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT:
                MessageParser.parseActionVendorSpecificHeadsetEvent(context, intent);
                break;
            case ACTION_UPDATE_BATTERY:
                readBattery(context, device);
                break;
            default:
                return;
        }
        // SharedHelper lets this through at most once a day.
        if (SharedHelper.isShareInBg(context)) {
            NetworkManager.Companion.shareHeadSetModelInBackground(context);
        }
    }

    /**
     * The socket read blocks for up to its 2.5 s timeout, so it runs off the main thread.
     */
    private void readBattery(Context context, BluetoothDevice device) {
        // goAsync keeps the broadcast alive after onReceive returns. finish sits in finally so it
        // runs even when the read throws.
        PendingResult pendingResult = goAsync();
        new Thread(() -> {
            try {
                HeadSetBatteryReader.readBattery(context, device);
            } finally {
                pendingResult.finish();
            }
        }).start();
    }
}
