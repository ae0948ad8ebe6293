// Stand-in for Play services' CameraUpdate: a change of the camera's target and zoom (a new zoom
// or a step from the current one), applied by GoogleMap.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {

    private final LatLng target;
    private final float zoom;
    private final float zoomBy;

    /** A null target or a NaN zoom keeps the current one. */
    CameraUpdate(LatLng target, float zoom, float zoomBy) {
        this.target = target;
        this.zoom = zoom;
        this.zoomBy = zoomBy;
    }

    CameraPosition applyTo(CameraPosition position) {
        return new CameraPosition(target != null ? target : position.target,
                (Float.isNaN(zoom) ? position.zoom : zoom) + zoomBy);
    }
}
