/*
 * Robolectric tests of the main screen. They launch MainActivity, and once the older
 * ui.activity.MainActivity, against seeded event history, a shadowed connected headset, location
 * fixes and preferences. They check the history list, the connection and AirPods panels, analytics
 * reports, the permission, GPS and reconnect dialogs, and the rate-app dialog's launch counting.
 * setUp resets the view-model factory's static and opens the "apprater" preferences. Helpers store
 * events through the repository, set up a headset, and find dialogs by message or fragment tag;
 * asynchronous UI is polled with Await.until under time limits.
 */
package com.evtaza.chisw.headsetbattery.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.evtaza.chisw.headsetbattery.Await;
import com.evtaza.chisw.headsetbattery.R;
import com.evtaza.chisw.headsetbattery.airpods.service.AirPodsBluetoothService;
import com.evtaza.chisw.headsetbattery.core.App;
import com.evtaza.chisw.headsetbattery.domain.model.EventDomainModel;
import com.evtaza.chisw.headsetbattery.domain.repository.DeviceEventRepository;
import com.evtaza.chisw.headsetbattery.models.airpods.State;
import com.evtaza.chisw.headsetbattery.models.analytics.AnalyticsModel;
import com.evtaza.chisw.headsetbattery.restore.RestoreManager;
import com.evtaza.chisw.headsetbattery.ui.activity.main.MainActivity;
import com.evtaza.chisw.headsetbattery.ui.adapter.HistoryAdapter;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * The Application of the current test, fetched anew in setUp because Robolectric creates a new
     * one per test.
     */
    private App app;
    /**
     * The "apprater" preferences holding launch_count, date_firstlaunch and dontshowagain, which
     * the rate tests seed and read directly.
     */
    private SharedPreferences rater;

    @Before
    public void setUp() throws ReflectiveOperationException {
        // AndroidViewModelFactory keeps the first Application it was given in a static; each
        // Robolectric test has a new App, so the factory is dropped to build MainViewModel on it.
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("_instance");
        factory.setAccessible(true);
        // The field is static, so the target object passed to set is null.
        factory.set(null, null);
        app = (App) RuntimeEnvironment.getApplication();
        rater = app.getSharedPreferences("apprater", 0);
    }

    /** Dialog buttons hand their listener on through the main looper. */
    private static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Saves one event for a fixed Jabra address and blocks until the repository finishes. The type
     * and param pick the method: BATTERY goes to saveCustomDeviceEvent; any other type with param
     * CONNECT goes to saveDeviceConnectionEvent; anything else goes to saveDeviceDisconnectEvent.
     * For example, store("CONNECT", "DISCONNECT") calls saveDeviceDisconnectEvent.
     */
    private void store(String type, String param) throws InterruptedException {
        EventDomainModel event = new EventDomainModel(0, "Jabra", "00:11:22:33:44:55", type, param, "", 0);
        DeviceEventRepository repository = app.getDeviceEventRepository();
        // From Java, the suspend block is a lambda that receives the scope and the continuation c,
        // and c must be passed on to the suspending repository call.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> type.equals("BATTERY")
                ? repository.saveCustomDeviceEvent(event, c)
                : param.equals("CONNECT") ? repository.saveDeviceConnectionEvent(event, c)
                : repository.saveDeviceDisconnectEvent(event, c));
    }

    /** A headset at 70% that the HEADSET profile proxy lists as connected. */
    private void connectHeadset(String address, String name) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBatteryLevel(70);
        BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        shadowOf(headset).addConnectedDevice(device);
        // After this, a HEADSET profile proxy request is answered with this headset and its
        // connected device.
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);
        // Scan and connect permissions are granted with fine location, so permission checks for
        // all three pass.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
    }

    /**
     * Returns the showing AlertDialog whose message equals the given string resource, or null. The
     * isShowing check skips dialogs that ShadowDialog still lists after they were dismissed.
     */
    private static AlertDialog alert(int message) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView text = d.findViewById(android.R.id.message);
            if (d.isShowing() && d instanceof AlertDialog && text != null
                    && text.getText().toString().equals(d.getContext().getString(message))) return (AlertDialog) d;
        }
        return null;
    }

    private static DialogFragment fragment(Activity activity, String tag) {
        // Looks in the platform android.app FragmentManager, so only dialog fragments added
        // through it are found.
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    private static boolean rateShown(Activity activity, long millis) throws InterruptedException {
        // True once a RateAppDialog fragment appears within millis; false means it never appeared
        // in that time.
        return Await.until(() -> fragment(activity, "RateAppDialog") != null, millis);
    }

    private static void tapRate(Activity activity, int button) throws InterruptedException {
        tap(fragment(activity, "RateAppDialog").getDialog().findViewById(button));
        // Each rate button must dismiss the dialog: the fragment has to be gone within 5 seconds
        // of the tap.
        assertTrue(Await.until(() -> fragment(activity, "RateAppDialog") == null, 5000));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void mainScreenStartsDisconnectedExplainsThenRequestsLocation() throws Exception {
        MainActivity activity = launch();
        // With no stored events, the empty-history view becoming visible marks the end of loading.
        assertTrue(Await.until(() -> activity.findViewById(R.id.tvEmpty).getVisibility() == View.VISIBLE, 5000));
        assertEquals("Disconnected", text(activity.getWindow().getDecorView(), R.id.device_name));
        // First launch: the explanation comes first, its OK makes the request.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        tap(alert(R.string.description_location_permission_dialog_main).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .containsAll(Arrays.asList(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION)));
        // A second launch must request permissions at once without the explanation alert, so the
        // first answer is remembered.
        MainActivity second = launch();
        assertNotNull(shadowOf(second).getLastRequestedPermission());
        assertNull(alert(R.string.description_location_permission_dialog_main));
    }

    @Test
    public void historyShowsConnectEventsUnderDateHeader() throws Exception {
        // A connect, a disconnect and a battery event are stored, but only the two connection
        // events may become rows.
        store("CONNECT", "CONNECT");
        store("CONNECT", "DISCONNECT");
        store("BATTERY", "80");
        MainActivity activity = launch();
        RecyclerView list = activity.findViewById(R.id.list);
        // Waiting for exactly two rows also shows that the BATTERY event is left out of the list.
        assertTrue(Await.until(() -> list.getChildCount() == 2, 5000));
        View newest = list.getChildAt(0);
        View older = list.getChildAt(1);
        // Newest first: the disconnect stored second is at the top.
        assertEquals("disconnect", text(newest, R.id.item_event_tv));
        assertEquals("connect", text(older, R.id.item_event_tv));
        // Only the first row of a day shows the date header; the second row of the same day hides
        // it.
        assertEquals(View.VISIBLE, newest.findViewById(R.id.ll_date).getVisibility());
        assertEquals("Today", text(newest, R.id.tv_date));
        assertEquals(View.GONE, older.findViewById(R.id.ll_date).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tvEmpty).getVisibility());
    }

    @Test
    public void historyRowReusedForAnotherEventTypeDropsConnectTextAndIcon() {
        // Binds a CONNECT row, then rebinds the same holder to a BATTERY event, so stale text or
        // icon from the first bind would fail the test.
        HistoryAdapter adapter = new HistoryAdapter();
        adapter.setModels(Collections.singletonList(new EventDomainModel(0, "Jabra", "00:11:22:33:44:55", "CONNECT", "CONNECT", "", 0)));
        HistoryAdapter.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals("connect", text(holder.itemView, R.id.item_event_tv));
        adapter.setModels(Collections.singletonList(new EventDomainModel(0, "Jabra", "00:11:22:33:44:55", "BATTERY", "80", "", 0)));
        adapter.onBindViewHolder(holder, 0);
        assertEquals("", text(holder.itemView, R.id.item_event_tv));
        assertNull(((ImageView) holder.itemView.findViewById(R.id.check_uncheck)).getDrawable());
    }

    /** The older, Realm-based main screen: with no cached location the first fresh fix is kept. */
    @Test
    public void olderMainScreenStoresFreshFixOfConnectedHeadset() throws Exception {
        connectHeadset("00:11:22:33:44:55", "Jabra");
        // Also records the headset through RestoreManager, not only in the Bluetooth shadow.
        RestoreManager.saveConnectDevice(app, BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
        Robolectric.buildActivity(com.evtaza.chisw.headsetbattery.ui.activity.MainActivity.class).setup();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.85);
        fix.setLongitude(2.29);
        // Stamped with the current time so the fix is fresh.
        fix.setTime(System.currentTimeMillis());
        // Pushes the fix to the listeners registered on the shadowed LocationManager.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        // Coordinates are stored as strings, so the wait compares "48.85" as text, not as a
        // number.
        assertTrue(Await.until(() -> "48.85".equals(app.getSharedHelper().getLastLocationLatitude()), 5000));
        assertEquals("2.29", app.getSharedHelper().getLastLocationLongitude());
    }

    @Test
    public void connectedHeadsetShowsLevelStopwatchAndStoresLocation() throws Exception {
        connectHeadset("00:11:22:33:44:55", "Jabra");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(50.45);
        fix.setLongitude(30.52);
        fix.setTime(System.currentTimeMillis());
        // Only a cached last known GPS fix is set and no live update is sent, so the stored 50.45
        // must come from that cache.
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        store("CONNECT", "CONNECT");
        MainActivity activity = launch();
        View root = activity.getWindow().getDecorView();
        // 70% is the battery level connectHeadset gave the device.
        assertTrue(Await.until(() -> root.findViewById(R.id.tvCountCharge).getVisibility() == View.VISIBLE
                && text(root, R.id.tvCountCharge).equals("70%"), 5000));
        assertEquals("Connected", text(root, R.id.device_name));
        // The stopwatch must read 00:00:0 and one digit, under ten seconds since connecting.
        assertTrue(Await.until(() -> text(root, R.id.connection_time).matches("00:00:0\\d"), 5000));
        assertTrue(Await.until(() -> "50.45".equals(app.getSharedHelper().getLastLocationLatitude()), 5000));
        assertEquals("30.52", app.getSharedHelper().getLastLocationLongitude());
    }

    @Test
    public void airPodsPanelShowsLevelsAndReportsNewHeadsetOnce() throws Exception {
        connectHeadset("F0:DB:F8:11:22:33", "AirPods Pro");
        store("CONNECT", "CONNECT");
        MainActivity activity = launch();
        View root = activity.getWindow().getDecorView();
        assertTrue(Await.until(() -> root.findViewById(R.id.llShowAirPodsConnection).getVisibility() == View.VISIBLE, 5000));
        // The baseline is taken after the panel shows, so the two broadcasts below must add
        // exactly one report for this headset.
        int before = reports("AirPods Pro");
        for (int i = 0; i < 2; i++) {
            // Two states are sent, with left 80 then 81, right 60 and case -1; waiting for each
            // left value ensures both were handled.
            app.sendBroadcast(new Intent(AirPodsBluetoothService.INTENT_STATE_MODEL)
                    .putExtra(AirPodsBluetoothService.EXTRA_STATE_MODEL, new State(80 + i, 60, -1)));
            String left = (80 + i) + "%";
            assertTrue(Await.until(() -> text(root, R.id.tvCountChargeAirpodsLeft).equals(left), 5000));
        }
        assertEquals("60%", text(root, R.id.tvCountChargeAirpodsRight));
        // A case level of -1 leaves the case percentage invisible rather than showing a value.
        assertEquals(View.INVISIBLE, root.findViewById(R.id.tvCountChargeAirpodsCase).getVisibility());
        assertEquals(before + 1, reports("AirPods Pro"));
    }

    /**
     * Counts the values in the database map that are AnalyticsModel entries for the given
     * headphones name; values of other types are skipped.
     */
    private static int reports(String headset) {
        int count = 0;
        for (Object value : FirebaseDatabase.getInstance().getValues().values()) {
            if (value instanceof AnalyticsModel && ((AnalyticsModel) value).getHeadphones().equals(headset)) count++;
        }
        return count;
    }

    @Test
    public void reconnectAndGpsDialogsRememberTheirAnswers() throws Exception {
        // GPS is disabled so the GPS explanation dialog appears.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity activity = launch();
        assertTrue(Await.until(() -> fragment(activity, "ReconnectDialog") != null, 5000));
        // OK in the reconnect dialog must clear the reconnect flag.
        tap(fragment(activity, "ReconnectDialog").getDialog().findViewById(R.id.ok_dialog_btn));
        assertFalse(app.getSharedHelper().isShowStartDialogForReconnect());
        // The neutral button of the GPS dialog must switch off its flag.
        tap(alert(R.string.description_location_dialog).getButton(DialogInterface.BUTTON_NEUTRAL));
        assertFalse(app.getSharedHelper().isShowDialogForGps());
        assertTrue(Await.until(() -> fragment(activity, "ReconnectDialog") == null, 5000));

        MainActivity second = launch();
        // With both flags off, neither dialog may come back; the 1 s wait is expected to time out.
        assertFalse(Await.until(() -> fragment(second, "ReconnectDialog") != null, 1000));
        // alert scans the dialogs shown by both launches, so none with the GPS message may still
        // be showing.
        assertNull(alert(R.string.description_location_dialog));
    }

    @Test
    public void rateDialogFromThirdLaunchWithBatteryEventAndLaterRestartsCount() throws Exception {
        // A battery event is required before the dialog can show; the first two launches still
        // must not show it.
        store("BATTERY", "80");
        assertFalse(rateShown(launch(), 1000));
        assertFalse(rateShown(launch(), 1000));
        // The third launch is kept as a controller so it can be recreated.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(rateShown(screen.get(), 5000));
        // Rotated: the system re-creates the dialog without the editor show() gave it.
        MainActivity third = screen.recreate().get();
        assertTrue(rateShown(third, 5000));
        // Later must reset launch_count and date_firstlaunch to 0, so the next launch again shows
        // no dialog.
        tapRate(third, R.id.later_rate_dialog_btn);
        assertEquals(0, rater.getLong("launch_count", -1));
        assertEquals(0, rater.getLong("date_firstlaunch", -1));
        assertFalse(rateShown(launch(), 1000));
    }

    @Test
    public void rateDialogNeedsBatteryEventNoStopsAskingYesOpensStoreAndStopsAsking() throws Exception {
        // Seeding launch_count at 2 makes the next launch the third; it raises the count to 3 but
        // shows nothing, because no battery event exists yet.
        rater.edit().putLong("launch_count", 2).commit();
        assertFalse(rateShown(launch(), 1000));
        assertEquals(3, rater.getLong("launch_count", -1));
        store("BATTERY", "80");
        // The next launch, now with a battery event stored, shows the dialog.
        MainActivity first = launch();
        assertTrue(rateShown(first, 5000));
        tapRate(first, R.id.no_rate_dialog_btn);
        // No sets dontshowagain, so later launches stay silent.
        assertTrue(rater.getBoolean("dontshowagain", false));
        assertFalse(rateShown(launch(), 1000));

        // Clearing the flag by hand brings the dialog back so the Yes path can be tested.
        rater.edit().putBoolean("dontshowagain", false).commit();
        MainActivity second = launch();
        assertTrue(rateShown(second, 5000));
        tapRate(second, R.id.yes_rate_dialog_btn);
        // Yes must start an activity for the market details URI of this package, and then stop
        // asking as No does.
        assertEquals("market://details?id=com.evtaza.chisw.headsetbattery", shadowOf(second).getNextStartedActivity().getDataString());
        assertTrue(rater.getBoolean("dontshowagain", false));
        assertFalse(rateShown(launch(), 1000));
    }
}
