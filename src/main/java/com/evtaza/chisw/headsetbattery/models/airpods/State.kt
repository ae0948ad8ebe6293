package com.evtaza.chisw.headsetbattery.models.airpods

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * AirPods levels in percent; -1 when a level is unknown.
 */
@Parcelize
data class State(
    val leftBattery: Int,
    val rightBattery: Int,
    val caseBattery: Int
) : Parcelable
