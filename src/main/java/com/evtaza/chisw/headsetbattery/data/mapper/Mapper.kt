/*
 * Converts events between the domain model, the database entities and a Bluetooth device. A domain
 * event splits into a DeviceEntity and an EventEntity for storage, and an EventWithDevice pair
 * merges back into one domain event; a BluetoothDevice yields a domain event carrying its name and
 * address.
 */
package com.evtaza.chisw.headsetbattery.data.mapper

import android.bluetooth.BluetoothDevice
import com.evtaza.chisw.headsetbattery.data.db.entity.device.DeviceEntity
import com.evtaza.chisw.headsetbattery.data.db.entity.event.EventEntity
import com.evtaza.chisw.headsetbattery.data.db.entity.event.EventWithDevice
import com.evtaza.chisw.headsetbattery.domain.model.EventDomainModel

fun EventDomainModel.toDeviceEntity(): DeviceEntity =
    DeviceEntity(
        deviceId = deviceId,
        deviceName = deviceName,
        deviceAddress = deviceAddress
    )

/**
 * The event is tied to its device through the given deviceEntityId, not the model's own deviceId,
 * and eventId is left at 0.
 */
fun EventDomainModel.toEventEntity(deviceEntityId: Long): EventEntity =
    EventEntity(
        eventId = 0,
        eventType = eventType,
        eventParam = eventParam,
        time = time,
        extraOptions = extraOptions,
        deviceId = deviceEntityId
    )

fun EventWithDevice.toEventDomainModel(): EventDomainModel =
    EventDomainModel(
        deviceId = deviceEntity.deviceId,
        deviceName = deviceEntity.deviceName,
        deviceAddress = deviceEntity.deviceAddress,
        eventType = eventEntity.eventType,
        eventParam = eventEntity.eventParam,
        extraOptions = eventEntity.extraOptions,
        time = eventEntity.time
    )

@Suppress("MissingPermission")
fun BluetoothDevice.toEventDomainModel(): EventDomainModel = this.toCustomEventDomainModel()

/**
 * Fields not passed here keep their defaults: deviceId stays 0 and time is read from the clock
 * when the model is built.
 */
@Suppress("MissingPermission")
fun BluetoothDevice.toCustomEventDomainModel(
    eventType: String = "",
    eventParam: String = "",
    extraOptions: String = ""
): EventDomainModel =
    EventDomainModel(
        deviceName = this.name,
        deviceAddress = this.address,
        eventType = eventType,
        eventParam = eventParam,
        extraOptions = extraOptions
    )
