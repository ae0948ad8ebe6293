/*
 * Uploads a summary of the stored headset events to a Parse "device_info" class. This happens only
 * once at least ten events exist. A worker thread reads the events from the application's
 * repository and looks up a record by the last event's MAC address. Another thread then writes
 * that record back, or a new one, with the name, address and every event as JSON. After a
 * successful save it records the share time through SharedHelper.
 */
package com.evtaza.chisw.headsetbattery.network

import android.content.Context
import com.evtaza.chisw.headsetbattery.core.App
import com.evtaza.chisw.headsetbattery.core.SharedHelper
import com.evtaza.chisw.headsetbattery.domain.model.EventDomainModel
import com.parse.FindCallback
import com.parse.Parse
import com.parse.ParseObject
import com.parse.ParseQuery
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

class NetworkManager {
    companion object {
        private const val APLICATION_ID: String = "YOUR_PARSE_APPLICATION_ID"
        private const val CLIENT_KEY: String = "YOUR_PARSE_CLIENT_KEY"
        private const val CLASS_NAME: String = "device_info"
        private const val FIELD_NAME: String = "device_name"
        private const val FIELD_MAC: String = "device_mac"
        private const val FIELD_EXTRA: String = "extra_params"

        /**
         * Returns at once, because all work runs on new threads. The context's application context
         * must be App, or the cast throws.
         */
        fun shareHeadSetModelInBackground(context: Context) {
            Thread(Runnable {
                // The block runs on the main dispatcher while this worker thread blocks until it
                // finishes.
                runBlocking(Dispatchers.Main.immediate) {
                    val repository = (context.applicationContext as App).deviceEventRepository

                    val list = repository.fetchListAllEvents()
                    // Share only once at least ten events have been collected
                    if (list.size >= 10) {
                        // This is the repository's final entry; with 12 events it is index 11.
                        val lastElement: EventDomainModel = list[list.size - 1]
                        Parse.initialize(context, APLICATION_ID, CLIENT_KEY)
                        val query: ParseQuery<ParseObject> = ParseQuery(CLASS_NAME)
                        query.whereEqualTo(FIELD_MAC, lastElement.deviceAddress)
                        query.findInBackground(FindCallback<ParseObject> { objects, e ->
                            Thread(Runnable {
                                runBlocking(Dispatchers.Main.immediate) {
                                    // On a query error nothing is saved and the last-share time is
                                    // left unchanged.
                                    if (e != null) {
                                        return@runBlocking
                                    }
                                    val `object`: ParseObject = ParseObject(CLASS_NAME)
                                    // Reusing the first match's objectId makes the save update
                                    // that record. With no match, a new record is created.
                                    if (objects.size > 0) {
                                        `object`.objectId = objects[0].objectId
                                    }
                                    `object`.put(FIELD_NAME, lastElement.deviceName)
                                    `object`.put(FIELD_MAC, lastElement.deviceAddress)
                                    // The extra field holds all stored events, not only the last
                                    // one.
                                    `object`.put(FIELD_EXTRA, repository.fetchAllEventsInJsonString())
                                    // This inner e shadows the query error. saveEventually may
                                    // complete later.
                                    `object`.saveEventually { e ->
                                        if (e == null) {
                                            SharedHelper.setLastShareInBG(context)
                                        }
                                    }
                                }
                            }).start()
                        })
                    }
                }
            }).start()
        }
    }
}
