/*
 * Backs the main screen with three streams: stored device events, a running connection time and
 * dialog requests. Event lists from the repository pass through checkConnectedDevice, which starts
 * the stopwatch from a leading "CONNECT" event or cancels it, and the stopwatch state is mapped
 * into ConnectionTimeState for display. On creation, launchedApp records the launch and may queue
 * the rate dialog.
 */
package com.evtaza.chisw.headsetbattery.ui.activity.main

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.evtaza.chisw.headsetbattery.AppRater
import com.evtaza.chisw.headsetbattery.core.App
import com.evtaza.chisw.headsetbattery.domain.model.EventDomainModel
import com.evtaza.chisw.headsetbattery.domain.repository.DeviceEventRepository
import com.evtaza.chisw.headsetbattery.domain.stopwatch.Stopwatch
import com.evtaza.chisw.headsetbattery.utils.launchWithHandleException
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

class MainViewModel(application: Application) : AndroidViewModel(application) {

    private val deviceEventRepository: DeviceEventRepository =
        (application as App).deviceEventRepository

    private val stopwatch = Stopwatch()

    /**
     * With no replay or buffer, an emit while nothing observes is dropped, so launchedApp waits
     * for the screen to observe before it emits.
     */
    private val dialogState: MutableSharedFlow<MainScreenDialogState> =
        MutableSharedFlow()

    val connectionTimeStateLiveData: LiveData<ConnectionTimeState> =
        stopwatch.stopwatchState.map { it.toConnectionTimeState() }.asLiveData()

    /**
     * Placed after dialogState and the repository are initialised, since the launched coroutine
     * may use them at once.
     */
    init {
        launchedApp()
    }

    /**
     * Each read builds a new LiveData over the repository flow, and every list it emits while
     * observed re-checks the stopwatch.
     */
    val eventsLiveData: LiveData<List<EventDomainModel>>
        get() = deviceEventRepository
            .getAllEvents()
            .onEach { checkConnectedDevice(it) }
            .asLiveData()

    /**
     * Observing this raises the flow's subscriber count, which releases the wait in launchedApp.
     */
    val dialogStateLiveData: LiveData<MainScreenDialogState> get() = dialogState.asLiveData()

    private fun launchedApp() {
        viewModelScope.launchWithHandleException {
            AppRater.appLaunched(getApplication())
            val isNeedToShow = AppRater.isNeedToShowRateDialog(getApplication())
            if (!isNeedToShow) return@launchWithHandleException
            // The rate dialog is only offered once a battery event has been recorded
            deviceEventRepository.fetchLastBatteryEvent() ?: return@launchWithHandleException
            dialogState.subscriptionCount.first { it > 0 }
            dialogState.emit(MainScreenDialogState.RateAppDialog)
        }
    }

    private suspend fun startStopwatchConnection(time: Long) {
        stopwatch.start(time)
    }

    private suspend fun cancelStopwatch() {
        stopwatch.cancel()
    }

    private fun checkConnectedDevice(events: List<EventDomainModel>) {
        viewModelScope.launchWithHandleException {
            // Only the first event counts: a list headed by CONNECT at time 1000 starts the
            // stopwatch at 1000, while an empty list or any other leading event cancels it.
            val connectEvent = events.firstOrNull()?.takeIf { it.eventParam == "CONNECT" }
            if (connectEvent != null) {
                startStopwatchConnection(connectEvent.time)
            } else {
                cancelStopwatch()
            }
        }
    }

}
