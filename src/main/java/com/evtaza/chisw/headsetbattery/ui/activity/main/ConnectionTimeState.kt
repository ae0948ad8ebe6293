package com.evtaza.chisw.headsetbattery.ui.activity.main

sealed class ConnectionTimeState {
    /**
     * time is the already formatted elapsed-time text, not a raw duration.
     */
    data class Connected(val time: String) : ConnectionTimeState()
    object Disconnected : ConnectionTimeState()
}
