/*
 * Builds the app-wide objects in onCreate, wiring the repository to the database's device and
 * event DAOs, then migrates stored preferences when the installed version code is newer than the
 * one last recorded. Other components reach these objects by casting the application context to
 * App and calling the getters, as the battery reader does to save events.
 */
package com.evtaza.chisw.headsetbattery.core;

import android.app.Application;
import android.content.pm.PackageManager;

import androidx.room.Room;

import com.evtaza.chisw.headsetbattery.data.db.HeadsetDataBase;
import com.evtaza.chisw.headsetbattery.data.repository.DeviceEventRepositoryImpl;
import com.evtaza.chisw.headsetbattery.domain.repository.DeviceEventRepository;
import com.evtaza.chisw.headsetbattery.firebase.analytics.AnalyticsManager;
import com.evtaza.chisw.headsetbattery.restore.RestoreManager;

/**
 * Process-wide holder of the preferences helper, analytics manager, Room database, event
 * repository and the older version's restore manager. Each is created once in onCreate.
 */
public class App extends Application {

    private SharedHelper mSharedHelper;
    private AnalyticsManager analyticsManager;
    private HeadsetDataBase headsetDataBase;
    private DeviceEventRepository deviceEventRepository;
    private RestoreManager restoreManager;

    @Override
    public void onCreate() {
        super.onCreate();
        mSharedHelper = new SharedHelper(this);
        analyticsManager = new AnalyticsManager();
        // The database file is named headset_data_base; Room opens it on first access, not here.
        headsetDataBase = Room.databaseBuilder(this, HeadsetDataBase.class, "headset_data_base")
                .build();
        // Built after the database because it takes both DAOs from it.
        deviceEventRepository = new DeviceEventRepositoryImpl(headsetDataBase.deviceDao(), headsetDataBase.eventDao());
        restoreManager = new RestoreManager(this);
        // Runs last, once mSharedHelper exists, because the migration reads and writes through it.
        checkVersion();
    }

    public SharedHelper getSharedHelper() {
        return mSharedHelper;
    }

    public AnalyticsManager getAnalyticsManager() {
        return analyticsManager;
    }

    public HeadsetDataBase getHeadsetDataBase() {
        return headsetDataBase;
    }

    public DeviceEventRepository getDeviceEventRepository() {
        return deviceEventRepository;
    }

    public RestoreManager getRestoreManager() {
        return restoreManager;
    }

    /**
     * A stored version of 0 (never set) or any lower code counts as an upgrade. The kept settings
     * are read before clear() wipes every key, then written back. The location-permission dialog
     * is switched back on, and every other key returns to its default. The new version is stored
     * last because clear() removes it too.
     */
    private void checkVersion() {
        try {
            if (getSharedHelper().version() < getPackageManager()
                    .getPackageInfo(getPackageName(), 0).versionCode) {
                int widgetColor = mSharedHelper.getWidgetColor();
                boolean showNotification = mSharedHelper.isShowNotification();
                boolean showStartDialogForReconnect = mSharedHelper.isShowStartDialogForReconnect();
                boolean soundNotification = mSharedHelper.isSoundNotification();
                mSharedHelper.clear();
                mSharedHelper.setWidgetColor(widgetColor);
                mSharedHelper.setShowNotification(showNotification);
                mSharedHelper.setShowStartDialogForReconnect(showStartDialogForReconnect);
                mSharedHelper.setShowDialogForLocationPermission(true);
                mSharedHelper.setSoundNotification(soundNotification);
                mSharedHelper.setVersion(getPackageManager()
                        .getPackageInfo(getPackageName(), 0).versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, no migration happens and the preferences stay as they
            // are.
            e.printStackTrace();
        }
    }
}
