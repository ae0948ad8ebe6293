/*
 * Reads and writes the device table: Flow queries re-emit whenever the table changes, and the
 * suspend calls run once.
 */
package com.evtaza.chisw.headsetbattery.data.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.evtaza.chisw.headsetbattery.data.db.entity.device.DeviceEntity

import kotlinx.coroutines.flow.Flow

@Dao
abstract class DeviceDao {

    @Query("SELECT * FROM device")
    abstract fun fetchAllDevices(): Flow<List<DeviceEntity>>

    /**
     * LIKE treats % and _ in the arguments as wildcards and ignores ASCII case; returns null when
     * no row matches.
     */
    @Query("SELECT device_id FROM device where device_name LIKE :name AND device_address LIKE :address")
    abstract suspend fun findDeviceByNameAndAddress(name: String, address: String): Long?

    @Query("SELECT * FROM device where device_id == :deviceId")
    abstract fun fetchDeviceById(deviceId: Long): Flow<DeviceEntity?>

    /**
     * A conflicting insert is skipped and returns -1.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract suspend fun save(deviceEntity: DeviceEntity): Long

    @Delete
    abstract suspend fun delete(deviceEntity: DeviceEntity)

}
