/*
 * Maps charge levels to drawable resource IDs for the left earbud, right earbud, case and a
 * generic battery. The three device functions match only exact values: 5 through 95 in steps of
 * ten, plus 100, and -1 for a disabled icon. Any other value gets the plain icon. The generic
 * function uses ranges instead.
 */
package com.evtaza.chisw.headsetbattery.utils

import com.evtaza.chisw.headsetbattery.R

/**
 * Example: 55 yields the 50 icon, but 50 or 60 fall through to the else branch.
 */
fun getLeftChargelevelIcon(
    level: Int
) = when(level) {
                -1 -> R.drawable.ic_airpods_left_disable
            5,15 -> R.drawable.ic_airpods_left_10
    25,35,45 -> R.drawable.ic_airpods_left_30
             55 -> R.drawable.ic_airpods_left_50
     65,75 -> R.drawable.ic_airpods_left_60
            85, 95 -> R.drawable.ic_airpods_left_80
            100 -> R.drawable.ic_airpods_left_100
            else -> R.drawable.ic_airpods_left
        }

/**
 * Uses the same value table as the left function.
 */
fun getRightChargelevelIcon(
    level: Int
) = when(level) {
               -1 -> R.drawable.ic_airpods_right_disable
            5,15 -> R.drawable.ic_airpods_right_10
    25,35,45 -> R.drawable.ic_airpods_right_30
             55 -> R.drawable.ic_airpods_right_50
     65,75 -> R.drawable.ic_airpods_right_60
            85, 95 -> R.drawable.ic_airpods_right_80
            100 -> R.drawable.ic_airpods_right_100
            else -> R.drawable.ic_airpods_right
        }

fun getCaseChargelevelIcon(
    level: Int
) = when(level) {
               -1 -> R.drawable.ic_airpods_case_disable
            5,15 -> R.drawable.ic_airpods_case_10
    25,35,45 -> R.drawable.ic_airpods_case_30
             55 -> R.drawable.ic_airpods_case_50
     65,75 -> R.drawable.ic_airpods_case_60
            85, 95 -> R.drawable.ic_airpods_case_80
            100 -> R.drawable.ic_airpods_case_100
            else -> R.drawable.ic_airpods_case
        }


/**
 * Example: 45 lies in 21..49, giving the 30 icon; any value outside 1..99 takes the else branch.
 */
fun getDefaultBatteryChargelevelIcon(
    batteryLevel: Int
) = when (batteryLevel){
            in 1..20 -> R.drawable.ic_battery_10
            in 21..49 ->  R.drawable.ic_battery_30
            in 50..59 -> R.drawable.ic_battery_50
            in 60..79 -> R.drawable.ic_battery_60
            in 80..99 -> R.drawable.ic_battery_80
            else -> R.drawable.ic_battery_100
        }
