/*
 * Turns a stopwatch state into the main screen's connection display. A running stopwatch becomes
 * Connected, with its elapsed time formatted as text. Any other state becomes Disconnected.
 */
package com.evtaza.chisw.headsetbattery.ui.activity.main

import com.evtaza.chisw.headsetbattery.domain.stopwatch.StopwatchState
import com.evtaza.chisw.headsetbattery.utils.TimeUtils

sealed class ConnectionTimeState {
    data class Connected(val time: String) : ConnectionTimeState()
    object Disconnected : ConnectionTimeState()
}

fun StopwatchState.toConnectionTimeState(): ConnectionTimeState {
    return if (this is StopwatchState.Running) {
        val time = TimeUtils.getTime(this.elapsedTime)
        ConnectionTimeState.Connected(time)
    } else {
        ConnectionTimeState.Disconnected
    }
}
