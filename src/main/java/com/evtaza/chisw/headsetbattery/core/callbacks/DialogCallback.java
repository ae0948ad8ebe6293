/*
 * Listener with two no-argument outcomes, onOk and onCancel.
 */
package com.evtaza.chisw.headsetbattery.core.callbacks;

public interface DialogCallback {
    void onOk();

    void onCancel();
}
