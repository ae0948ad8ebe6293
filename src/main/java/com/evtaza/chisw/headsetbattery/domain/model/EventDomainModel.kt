/*
 * Carries one device event, with the device's id, name and address, through the app and across
 * Parcel boundaries. writeToParcel and CREATOR must keep the same field order, because the parcel
 * holds values by position only.
 */
package com.evtaza.chisw.headsetbattery.domain.model

import android.os.Parcel
import android.os.Parcelable

/**
 * time defaults to the clock reading at construction, so omitting it stamps the model with its
 * creation moment.
 */
data class EventDomainModel(
    val deviceId: Long = 0L,
    val deviceName: String = "",
    val deviceAddress: String = "",
    val eventType: String = "",
    val eventParam: String = "",
    val extraOptions: String = "",
    val time: Long = System.currentTimeMillis()
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(deviceId)
        parcel.writeString(deviceName)
        parcel.writeString(deviceAddress)
        parcel.writeString(eventType)
        parcel.writeString(eventParam)
        parcel.writeString(extraOptions)
        parcel.writeLong(time)
    }

    override fun describeContents(): Int = 0

    companion object {

        /**
         * Values used for eventType and eventParam.
         */
        const val TYPE_CONNECT = "CONNECT"
        const val TYPE_OTHER_EVENT = "OTHER_EVENT"

        const val PARAM_CONNECT = "CONNECT"
        const val PARAM_DISCONNECT = "DISCONNECT"

        @JvmField
        val CREATOR: Parcelable.Creator<EventDomainModel> =
            object : Parcelable.Creator<EventDomainModel> {
                // Reads fields in exactly the order writeToParcel wrote them; a null string in the
                // parcel throws at the !! check.
                override fun createFromParcel(parcel: Parcel): EventDomainModel {
                    return EventDomainModel(
                        parcel.readLong(),
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readLong(),
                    )
                }

                override fun newArray(size: Int): Array<EventDomainModel?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
