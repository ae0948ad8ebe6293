/*
 * Maps one row of the event table, parcelable for Bundles; deviceId stores the owning device's
 * device_id, which EventWithDevice uses to load that device, and an eventId of 0 gets an assigned
 * id.
 */
package com.evtaza.chisw.headsetbattery.data.db.entity.event

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.parcelize.Parcelize

@Parcelize
@Entity(tableName = "event")
data class EventEntity(
    @ColumnInfo(name = "event_id")
    @PrimaryKey(autoGenerate = true)
    val eventId: Long,
    @ColumnInfo(name = "event_type")
    val eventType: String,
    @ColumnInfo(name = "event_param")
    val eventParam: String,
    @ColumnInfo(name = "time")
    val time: Long,
    @ColumnInfo(name = "extra_options")
    val extraOptions: String,
    @ColumnInfo(name = "device_id")
    val deviceId: Long
): Parcelable
