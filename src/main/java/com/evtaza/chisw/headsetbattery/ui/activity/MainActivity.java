/*
 * Runs the app's main screen: it shows the current headset's connection state and battery, a
 * history list of stored events, the time since the last connect, and an AirPods panel with left,
 * case and right charge levels. Stored events from restoreManager drive the screen: updateInfo
 * reads the first event, and a CONNECT event asks Bluetooth for a headset profile proxy, whose
 * listener picks the AirPods layout or the generic one. AirPods states come back through
 * onStateReady, and on each connect the phone's location is saved through the app's shared helper.
 * onResume starts a one-second ticker and a Realm change listener, and onPause stops both;
 * setupLocation must run in onCreate before any location call or onDestroy.
 */
package com.evtaza.chisw.headsetbattery.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.evtaza.chisw.headsetbattery.AppRater;
import com.evtaza.chisw.headsetbattery.R;
import com.evtaza.chisw.headsetbattery.airpods.service.AirPodsBluetoothService;
import com.evtaza.chisw.headsetbattery.airpods.service.AirPodsReceiver;
import com.evtaza.chisw.headsetbattery.core.App;
import com.evtaza.chisw.headsetbattery.core.NotificationsManager;
import com.evtaza.chisw.headsetbattery.domain.model.EventDomainModel;
import com.evtaza.chisw.headsetbattery.models.BatteryModel;
import com.evtaza.chisw.headsetbattery.models.EventModel;
import com.evtaza.chisw.headsetbattery.models.airpods.State;
import com.evtaza.chisw.headsetbattery.models.analytics.AnalyticsModel;
import com.evtaza.chisw.headsetbattery.ui.activity.location.LastLocationActivity;
import com.evtaza.chisw.headsetbattery.ui.adapter.HistoryAdapter;
import com.evtaza.chisw.headsetbattery.ui.dialog.ReconnectDialog;
import com.evtaza.chisw.headsetbattery.utils.AnalyticsUtils;
import com.evtaza.chisw.headsetbattery.utils.AppleValidationUtils;
import com.evtaza.chisw.headsetbattery.utils.ChargeLevelUIUtilsKt;
import com.evtaza.chisw.headsetbattery.utils.TimeUtils;

import io.realm.RealmChangeListener;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Listens for AirPods states through AirPodsReceiver; battery and connection data reach it through
 * the inherited restoreManager and sharedHelper.
 */
public class MainActivity extends GenericActivity implements AirPodsReceiver.AirPodsReceiverListener {

    /**
     * Taken once when the activity is built; it is used to open and close the headset profile
     * proxy.
     */
    private BluetoothAdapter bAdapter = BluetoothAdapter.getDefaultAdapter();
    private ChangeListener changeListener = new ChangeListener();
    /**
     * The receiver is built with this activity as its listener, so the AirPods states it reports
     * are handled by onStateReady.
     */
    private AirPodsReceiver airPodsReciver = new AirPodsReceiver(this);

    private TextView mDeviceName;
    private TextView mConnectionTime;
    private ImageView mBatteryIcon;


    private HistoryAdapter historyAdapter;
    private TextView tvEmpty;
    private TextView tvCountCharge;

    private App headSetApp;
    /**
     * Set from the first connected headset in onServiceConnected and cleared when the proxy fails
     * or disconnects.
     */
    private BluetoothDevice device;
    private BluetoothHeadset bluetoothHeadset;
    /**
     * Name of the headset last seen connected. It is reloaded from the shared helper in
     * registerAirPodsReceiver, and a change to it triggers an analytics record.
     */
    private String deviceName = "";


    private RecyclerView recyclerView;
    private ImageView imgFaceDisableConnection;


    private ImageView btnSettings;
    private ImageView btnLocation;

    private ImageView imgLeftEarphone;
    private ImageView imgCase;
    private ImageView imgRightEarphone;

    private LinearLayout llShowAirPodsConnection;
    private LinearLayout llParrent;


    private TextView tvCountChargeAirpodsLeft;
    private TextView tvCountChargeAirpodsCase;
    private TextView tvCountChargeAirpodsRight;


    private LocationRequest locationRequest;
    private LocationCallback locationCallback;
    private boolean isContinue = false;
    private FusedLocationProviderClient mFusedLocationClient;

    /**
     * Request code passed with each location permission request made here.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;

    /**
     * Opens this screen from another activity with a plain explicit intent.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The application object is cast to App so its shared helper and analytics manager can be
        // reached later.
        headSetApp = (App) getApplicationContext();
        // initView must run before the click listeners below, since it sets btnSettings and
        // btnLocation; calling them earlier would throw a NullPointerException.
        initView();
        AppRater.INSTANCE.appLaunched(this);

        if (sharedHelper.isShowStartDialogForReconnect()) {
            ReconnectDialog.show(this);
        }

        btnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingsActivity.start(MainActivity.this);
            }
        });

        btnLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Location counts as granted if either fine or coarse permission is held; only
                // when both are missing is the explanation dialog shown instead of the
                // last-location screen.
                if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    showPermissionDialog();
                } else {
                    LastLocationActivity.start(MainActivity.this);
                }


            }
        });


        registerAirPodsReceiver();
        // setupLocation creates mFusedLocationClient, which getLocation and onDestroy later use
        // without a null check.
        setupLocation();
        checkLocationPermission();

    }


    /**
     * Builds the fused location client, a high-accuracy request (every 10 s, no faster than 5 s)
     * and the callback that saves fixes. It starts no updates itself; getLocation does that only
     * when no cached location exists.
     */
    private void setupLocation() {
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // A null result is ignored, and null entries inside the result are skipped one by
                // one.
                if (locationResult == null) {
                    return;
                }

                for (Location location : locationResult.getLocations()) {
                    if (location != null) {
                        // The fix is stored like a cached last location. isContinue is assigned
                        // only at its declaration, so the first non-null fix always stops the
                        // updates. This makes the request one-shot.
                        headSetApp.getSharedHelper().setLastLocationLatitude(String.valueOf(location.getLatitude()));
                        headSetApp.getSharedHelper().setLastLocationLongitude(String.valueOf(location.getLongitude()));
                        if (!isContinue && mFusedLocationClient != null)
                            mFusedLocationClient.removeLocationUpdates(locationCallback);
                    }
                }
            }
        };


    }

    /**
     * Registers airPodsReciver for broadcasts with the "INTENT_STATE_MODEL" action and reloads the
     * stored last device name. It runs from both onCreate and onResume.
     */
    private void registerAirPodsReceiver() {
        IntentFilter intentFilter = new IntentFilter("INTENT_STATE_MODEL");
        registerReceiver(airPodsReciver, intentFilter);

        deviceName = headSetApp.getSharedHelper().getLastConnectedDeviceName();
    }

    private void initView() {
        mDeviceName = findViewById(R.id.device_name);
        tvEmpty = findViewById(R.id.tvEmpty);
        tvCountCharge = findViewById(R.id.tvCountCharge);
        mConnectionTime = findViewById(R.id.connection_time);
        mBatteryIcon = findViewById(R.id.battery_icon);
        recyclerView = findViewById(R.id.list);
        imgFaceDisableConnection = findViewById(R.id.imgFaceDisableConnection);
        btnSettings = findViewById(R.id.imgSettings);
        btnLocation = findViewById(R.id.imgLocation);

        imgLeftEarphone = findViewById(R.id.imgLeftEarphone);
        imgCase = findViewById(R.id.imgCase);
        imgRightEarphone = findViewById(R.id.imgRightEarphone);

        llShowAirPodsConnection = findViewById(R.id.llShowAirPodsConnection);
        llParrent = findViewById(R.id.llParrent);


        tvCountChargeAirpodsLeft = findViewById(R.id.tvCountChargeAirpodsLeft);
        tvCountChargeAirpodsCase = findViewById(R.id.tvCountChargeAirpodsCase);
        tvCountChargeAirpodsRight = findViewById(R.id.tvCountChargeAirpodsRight);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        historyAdapter = new HistoryAdapter();
        // The adapter gets the full event list once here, unfiltered; later updates go through
        // setList.
        historyAdapter.setModels(toDomainModels(restoreManager.getAllEvents()));
        recyclerView.setAdapter(historyAdapter);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the settings item opens another screen, but true is returned for any item, so every
        // selection counts as handled.
        if (item.getItemId() == R.id.action_settings) {
            SettingsActivity.start(this);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Order matters: the status is drawn first, then the per-second ticker starts, then the
        // Realm listener is attached.
        updateInfo();
        mHandler.post(mRunnable);
        restoreManager.addListener(changeListener);
        // Called once by hand so the list and empty label match current data right away, without
        // waiting for the next change. It runs updateInfo a second time on the UI thread.
        changeListener.onChange();
        registerAirPodsReceiver();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(airPodsReciver);
        // Stops any updates getLocation started that never produced a fix, so the callback does
        // not outlive the activity.
        mFusedLocationClient.removeLocationUpdates(locationCallback);
        if (bluetoothHeadset != null) {
            bAdapter.closeProfileProxy(BluetoothProfile.HEADSET, bluetoothHeadset);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping the ticker and the Realm listener here balances what onResume started, so
        // nothing redraws while the screen is hidden.
        mHandler.removeCallbacks(mRunnable);
        restoreManager.removeListener(changeListener);

    }

    /**
     * Chooses the status from the param of the first event in getAllEvents. A missing event or
     * "DISCONNECT" shows the disconnected face, "CONNECT" starts the headset proxy request,
     * "OTHER_EVENT" changes nothing, and any other param is read as a battery level.
     */
    private void updateInfo() {
        //update activity
        List<EventModel> events = restoreManager.getAllEvents();
        EventModel event = null;
        if (events.size() > 0) {
            event = events.get(0);
        }
        if (event == null || event.getEventParam().equals("DISCONNECT")) {
            mBatteryIcon.setImageLevel(-1);
            showDisableConnection();
        } else if (event.getEventParam().equals("CONNECT")) {
            showConnection();
        } else if (event.getEventParam().equals("OTHER_EVENT")) {
            return;
        } else {
            // Any param outside the three known words must be an integer string, or
            // Integer.parseInt throws NumberFormatException. For "80", a BatteryModel is built
            // from 80; the notification, the device name, "<percent>%" text and a matching icon
            // are then updated from it.
            BatteryModel model = new BatteryModel(Integer.parseInt(event.getEventParam()));
            NotificationsManager.createNotification(this, model, event.getDeviceName());
            mDeviceName.setText(event.getDeviceName());
            tvCountCharge.setText(model.getPercentLevel() + "%");
            int chargeLevelIcon = ChargeLevelUIUtilsKt.getDefaultBatteryChargelevelIcon(model.getPercentLevel());
            mBatteryIcon.setImageResource(chargeLevelIcon);

        }


    }

    /**
     * Generic (non-Apple) connected layout: the battery icon, count and history list are shown,
     * and the time of this connection is saved for the last-location screen.
     */
    private void showConnected() {
        headSetApp.getSharedHelper().setLastLocationTime(TimeUtils.getCurrentTimeForLastLocation());

        mDeviceName.setText(getString(R.string.device_connected));
        imgFaceDisableConnection.setVisibility(View.GONE);
        mBatteryIcon.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        tvCountCharge.setVisibility(View.VISIBLE);
        llParrent.setBackgroundResource(R.drawable.ic_stars);
    }


    /**
     * Disconnected layout: hides the AirPods panel, battery icon and count and shows the face
     * image; the history list keeps its visibility.
     */
    private void showDisableConnection() {
        hideAirPodsConnection();

        llParrent.setBackground(getDrawable(R.drawable.ic_stars));
        mDeviceName.setText(getString(R.string.device_disconected));
        imgFaceDisableConnection.setVisibility(View.VISIBLE);
        mBatteryIcon.setVisibility(View.GONE);
        tvCountCharge.setVisibility(View.GONE);
    }

    private void showConnection() {
        // The request is asynchronous; its result arrives in mProfileListener.onServiceConnected,
        // which does the actual layout choice.
        bAdapter.getProfileProxy(this, mProfileListener, BluetoothProfile.HEADSET);
    }

    private void hideAirPodsConnection() {
        llShowAirPodsConnection.setVisibility(View.GONE);
    }


    /**
     * Handles the headset proxy: it reads the first connected device, shows the AirPods or generic
     * layout, records a new device name and saves the location.
     */
    private BluetoothProfile.ServiceListener mProfileListener = new BluetoothProfile.ServiceListener() {

        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (profile == BluetoothProfile.HEADSET) {
                // Each request brings a new proxy; the one it replaces is closed.
                if (bluetoothHeadset != null && bluetoothHeadset != proxy) {
                    bAdapter.closeProfileProxy(BluetoothProfile.HEADSET, bluetoothHeadset);
                }
                bluetoothHeadset = (BluetoothHeadset) proxy;
                try {
                    // iterator().next() throws when no headset is connected; the catch below then
                    // closes the proxy, clears both fields and leaves the UI unchanged.
                    device = bluetoothHeadset.getConnectedDevices().iterator().next();
                    String mac = device.getAddress();
                    // the first three address bytes identify the vendor
                    if (AppleValidationUtils.isAppleDevice(mac.replaceAll(":", "").substring(0, 6))) {
                        // Apple branch: starts the AirPods service, saves the connection time and
                        // swaps the single battery view for the three-part AirPods panel with no
                        // background.
                        startService(new Intent(MainActivity.this, AirPodsBluetoothService.class));
                        headSetApp.getSharedHelper().setLastLocationTime(TimeUtils.getCurrentTimeForLastLocation());
                        mDeviceName.setText(getString(R.string.device_connected));
                        imgFaceDisableConnection.setVisibility(View.GONE);
                        mBatteryIcon.setVisibility(View.GONE);
                        tvCountCharge.setVisibility(View.GONE);
                        llShowAirPodsConnection.setVisibility(View.VISIBLE);
                        llParrent.setBackground(null);


                    } else {

                        // Level -1 is set on the icon before the generic layout is shown, matching
                        // the value used for the disconnected state.
                        mBatteryIcon.setImageLevel(-1);

                        showConnected();

                    }


                    // Analytics is recorded only when the name changes. If the stored name is "A"
                    // and "B" connects, "B" is stored and sent; a later reconnect of "B" sends
                    // nothing.
                    if (!deviceName.equals(bluetoothHeadset.getConnectedDevices().get(0).getName())) {
                        deviceName = bluetoothHeadset.getConnectedDevices().get(0).getName();
                        headSetApp.getSharedHelper().setLastConnectedDeviceName(deviceName);
                        saveAnalytics(deviceName);
                    }

                    // Same either-permission rule as the location button: the location is fetched
                    // only if fine or coarse permission is held.
                    if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED
                            && ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                        showPermissionDialog();
                    } else {
                        getLocation();
                    }

                } catch (Exception e) {
                    // Any exception in the block above, including a missing permission or a
                    // connected device list with nothing in it, ends here.
                    bAdapter.closeProfileProxy(BluetoothProfile.HEADSET, proxy);
                    bluetoothHeadset = null;
                    device = null;
                }
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            // Only headset disconnects clear the proxy and device; the proxy is not closed here
            // because the service is already gone.
            if (profile == BluetoothProfile.HEADSET) {
                bluetoothHeadset = null;
                device = null;
            }
        }
    };

    /**
     * Sends one record that pairs this phone's brand, model and OS with the connected headset's
     * name.
     */
    private void saveAnalytics(String deviceName) {
        AnalyticsModel model = new AnalyticsModel(AnalyticsUtils.getDeviceBrand(), AnalyticsUtils.getDeviceName(),
                AnalyticsUtils.getDeviceOS(), deviceName);
        headSetApp.getAnalyticsManager().addDevice(model);
    }


    /**
     * The lint warning is suppressed because both callers, onServiceConnected and the button path,
     * check location permission first.
     */
    @SuppressLint("MissingPermission")
    private void getLocation() {

        // The success listener is tied to this activity, so it is dropped when the activity stops
        // and does not run against a dead screen.
        mFusedLocationClient.getLastLocation()
                .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {

                        if (location != null) {
                            // A cached fix is saved at once as latitude and longitude strings,
                            // with no fresh updates requested.
                            headSetApp.getSharedHelper().setLastLocationLatitude(String.valueOf(location.getLatitude()));
                            headSetApp.getSharedHelper().setLastLocationLongitude(String.valueOf(location.getLongitude()));

                        } else {
                            // With no cached last location, fresh high-accuracy updates are
                            // started. The callback in setupLocation stores the first fix and
                            // stops them; onDestroy stops them if none came.
                            mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
                        }


                    }
                });

    }


    /**
     * Checks only fine location. If the system suggests a rationale, the explanation dialog is
     * shown first; otherwise permission is asked for directly. Nothing happens when it is already
     * granted.
     */
    public void checkLocationPermission() {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                showPermissionDialog();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
        }
    }

    /**
     * Receives AirPods states: the panel is redrawn and a notification is posted under the last
     * known device name.
     */
    @Override
    public void onStateReady(@Nullable State state) {

        setChargeLevel(state);
        NotificationsManager.createAirPodsNotification(this, state, deviceName);

    }


    /**
     * Each part gets an icon chosen from its level. A level of -1 or 0 makes its percent text
     * INVISIBLE, keeping its space in the layout, while a level of 45 shows "45%".
     */
    private void setChargeLevel(State state) {
        imgLeftEarphone.setImageResource(ChargeLevelUIUtilsKt.getLeftChargelevelIcon(state.getLeftBattery()));
        imgCase.setImageResource(ChargeLevelUIUtilsKt.getCaseChargelevelIcon(state.getCaseBattery()));
        imgRightEarphone.setImageResource(ChargeLevelUIUtilsKt.getRightChargelevelIcon(state.getRightBattery()));

        if (state.getLeftBattery() == -1 || state.getLeftBattery() == 0) {
            tvCountChargeAirpodsLeft.setVisibility(View.INVISIBLE);
        } else {
            tvCountChargeAirpodsLeft.setVisibility(View.VISIBLE);
            tvCountChargeAirpodsLeft.setText(state.getLeftBattery() + "%");
        }

        if (state.getRightBattery() == -1 || state.getRightBattery() == 0) {
            tvCountChargeAirpodsRight.setVisibility(View.INVISIBLE);
        } else {
            tvCountChargeAirpodsRight.setVisibility(View.VISIBLE);
            tvCountChargeAirpodsRight.setText(state.getRightBattery() + "%");
        }

        if (state.getCaseBattery() == -1 || state.getCaseBattery() == 0) {
            tvCountChargeAirpodsCase.setVisibility(View.INVISIBLE);
        } else {
            tvCountChargeAirpodsCase.setVisibility(View.VISIBLE);
            tvCountChargeAirpodsCase.setText(state.getCaseBattery() + "%");
        }

    }


    /**
     * Asks for fine location only. Pressing OK issues the request with
     * MY_PERMISSIONS_REQUEST_LOCATION; dismissing the dialog asks nothing.
     */
    private void showPermissionDialog() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.title_permission_dialog))
                .setMessage(getString(R.string.description_permission_dialog))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        ActivityCompat.requestPermissions(MainActivity.this,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                MY_PERMISSIONS_REQUEST_LOCATION);


                    }
                })
                .create()
                .show();

    }


    /**
     * Realm may report changes off the UI thread, so all view work is posted with runOnUiThread.
     * Each change refreshes the history list, the status and the empty label.
     */
    private class ChangeListener implements RealmChangeListener {
        @Override
        public void onChange() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    List<EventModel> events = restoreManager.getAllEvents();
                    setList(events);
                    updateInfo();

                    // The empty label shows only when there are no events at all, counted before
                    // setList filters any out.
                    if (events.size() < 1) {
                        tvEmpty.setVisibility(View.VISIBLE);
                    } else {
                        tvEmpty.setVisibility(View.GONE);
                    }
                    if (events.size() > 0) {
                        events.get(0).getEventType().equals("BATTERY");
                    }
                }
            });
        }
    }

    /**
     * Builds a new list without events whose param is "7" and gives it to the adapter; the source
     * list is left unchanged.
     */
    private void setList(List<EventModel> events) {
        List<EventModel> tempList = new ArrayList<>();
        for (int i = 0; i < events.size(); i++) {
            if (!events.get(i).getEventParam().equals("7")) {
                tempList.add(events.get(i));
            }
        }
        historyAdapter.setModels(toDomainModels(tempList));
    }

    /**
     * Copies each event into a domain model with id 0, turning a null extra-options value into an
     * empty string so the model never holds null there.
     */
    private static List<EventDomainModel> toDomainModels(List<EventModel> events) {
        List<EventDomainModel> models = new ArrayList<>();
        for (EventModel event : events) {
            String extra = event.getExtraOptions() == null ? "" : event.getExtraOptions();
            models.add(new EventDomainModel(0L, event.getDeviceName(), event.getDeviceAddress(),
                    event.getEventType(), event.getEventParam(), extra, event.getTime()));
        }
        return models;
    }


    /**
     * Layout used by GenericActivity to build this screen.
     */
    @Override
    public int getLayoutResource() {
        return R.layout.activity_main;
    }

    @Override
    public void initToolbar() {

    }

    @Override
    public void initStatusView() {

    }


    /**
     * The Handler is created on the main thread with the activity, so mRunnable always runs on the
     * UI thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Ticker that redraws the connection time once per second. If the last connect event is 65,000
     * ms old, TimeUtils.getTime gets 65000; with no event or a "DISCONNECT" event it shows the
     * empty time and the disconnected layout.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            EventModel lastEvent = restoreManager.getLastConnectEvents();
            if (lastEvent == null || lastEvent.getEventParam().equals("DISCONNECT")) {
                showDisableConnection();
                mConnectionTime.setText(getString(R.string.empty_time));
            } else {
                mConnectionTime.setText(TimeUtils.getTime(System.currentTimeMillis() - lastEvent.getTime()));
            }

            // Re-posting itself keeps the loop going until onPause removes the callback; without
            // that removal it would keep running in the background.
            mHandler.postDelayed(this, 1000);
        }
    };


}
