/*
 * Checks what App.onCreate does with saved settings across process starts, measured against the
 * manifest versionCode of 1. restart builds a second App on the first one's base context and runs
 * onCreate, so it reads the same stored preferences. While the stored version matches, background
 * sharing and the location dialog keep their false values. Once the version is set to 0, the
 * restart keeps the widget colour and the notification, reconnect and sound settings, and resets
 * the location dialog and background sharing to true.
 */
package com.evtaza.chisw.headsetbattery.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** App start: the version check on a later start of the process (manifest versionCode 1). */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private static SharedHelper restart() {
        App app = new App();
        shadowOf(app).callAttach(((App) RuntimeEnvironment.getApplication()).getBaseContext());
        app.onCreate();
        return app.getSharedHelper();
    }

    @Test
    public void upgradeKeepsOnlyTheNamedSettings() {
        SharedHelper prefs = ((App) RuntimeEnvironment.getApplication()).getSharedHelper();
        assertEquals(1, prefs.version());
        prefs.setWidgetColor(Color.RED);
        prefs.setShowNotification(false);
        prefs.setShowStartDialogForReconnect(false);
        prefs.setSoundNotification(false);
        prefs.setShowDialogForLocationPermission(false);
        prefs.setShareInBg(false);

        prefs = restart();
        assertFalse(prefs.isShareInBg());
        assertFalse(prefs.isShowDialogForLocationPermission());

        // A stored version below the manifest's sends the next start through the upgrade path,
        // which then stores version 1.
        prefs.setVersion(0);
        prefs = restart();
        assertEquals(1, prefs.version());
        assertEquals(Color.RED, prefs.getWidgetColor());
        assertFalse(prefs.isShowNotification());
        assertFalse(prefs.isShowStartDialogForReconnect());
        assertFalse(prefs.isSoundNotification());
        assertTrue(prefs.isShowDialogForLocationPermission());
        assertTrue(prefs.isShareInBg());
    }
}
