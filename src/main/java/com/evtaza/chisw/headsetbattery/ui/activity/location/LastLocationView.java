/*
 * View contract for the last-location screen; it adds nothing to the base view.
 */
package com.evtaza.chisw.headsetbattery.ui.activity.location;

import com.evtaza.chisw.headsetbattery.ui.BaseView;

public interface LastLocationView extends BaseView {
}
