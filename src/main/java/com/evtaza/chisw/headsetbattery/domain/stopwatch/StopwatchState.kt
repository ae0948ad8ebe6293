/*
 * Idle before the first start, Running with elapsed milliseconds, then Canceled.
 */
package com.evtaza.chisw.headsetbattery.domain.stopwatch

sealed class StopwatchState {
    object Idle : StopwatchState()
    data class Running(val elapsedTime: Long) : StopwatchState()
    object Canceled : StopwatchState()
}
