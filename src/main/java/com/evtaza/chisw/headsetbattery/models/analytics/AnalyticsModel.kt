/*
 * Holds four mutable device and headphone description strings, each empty by default, and prints
 * them as a labelled bracketed list.
 */
package com.evtaza.chisw.headsetbattery.models.analytics

data class AnalyticsModel (
    var deviceBrand: String = "",
    var deviceName: String = "",
    var deviceOC: String = "",
    var headphones: String = ""
) {
    override fun toString(): String {
        return "Devices [deviceBrand=$deviceBrand, deviceName=$deviceName, deviceOC=$deviceOC, headphones=$headphones]"
    }
}
