package com.evtaza.chisw.headsetbattery.models.airpods

import com.evtaza.chisw.headsetbattery.ui.asBattery
import com.evtaza.chisw.headsetbattery.ui.isSet
import com.evtaza.chisw.headsetbattery.ui.leftOcted
import com.evtaza.chisw.headsetbattery.ui.rightOcted

object AirPodsHelper {

    /**
     * Reads bytes 9 to 11 of the advertisement. The battery byte holds one pod in each nibble:
     * with bit 5 of the status byte set the left pod is in the high nibble, otherwise in the low
     * one. The case level is the low nibble of the third byte.
     */
    fun parseState(status: Byte, battery: Byte, chargeCase: Byte): State {
        val leftInHigh = status.isSet(5)
        val left = if (leftInHigh) battery.leftOcted() else battery.rightOcted()
        val right = if (leftInHigh) battery.rightOcted() else battery.leftOcted()
        return State(
            leftBattery = left.toInt().asBattery(),
            rightBattery = right.toInt().asBattery(),
            caseBattery = chargeCase.rightOcted().toInt().asBattery()
        )
    }
}
