package com.evtaza.chisw.headsetbattery.ui

// Upper four bits of the byte
fun Byte.leftOcted(): Byte = ((toInt() shr 4) and 0xf).toByte()

// Lower four bits of the byte
fun Byte.rightOcted(): Byte = (toInt() and 0xf).toByte()

// Maps a 0..10 battery level to a percentage, -1 when the level is unknown
fun Int.asBattery(): Int = when (this) {
    0 -> 5
    1 -> 15
    2 -> 25
    3 -> 35
    4 -> 45
    5 -> 55
    6 -> 65
    7 -> 75
    8 -> 85
    9 -> 95
    10 -> 100
    else -> -1
}

/**
 * True when the bit at position (0 = lowest) is 1; the infix calls group left to right before ==.
 */
fun Byte.isSet(position: Int): Boolean = toUInt() shr position and 0x01u == 1u
