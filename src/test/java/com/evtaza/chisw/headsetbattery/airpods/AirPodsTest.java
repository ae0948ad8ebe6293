/*
 * Robolectric tests of the AirPods path. They cover byte decoding, a scan result reaching a state
 * broadcast and the widget, the 30 s throttle, scanning stopping on destroy, short and weak
 * records being filtered out, and the notification text. All tests share the App from
 * RuntimeEnvironment. Helpers build a synthetic advertisement and ScanResult, route widget
 * provider updates through a proxy, and pick state broadcasts out of everything sent.
 */
package com.evtaza.chisw.headsetbattery.airpods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.android.internal.appwidget.IAppWidgetService;

import com.evtaza.chisw.headsetbattery.Await;
import com.evtaza.chisw.headsetbattery.HeadsetWidgetAirpodsProvider;
import com.evtaza.chisw.headsetbattery.R;
import com.evtaza.chisw.headsetbattery.airpods.service.AirPodsBluetoothService;
import com.evtaza.chisw.headsetbattery.core.App;
import com.evtaza.chisw.headsetbattery.core.NotificationsManager;
import com.evtaza.chisw.headsetbattery.domain.model.EventDomainModel;
import com.evtaza.chisw.headsetbattery.models.airpods.AirPodsHelper;
import com.evtaza.chisw.headsetbattery.models.airpods.State;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

@RunWith(RobolectricTestRunner.class)
public class AirPodsTest {

    private final App app = (App) RuntimeEnvironment.getApplication();

    /**
     * The expected values fix the nibble-to-percent mapping: 8 gives 85, 7 gives 75, 5 gives 55, 3
     * gives 35, 10 gives 100, and 15 gives -1.
     */
    @Test
    public void parseStateReadsPodsCaseAndSwap() {
        // Bit 5 set: left pod in the high nibble; case in the low nibble of the third byte.
        assertEquals(new State(85, 75, 55), AirPodsHelper.INSTANCE.parseState((byte) 0x20, (byte) 0x87, (byte) 0xa5));
        // Bit 5 clear: the pods swap.
        assertEquals(new State(75, 85, 100), AirPodsHelper.INSTANCE.parseState((byte) 0x00, (byte) 0x87, (byte) 0x0a));
        // A nibble beyond 10 is an unknown level.
        assertEquals(new State(-1, 35, -1), AirPodsHelper.INSTANCE.parseState((byte) 0x20, (byte) 0xf3, (byte) 0x0f));
    }

    @Test
    public void scanResultReachesBroadcastAndWidget() throws Exception {
        // runBlocking drives the suspend save from Java. The event's address is the same one
        // result() puts on every scan result.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> app.getDeviceEventRepository()
                .saveDeviceConnectionEvent(new EventDomainModel(0L, "AirPods", "AC:BC:32:00:00:01", "", "", "", 0L), cont));
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // Hooked before the widget is created, so every later provider update goes through the
        // proxy.
        hostProviderUpdates(manager);
        ShadowAppWidgetManager widgets = shadowOf(manager);
        int widgetId = widgets.createWidget(HeadsetWidgetAirpodsProvider.class, R.layout.widget_airpods);
        // Placing the widget must already have logged install_widget with Widget set to Airpods.
        assertTrue(FirebaseAnalytics.getInstance(app).getLoggedEvents().stream()
                .anyMatch(e -> e.first.equals("install_widget") && "Airpods".equals(e.second.getString("Widget"))));
        ScanCallback callback = startService();

        // RSSI -70 is accepted here, while the weak-record test sends -71 and expects nothing.
        callback.onScanResult(CALLBACK_TYPE_ALL_MATCHES, result(record(31), -70));

        assertEquals(1, stateBroadcasts().size());
        // The record's bytes 0x20, 0x87 and 0xa5 are the first parseState case, so the state is
        // 85, 75 and 55.
        assertEquals(new State(85, 75, 55), stateBroadcasts().get(0).getParcelableExtra(AirPodsBluetoothService.EXTRA_STATE_MODEL));
        View view = widgets.getViewFor(widgetId);
        // The widget change reaches the view only after posted work runs, so Await idles the
        // looper until it shows up.
        assertTrue(Await.until(() -> view.findViewById(R.id.llShowAirPodsConnection).getVisibility() == View.VISIBLE, 5000));
        assertEquals("85%", ((TextView) view.findViewById(R.id.tvLeftAirpods)).getText().toString());
        assertEquals("75%", ((TextView) view.findViewById(R.id.tvRightAirpods)).getText().toString());
        // An update without a state, the headset still connected, leaves the widget as it is.
        HeadsetWidgetAirpodsProvider.Companion.sendIntentUpdate(app);
        assertFalse(Await.until(() -> blanked, 1000));

        // A later result waits out the 30 s throttle.
        byte[] later = record(31);
        // Index 10 is the pods byte: 0x65 gives left 6, so 65, and right 5, so 55. The case byte
        // is unchanged, so 55.
        later[10] = 0x65;
        callback.onScanResult(CALLBACK_TYPE_ALL_MATCHES, result(later, -60));
        shadowOf(Looper.getMainLooper()).idle();
        // Still one broadcast after idling: the second result is held, not sent.
        assertEquals(1, stateBroadcasts().size());
        // Once 30 s of looper time pass, the held result goes out as the second broadcast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(new State(65, 55, 55), stateBroadcasts().get(1).getParcelableExtra(AirPodsBluetoothService.EXTRA_STATE_MODEL));
    }

    @Test
    public void destroyedServiceStopsScanningAndDropsThePendingUpdate() {
        // create alone is enough for the service to have registered a scan callback with the
        // scanner.
        ServiceController<AirPodsBluetoothService> service = Robolectric.buildService(AirPodsBluetoothService.class).create();
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        ScanCallback callback = scanner.getScanCallbacks().iterator().next();
        // Two results back to back: the first is broadcast at once, and the second is held by the
        // throttle.
        callback.onScanResult(CALLBACK_TYPE_ALL_MATCHES, result(record(31), -60));
        callback.onScanResult(CALLBACK_TYPE_ALL_MATCHES, result(record(31), -60));
        service.destroy();
        // Destroy must unregister the callback and drop the held result, so the count stays at one
        // after 30 s.
        assertTrue(scanner.getScanCallbacks().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(1, stateBroadcasts().size());
    }

    @Test
    public void shortOrWeakRecordSendsNothing() {
        ScanCallback callback = startService();
        // record(11) stops before index 11, the case byte. The next call sends a full record at
        // -71 dBm.
        callback.onScanResult(CALLBACK_TYPE_ALL_MATCHES, result(record(11), -60));
        callback.onScanResult(CALLBACK_TYPE_ALL_MATCHES, result(record(31), -71));
        shadowOf(Looper.getMainLooper()).idle();
        // No broadcast of any action may have been sent.
        assertTrue(shadowOf((Application) app).getBroadcastIntents().isEmpty());
    }

    @Test
    public void airPodsNotificationShowsKnownLevels() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // An unknown left level leaves the first line empty, and the case level never appears in
        // the text.
        NotificationsManager.createAirPodsNotification(app, new State(-1, 45, 55), "AirPods");
        assertEquals("\nRight earphone: 45%", notificationText(manager));
        NotificationsManager.createAirPodsNotification(app, new State(95, 45, 55), "AirPods");
        assertEquals("Left earphone: 95%\nRight earphone: 45%", notificationText(manager));
        NotificationsManager.createAirPodsNotification(app, new State(-1, -1, -1), "AirPods");
        assertEquals("\n", notificationText(manager));
        // The same levels again are not posted anew.
        NotificationsManager.deleteNotification(app);
        // The pods are -1 and -1 as in the previous call and only the case level differs, so
        // nothing is posted even though the old notification was deleted.
        NotificationsManager.createAirPodsNotification(app, new State(-1, -1, 55), "AirPods");
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    /**
     * Set by the widget proxy when a provider update arrives without views; as an instance field
     * it starts false for each test.
     */
    private boolean blanked;

    // The host's widget service, which Robolectric leaves out: an update for a provider reaches
    // each of its placed widgets; null views, which the shadow takes not, would blank them.
    private void hostProviderUpdates(AppWidgetManager manager) throws Exception {
        // Reflection swaps the manager's private mService for a proxy, so the field name must
        // match the platform class.
        Field service = AppWidgetManager.class.getDeclaredField("mService");
        service.setAccessible(true);
        service.set(manager, Proxy.newProxyInstance(IAppWidgetService.class.getClassLoader(),
                new Class<?>[]{IAppWidgetService.class}, (proxy, method, args) -> {
                    // args[0] is the provider and args[1] its views; non-null views are applied to
                    // every placed widget id of that provider through the shadow.
                    if (method.getName().equals("updateAppWidgetProvider") && args[1] != null) {
                        manager.updateAppWidget(manager.getAppWidgetIds((ComponentName) args[0]), (RemoteViews) args[1]);
                    } else if (method.getName().equals("updateAppWidgetProvider")) {
                        blanked = true;
                    }
                    return null;
                }));
    }

    private ScanCallback startService() {
        Robolectric.buildService(AirPodsBluetoothService.class).create();
        // Returns the first registered callback; iterator().next() throws NoSuchElementException
        // if creating the service registered none.
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().iterator().next();
    }

    // Apple proximity advertisement: status 0x20 (left pod high), pods 0x87, case 0xa5.
    private static byte[] record(int length) {
        byte[] bytes = new byte[length];
        // Indices 9, 10 and 11 are the status, pods and case bytes; every byte past the head stays
        // zero.
        byte[] head = {0x1e, (byte) 0xff, 0x4c, 0x00, 0x07, 0x19, 0x01, 0x0f, 0x20, 0x20, (byte) 0x87, (byte) 0xa5};
        // Math.min lets a short length cut the head, so record(11) ends just before the case byte.
        System.arraycopy(head, 0, bytes, 0, Math.min(length, head.length));
        return bytes;
    }

    private static ScanResult result(byte[] record, int rssi) {
        // The same address as the saved connection event, with timestamp 0.
        return new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AC:BC:32:00:00:01"),
                ScanRecord.parseFromBytes(record), rssi, 0L);
    }

    private List<Intent> stateBroadcasts() {
        // Takes every broadcast the app has sent so far in this test and keeps those with the
        // state action, in send order.
        return shadowOf((Application) app).getBroadcastIntents().stream()
                .filter(i -> AirPodsBluetoothService.INTENT_STATE_MODEL.equals(i.getAction()))
                .collect(Collectors.toList());
    }

    private static String notificationText(NotificationManager manager) {
        // Looks the notification up by null tag and this fixed id, and checks the title on every
        // read.
        Notification notification = shadowOf(manager).getNotification(null, 1322132132);
        assertEquals("AirPods", notification.extras.getString(Notification.EXTRA_TITLE));
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }
}
