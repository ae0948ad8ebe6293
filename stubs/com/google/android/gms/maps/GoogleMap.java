// Stand-in for Play services' GoogleMap: draws nothing; it records the markers added and the
// camera position the moves and animations lead to (an animation ends at once), read back with
// getMarkers() and getCameraPosition().
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface CancelableCallback {
        void onFinish();
    }

    private final List<MarkerOptions> markers = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0);

    GoogleMap() {
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.applyTo(cameraPosition);
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public List<MarkerOptions> getMarkers() {
        return markers;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }
}
