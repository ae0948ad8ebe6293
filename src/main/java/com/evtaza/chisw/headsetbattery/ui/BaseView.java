package com.evtaza.chisw.headsetbattery.ui;

/**
 * Base view interface.
 */
public interface BaseView {
}
