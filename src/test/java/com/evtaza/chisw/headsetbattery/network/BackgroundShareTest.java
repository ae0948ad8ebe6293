package com.evtaza.chisw.headsetbattery.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DialogFragment;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;


import com.evtaza.chisw.headsetbattery.Await;
import com.evtaza.chisw.headsetbattery.R;
import com.evtaza.chisw.headsetbattery.core.App;
import com.evtaza.chisw.headsetbattery.core.HeadsetReceiver;
import com.evtaza.chisw.headsetbattery.core.SharedHelper;
import com.evtaza.chisw.headsetbattery.domain.model.EventDomainModel;
import com.evtaza.chisw.headsetbattery.restore.RestoreManager;
import com.evtaza.chisw.headsetbattery.ui.activity.SettingsActivity;
import com.evtaza.chisw.headsetbattery.ui.dialog.ShareDeviceModelDialog;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import parseserver.LocalParseServer;

/**
 * The once-a-day share of job 13, started as the app starts it: the battery alarm reaches
 * HeadsetReceiver, which asks SharedHelper.isShareInBg and hands over to NetworkManager; the Parse
 * SDK talks to the stand-in server on 127.0.0.1:1337.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundShareTest {

    private static final String MAC = "00:11:22:33:44:55";
    private static final long HOUR = 3600000L;

    private App app;
    private LocalParseServer server;

    @Before
    public void setUp() {
        app = (App) RuntimeEnvironment.getApplication();
        // A device grants this normal permission at install; Robolectric does not. Parse checks it
        // once, at the first initialize in the JVM, to start the command queue of saveEventually.
        // BLUETOOTH_CONNECT: the alarm's battery read asks the device for its UUIDs.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.BLUETOOTH_CONNECT);
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    @Test
    public void firstShareCreatesTheObjectAndTheNextDayUpdatesIt() throws Exception {
        startServer();
        storeEvents(10);
        alarm();
        assertTrue(Await.until(() -> SharedHelper.lastShareInBG(app) > 0, 10000));
        List<Map<String, Object>> objects = server.objects("device_info");
        assertEquals(1, objects.size());
        Map<String, Object> shared = objects.get(0);
        assertEquals("Headset X", shared.get("device_name"));
        assertEquals(MAC, shared.get("device_mac"));
        assertEquals(exportedJson(), shared.get("extra_params"));
        assertEquals(10, new JSONArray((String) shared.get("extra_params")).length());

        setLastShare(System.currentTimeMillis() - 25 * HOUR);
        storeEvents(1);
        long before = SharedHelper.lastShareInBG(app);
        alarm();
        assertTrue(Await.until(() -> SharedHelper.lastShareInBG(app) > before, 10000));
        objects = server.objects("device_info");
        assertEquals(1, objects.size());
        assertEquals(shared.get("objectId"), objects.get(0).get("objectId"));
        assertEquals(11, new JSONArray((String) objects.get(0).get("extra_params")).length());
    }

    /** The older share dialog: its answer comes after the user has left the screen. */
    @Test
    public void shareDialogReportsAfterItsScreenIsGone() throws Exception {
        startServer();
        BluetoothDevice device = app.getSystemService(BluetoothManager.class).getAdapter().getRemoteDevice(MAC);
        shadowOf(device).setName("Headset X");
        RestoreManager.saveEvent(app, device, "BATTERY", "5", "");
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
        new ShareDeviceModelDialog().show(screen.get().getFragmentManager(), "share");
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) screen.get().getFragmentManager().findFragmentByTag("share")).getDialog()
                .findViewById(R.id.cancel_color_picker_dialog_btn).performClick();
        screen.pause().stop().destroy();
        assertTrue(Await.until(() -> "Your device is shared".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(MAC, server.objects("device_info").get(0).get("device_mac"));
    }

    @Test
    public void nineEventsAreNotShared() throws Exception {
        startServer();
        storeEvents(9);
        alarm();
        Await.until(() -> false, 2000);
        assertEquals(0, server.objects("device_info").size());
        assertEquals(0, SharedHelper.lastShareInBG(app));
    }

    @Test
    public void nothingIsSentWithTheSettingOffOrWithinADay() throws Exception {
        startServer();
        storeEvents(10);
        app.getSharedHelper().setShareInBg(false);
        alarm();
        app.getSharedHelper().setShareInBg(true);
        setLastShare(System.currentTimeMillis() - 23 * HOUR);
        alarm();
        Await.until(() -> false, 2000);
        assertEquals(0, server.objects("device_info").size());
    }

    @Test
    public void unreachableServerLeavesTheShareTimeUnmarked() throws Exception {
        storeEvents(10);
        alarm();
        // The SDK retries the query 4 times after d, 2d, 4d and 8d, d drawn from 1-2 s, so it
        // reports the failure within 30 s; waiting it out keeps the attempt out of later tests.
        Await.until(() -> false, 35000);
        assertEquals(0, SharedHelper.lastShareInBG(app));
    }

    private void startServer() throws Exception {
        server = new LocalParseServer();
        server.start(1337);
    }

    /** Stores connects and disconnects in turn (both are CONNECT-type events). */
    private void storeEvents(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            EventDomainModel event = new EventDomainModel(0, "Headset X", MAC, "", "", "",
                    System.currentTimeMillis());
            boolean connect = i % 2 == 0;
            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> connect
                    ? app.getDeviceEventRepository().saveDeviceConnectionEvent(event, continuation)
                    : app.getDeviceEventRepository().saveDeviceDisconnectEvent(event, continuation));
        }
    }

    private String exportedJson() throws Exception {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) ->
                app.getDeviceEventRepository().fetchAllEventsInJsonString(continuation));
    }

    /** The battery alarm HeadSetBatteryReader schedules; the device has no UUIDs, so no read. */
    private void alarm() {
        BluetoothDevice device = app.getSystemService(BluetoothManager.class).getAdapter()
                .getRemoteDevice(MAC);
        app.sendBroadcast(new Intent(app, HeadsetReceiver.class)
                .setAction(HeadsetReceiver.ACTION_UPDATE_BATTERY)
                .addCategory("android.bluetooth.headset.intent.category.companyid.85")
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void setLastShare(long time) {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("last_share_in_bg", time).commit();
    }
}
