/*
 * Listener for a share attempt: onError gets an error text, onSuccess a status text.
 */
package com.evtaza.chisw.headsetbattery.core.callbacks;

public interface ShareDeviceCallback {
    void onError(String error);

    void onSuccess(String statusMassage);
}
