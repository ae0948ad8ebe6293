/*
 * Drives the main screen: it shows a connected headset's battery level, or left, right and case
 * levels for AirPods-type devices, lists stored connection events and saves the phone's last
 * location. Event lists from MainViewModel reach proceedEvents. A CONNECT event opens the HEADSET
 * profile proxy, and its listener takes the first connected device. For AirPods it starts
 * AirPodsBluetoothService and waits for State broadcasts through airPodsReciver; for any other
 * device it reads the battery directly and updates views, widget and notification.
 * bluetoothHeadset, device, isAirpods and deviceName are shared by these callbacks, and each
 * receiver registered in onCreate or onStart is released in onDestroy or onStop.
 */
package com.evtaza.chisw.headsetbattery.ui.activity.main;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.evtaza.chisw.headsetbattery.AppRater;
import com.evtaza.chisw.headsetbattery.HeadsetWidgetMediumProvider;
import com.evtaza.chisw.headsetbattery.R;
import com.evtaza.chisw.headsetbattery.airpods.service.AirPodsBluetoothService;
import com.evtaza.chisw.headsetbattery.airpods.service.AirPodsReceiver;
import com.evtaza.chisw.headsetbattery.bt.BatteryBroadcastScanner;
import com.evtaza.chisw.headsetbattery.core.App;
import com.evtaza.chisw.headsetbattery.core.NotificationsManager;
import com.evtaza.chisw.headsetbattery.domain.model.EventDomainModel;
import com.evtaza.chisw.headsetbattery.models.BatteryModel;
import com.evtaza.chisw.headsetbattery.models.airpods.State;
import com.evtaza.chisw.headsetbattery.models.analytics.AnalyticsModel;
import com.evtaza.chisw.headsetbattery.ui.activity.GenericActivity;
import com.evtaza.chisw.headsetbattery.ui.activity.SettingsActivity;
import com.evtaza.chisw.headsetbattery.ui.activity.location.LastLocationActivity;
import com.evtaza.chisw.headsetbattery.ui.adapter.HistoryAdapter;
import com.evtaza.chisw.headsetbattery.ui.dialog.ReconnectDialog;
import com.evtaza.chisw.headsetbattery.utils.AnalyticsUtils;
import com.evtaza.chisw.headsetbattery.utils.AppleValidationUtilsKt;
import com.evtaza.chisw.headsetbattery.utils.ChargeLevelUIUtilsKt;
import com.evtaza.chisw.headsetbattery.utils.TimeUtils;
import com.evtaza.chisw.headsetbattery.utils.UtilsKt;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements both listener interfaces so that AirPods states and scanned battery levels are
 * delivered straight to this activity; the receiver and the scanner created in the field
 * initializers are both handed this instance.
 */
public class MainActivity extends GenericActivity implements AirPodsReceiver.AirPodsReceiverListener, BatteryBroadcastScanner.BatteryReadyListener {

    private TextView mDeviceName;
    private TextView tvEmpty;
    private TextView tvCountCharge;
    private TextView mConnectionTime;
    private TextView tvCountChargeAirpodsLeft;
    private TextView tvCountChargeAirpodsCase;
    private TextView tvCountChargeAirpodsRight;
    private ImageView mBatteryIcon;
    private ImageView btnSettings;
    private ImageView btnLocation;
    private ImageView imgFaceDisableConnection;
    private ImageView imgLeftEarphone;
    private ImageView imgCase;
    private ImageView imgRightEarphone;
    private LinearLayout llShowAirPodsConnection;
    private LinearLayout llParrent;
    private RecyclerView recyclerView;
    private HistoryAdapter historyAdapter;
    private App headSetApp;
    /**
     * Adapter taken once at construction; showConnection opens HEADSET proxies through it, and the
     * profile listener and onDestroy close them through it.
     */
    private BluetoothAdapter bAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Created with this activity as its listener; its registration is tied to onStart and onStop,
     * not to onCreate and onDestroy like the widget receiver.
     */
    private AirPodsReceiver airPodsReciver = new AirPodsReceiver(this);
    /**
     * First connected device picked by the profile listener. It is null until a proxy connects and
     * is reset to null when the proxy fails or disconnects, which the widget receiver checks
     * before reading it.
     */
    private BluetoothDevice device;
    /**
     * Name of the last device reported to analytics. It is loaded from shared settings in onCreate
     * and onResume, and saveAnalytics compares it so a device is reported only when the name
     * changes. AirPods notifications are also labelled with it.
     */
    private String deviceName = "";
    /**
     * Set by the profile listener. proceedEvents reads it to decide whether a DISCONNECT event
     * blanks the screen on Android O and newer.
     */
    private boolean isAirpods = false;
    private MainViewModel mainViewModel;
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationCallback locationCallback;
    private boolean isContinue = false;
    private LocationRequest locationRequest;
    /**
     * Current HEADSET proxy. Each new connection replaces it, onDestroy closes it, and it becomes
     * null when the listener caught an error or the service disconnected.
     */
    private BluetoothHeadset bluetoothHeadset;
    /**
     * Started only on Android O and newer, in onCreate or after a grant, and stopped in onDestroy.
     */
    private BatteryBroadcastScanner batteryBroadcastScanner = new BatteryBroadcastScanner(this);
    /**
     * One request code is shared by every permission request here, so onRequestPermissionsResult
     * handles the dialog request and the startup request in the same branch.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;

    public static void start(Activity pActivity) {
        pActivity.startActivity(new Intent(pActivity, MainActivity.class));
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_main;
    }
    //region OnCreate
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The observers are registered before initView binds the views. This works because
        // LiveData delivers to an observer only once the activity is started, which is after
        // onCreate returns.
        mainViewModel = new ViewModelProvider(this).get(MainViewModel.class);
        observeViewModel();
        // headSetApp must be set before the location and Bluetooth callbacks run, because they
        // read and write shared settings through it.
        headSetApp = ((App) getApplicationContext());
        onStartWidgetReceiver();
        initView();

        // On the first launch only the explanation dialog appears, and the permission request
        // waits for its OK button. The flag is cleared at once, so later launches request missing
        // permissions directly.
        if (sharedHelper.isShowDialogForLocationPermission()) {
            showExplanationLocationPermissionDialog();
            sharedHelper.setShowDialogForLocationPermission(false);
        } else {
            checkLocationPermission();
        }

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
                // The location page opens when either fine or coarse location is granted. With
                // neither, a dialog leads to a request for fine location only.
                if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    showPermissionDialog();
                } else {
                    LastLocationActivity.start(MainActivity.this);
                }
            }
        });
        // deviceName is loaded here before saveAnalytics can compare against it.
        addLastConnectedDevice();
        // Builds the request and callback that getLocation uses later. It must run before any
        // profile connection callback can reach getLocation.
        setupLocation();
        // The scanner runs only on Android O and newer. proceedEvents mirrors this split: it
        // blanks a non-AirPods screen on a DISCONNECT event only below O.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            batteryBroadcastScanner.start(this);
        }
        // Runs last, so a GPS dialog may stack on top of the permission and reconnect dialogs
        // opened above.
        statusCheck();
    }

    private void observeViewModel() {
        if (mainViewModel != null) {
            mainViewModel.getConnectionTimeStateLiveData().observe(this, this::proceedConnectionTimeState);
            mainViewModel.getDialogStateLiveData().observe(this, this::proceedMainScreenDialog);
            mainViewModel.getEventsLiveData().observe(this, this::proceedEvents);
        }
    }

    /**
     * A Connected state carries already formatted text that is shown as is. Every other state
     * counts as disconnected and resets both the layout and the time text.
     */
    private void proceedConnectionTimeState(ConnectionTimeState connectionTimeState) {
        if (connectionTimeState instanceof ConnectionTimeState.Connected) {
            mConnectionTime.setText(((ConnectionTimeState.Connected) connectionTimeState).getTime());
        } else {
            showDisableConnection();
            mConnectionTime.setText(getString(R.string.empty_time));
        }
    }

    /**
     * Only RateAppDialog causes a reaction; any other dialog state is ignored here.
     */
    private void proceedMainScreenDialog(MainScreenDialogState state) {
        if (state instanceof MainScreenDialogState.RateAppDialog) {
            AppRater.INSTANCE.showRateDialog(MainActivity.this);
        }
    }

    /**
     * The first element of the list is taken as the latest event, and an empty list is handled
     * like a DISCONNECT. A param other than DISCONNECT, CONNECT or OTHER_EVENT is parsed as a
     * battery percentage. For example "40" becomes a BatteryModel of 40, a notification, the text
     * "40%" and the matching icon, followed by an analytics check.
     */
    private void proceedEvents(List<EventDomainModel> events) {
        EventDomainModel lastEvent = null;
        if (events.isEmpty()) {
            tvEmpty.setVisibility(View.VISIBLE);
        } else {
            tvEmpty.setVisibility(View.GONE);
            setList(events);
            lastEvent = events.get(0);
        }
        // For non-AirPods devices the disconnected look is applied only below Android O, while
        // AirPods always get it.
        if (lastEvent == null || lastEvent.getEventParam().equals("DISCONNECT")) {
            if (!isAirpods) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    mBatteryIcon.setImageLevel(-1);
                    showDisableConnection();
                }
            } else {
                mBatteryIcon.setImageLevel(-1);
                showDisableConnection();
            }
        } else if (lastEvent.getEventParam().equals("CONNECT")) {
            // A CONNECT event does not update the views itself. It opens the HEADSET profile
            // proxy, and the listener fills the screen once the service connects.
            showConnection();
        } else {
            // OTHER_EVENT leaves the screen unchanged and skips both the notification and
            // analytics.
            if (lastEvent.getEventParam().equals("OTHER_EVENT")) {
                return;
            }
            BatteryModel batteryModel = new BatteryModel(Integer.parseInt(lastEvent.getEventParam()));
            NotificationsManager.createNotification(this, batteryModel, lastEvent.getDeviceName());
            tvCountCharge.setText(batteryModel.getPercentLevel() + "%");
            mBatteryIcon.setImageResource(ChargeLevelUIUtilsKt.getDefaultBatteryChargelevelIcon(batteryModel.getPercentLevel()));
            saveAnalytics();
        }
    }

    /**
     * Only creates objects: high accuracy, a 10 second interval and a 5 second fastest interval.
     * No update is requested here; getLocation requests one only when no cached location exists.
     */
    private void setupLocation() {
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10 * 1000);        // 10 seconds, in milliseconds
        locationRequest.setFastestInterval(5 * 1000); // 5 seconds, in milliseconds

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) {
                    return;
                }
                // Each non-null fix overwrites the stored coordinates, so the last location in a
                // batch is the one kept.
                for (Location location : locationResult.getLocations()) {
                    if (location != null) {
                        // The fix is stored like a cached last location. While isContinue is
                        // false, the first non-null fix removes this callback, so
                        // requestLocationUpdates in getLocation acts as a one-shot request.
                        headSetApp.getSharedHelper().setLastLocationLatitude(String.valueOf(location.getLatitude()));
                        headSetApp.getSharedHelper().setLastLocationLongitude(String.valueOf(location.getLongitude()));
                        if (!isContinue && mFusedLocationClient != null) {
                            mFusedLocationClient.removeLocationUpdates(locationCallback);
                        }
                    }
                }
            }
        };
    }

    /**
     * Reread on every resume, so a name stored while the screen was away is used in the next
     * saveAnalytics comparison.
     */
    private void addLastConnectedDevice() {
        deviceName = headSetApp.getSharedHelper().getLastConnectedDeviceName();
    }

    /**
     * Binds every view field that the callbacks write into. The adapter starts empty and is filled
     * only by setList.
     */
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
        recyclerView.setAdapter(historyAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // AirPods states are broadcast with the action "INTENT_STATE_MODEL" and reach
        // onStateReady(State) through this receiver while the screen is started.
        registerReceiver(airPodsReciver, new IntentFilter("INTENT_STATE_MODEL"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Balances the registration in onStart. Unregistering a receiver that is not registered
        // throws IllegalArgumentException, so these two calls must stay paired.
        unregisterReceiver(airPodsReciver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        addLastConnectedDevice();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases what onCreate and the listeners set up. Location updates are removed
        // unconditionally, and the proxy is closed only if one is still held.
        batteryBroadcastScanner.stop(this);
        unregisterReceiver(createdMainAppWidgetReceiver);
        mFusedLocationClient.removeLocationUpdates(locationCallback);
        if (bluetoothHeadset != null) {
            bAdapter.closeProfileProxy(BluetoothProfile.HEADSET, bluetoothHeadset);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    //endregion

    @Override
    public void onStateReady(String deviceName, int level) {
        showConnected();
        mDeviceName.setText(deviceName);
        tvCountCharge.setText(level + "%");
        mDeviceName.setText(getString(R.string.device_connected));
        mBatteryIcon.setImageResource(ChargeLevelUIUtilsKt.getDefaultBatteryChargelevelIcon(level));
        if (level == -1) {
            showDisableConnection();
        }
    }

    /**
     * Stamps the current time as the last-location time, so the stored location time moves forward
     * whenever a connection is shown. It also restores the star background that
     * showConnectedAirPods removes.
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
     * Swaps the single battery icon and percentage for the three-part AirPods layout, hides the
     * disconnected face, removes the background and stamps the last-location time.
     */
    private void showConnectedAirPods() {
        headSetApp.getSharedHelper().setLastLocationTime(TimeUtils.getCurrentTimeForLastLocation());
        mDeviceName.setText(getString(R.string.device_connected));
        imgFaceDisableConnection.setVisibility(View.GONE);
        mBatteryIcon.setVisibility(View.GONE);
        tvCountCharge.setVisibility(View.GONE);
        llShowAirPodsConnection.setVisibility(View.VISIBLE);
        llParrent.setBackground(null);
    }

    /**
     * Used by the disconnected time state, a level of -1 and DISCONNECT events. It therefore
     * resets both the AirPods layout and the single-battery views.
     */
    private void showDisableConnection() {
        hideAirPodsConnection();
        llParrent.setBackground(getDrawable(R.drawable.ic_stars));
        mDeviceName.setText(getString(R.string.device_disconected));
        imgFaceDisableConnection.setVisibility(View.VISIBLE);
        mBatteryIcon.setVisibility(View.GONE);
        tvCountCharge.setVisibility(View.GONE);
    }

    /**
     * The result arrives asynchronously in mProfileListener.onServiceConnected, not in this
     * method.
     */
    private void showConnection() {
        bAdapter.getProfileProxy(this, mProfileListener, BluetoothProfile.HEADSET);
    }

    private void hideAirPodsConnection() {
        llShowAirPodsConnection.setVisibility(View.GONE);
    }

    //region Analytics
    private void saveAnalytics() {
        if (bluetoothHeadset != null) {
            if (bluetoothHeadset.getConnectedDevices().size() == 0) {
                return;
            }
        } else {
            return;
        }
        if (!deviceName.equals(bluetoothHeadset.getConnectedDevices().get(0).getName())) {
            deviceName = bluetoothHeadset.getConnectedDevices().get(0).getName();
            headSetApp.getSharedHelper().setLastConnectedDeviceName(deviceName);
            AnalyticsModel analyticsModel = new AnalyticsModel(
                    AnalyticsUtils.getDeviceBrand(),
                    AnalyticsUtils.getDeviceName(),
                    AnalyticsUtils.getDeviceOS(), deviceName);
            headSetApp.getAnalyticsManager().addDevice(analyticsModel);
        }
    }

    /**
     * Prefers the cached last location. The success listener is bound to this activity, so the
     * Tasks API drops it if the activity stops before the result arrives.
     */
    private void getLocation() {
        mFusedLocationClient.getLastLocation()
                .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if (location != null) {
                            headSetApp.getSharedHelper().setLastLocationLatitude(String.valueOf(location.getLatitude()));
                            headSetApp.getSharedHelper().setLastLocationLongitude(String.valueOf(location.getLongitude()));
                        } else {
                            // With no cached last location, this asks for fresh updates, which
                            // onDestroy stops if no fix came. A null Looper means the callback
                            // runs on the calling thread's looper, which is the main thread here.
                            mFusedLocationClient.requestLocationUpdates(locationRequest,
                                    locationCallback, null);
                        }
                    }
                });
    }
    //endregion

    public void checkLocationPermission() {
        List<String> permissionsList = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(Manifest.permission.BLUETOOTH_SCAN);
                permissionsList.add(Manifest.permission.BLUETOOTH_CONNECT);
            }
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (!permissionsList.isEmpty()) {
            ActivityCompat.requestPermissions(this
                    , permissionsList.toArray(new String[permissionsList.size()])
                    , MY_PERMISSIONS_REQUEST_LOCATION);
        }


    }

    //region AirPods
    @Override
    public void onStateReady(State state) {
        setChargeLevel(state);
        NotificationsManager.createAirPodsNotification(this, state, deviceName);
        saveAnalytics();
    }

    /**
     * A level of -1 or 0 hides its percent label while keeping its space (INVISIBLE), but the icon
     * is still chosen from the raw value. For example, left 80, right 0 and case -1 shows only
     * "80%" under the left earbud.
     */
    private void setChargeLevel(@NonNull State state) {

        imgLeftEarphone.setImageResource(ChargeLevelUIUtilsKt.getLeftChargelevelIcon(state.getLeftBattery()));
        imgCase.setImageResource(ChargeLevelUIUtilsKt.getCaseChargelevelIcon(state.getCaseBattery()));
        imgRightEarphone.setImageResource(ChargeLevelUIUtilsKt.getRightChargelevelIcon(state.getRightBattery()));

        if (state.getLeftBattery() == -1 || state.getLeftBattery() == 0) {
            tvCountChargeAirpodsLeft.setVisibility(View.INVISIBLE);
        } else {
            tvCountChargeAirpodsLeft.setVisibility(View.VISIBLE);
            tvCountChargeAirpodsLeft.setText(String.valueOf(state.getLeftBattery()) + "%");
        }

        if (state.getRightBattery() == -1 || state.getRightBattery() == 0) {
            tvCountChargeAirpodsRight.setVisibility(View.INVISIBLE);
        } else {
            tvCountChargeAirpodsRight.setVisibility(View.VISIBLE);
            tvCountChargeAirpodsRight.setText(String.valueOf(state.getRightBattery()) + "%");
        }

        if (state.getCaseBattery() == -1 || state.getCaseBattery() == 0) {
            tvCountChargeAirpodsCase.setVisibility(View.INVISIBLE);
        } else {
            tvCountChargeAirpodsCase.setVisibility(View.VISIBLE);
            tvCountChargeAirpodsCase.setText(String.valueOf(state.getCaseBattery()) + "%");
        }
    }
    //endregion

    //region Listeners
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
                    // next() throws NoSuchElementException when the proxy lists no connected
                    // device; the catch below closes the proxy and clears bluetoothHeadset and
                    // device, so saveAnalytics and the widget receiver then treat it as nothing
                    // connected.
                    device = bluetoothHeadset.getConnectedDevices().iterator().next();

                    // For AirPods no battery is read here. The service is started, the screen
                    // switches to the three-part layout, and the levels arrive later through
                    // onStateReady(State).
                    if (AppleValidationUtilsKt.isAirPod(device)) {
                        startService(new Intent(MainActivity.this, AirPodsBluetoothService.class));

                        showConnectedAirPods();
                        isAirpods = true;
                    } else {
                        isAirpods = false;
                        String deviceNameCurrent = device.getName();
                        // The level read once here is sent to the screen, the home-screen widget
                        // and a notification.
                        int battery = UtilsKt.getBatteryLevel(device);
                        BatteryModel batteryModel = new BatteryModel();
                        batteryModel.setChargeLevel(battery);

                        MainActivity.this.onStateReady(deviceNameCurrent, battery);
                        HeadsetWidgetMediumProvider.Companion.sendIntent(getApplicationContext(), battery, deviceNameCurrent);
                        NotificationsManager.createNotification(getApplicationContext(), batteryModel, deviceNameCurrent);
                    }
                    // After either branch, location is fetched when fine or coarse permission is
                    // granted; otherwise the permission dialog opens. In this way each connection
                    // also refreshes the stored location.
                    if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        showPermissionDialog();
                    } else {
                        getLocation();
                    }
                } catch (Exception e) {
                    bAdapter.closeProfileProxy(BluetoothProfile.HEADSET, proxy);
                    bluetoothHeadset = null;
                    device = null;
                }
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            // Only the shared fields are cleared; the proxy is not closed here.
            if (profile == BluetoothProfile.HEADSET) {
                bluetoothHeadset = null;
                device = null;
            }
        }
    };
    //endregion

    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_permission_dialog)
                .setMessage(R.string.description_permission_dialog)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ActivityCompat.requestPermissions(MainActivity.this,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Only the GPS provider is checked. The dialog appears while GPS is off unless the user has
     * opted out.
     */
    public void statusCheck() {
        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            if (headSetApp.getSharedHelper().isShowDialogForGps()) {
                buildAlertMessageNoGps();
            }
        }
    }

    private void buildAlertMessageNoGps() {
        // The dialog is not cancelable by back or by an outside touch, so one of the three buttons
        // must be chosen. Only the neutral button stores the opt-out.
        final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.CustomAlertDialog));
        builder.setMessage(R.string.description_location_dialog)
                .setCancelable(false)
                .setNeutralButton(R.string.do_not_ask_again,
                        (dialog, id) -> headSetApp.getSharedHelper().setShowDialogForGps(false))
                .setPositiveButton(R.string.turn_on,
                        (dialog, id) -> startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                .setNegativeButton(R.string.cancel, (dialog, id) -> dialog.cancel());
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Its OK button runs the same permission check that later launches run directly from onCreate.
     */
    private void showExplanationLocationPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_location_permission_dialog)
                .setMessage(R.string.description_location_permission_dialog_main)
                .setPositiveButton(R.string.ok, (dialog, which) -> checkLocationPermission());
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, so widget creation is noticed for the
     * whole lifetime of the activity.
     */
    private void onStartWidgetReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("created_main_app_widget");
        registerReceiver(createdMainAppWidgetReceiver, filter);
    }

    /**
     * When a widget announces that it was created, it is sent the current device's battery level
     * and name. With no device known, nothing is sent.
     */
    public BroadcastReceiver createdMainAppWidgetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("created_main_app_widget")) {
                if (device != null) {
                    HeadsetWidgetMediumProvider.Companion.sendIntent(getApplicationContext(), UtilsKt.getBatteryLevel(device), device.getName());
                }
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_PERMISSIONS_REQUEST_LOCATION) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    showConnection();
                    batteryBroadcastScanner.start(MainActivity.this);
                }
            } else {
                if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showConnection();
                    batteryBroadcastScanner.start(MainActivity.this);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        batteryBroadcastScanner.start(this);
                    }
                }
            }
        }
    }

    /**
     * Copies the list without events whose param is "7" and hands the copy to the adapter.
     * proceedEvents still takes the first element of the unfiltered list.
     */
    private void setList(List<EventDomainModel> models) {

        List<EventDomainModel> eventDomainModels = new ArrayList<>();

        for (int index = 0; index < models.size(); index++) {
            if (!models.get(index).getEventParam().equals("7"))
                eventDomainModels.add(models.get(index));
        }
        historyAdapter.setModels(eventDomainModels);
    }

}
