package com.evtaza.chisw.headsetbattery.ui;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.evtaza.chisw.headsetbattery.R;
import com.evtaza.chisw.headsetbattery.ui.activity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void mainScreenStartsDisconnected() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("Disconnected", ((TextView) activity.findViewById(R.id.device_name)).getText().toString());
    }
}
