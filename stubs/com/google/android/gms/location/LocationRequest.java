// Stand-in for Play services' LocationRequest: the accuracy and update intervals asked for, kept
// as Android's own location request (whose quality values are the priority values below).
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = android.location.LocationRequest.QUALITY_HIGH_ACCURACY;

    final android.location.LocationRequest.Builder builder = new android.location.LocationRequest.Builder(3_600_000);

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        builder.setQuality(priority);
        return this;
    }

    public LocationRequest setInterval(long millis) {
        builder.setIntervalMillis(millis);
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        builder.setMinUpdateIntervalMillis(millis);
        return this;
    }
}
