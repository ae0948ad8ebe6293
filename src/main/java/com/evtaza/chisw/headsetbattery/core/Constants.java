/*
 * Holds the event type tag saved with each battery reading.
 */
package com.evtaza.chisw.headsetbattery.core;

public class Constants {
    public static final String XEVENT_BATTERY = "BATTERY";

}
