/*
 * Holds the bound view; unbindView and onDestroy both clear it, so it stays null after either
 * call.
 */
package com.evtaza.chisw.headsetbattery.ui.activity.location;

public class LastLocationPresenterImpl implements LastLocationPresenter {

    private LastLocationView lastLocationView;

    @Override
    public void bindView(LastLocationView view) {
        lastLocationView = view;
    }

    @Override
    public void unbindView() {
        lastLocationView = null;
    }

    @Override
    public void onDestroy() {
        lastLocationView = null;
    }
}
