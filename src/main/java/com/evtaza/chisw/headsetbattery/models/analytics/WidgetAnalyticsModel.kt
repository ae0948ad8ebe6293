/*
 * Carries one mutable widget-type string, empty by default, and prints it in data-class form.
 */
package com.evtaza.chisw.headsetbattery.models.analytics

data class WidgetAnalyticsModel (
    var typeOfWidget: String = ""
) {
    override fun toString(): String {
        return "WidgetAnalyticsModel(typeOfWidget=$typeOfWidget)"
    }
}
