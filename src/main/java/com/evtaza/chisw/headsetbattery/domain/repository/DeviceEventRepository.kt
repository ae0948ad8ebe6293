/*
 * Declares the storage operations for device events, exposing them as a live Flow or as one-shot
 * suspend reads, plus saves split into connect, disconnect and custom events.
 */
package com.evtaza.chisw.headsetbattery.domain.repository

import com.evtaza.chisw.headsetbattery.domain.model.EventDomainModel
import kotlinx.coroutines.flow.Flow

interface DeviceEventRepository {

    fun getAllEvents(): Flow<List<EventDomainModel>>

    suspend fun fetchListAllEvents(): List<EventDomainModel>

    /**
     * May return null instead of a JSON string.
     */
    suspend fun fetchAllEventsInJsonString(): String?

    suspend fun fetchLastBatteryEvent(): EventDomainModel?

    suspend fun fetchLastEvent(): EventDomainModel?

    suspend fun saveCustomDeviceEvent(eventDomainModel: EventDomainModel)

    suspend fun saveDeviceConnectionEvent(eventDomainModel: EventDomainModel)

    suspend fun saveDeviceDisconnectEvent(eventDomainModel: EventDomainModel)
}
