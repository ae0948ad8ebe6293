// Stand-in for Play services' FusedLocationProviderClient: hands on to Android's LocationManager
// (GPS for high accuracy, else the network provider) and, like the real client, needs fine or
// coarse location permission, else it fails with SecurityException.
package com.google.android.gms.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FusedLocationProviderClient {

    private final Context context;
    private final LocationManager locationManager;
    private final Map<LocationCallback, LocationListener> listeners = new ConcurrentHashMap<>();

    FusedLocationProviderClient(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest last known location of the enabled providers, null when none has one. */
    public Task<Location> getLastLocation() {
        try {
            checkPermission();
        } catch (SecurityException e) {
            return new Task<>(null, e);
        }
        Location newest = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return new Task<>(newest, null);
    }

    /** A null looper delivers on the calling thread's looper. */
    public void requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        // Unlike the real client, which returns a Task<Void>, this returns nothing and throws the
        // permission SecurityException straight to the caller.
        checkPermission();
        android.location.LocationRequest androidRequest = request.builder.build();
        String provider = androidRequest.getQuality() == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        LocationListener listener = location ->
                callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
        listeners.put(callback, listener);
        Handler handler = new Handler(looper != null ? looper : Looper.myLooper());
        locationManager.requestLocationUpdates(provider, androidRequest, handler::post, listener);
    }

    /**
     * The real method returns a Task<Void>; this returns nothing.
     */
    public void removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
    }

    private void checkPermission() {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Location permission not granted");
        }
    }
}
