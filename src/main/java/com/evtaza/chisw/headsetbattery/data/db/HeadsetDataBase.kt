/*
 * Defines the Room database over the device and event tables; Room generates the implementation,
 * and callers reach both tables only through the two DAO accessors.
 */
package com.evtaza.chisw.headsetbattery.data.db

import androidx.room.Database
import androidx.room.RoomDatabase

import com.evtaza.chisw.headsetbattery.data.db.dao.DeviceDao
import com.evtaza.chisw.headsetbattery.data.db.dao.EventDao
import com.evtaza.chisw.headsetbattery.data.db.entity.device.DeviceEntity
import com.evtaza.chisw.headsetbattery.data.db.entity.event.EventEntity

@Database(entities = [DeviceEntity::class, EventEntity::class], version = HeadsetDataBase.DB_VERSION, exportSchema = false)
abstract class HeadsetDataBase: RoomDatabase() {
    abstract fun eventDao(): EventDao
    abstract fun deviceDao(): DeviceDao

    companion object {
        const val DB_NAME = "headset_data_base"
        /**
         * Must be raised whenever either entity's columns change, or Room rejects the existing
         * on-disk schema.
         */
        const val DB_VERSION = 1
    }
}
