/*
 * Records headset events against a device row and reads them back as domain models, as a Flow or
 * as a JSON string. Each save first looks up the device by name and address and inserts it only
 * when no match is found. The event is then written with the current system time. Connect and
 * disconnect share the event type CONNECT and differ only in the param. Custom events keep the
 * model's own type and param, and are skipped when an event with that pair already exists.
 */
package com.evtaza.chisw.headsetbattery.data.repository

import com.evtaza.chisw.headsetbattery.data.db.dao.DeviceDao
import com.evtaza.chisw.headsetbattery.data.db.dao.EventDao
import com.evtaza.chisw.headsetbattery.data.mapper.toDeviceEntity
import com.evtaza.chisw.headsetbattery.data.mapper.toEventDomainModel
import com.evtaza.chisw.headsetbattery.data.mapper.toEventEntity
import com.evtaza.chisw.headsetbattery.domain.model.EventDomainModel
import com.evtaza.chisw.headsetbattery.domain.repository.DeviceEventRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import org.json.JSONArray
import org.json.JSONObject

class DeviceEventRepositoryImpl(
    private val deviceDao: DeviceDao,
    private val eventDao: EventDao
) : DeviceEventRepository {
    override suspend fun saveDeviceConnectionEvent(eventDomainModel: EventDomainModel) = saveEvent(
        eventDomainModel = eventDomainModel,
        eventType = "CONNECT",
        eventParam = "CONNECT",
    )

    // A disconnect is only recorded when some event has been stored before
    override suspend fun saveDeviceDisconnectEvent(eventDomainModel: EventDomainModel) {
        eventDao.fetchLastEvent()?.run {
            // The disconnect is stored under type CONNECT with param DISCONNECT, so readers can
            // tell it apart from a connect only by the param.
            saveEvent(
                eventDomainModel = eventDomainModel,
                eventType = "CONNECT",
                eventParam = "DISCONNECT",
            )
        }
    }

    override suspend fun saveCustomDeviceEvent(eventDomainModel: EventDomainModel) {
        val event = eventDao.fetchEventByEventTypeAndEventParam(
            eventType = eventDomainModel.eventType,
            eventParam = eventDomainModel.eventParam,
        )
        // The match uses type and param only, not the device, so a pair already stored for one
        // headset is never recorded again for another.
        if (event != null) return

        // Reuses the id of a device with the same name and address; otherwise the id returned by
        // inserting a new device row is used.
        val deviceId = fetchExistsDeviceId(eventDomainModel) ?: deviceDao.save(eventDomainModel.toDeviceEntity())
        val eventEntity = eventDomainModel.toEventEntity(deviceEntityId = deviceId)
            .copy(time = System.currentTimeMillis())
        eventDao.save(eventEntity)
    }

    override suspend fun fetchLastEvent(): EventDomainModel? = eventDao.fetchLastEvent()?.toEventDomainModel()

    override suspend fun fetchLastBatteryEvent(): EventDomainModel? = eventDao.fetchLastBatteryEvent()?.toEventDomainModel()

    /**
     * Each list emitted by the DAO flow is converted element by element into domain models.
     */
    override fun getAllEvents(): Flow<List<EventDomainModel>> = eventDao.fetchAllEventsWithDevice()
        .map { list -> list.map { it.toEventDomainModel() } }

    override suspend fun fetchAllEventsInJsonString(): String {
        val jsonArray = JSONArray()
        // A row whose JSON building throws is dropped silently, but its index still counts toward
        // the limit. The check runs after the row is added, so indices 0 through 51 are exported,
        // giving at most 52 objects.
        eventDao.fetchListAllEventsWithDevice().forEachIndexed { index, eventWithDevice ->
            runCatching {
                val jsonObject = JSONObject()
                jsonObject.put("name", eventWithDevice.deviceEntity.deviceName)
                jsonObject.put("address", eventWithDevice.deviceEntity.deviceAddress)
                jsonObject.put("type", eventWithDevice.eventEntity.eventType)
                jsonObject.put("param", eventWithDevice.eventEntity.eventParam)
                jsonObject.put("extra", eventWithDevice.eventEntity.extraOptions)
                jsonObject.put("time", eventWithDevice.eventEntity.time)
                jsonArray.put(jsonObject)
            }
            // The export stops once the index passes 50
            if (index > 50) return jsonArray.toString()
        }
        return jsonArray.toString()
    }

    override suspend fun fetchListAllEvents(): List<EventDomainModel> = eventDao.fetchListAllEventsWithDevice().map { it.toEventDomainModel() }

    private suspend fun saveEvent(
        eventDomainModel: EventDomainModel,
        eventType: String,
        eventParam: String,
    ) {
        val deviceId = fetchExistsDeviceId(eventDomainModel) ?: deviceDao.save(eventDomainModel.toDeviceEntity())
        // The copy overrides whatever type, param and time the mapper produced, so the caller's
        // model values for these fields are not stored.
        val eventEntity = eventDomainModel.toEventEntity(deviceEntityId = deviceId).copy(
            eventType = eventType,
            eventParam = eventParam,
            time = System.currentTimeMillis(),
        )

        eventDao.save(eventEntity)
    }

    private suspend fun fetchExistsDeviceId(eventDomainModel: EventDomainModel) = deviceDao.findDeviceByNameAndAddress(
        name = eventDomainModel.deviceName,
        address = eventDomainModel.deviceAddress,
    )

}
