/*
 * Contract for anything that wants each parsed State delivered through onReceive.
 */
package com.evtaza.chisw.headsetbattery.airpods.manager

import com.evtaza.chisw.headsetbattery.models.airpods.State

interface BatteryListener {
    fun onReceive(state: State)
}
