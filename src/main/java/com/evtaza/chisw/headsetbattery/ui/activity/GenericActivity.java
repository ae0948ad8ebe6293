/*
 * onCreate runs in a fixed order: super, then the two helpers from App, then the layout from the
 * subclass, then the toolbar and the status bar colour. Subclasses supply only the layout id.
 */
package com.evtaza.chisw.headsetbattery.ui.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.evtaza.chisw.headsetbattery.R;
import com.evtaza.chisw.headsetbattery.core.App;
import com.evtaza.chisw.headsetbattery.core.SharedHelper;
import com.evtaza.chisw.headsetbattery.restore.RestoreManager;

/**
 * Base screen: sets the layout given by getLayoutResource and hands subclasses the App's
 * preferences helper and restore manager.
 */
public abstract class GenericActivity extends AppCompatActivity {

    protected SharedHelper sharedHelper;
    protected RestoreManager restoreManager;

    public abstract int getLayoutResource();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the application object is an App; any other class throws ClassCastException
        // here.
        App app = (App) getApplicationContext();
        sharedHelper = app.getSharedHelper();
        restoreManager = app.getRestoreManager();
        // Must run before initToolbar, because findViewById only finds the toolbar once the layout
        // is inflated.
        setContentView(getLayoutResource());
        initToolbar();
        initStatusView();
    }

    public SharedHelper getSharedHelper() {
        return sharedHelper;
    }

    /**
     * A layout with an R.id.toolbar gets it as its action bar.
     */
    public void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }

    public void initStatusView() {
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.dialog_blue));
    }

    protected void initBackButton() {
        // getSupportActionBar is null when neither the theme nor a toolbar supplied one, and then
        // nothing happens. Subclasses call this after super.onCreate, so a layout toolbar is
        // already installed.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }
}
