/*
 * Maps one row of the device table; with autoGenerate, a deviceId of 0 on insert lets SQLite
 * assign the id, and Parcelize lets it travel in Bundles.
 */
package com.evtaza.chisw.headsetbattery.data.db.entity.device

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.parcelize.Parcelize

@Parcelize
@Entity(tableName = "device")
data class DeviceEntity(
    @ColumnInfo(name = "device_id")
    @PrimaryKey(autoGenerate = true)
    val deviceId: Long,
    @ColumnInfo(name = "device_name")
    val deviceName: String,
    @ColumnInfo(name = "device_address")
    val deviceAddress: String
): Parcelable
