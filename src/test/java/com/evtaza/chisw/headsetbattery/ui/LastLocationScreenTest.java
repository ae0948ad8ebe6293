/*
 * Robolectric test that seeds a last-location time and coordinates, opens LastLocationActivity
 * with fine location granted, and checks the shown time text and the map, which must hold one
 * marker at the stored point with the camera centred there at zoom 17.
 */
package com.evtaza.chisw.headsetbattery.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.widget.TextView;

import com.evtaza.chisw.headsetbattery.R;
import com.evtaza.chisw.headsetbattery.core.App;
import com.evtaza.chisw.headsetbattery.core.SharedHelper;
import com.evtaza.chisw.headsetbattery.ui.activity.location.LastLocationActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LastLocationScreenTest {

    @Test
    public void showsStoredTimeAndMarkerAtStoredCoordinates() {
        App app = (App) RuntimeEnvironment.getApplication();
        SharedHelper helper = app.getSharedHelper();
        helper.setLastLocationTime("09:30 AM (05.04.2024)");
        helper.setLastLocationLatitude("50.4501");
        helper.setLastLocationLongitude("30.5234");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        LastLocationActivity activity = Robolectric.buildActivity(LastLocationActivity.class).setup().get();
        // Drains the main looper so work posted during setup runs before the assertions, including
        // SupportMapFragment's map delivery.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("09:30 AM (05.04.2024)", ((TextView) activity.findViewById(R.id.tvLastConnection)).getText().toString());

        // A one-element array lets the lambda hand out the map it receives; it stays null until
        // the looper is idled below.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one marker, so the screen must add the stored position once.
        assertEquals(1, map[0].getMarkers().size());
        LatLng marker = map[0].getMarkers().get(0).getPosition();
        // A delta of 0 demands the exact stored values, 50.4501 and 30.5234, with no rounding.
        assertEquals(50.4501, marker.latitude, 0);
        assertEquals(30.5234, marker.longitude, 0);
        assertEquals(50.4501, map[0].getCameraPosition().target.latitude, 0);
        // Zoom must be exactly 17.
        assertEquals(17, map[0].getCameraPosition().zoom, 0);
    }
}
