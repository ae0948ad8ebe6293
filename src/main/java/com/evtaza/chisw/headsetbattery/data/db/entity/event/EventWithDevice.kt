/*
 * Pairs one event with its device: Room fills the embedded event columns from the query row, then
 * loads the device whose device_id equals the event's device_id.
 */
package com.evtaza.chisw.headsetbattery.data.db.entity.event

import android.os.Parcelable
import androidx.room.Embedded
import androidx.room.Relation
import kotlinx.parcelize.Parcelize

import com.evtaza.chisw.headsetbattery.data.db.entity.device.DeviceEntity

@Parcelize
data class EventWithDevice(
    @Embedded
    val eventEntity: EventEntity,
    @Relation(
        parentColumn = "device_id",
        entityColumn = "device_id",
        entity = DeviceEntity::class
    )
    val deviceEntity: DeviceEntity
): Parcelable
