/*
 * Realm needs a public no-argument constructor, which this class gets by declaring none. On a
 * managed object Realm's proxy overrides the accessors, so state must be read and written through
 * the getters and setters, not the fields.
 */
package com.evtaza.chisw.headsetbattery.models;

import io.realm.RealmObject;

/**
 * A headset event kept in Realm by RestoreManager: its type and param, the device's name and
 * address, the time in milliseconds and extra options.
 */
public class EventModel extends RealmObject {

    private String eventType;
    private String eventParam;
    private String deviceName;
    private String deviceAddress;
    private long time;
    private String extraOptions;

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getEventParam() {
        return eventParam;
    }

    public void setEventParam(String eventParam) {
        this.eventParam = eventParam;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getExtraOptions() {
        return extraOptions;
    }

    public void setExtraOptions(String extraOptions) {
        this.extraOptions = extraOptions;
    }
}
