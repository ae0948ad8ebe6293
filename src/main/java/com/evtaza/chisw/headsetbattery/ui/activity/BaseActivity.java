package com.evtaza.chisw.headsetbattery.ui.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.evtaza.chisw.headsetbattery.ui.BasePresenter;
import com.evtaza.chisw.headsetbattery.ui.BaseView;

/**
 * Basic activity, typed by its presenter and view.
 *
 * @param <T> presenter
 * @param <V> view
 */
public abstract class BaseActivity<T extends BasePresenter<V>, V extends BaseView> extends AppCompatActivity {

    /**
     * The type parameters only pair presenter with view. onCreate adds no behaviour of its own.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
