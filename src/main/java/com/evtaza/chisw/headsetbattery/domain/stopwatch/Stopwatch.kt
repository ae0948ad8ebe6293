/*
 * Publishes the time elapsed since a given start through stopwatchState once per second, until
 * cancel stops it and posts Canceled. start suspends while ticking runs, since coroutineScope
 * waits for its child, so cancel must come from another coroutine.
 */
package com.evtaza.chisw.headsetbattery.domain.stopwatch

import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class Stopwatch {

    val stopwatchState: MutableStateFlow<StopwatchState> = MutableStateFlow(StopwatchState.Idle)

    private var stopwatchJob: Job? = null

    suspend fun start(startTime: Long) {
        coroutineScope {
            // Stops any earlier ticking job so only one writes the state.
            stopwatchJob?.cancel()

            // Emits the elapsed time once per second until cancelled
            stopwatchJob = launch {
                while (true) {
                    stopwatchState.emit(StopwatchState.Running(System.currentTimeMillis() - startTime))
                    delay(1000)
                }
            }
        }
    }

    suspend fun cancel() {
        stopwatchJob?.cancel()
        stopwatchJob = null
        stopwatchState.emit(StopwatchState.Canceled)
    }
}
