// Stand-in for Play services' LocationCallback: receives the location updates it was registered for.
package com.google.android.gms.location;

public abstract class LocationCallback {
    public abstract void onLocationResult(LocationResult locationResult);
}
