/*
 * Broadcasts Bluetooth connection, vendor, battery-change and battery-update intents at the app
 * and checks what it leaves behind: rows in event_entity, the posted notification, the views
 * pushed to the medium and small widgets, and scheduled alarms. RfcommDevice hands every device
 * one shared socket whose input a test fills beforehand and whose output it reads back, while
 * PushedWidget keeps the last views pushed for each provider class. setUp resets the socket and
 * the captured medium view before each test. Work that finishes off the test thread is waited for
 * with Await.until, which takes a condition and a limit in milliseconds, and its boolean result is
 * asserted.
 */
package com.evtaza.chisw.headsetbattery.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelUuid;
import android.view.View;
import android.widget.RemoteViews;
import android.util.Pair;
import android.widget.TextView;

import com.evtaza.chisw.headsetbattery.Await;
import com.evtaza.chisw.headsetbattery.HeadsetWidgetMediumProvider;
import com.evtaza.chisw.headsetbattery.HeadsetWidgetProvider;
import com.evtaza.chisw.headsetbattery.R;
import com.evtaza.chisw.headsetbattery.bt.BatteryBroadcastScanner;
import com.evtaza.chisw.headsetbattery.core.App;
import com.evtaza.chisw.headsetbattery.core.HeadsetReceiver;
import com.evtaza.chisw.headsetbattery.models.BatteryModel;
import com.evtaza.chisw.headsetbattery.ui.activity.main.MainActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HeadsetEventsTest.RfcommDevice.class, HeadsetEventsTest.PushedWidget.class})
public class HeadsetEventsTest {

    /** Robolectric shadows only the secure RFCOMM call; the reader opens the insecure one. */
    @Implements(BluetoothDevice.class)
    public static class RfcommDevice extends ShadowBluetoothDevice {
        /**
         * Static so that tests can reach the one socket that every shadowed device returns; setUp
         * replaces it with a new instance before each test, so stream contents never carry over.
         */
        static BluetoothSocket socket;

        @Implementation
        protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) {
            // The UUID is ignored, so the same socket serves whichever service record the reader
            // asks for.
            return socket;
        }
    }

    /** Keeps the views a provider pushes to all its instances, which Robolectric drops. */
    @Implements(AppWidgetManager.class)
    public static class PushedWidget extends ShadowAppWidgetManager {
        /**
         * Holds the last views pushed to all instances of the medium provider; text() waits for
         * this to become non-null.
         */
        static RemoteViews medium;
        /**
         * Holds the last views pushed to all instances of the small provider, which smallTitle
         * reads.
         */
        static RemoteViews small;

        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Matching is by the class name of the provider component, and pushes for any other
            // provider are dropped.
            if (provider.getClassName().equals(HeadsetWidgetMediumProvider.class.getName())) medium = views;
            if (provider.getClassName().equals(HeadsetWidgetProvider.class.getName())) small = views;
        }
    }

    private App app;
    private BluetoothDevice device;
    private ShadowBluetoothDevice shadowDevice;

    @Before
    public void setUp() {
        // Robolectric's application is cast to App to reach its settings helper, its event
        // database and the system services.
        app = (App) RuntimeEnvironment.getApplication();
        // Granted so the app's Bluetooth calls run under the permission Android requires for them.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // The battery-update path consults this setting before a background share, so switching it
        // off keeps these tests from starting one.
        app.getSharedHelper().setShareInBg(false);
        // Every broadcast below carries this one device as EXTRA_DEVICE.
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowDevice = Shadow.extract(device);
        // The name "Buds" and the level 80 are what the notification title and the first widget
        // and notification texts show.
        shadowDevice.setName("Buds");
        shadowDevice.setBatteryLevel(80);
        // Each test gets a fresh socket, because the failing-connect test closes its socket and
        // that must not affect the other tests.
        RfcommDevice.socket = Shadow.newInstanceOf(BluetoothSocket.class);
        // Cleared so that text() waits for a view pushed during this test instead of reading one
        // left from an earlier test.
        PushedWidget.medium = null;
    }

    @Test
    public void connectAndDisconnect() throws Exception {
        send(BluetoothDevice.ACTION_ACL_CONNECTED);
        // A connect is stored as type CONNECT with param CONNECT, which events() joins into
        // "CONNECT:CONNECT".
        assertTrue(Await.until(() -> events().contains("CONNECT:CONNECT"), 5000));
        // The device's battery level of 80 appears unchanged in the notification text.
        assertEquals("Battery level 80%", notificationText());
        assertEquals("Buds", text(R.id.widget_text));
        assertEquals("80%", text(R.id.tvCount));

        shadowDevice.setBatteryLevel(-1);
        // The disconnect is stored as CONNECT:DISCONNECT, the notification is removed, and the
        // medium widget falls back to "Disconnected".
        send(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        assertTrue(Await.until(() -> events().contains("CONNECT:DISCONNECT"), 5000));
        assertEquals(0, notifications().size());
        assertEquals("Disconnected", text(R.id.widget_text));
    }

    @Test
    public void vendorBatteryEventStoredUnlessMalformed() throws Exception {
        // Three vendor events are sent: one without the "BATTERY" tag, one whose level is a
        // String, and one well-formed; only the last is stored.
        sendVendor(5, 11);
        sendVendor("BATTERY", "7", 11);
        sendVendor("BATTERY", 6, 11, 461, 0);
        assertTrue(Await.until(() -> events().contains("BATTERY:6"), 5000));
        // The whole table holds exactly one row, which shows the two malformed events stored
        // nothing.
        assertEquals("[BATTERY:6]", events().toString());
        // The test expects the stored level 6 to read as 70% in the notification.
        assertEquals("Battery level 70%", notificationText());
    }

    @Test
    public void batteryAlarmReadsSocket() throws Exception {
        // The adapter is enabled and the device is given a UUID so that the battery update goes on
        // to open an RFCOMM socket.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowDevice.setUuids(new ParcelUuid[]{ParcelUuid.fromString("0000111e-0000-1000-8000-00805f9b34fb")});
        // The reader must skip the leading "OK" line and take level 5 from the ACCEV line; the
        // assertions below expect that as BATTERY:5 and 60%.
        shadowOf(RfcommDevice.socket).getInputStreamFeeder().write("OK\r\nAT+IPHONEACCEV=2,1,5,2,0\r\n".getBytes());
        app.sendBroadcast(new Intent(HeadsetReceiver.ACTION_UPDATE_BATTERY).setClass(app, HeadsetReceiver.class)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        // Both conditions are awaited because the next alarm is scheduled only after the reading
        // is stored.
        assertTrue(Await.until(() -> events().contains("BATTERY:5") && !alarms().isEmpty(), 5000));
        assertEquals("Battery level 60%", notificationText());
        assertEquals("60%", text(R.id.tvCount));
        InputStream sent = shadowOf(RfcommDevice.socket).getOutputStreamSink();
        // What the reader wrote to the socket must include the XAPL command; available() limits
        // the read to bytes already sent.
        assertTrue(new String(sent.readNBytes(sent.available())).contains("+XAPL=iPhone,7"));
        // Exactly one alarm is set, and its PendingIntent repeats the same battery-update
        // broadcast for the same device.
        assertEquals(1, alarms().size());
        Intent next = shadowOf(alarms().get(0).operation).getSavedIntent();
        assertEquals(HeadsetReceiver.ACTION_UPDATE_BATTERY, next.getAction());
        assertEquals(device, next.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
    }

    @Test
    public void socketThatFailsToConnectIsNotRead() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Both UUIDs get the same refused socket from RfcommDevice.
        shadowDevice.setUuids(new ParcelUuid[]{ParcelUuid.fromString("0000111e-0000-1000-8000-00805f9b34fb"),
                ParcelUuid.fromString("00001108-0000-1000-8000-00805f9b34fb")});
        // Robolectric's socket fails its connect, with this exception, once it is closed.
        shadowOf(RfcommDevice.socket).setConnectException(new IOException("refused"));
        RfcommDevice.socket.close();
        // Data is queued anyway, so a stored event would show that the socket had been read
        // despite the failed connect.
        shadowOf(RfcommDevice.socket).getInputStreamFeeder().write("AT+IPHONEACCEV=2,1,5,2,0\r\n".getBytes());
        app.sendBroadcast(new Intent(HeadsetReceiver.ACTION_UPDATE_BATTERY).setClass(app, HeadsetReceiver.class)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        // Nothing may be stored within 3 s; assertFalse expects the wait to time out.
        assertFalse(Await.until(() -> !events().isEmpty(), 3000));
        // A failed connect leaves no follow-up alarm.
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void silentSocketStoresNothing() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowDevice.setUuids(new ParcelUuid[]{ParcelUuid.fromString("0000111e-0000-1000-8000-00805f9b34fb")});
        app.sendBroadcast(new Intent(HeadsetReceiver.ACTION_UPDATE_BATTERY).setClass(app, HeadsetReceiver.class)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        Await.until(() -> false, 3500); // past the reader's 2.5 s timeout
        // The feeder stays open until after the wait, so during the wait the reader gets no bytes
        // and no end of stream.
        shadowOf(RfcommDevice.socket).getInputStreamFeeder().close();
        // With no reply before the timeout, no event, notification or alarm follows.
        assertTrue(events().isEmpty());
        assertEquals(0, notifications().size());
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void batteryLevelChangedThroughScanner() throws Exception {
        List<String> heard = new ArrayList<>();
        // The scanner's listener records each callback as name:level, so one change to 40 should
        // give exactly "[Buds:40]".
        new BatteryBroadcastScanner((name, level) -> heard.add(name + ":" + level)).start(app);
        shadowDevice.setBatteryLevel(40);
        send(BatteryBroadcastScanner.ACTION_BATTERY_LEVEL_CHANGED);
        // The same broadcast also reaches the app's own handling, which stores BATTERY:40 and
        // updates the widget and the notification.
        assertTrue(Await.until(() -> events().contains("BATTERY:40"), 5000));
        assertEquals("[Buds:40]", heard.toString());
        assertEquals("40%", text(R.id.tvCount));
        assertEquals("Battery level 40%", notificationText());
    }

    @Test
    public void notificationFollowsSettings() throws Exception {
        // Vendor level 2 selects the 25 status bar icon, and a large icon is attached as well.
        sendVendor("BATTERY", 2, 11);
        Notification shown = notifications().get(0);
        assertEquals(R.drawable.ic_statusbar_battery_25, shown.getSmallIcon().getResId());
        assertTrue(shown.getLargeIcon() != null);

        // With notifications switched off, a connect leaves none, and the one posted above is gone
        // too.
        app.getSharedHelper().setShowNotification(false);
        send(BluetoothDevice.ACTION_ACL_CONNECTED);
        assertEquals(0, notifications().size());
    }

    @Test
    public void smallWidgetTitlesConnectedAndDisconnectedHeadset() {
        // The provider is called directly, without a device extra, and the small widget's title
        // follows the action.
        new HeadsetWidgetProvider().onReceive(app, new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
        assertEquals("HeadSet Battery", smallTitle());
        new HeadsetWidgetProvider().onReceive(app, new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        assertEquals("Disconnect", smallTitle());
    }

    private String smallTitle() {
        // apply inflates the captured RemoteViews into a real view tree so the TextView's text can
        // be read.
        return ((TextView) PushedWidget.small.apply(app, null).findViewById(R.id.tv_title_small)).getText().toString();
    }

    @Test
    public void placedWidgetOpensMainScreen() throws Exception {
        // Placing a widget through the shadow manager triggers the medium provider's update.
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(HeadsetWidgetMediumProvider.class, R.layout.widget_medium_layout);
        List<Pair<String, Bundle>> logged = FirebaseAnalytics.getInstance(app).getLoggedEvents();
        // The newest logged analytics event must be install_widget.
        assertEquals("install_widget", logged.get(logged.size() - 1).first);
        // The first broadcast sent during placement is CREATED_MAIN_APP_WIDGET.
        assertEquals(HeadsetWidgetMediumProvider.CREATED_MAIN_APP_WIDGET, shadowOf(app).getBroadcastIntents().get(0).getAction());
        // The click listener appears only once the provider has set the layout's PendingIntent,
        // which may happen later, so it is awaited before the view is read.
        assertTrue(Await.until(() -> widgets.getViewFor(id).findViewById(R.id.mainWidgetLayout).hasOnClickListeners(), 5000));
        View root = widgets.getViewFor(id);
        // No connect has happened in this test, so the widget shows "Disconnected".
        assertEquals("Disconnected", ((TextView) root.findViewById(R.id.widget_text)).getText().toString());
        root.findViewById(R.id.mainWidgetLayout).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void batteryModelRules() {
        // The vendor args "BATTERY", 3, 11, 200, 1 give 30% and set the critical, charging and
        // full flags.
        BatteryModel vendor = new BatteryModel(new Object[]{"BATTERY", 3, 11, 200, 1});
        assertEquals(30, vendor.getPercentLevel());
        assertTrue(vendor.isCritical() && vendor.isCharging() && vendor.isFullPLT());
        // The int constructor maps 7 to 80% but leaves 55 as 55%, so small values are read on a
        // different scale from percentages.
        BatteryModel level = new BatteryModel(7);
        assertEquals(80, level.getPercentLevel());
        assertFalse(level.isCritical() || level.isCharging());
        // From the ACCEV string, level 9 reads as 100% and the model reports charging.
        BatteryModel accev = new BatteryModel("AT+IPHONEACCEV=2,1,9,2,1");
        assertEquals(100, accev.getPercentLevel());
        assertTrue(accev.isCharging());
        assertEquals(55, new BatteryModel(55).getPercentLevel());
        // A level of 10 counts as critical.
        assertTrue(new BatteryModel(10).isCritical());
    }

    // Broadcasts with the shared device, then idles the main looper so the receivers have run
    // before the test checks anything.
    private void send(String action) {
        app.sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Sends a vendor-specific headset event in the company id category ending in .85, with command
    // +XEVENT and the given args passed as an Object array exactly as written.
    private void sendVendor(Object... args) {
        app.sendBroadcast(new Intent(BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT)
                .addCategory(BluetoothHeadset.VENDOR_SPECIFIC_HEADSET_EVENT_COMPANY_ID_CATEGORY + ".85")
                .putExtra(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_CMD, "+XEVENT")
                .putExtra(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_ARGS, args)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Reads the table directly through Room's open helper, oldest first by event_id, as
    // "type:param" strings.
    private List<String> events() {
        List<String> rows = new ArrayList<>();
        try (Cursor c = app.getHeadsetDataBase().getOpenHelper().getReadableDatabase()
                .query("SELECT event_type, event_param FROM event_entity ORDER BY event_id")) {
            while (c.moveToNext()) rows.add(c.getString(0) + ":" + c.getString(1));
        }
        return rows;
    }

    // Returns the alarms currently scheduled on the shadow AlarmManager.
    private List<ScheduledAlarm> alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    private List<Notification> notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    // Asserts that the first notification's title is the device name and returns its text; it
    // throws if nothing is posted.
    private String notificationText() {
        Notification n = notifications().get(0);
        assertEquals("Buds", n.extras.getString(Notification.EXTRA_TITLE));
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private String text(int viewId) throws Exception {
        // Waits up to 5 s for the medium widget push, then inflates it to read the given view's
        // text.
        assertTrue(Await.until(() -> PushedWidget.medium != null, 5000));
        return ((TextView) PushedWidget.medium.apply(app, null).findViewById(viewId)).getText().toString();
    }
}
