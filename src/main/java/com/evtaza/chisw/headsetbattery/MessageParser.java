/*
 * Turns Bluetooth headset broadcasts into stored device events, battery notifications and widget
 * updates. The connect and disconnect handlers save an event through the repository held by the
 * application, then show or remove the battery notification and send the level to the medium
 * widget. Vendor-specific headset events are dispatched on their first argument: a battery report
 * is parsed into a model, saves the device name through SharedHelper, and is stored and notified,
 * while any other command is stored as a generic event. Raw argument arrays are turned into JSON
 * text for storage and crash reports.
 */
package com.evtaza.chisw.headsetbattery;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evtaza.chisw.headsetbattery.core.App;
import com.evtaza.chisw.headsetbattery.core.NotificationsManager;
import com.evtaza.chisw.headsetbattery.core.SharedHelper;
import com.evtaza.chisw.headsetbattery.data.mapper.MapperKt;
import com.evtaza.chisw.headsetbattery.domain.repository.DeviceEventRepository;
import com.evtaza.chisw.headsetbattery.models.BatteryModel;
import com.evtaza.chisw.headsetbattery.utils.CoroutinesUtilsKt;
import com.evtaza.chisw.headsetbattery.utils.UtilsKt;

import org.json.JSONArray;

public class MessageParser {

    public static void parseActionAclConnected(Context context, BluetoothDevice device) {
        // The suspend repository call is handed to executeSuspendInThread, which supplies the
        // continuation it needs.
        CoroutinesUtilsKt.executeSuspendInThread(continuation ->
                repository(context).saveDeviceConnectionEvent(MapperKt.toEventDomainModel(device), continuation)
        );
        var batteryModel = new BatteryModel();
        // The level is read once and reused, so the notification and the widget show the same
        // value.
        var batteryLevel = UtilsKt.getBatteryLevel(device);
        batteryModel.setChargeLevel(batteryLevel);
        NotificationsManager.createNotification(context, batteryModel, device.getName());

        HeadsetWidgetMediumProvider.Companion.sendIntent(context, batteryLevel, device.getName());
    }

    public static void parseActionAclDisconnected(Context context, BluetoothDevice device) {
        CoroutinesUtilsKt.executeSuspendInThread(continuation ->
                repository(context).saveDeviceDisconnectEvent(MapperKt.toEventDomainModel(device), continuation)
        );
        // Disconnect removes the notification but still sends the widget the level read from the
        // device at this point.
        NotificationsManager.deleteNotification(context);

        HeadsetWidgetMediumProvider.Companion.sendIntent(context, UtilsKt.getBatteryLevel(device), device.getName());
    }

    public static void parseActionVendorSpecificHeadsetEvent(Context context, Intent intent) {
        var objectRawArr = (Object[]) intent.getExtras().get(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_ARGS);
        // A command that is not a String cannot be dispatched, so the raw arguments go to
        // Crashlytics as a ClassCastException and the event is dropped.
        if (!(objectRawArr[0] instanceof String)) {
            FirebaseCrashlytics.getInstance().recordException(new ClassCastException(arrToString(objectRawArr)));
            return;
        }
        var eventCommand = (String) objectRawArr[0];
        Log.d("HANDLE_MESSAGE", eventCommand);
        switch (eventCommand) {
            case "BATTERY":
                BatteryModel batteryModel = null;
                try {
                    // The BatteryModel constructor parses the argument array; if a cast fails
                    // there, the failure is reported the same way and nothing is saved or shown.
                    batteryModel = new BatteryModel(objectRawArr);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(new ClassCastException(arrToString(objectRawArr)));
                    return;
                }
                BluetoothDevice battDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                SharedHelper.saveHeadset(context, battDevice.getName());
                Log.d("BATTERY", battDevice.getAddress() + " : charge level " + batteryModel.getChargeLevel());
                // The lambda below needs an effectively final variable, and batteryModel is
                // assigned twice, so it is copied here.
                BatteryModel finalBatteryModel = batteryModel;
                CoroutinesUtilsKt.executeSuspendInThread(continuation ->
                        repository(context).saveCustomDeviceEvent(
                                MapperKt.toCustomEventDomainModel(
                                        battDevice,
                                        "BATTERY",
                                        String.valueOf(finalBatteryModel.getChargeLevel()),
                                        arrToString(objectRawArr)
                                )
                        , continuation));
                NotificationsManager.createNotification(context, finalBatteryModel, battDevice.getName());
                break;
            default:
                // Any other vendor command is stored as a generic event
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // An unknown command such as "XEVENT" is stored with type OTHER_EVENT, the command
                // itself as the value, and the raw arguments as JSON.
                CoroutinesUtilsKt.executeSuspendInThread(continuation ->
                        repository(context).saveCustomDeviceEvent(
                                MapperKt.toCustomEventDomainModel(
                                        device,
                                        "OTHER_EVENT",
                                        eventCommand,
                                        arrToString(objectRawArr)
                                )
                        , continuation));
        }
    }

    /**
     * Each element is added in order, so an array holding "BATTERY", 1 and 80 becomes
     * ["BATTERY",1,80]. If anything throws, including a null array at arr.length, the result stays
     * "[]".
     */
    public static String arrToString(Object[] arr) {
        String result = "[]";
        try {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < arr.length; i++) {
                jsonArray.put(arr[i]);
            }
            result = jsonArray.toString();
        } catch (Exception exception) {
        }
        return result;
    }

    private static DeviceEventRepository repository(Context context) {
        // The application context must be an App instance; otherwise the cast throws
        // ClassCastException.
        return ((App) context.getApplicationContext()).getDeviceEventRepository();
    }

}
