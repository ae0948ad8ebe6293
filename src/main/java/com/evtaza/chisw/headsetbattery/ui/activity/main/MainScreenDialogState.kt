/*
 * Which dialog the main screen shows: none while Idle, or the rate-app dialog.
 */
package com.evtaza.chisw.headsetbattery.ui.activity.main

sealed class MainScreenDialogState {
    object Idle : MainScreenDialogState()
    object RateAppDialog : MainScreenDialogState()
}
