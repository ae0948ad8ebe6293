/*
 * Shows on a map where the last location was stored, and when, and asks for fine location
 * permission. onCreate binds the presenter, sets up the toolbar, starts loading the map in the
 * background, fills in the last connection time and then checks the permission. The map object
 * exists only once onMapReady runs, so placing the marker and moving the camera happen there. The
 * coordinates are read from the app's shared helper as strings.
 */
package com.evtaza.chisw.headsetbattery.ui.activity.location;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.evtaza.chisw.headsetbattery.R;
import com.evtaza.chisw.headsetbattery.core.App;
import com.evtaza.chisw.headsetbattery.ui.activity.BaseActivity;

public class LastLocationActivity extends BaseActivity implements LastLocationView, OnMapReadyCallback {

    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 78;
    private Toolbar toolbar;
    private GoogleMap mMap;
    /**
     * Created with the activity and bound to it in onCreate.
     */
    private LastLocationPresenter lastLocationPresenter = new LastLocationPresenterImpl();
    private App headSetApp;
    private TextView tvLastConnection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_last_location);
        // Binding happens before any view setup, so the presenter holds this activity from the
        // start.
        lastLocationPresenter.bindView(this);
        headSetApp = (App) getApplicationContext();
        // Must run before setSupportActionBar, which needs the toolbar found here.
        initViews();
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.last_location_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Only starts the map load; the marker is placed later in onMapReady.
        showMap();
        // Fills in the time right away, without waiting for the map.
        tvLastConnection.setText(headSetApp.getSharedHelper().getLastLocationTime());
        checkLocationPermission();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        tvLastConnection = findViewById(R.id.tvLastConnection);
    }

    public static void start(Activity pActivity) {
        pActivity.startActivity(new Intent(pActivity, LastLocationActivity.class));
    }

    /**
     * The fragment comes from the layout set in onCreate; getMapAsync later calls onMapReady on
     * this activity.
     */
    private void showMap() {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored first, because setLastLocation and zoomToLastLocation both use this field.
        mMap = googleMap;
        setLastLocation(headSetApp.getSharedHelper().getLastLocationLatitude(),
                headSetApp.getSharedHelper().getLastLocationLongitude());
    }

    /**
     * Jumps straight to zoom 17, then runs a zoom-in animation and a 2000 ms animation ending at
     * zoom 17, with no completion callback.
     */
    private void zoomToLastLocation(LatLng currentLocation) {
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 17));
        mMap.animateCamera(CameraUpdateFactory.zoomIn());
        mMap.animateCamera(CameraUpdateFactory.zoomTo(17), 2000, null);
    }

    private void setLastLocation(String latitude, String longitude) {
        // Double.valueOf throws if a stored string is null or not a number, for example "abc".
        LatLng latLng = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));
        mMap.addMarker(new MarkerOptions().position(latLng));
        mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        zoomToLastLocation(latLng);
    }

    /**
     * Does nothing when permission is already granted; otherwise it explains first or asks
     * directly, depending on the rationale flag.
     */
    private void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(LastLocationActivity.this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                showLocationPermissionDialog();
            } else {
                // Request code 78 marks this request in the permission result.
                ActivityCompat.requestPermissions(LastLocationActivity.this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
        }
    }

    /**
     * Requesting waits until the user taps OK; closing the dialog another way asks for nothing.
     */
    private void showLocationPermissionDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.title_location_permission_dialog)
                .setMessage(R.string.description_location_permission_dialog_settings)
                .setPositiveButton(R.string.ok, (dialog, which) -> ActivityCompat.requestPermissions(LastLocationActivity.this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION))
                .create();
        alertDialog.show();
    }
}
