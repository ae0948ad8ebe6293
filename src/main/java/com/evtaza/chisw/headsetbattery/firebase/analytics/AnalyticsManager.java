package com.evtaza.chisw.headsetbattery.firebase.analytics;

import com.evtaza.chisw.headsetbattery.models.analytics.AnalyticsModel;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

/**
 * Reports the phone and headset seen by the app to the Firebase Realtime Database: each report is
 * a new entry under "devices".
 */
public class AnalyticsManager {

    private final DatabaseReference devices = FirebaseDatabase.getInstance().getReference("devices");

    public void addDevice(AnalyticsModel model) {
        devices.push().setValue(model);
    }
}
