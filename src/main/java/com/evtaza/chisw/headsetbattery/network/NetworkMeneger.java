/*
 * Uploads a Bluetooth headset's name, address and recent event history to a Parse class, keeping
 * one record per device address. Both methods follow the same path: initialize Parse, query the
 * class for records matching the address, copy the first match's object id onto a new object so
 * the save overwrites it, then queue the save. shareHeadSetModel reports back through the caller's
 * callback and stores the shared address in the app's SharedHelper. shareHeadSetModelInBackground
 * needs no caller input, picks the device from the stored events and fails silently.
 */
package com.evtaza.chisw.headsetbattery.network;

import android.content.Context;

import com.evtaza.chisw.headsetbattery.core.App;
import com.evtaza.chisw.headsetbattery.core.SharedHelper;
import com.evtaza.chisw.headsetbattery.core.callbacks.ShareDeviceCallback;
import com.evtaza.chisw.headsetbattery.models.EventModel;
import com.evtaza.chisw.headsetbattery.restore.RestoreManager;
import com.parse.FindCallback;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.util.List;

public class NetworkMeneger {

    private static String APLICATION_ID = "YOUR_PARSE_APPLICATION_ID";

    private static String CLASS_NAME = "device_info";

    private static String CLIENT_KEY = "YOUR_PARSE_CLIENT_KEY";

    /**
     * Column names in the Parse class; the address column is both the lookup key and a stored
     * value.
     */
    private static String FIELD_MAC = "device_mac";
    private static String FIELD_NAME = "device_name";
    private static String FIELD_EXTRA = "extra_params";

    public static void shareHeadSetModel(final Context context, final EventModel deviceModel, final ShareDeviceCallback callback){

        // Parse is initialized on every call, before any query is built.
        Parse.initialize(context, APLICATION_ID, CLIENT_KEY);

        ParseQuery<ParseObject> query = new ParseQuery<>(CLASS_NAME);
        query.whereEqualTo(FIELD_MAC, deviceModel.getDeviceAddress());
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                if (e != null){
                    callback.onError("Can`t sent device model");
                    return;
                }
                ParseObject parseObject = new ParseObject(CLASS_NAME);
                // Reuse the existing record for this address so it gets updated instead of duplicated
                if (list.size() > 0){
                    parseObject.setObjectId(list.get(0).getObjectId());
                }
                parseObject.put(FIELD_NAME, deviceModel.getDeviceName());
                parseObject.put(FIELD_MAC, deviceModel.getDeviceAddress());
                // The extra column holds the JSON array from RestoreManager.eventsToString, which
                // carries at most the 51 newest events.
                parseObject.put(FIELD_EXTRA, RestoreManager.eventsToString(context));

                // saveEventually queues the save so it can finish later if the device is offline.
                parseObject.saveEventually(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e != null) {
                            callback.onError("Can`t sent device model");
                        } else {
                            // The application context must be the App class, or this cast throws;
                            // the shared address is stored only after a successful save.
                            App app = (App) context.getApplicationContext();
                            app.getSharedHelper().setSharedMac(deviceModel.getDeviceAddress());
                            callback.onSuccess(deviceModel.getDeviceAddress());
                        }
                    }
                });
            }
        });
    }

    public static void shareHeadSetModelInBackground(final Context context){
        List<EventModel> events = RestoreManager.getAllEvents(context);
        // Sharing needs at least 10 stored events: with 9 the method returns before touching the
        // network, with 10 it proceeds.
        if (events.size() < 10) return;

        // getAllEvents returns events newest first, so the last element is the oldest event, and
        // that event's device is the one shared.
        final EventModel eventModel = events.get(events.size() - 1);
        Parse.initialize(context, APLICATION_ID, CLIENT_KEY);

        ParseQuery<ParseObject> query = new ParseQuery<>(CLASS_NAME);
        query.whereEqualTo(FIELD_MAC, eventModel.getDeviceAddress());
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                if (e != null){
                    // Query and save failures are dropped here with no callback or log.
                    return;
                }
                ParseObject parseObject = new ParseObject(CLASS_NAME);
                // Reuse the existing record for this address so it gets updated instead of duplicated
                if (list.size() > 0){
                    parseObject.setObjectId(list.get(0).getObjectId());
                }
                parseObject.put(FIELD_NAME, eventModel.getDeviceName());
                parseObject.put(FIELD_MAC, eventModel.getDeviceAddress());
                parseObject.put(FIELD_EXTRA, RestoreManager.eventsToString(context));

                parseObject.saveEventually(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e != null) {
                            return;
                        }
                        // Reached only when the save succeeds.
                        SharedHelper.setLastShareInBG(context);
                    }
                });
            }
        });
    }
}
