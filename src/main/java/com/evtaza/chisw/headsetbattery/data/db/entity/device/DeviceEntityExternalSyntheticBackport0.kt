/*
 * Declares an empty class with no members or behavior.
 */
package com.evtaza.chisw.headsetbattery.data.db.entity.device

class DeviceEntityExternalSyntheticBackport0
