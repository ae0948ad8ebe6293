/*
 * Robolectric tests of SettingsActivity. One checks that switch changes reach SharedHelper only
 * when the screen pauses, and that resume reads the stored values back into the switches. The
 * other picks green in the colour picker and checks the stored widget colour, the picker's
 * dismissal, an APPWIDGET_UPDATE broadcast to each widget provider, and the swatch's drawn pixel
 * colour.
 */
package com.evtaza.chisw.headsetbattery.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;

import com.evtaza.chisw.headsetbattery.HeadsetWidgetAirpodsProvider;
import com.evtaza.chisw.headsetbattery.HeadsetWidgetMediumProvider;
import com.evtaza.chisw.headsetbattery.R;
import com.evtaza.chisw.headsetbattery.core.App;
import com.evtaza.chisw.headsetbattery.core.SharedHelper;
import com.evtaza.chisw.headsetbattery.ui.activity.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    @Test
    public void switchesAreSavedOnPauseAndLoadedOnResume() {
        SharedHelper helper = ((App) RuntimeEnvironment.getApplication()).getSharedHelper();
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity activity = controller.get();
        Switch notification = activity.findViewById(R.id.notification_cb);
        Switch sound = activity.findViewById(R.id.sound_cb);
        // Notification is checked when the screen opens.
        assertTrue(notification.isChecked());
        // Tapping the rows toggles the notification and share-in-background switches in the UI.
        activity.findViewById(R.id.notification_item).performClick();
        activity.findViewById(R.id.share_in_bg_item).performClick();
        // Nothing is written at click time: the stored notification flag is still on.
        assertTrue(helper.isShowNotification());

        // Pause writes the switch states: notification and share-in-bg become off, and sound keeps
        // its stored on value.
        controller.pause();
        assertFalse(helper.isShowNotification());
        assertFalse(helper.isShareInBg());
        assertTrue(helper.isSoundNotification());
        // Sound is changed behind the screen's back, so resume must re-read stored values rather
        // than keep the switch state.
        helper.setSoundNotification(false);
        controller.resume();
        assertFalse(sound.isChecked());
        // Notification stays off because the pause saved it.
        assertFalse(notification.isChecked());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void colourPickerStoresColourRefreshesWidgetsAndRepaints() {
        App app = (App) RuntimeEnvironment.getApplication();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        activity.findViewById(R.id.color_item).performClick();
        // Idling lets the click's dialog transaction commit before the fragment is looked up by
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) activity.getFragmentManager().findFragmentByTag("ColorPickerDialog");
        picker.getDialog().findViewById(R.id.imgGreen).performClick();
        // Runs the work the green click posted before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();

        int green = activity.getColor(R.color.dialog_green);
        assertEquals(green, app.getSharedHelper().getWidgetColor());
        assertNull(activity.getFragmentManager().findFragmentByTag("ColorPickerDialog"));
        // Each provider must have received an explicit APPWIDGET_UPDATE broadcast naming its
        // class.
        for (Class<?> widget : new Class<?>[]{HeadsetWidgetMediumProvider.class, HeadsetWidgetAirpodsProvider.class}) {
            assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> i.getComponent() != null
                    && i.getComponent().getClassName().equals(widget.getName())
                    && AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(i.getAction())));
        }
        View swatch = activity.findViewById(R.id.widget_color);
        // Draws the swatch off-screen and samples its centre pixel, which must equal the chosen
        // green.
        Bitmap bitmap = Bitmap.createBitmap(swatch.getWidth(), swatch.getHeight(), Bitmap.Config.ARGB_8888);
        swatch.draw(new Canvas(bitmap));
        assertEquals(green, bitmap.getPixel(swatch.getWidth() / 2, swatch.getHeight() / 2));
    }
}
