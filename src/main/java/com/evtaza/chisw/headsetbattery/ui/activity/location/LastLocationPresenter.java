/*
 * Presenter contract for the last-location screen; it adds nothing to the base presenter.
 */
package com.evtaza.chisw.headsetbattery.ui.activity.location;

import com.evtaza.chisw.headsetbattery.ui.BasePresenter;

public interface LastLocationPresenter extends BasePresenter<LastLocationView> {
}
