/*
 * Settings screen that shows stored preferences as switches. It reloads them from the inherited
 * sharedHelper in onResume and writes them back in onPause, so a toggle is stored only once the
 * screen pauses. Tapping a row flips its switch, and the colour row opens a picker whose OK
 * callback rereads the stored widget colour. The location switch stores nothing: its checked state
 * is set from whether ACCESS_FINE_LOCATION is granted, and tapping it either opens the app's
 * system details page or starts a permission request, with a rationale dialog first when Android
 * asks for one.
 */
package com.evtaza.chisw.headsetbattery.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.evtaza.chisw.headsetbattery.R;
import com.evtaza.chisw.headsetbattery.core.callbacks.DialogCallback;
import com.evtaza.chisw.headsetbattery.ui.dialog.ColorPickerDialog;
import com.evtaza.chisw.headsetbattery.views.RoundColorView;

/**
 * Settings activity with detailed application info and settings.
 */
public class SettingsActivity extends GenericActivity {

    /**
     * Request code passed with every location permission request here and matched in
     * onRequestPermissionsResult.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 78;

    private Switch mNotification, mSound, mShareInBg, mLocation;
    private RoundColorView mColorView;
    private TextView tvChisw;

    /**
     * Shared click handler for the settings rows, dispatching on view id; flipping a switch here
     * only changes the UI, and saveSettings stores it later in onPause.
     */
    private class Clicker implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.color_item:
                    // The picker reports back through ColorPickerCallback, which refreshes
                    // mColorView on OK.
                    ColorPickerDialog.initAndShow(SettingsActivity.this, new ColorPickerCallback(),
                            getResources().getColor(R.color.dialog_blue));
                    break;
                case R.id.notification_item:
                    mNotification.setChecked(!mNotification.isChecked());
                    break;
                case R.id.sound_item:
                    mSound.setChecked(!mSound.isChecked());
                    break;
                case R.id.share_in_bg_item:
                    mShareInBg.setChecked(!mShareInBg.isChecked());
                    break;
                case R.id.locationPermissionItem:
                    proceedLocationPermission();
                    break;
            }
        }
    }

    public static void start(Context context) {
        Intent i = new Intent(context, SettingsActivity.class);
        context.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBackButton();
        // initView must run before the listener below because it assigns tvChisw.
        initView();
        tvChisw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse("http://studio.example/");
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(i);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.settings_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Every item other than share goes to onBackPressed, and both branches report the event as
        // handled.
        if (item.getItemId() == R.id.action_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "I use HeadSet Battery https://play.google.com/store/apps/details?id=com.evtaza.chisw.headsetbattery");
            sendIntent.setType("text/plain");

            startActivity(Intent.createChooser(sendIntent, "Share"));
        } else {
            onBackPressed();
        }
        return true;
    }

    private void initView() {
        mNotification = findViewById(R.id.notification_cb);
        mSound = findViewById(R.id.sound_cb);
        mShareInBg = findViewById(R.id.share_cb);
        mColorView = findViewById(R.id.widget_color);
        mLocation = findViewById(R.id.locationPermissionItemSwitch);
        tvChisw = findViewById(R.id.tvChisw);
        // The switch and its row both lead to proceedLocationPermission. A tap on the switch flips
        // it visually first, but fillSettings and onRequestPermissionsResult reset it to the real
        // permission state.
        mLocation.setOnClickListener(view -> proceedLocationPermission());

        Clicker clicker = new Clicker();
        findViewById(R.id.color_item).setOnClickListener(clicker);
        findViewById(R.id.notification_item).setOnClickListener(clicker);
        findViewById(R.id.sound_item).setOnClickListener(clicker);
        findViewById(R.id.share_in_bg_item).setOnClickListener(clicker);
        findViewById(R.id.locationPermissionItem).setOnClickListener(clicker);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up outside changes, including a permission revoked on
        // the system page that proceedLocationPermission opens.
        fillSettings();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the three toggles are saved here; the widget colour and the location state are not
        // written.
        saveSettings();
    }

    private void fillSettings() {
        mNotification.setChecked(sharedHelper.isShowNotification());
        mSound.setChecked(sharedHelper.isSoundNotification());
        mShareInBg.setChecked(sharedHelper.isShareInBg());
        mColorView.setColor(sharedHelper.getWidgetColor());
        // Location is shown from the live permission check, not from sharedHelper.
        mLocation.setChecked(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    private void saveSettings() {
        sharedHelper.setShowNotification(mNotification.isChecked());
        sharedHelper.setSoundNotification(mSound.isChecked());
        sharedHelper.setShareInBg(mShareInBg.isChecked());
    }

    private void proceedLocationPermission() {
        // When the permission is already granted, the only action offered is the app's details
        // page in system settings, where the user can change it; otherwise a request starts.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
        } else requestLocationPermission();
    }

    private void requestLocationPermission() {
        // A rationale is requested after an earlier denial without "don't ask again", so an
        // explanation dialog comes before the request; otherwise the system prompt is shown
        // directly.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            showLocationPermissionDialog();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    MY_PERMISSIONS_REQUEST_LOCATION);
        }
    }

    private void showLocationPermissionDialog() {
        // Only a positive button is set, so dismissing the dialog another way makes no request and
        // leaves the switch as it was.
        new AlertDialog.Builder(this)
                .setTitle(R.string.title_location_permission_dialog)
                .setMessage(R.string.description_location_permission_dialog_settings)
                .setPositiveButton(R.string.ok, (dialog, i) ->
                {
                    ActivityCompat.requestPermissions(SettingsActivity.this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            MY_PERMISSIONS_REQUEST_LOCATION);
                }).create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION:
                // An empty result array, as on an interrupted request, leaves the switch
                // unchecked.
                mLocation.setChecked(grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
                break;
            default:
                break;
        }
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_settings;
    }

    /**
     * onOk reads the colour back from sharedHelper instead of receiving it, so mColorView shows
     * whatever is stored when the dialog closes; cancelling changes nothing.
     */
    private class ColorPickerCallback implements DialogCallback {

        @Override
        public void onOk() {
            mColorView.setColor(sharedHelper.getWidgetColor());
        }

        @Override
        public void onCancel() {
        }
    }
}
