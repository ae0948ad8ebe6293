/*
 * Stores headset connect, disconnect and other events in a Realm database file named "R" and reads
 * them back for display and upload. Instance methods query one Realm opened in the constructor and
 * can attach change listeners to it. Static methods open a Realm per call through getRealm.
 * saveEvent drops an event that repeats the newest stored type and param. eventsToString
 * serializes the newest events to JSON.
 */
package com.evtaza.chisw.headsetbattery.restore;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.evtaza.chisw.headsetbattery.models.EventModel;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestoreManager {

    /**
     * Opened once in the constructor; used by the instance queries and by the change listeners.
     */
    private Realm mRealm;

    public RestoreManager(Context context){
        mRealm = getRealm(context);
    }

    /**
     * Builds a configuration for the file named "R" on each call, so every static method gets its
     * own Realm instance.
     */
    public static Realm getRealm(Context context){
        RealmConfiguration config = new
                RealmConfiguration.Builder(context).name("R").build();
        return Realm.getInstance(config);
    }

    public void addListener(RealmChangeListener listener){
        mRealm.addChangeListener(listener);
    }

    public void removeListener(RealmChangeListener listener){
        mRealm.removeChangeListener(listener);
    }

    public List<EventModel> getAllEvents(){
        List<EventModel> list = new ArrayList<>();
        // Skips OTHER_EVENT entries; sorting on time with false gives newest first.
        RealmResults<EventModel> results = mRealm.where(EventModel.class).notEqualTo("eventType", "OTHER_EVENT").findAllSorted("time", false);

        for (EventModel model : results){
            list.add(model);
        }
        return list;
    }

    public EventModel getLastBatteryEvents(){
        // Sorted oldest first, so last() is the newest battery event; returns null when none
        // exist.
        RealmResults<EventModel> results = mRealm.where(EventModel.class).equalTo("eventType", "BATTERY").findAllSorted("time", true);
        if (results.size() > 0){
            return results.last();
        } else {
            return null;
        }
    }

    public EventModel getLastConnectEvents(){
        RealmResults<EventModel> results = mRealm.where(EventModel.class).equalTo("eventType", "CONNECT").findAllSorted("time", true);
        if (results.size() > 0){
            return results.last();
        } else {
            return null;
        }
    }

    /**
     * Disconnects are also stored with type CONNECT, so the result may be either a connect or a
     * disconnect record.
     */
    public static EventModel getLastConnectEvents(Context context) {
        Realm realm = getRealm(context);
        RealmResults<EventModel> results = realm.where(EventModel.class).equalTo("eventType", "CONNECT").findAllSorted("time", true);
        if (results.size() > 0){
            return results.last();
        } else {
            return null;
        }
    }

    public static void saveConnectDevice(Context context, BluetoothDevice device){
        Realm realm = getRealm(context);
        realm.beginTransaction();
        EventModel eventModel = new EventModel();
        eventModel.setDeviceName(device.getName());
        eventModel.setDeviceAddress(device.getAddress());
        // A connect record stores "CONNECT" as both its param and its type.
        eventModel.setEventParam("CONNECT");
        eventModel.setEventType("CONNECT");
        eventModel.setTime(System.currentTimeMillis());
        realm.copyToRealm(eventModel);
        Log.d("RESTORE", "save device");
        realm.commitTransaction();
    }

    public static void saveEvent(Context context, BluetoothDevice device, String eventType, String data, String extra){
        Realm realm = getRealm(context);
        realm.beginTransaction();
        // This list includes OTHER_EVENT entries and is newest first, so index 0 is the latest
        // stored event of any type.
        List<EventModel> events = getAllEvents(context);
        // Skip the event if it repeats the most recent one
        if (!events.isEmpty()){
            EventModel lastEvent = events.get(0);
            // Example: if the newest event is BATTERY with "80", another BATTERY "80" is skipped,
            // but BATTERY "70" is stored. The commit closes the transaction opened above.
            if (lastEvent.getEventType().equals(eventType) && lastEvent.getEventParam().equals(data)){
                realm.commitTransaction();
                return;
            }
        }
        EventModel eventModel = new EventModel();
        eventModel.setDeviceName(device.getName());
        eventModel.setDeviceAddress(device.getAddress());
        eventModel.setEventParam(data);
        eventModel.setEventType(eventType);
        eventModel.setTime(System.currentTimeMillis());
        eventModel.setExtraOptions(extra);
        realm.copyToRealm(eventModel);
        Log.d("RESTORE", "save event " + eventType);
        realm.commitTransaction();
    }

    public static void saveDisconnectDevice(Context context, BluetoothDevice device){
        Realm realm = getRealm(context);
        realm.beginTransaction();
        // The new record's name and address come from the latest CONNECT-type record.
        EventModel eventModel = getLastConnectEvents(context);
        // With no earlier record nothing is stored; the commit still closes the open transaction.
        if (eventModel == null){
            realm.commitTransaction();
            return;
        }
        EventModel disconnectModel = new EventModel();
        disconnectModel.setDeviceName(eventModel.getDeviceName());
        disconnectModel.setDeviceAddress(eventModel.getDeviceAddress());
        disconnectModel.setEventParam("DISCONNECT");
        // Disconnects share the CONNECT type and differ only by the "DISCONNECT" param.
        disconnectModel.setEventType("CONNECT");
        disconnectModel.setTime(System.currentTimeMillis());
        realm.copyToRealm(disconnectModel);
        Log.d("RESTORE", "save device");
        realm.commitTransaction();
    }

    public static List<EventModel> getAllEvents(Context context){
        List<EventModel> list = new ArrayList<>();
        Realm realm = getRealm(context);
        // Unlike the instance version, this query keeps every event type, OTHER_EVENT included.
        RealmResults<EventModel> results = realm.where(EventModel.class).findAllSorted("time", false);

        for (EventModel model : results){
            list.add(model);
        }
        return list;
    }

    public static String eventsToString(Context context) {
        JSONArray jsonArray = new JSONArray();
        int i = 0;
        for (EventModel eventModel : getAllEvents(context)){
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("name", eventModel.getDeviceName());
                jsonObject.put("address", eventModel.getDeviceAddress());
                jsonObject.put("type", eventModel.getEventType());
                jsonObject.put("param", eventModel.getEventParam());
                jsonObject.put("extra", eventModel.getExtraOptions());
                jsonObject.put("time", eventModel.getTime());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
            i++;
            // i reaches 51 right after the 51st object is added, which triggers the break, so the
            // array holds at most the 51 newest events.
            if (i > 50){
                break;
            }
        }
        return jsonArray.toString();
    }
}
