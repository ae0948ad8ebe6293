package com.evtaza.chisw.headsetbattery.data.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update

import com.evtaza.chisw.headsetbattery.data.db.entity.event.EventEntity
import com.evtaza.chisw.headsetbattery.data.db.entity.event.EventWithDevice
import com.evtaza.chisw.headsetbattery.core.Constants

import kotlinx.coroutines.flow.Flow

@Dao
abstract class EventDao {

    @Transaction
    @Query("SELECT * FROM event ORDER BY event_id DESC")
    abstract fun fetchAllEventsWithDevice(): Flow<List<EventWithDevice>>

    @Transaction
    @Query("SELECT * FROM event ORDER BY event_id DESC")
    abstract suspend fun fetchListAllEventsWithDevice(): List<EventWithDevice>

    @Transaction
    @Query("SELECT * FROM event ORDER BY event_id DESC LIMIT 1")
    abstract suspend fun fetchLastEvent(): EventWithDevice?

    @Transaction
    @Query("SELECT * FROM event WHERE event_type == " +
                                "'${Constants.XEVENT_BATTERY}' ORDER BY event_id DESC LIMIT 1")
    /**
     * The battery type is spliced into the SQL text at compile time, so Constants.XEVENT_BATTERY
     * has to be a const string.
     */
    abstract suspend fun fetchLastBatteryEvent(): EventWithDevice?

    @Transaction
    @Query("SELECT * FROM event WHERE event_type == :eventType AND event_param == :eventParam " +
                                "ORDER BY event_id DESC LIMIT 1")
    /**
     * Exact match on both columns; returns the latest matching event or null.
     */
    abstract suspend fun fetchEventByEventTypeAndEventParam(eventType: String, eventParam: String):
            EventWithDevice?

    @Query("SELECT * FROM event ORDER BY event_id DESC")
    abstract fun fetchAllEvents(): Flow<List<EventEntity>>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract suspend fun save(eventEntity: EventEntity): Long

    @Update(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun update(eventEntity: EventEntity)

    @Delete
    abstract suspend fun delete(eventEntity: EventEntity)

}
