/*
 * Home-screen widget that shows a Bluetooth headset's battery level or its connected or
 * disconnected state. Broadcasts reach onReceive, which lets the base class dispatch its update
 * and enable callbacks and then builds its own RemoteViews. On Android O and later that view comes
 * from a level extra set by sendIntent, and on older systems from Bluetooth connection and
 * vendor-specific headset broadcasts. onUpdate instead rebuilds the view from the first event the
 * device event repository returns. Every path ends in createWidget or createWidgetAndroidO, which
 * choose between the battery row and the disabled view and attach a tap action that opens
 * MainActivity.
 */
package com.evtaza.chisw.headsetbattery

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothHeadset
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RemoteViews
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evtaza.chisw.headsetbattery.core.App
import com.evtaza.chisw.headsetbattery.core.SharedHelper
import com.evtaza.chisw.headsetbattery.domain.model.EventDomainModel
import com.evtaza.chisw.headsetbattery.models.BatteryModel
import com.evtaza.chisw.headsetbattery.ui.activity.main.MainActivity
import com.evtaza.chisw.headsetbattery.utils.getDefaultBatteryChargelevelIcon
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.json.JSONArray

class HeadsetWidgetMediumProvider : AppWidgetProvider() {
    /**
     * App taken from the application context; both view builders reassign it before reading
     * sharedHelper from it.
     */
    private var headSetApp: App? = null
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        // onUpdate returns at once while a new thread blocks on the main dispatcher until the
        // repository read and widget update finish; goAsync keeps the broadcast alive until then.
        val pendingResult = goAsync()
        Thread {
            runBlocking(Dispatchers.Main.immediate) {
                Log.d("WIDGET_UPDATE", "WIDGET_UPDATE")

                val application = context.applicationContext as App
                val eventRepository = application.deviceEventRepository
                // The first event in this list decides the view. An empty list gives the
                // disconnected view, because a level of 0 with connected false falls to
                // createWidget's else branch.
                val eventDbs = eventRepository.fetchListAllEvents()
                if (eventDbs.isEmpty()) {
                    val widgetView = createWidget(context, 0, false)
                    appWidgetManager.updateAppWidget(appWidgetIds, widgetView)
                } else {
                    val lastEvent: EventDomainModel = eventDbs.first()
                    val param = lastEvent.eventParam
                    val widgetView: RemoteViews
                    when (param) {
                        "CONNECT" -> {
                            // A level of -1 with connected true shows the connected text without a
                            // battery row.
                            widgetView = createWidget(context, -1, true)
                        }
                        "DISCONNECT" -> {
                            widgetView = createWidget(context, -1, false)
                        }
                        else -> {
                            // Any param other than CONNECT or DISCONNECT is read as an integer, so
                            // "80" is shown as BatteryModel(80).percentLevel.
                            widgetView = createWidget(context, BatteryModel(lastEvent.eventParam.toInt()).percentLevel, true)
                        }
                    }
                    appWidgetManager.updateAppWidget(appWidgetIds, widgetView)
                }
            }
            // Runs only after runBlocking returns, so the broadcast ends once the widget has been
            // updated.
            pendingResult?.finish()
        }.start()
    }

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        if (intent.action.equals(AppWidgetManager.ACTION_APPWIDGET_ENABLED)) {
            // When the first widget is enabled, it also announces itself with a
            // CREATED_MAIN_APP_WIDGET broadcast.
            sendAppWidgetCreationIntent(context)
        }
        // -1 is the default when the extra is absent. On O and later, every broadcast without this
        // extra, including update requests from sendIntentUpdate, ends with the disconnected view.
        val batteryLevel = intent.getIntExtra(BATTERY_LEVEL, -1)
        val deviceName = intent.getStringExtra(DEVICE_NAME)
        val widgetView: RemoteViews
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            widgetView = if (batteryLevel != -1) {
                createWidgetAndroidO(context, batteryLevel, deviceName, true)
            } else {
                createWidget(context, -1, false)
            }
        } else {
            // Older systems deliver the Bluetooth broadcasts to the widget directly
            when (intent.action) {
                BluetoothDevice.ACTION_ACL_CONNECTED -> {
                    widgetView = createWidget(context, -1, true)
                }
                BluetoothDevice.ACTION_ACL_DISCONNECTED -> {
                    widgetView = createWidget(context, -1, false)
                }
                BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT -> {
                    val extras = intent.extras!!
                    // The vendor event args are an untyped array whose first element names the
                    // event. It must be a String; otherwise the array is logged to Crashlytics as
                    // JSON and the broadcast is dropped.
                    val args = extras[BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_ARGS] as Array<Any?>?
                    if (args!![0] !is String) {
                        FirebaseCrashlytics.getInstance().recordException(ClassCastException(arrToString(args)))
                        return
                    }

                    val event = args[0]
                    var model: BatteryModel
                    // If building the model from the args throws ClassCastException, the broadcast
                    // is ignored.
                    try {
                        model = BatteryModel(args)
                    } catch (e: ClassCastException) {
                        return
                    }

                    // Only the BATTERY event updates the widget; any other vendor event returns
                    // without touching it.
                    when (event) {
                        XEVENT_BATTERY -> {
                            widgetView = createWidget(context, model.percentLevel, true)
                        }
                        else -> return
                    }
                }
                else -> return
            }
        }
        // Updating by ComponentName applies the same view to every placed instance of this
        // provider.
        val widget = ComponentName(context, HeadsetWidgetMediumProvider::class.java)
        val appWidgetManager = AppWidgetManager.getInstance(context)
        appWidgetManager.updateAppWidget(widget, widgetView)
    }

    fun createWidget(pContext: Context, percent: Int, connected: Boolean): RemoteViews {
        val remoteViews = RemoteViews(pContext.packageName, R.layout.widget_medium_layout)
        // Tapping anywhere on the widget root opens MainActivity.
        remoteViews.setOnClickPendingIntent(R.id.mainWidgetLayout, createMainActivityIntent(pContext))


        headSetApp = pContext.applicationContext as App

        if (headSetApp != null ) {
            // Only a level of 1 or more shows the battery row. Below that a connected headset
            // shows the connected text, anything else the disconnected view.
            if (percent > -1 && percent != 0) {
                remoteViews.setViewVisibility(R.id.rlBattery, View.VISIBLE)
                remoteViews.setImageViewResource(R.id.main_widget_view_small, getDefaultBatteryChargelevelIcon(percent))
                // Here the name comes from sharedHelper's last connected device, unlike
                // createWidgetAndroidO, which takes it from the broadcast.
                remoteViews.setTextViewText(R.id.widget_text, headSetApp!!.sharedHelper.getLastConnectedDeviceName())
                remoteViews.setViewVisibility(R.id.imgDisable, View.GONE)
                // For example, 75 shows "75%" beside the icon that
                // getDefaultBatteryChargelevelIcon picks for 75.
                remoteViews.setTextViewText(R.id.tvCount, "$percent%")

            }else {
                // For example, -1 with connected true hides both the disabled image and the
                // battery row and shows the device_connected text. With connected false, it shows
                // the disabled image and the disconnected_widget text.
                remoteViews.setViewVisibility(R.id.imgDisable, if (connected) View.GONE else View.VISIBLE)
                remoteViews.setViewVisibility(R.id.rlBattery, View.GONE)
                remoteViews.setTextViewText(R.id.widget_text, pContext.getString(if (connected) R.string.device_connected else R.string.disconnected_widget))

            }
        }

        return remoteViews
    }

    override fun onEnabled(context: Context) {
        // Called when the first instance of this widget is placed; logs install_widget with Widget
        // set to Default.
        super.onEnabled(context)
        val params = Bundle()
        params.putString("Widget", "Default")
        FirebaseAnalytics.getInstance(context).logEvent("install_widget", params)
    }

    /**
     * View builder for Android O and later. The device name comes from the broadcast extra, and
     * any level below 1 shows the disconnected view.
     */
    private fun createWidgetAndroidO(
        pContext: Context,
        percent: Int,
        deviceName: String?,
        connected: Boolean
    ): RemoteViews {
        val remoteViews = RemoteViews(pContext.packageName, R.layout.widget_medium_layout)
        remoteViews.setOnClickPendingIntent(R.id.mainWidgetLayout, createMainActivityIntent(pContext))

        headSetApp = pContext.applicationContext as App
        SharedHelper.getWidgetColor(pContext)

        if (headSetApp != null) {
            if (percent > -1 && percent != 0) {
                remoteViews.setViewVisibility(R.id.rlBattery, View.VISIBLE)
                remoteViews.setImageViewResource(R.id.main_widget_view_small, getDefaultBatteryChargelevelIcon(percent))
                remoteViews.setTextViewText(R.id.widget_text, deviceName)
                remoteViews.setViewVisibility(R.id.imgDisable, View.GONE)
                remoteViews.setTextViewText(R.id.tvCount, "$percent%")
            }else {
                remoteViews.setViewVisibility(R.id.imgDisable, View.VISIBLE)
                remoteViews.setViewVisibility(R.id.rlBattery, View.GONE)
                remoteViews.setTextViewText(
                    R.id.widget_text,
                    pContext.getString(R.string.disconnected_widget)
                )
            }
        }

        return remoteViews
    }


    private fun sendAppWidgetCreationIntent(context: Context) {
        val intent = Intent()
        // The intent has no target package or component, so any receiver registered for this
        // action can pick it up.
        intent.action = CREATED_MAIN_APP_WIDGET
        context.sendBroadcast(intent)
    }

    private fun createMainActivityIntent(context: Context): PendingIntent {
        val appPackageName = context.packageName
        val launchAppIntent = Intent(Intent.ACTION_MAIN)
        launchAppIntent.addCategory(Intent.CATEGORY_LAUNCHER)
        launchAppIntent.component = ComponentName(appPackageName, MainActivity::class.java.getName())

        // Request code 0 with an identical intent makes every call resolve to one shared
        // PendingIntent. FLAG_IMMUTABLE sets the mutability that newer Android versions require.
        return PendingIntent.getActivity(context, 0, launchAppIntent, PendingIntent.FLAG_IMMUTABLE)
    }

    companion object {
        /**
         * Compared with the first vendor-event argument in onReceive.
         */
        private const val XEVENT_BATTERY = "BATTERY"
        const val CREATED_MAIN_APP_WIDGET = "created_main_app_widget"
        /**
         * Extra keys written by sendIntent and read back in onReceive.
         */
        const val BATTERY_LEVEL = "BATTERY_LEVEL"
        const val DEVICE_NAME = "DEVICE_NAME"
        /**
         * Serialises the args for the Crashlytics report; a null array or any exception while
         * building gives "[]".
         */
        fun arrToString(args: Array<Any?>?): String {
            return try {
                val jsonArray = JSONArray()
                for (`object` in args!!) {
                    jsonArray.put(`object`)
                }
                jsonArray.toString()
            } catch (e: Exception) {
                "[]"
            }
        }

        /**
         * Explicit broadcast to this provider carrying the level and device name that onReceive
         * reads on Android O and later; it carries no widget ids.
         */
        fun sendIntent(pContext: Context, level: Int, device: String?) {
            val updateIntent = Intent(pContext, HeadsetWidgetMediumProvider::class.java)
            updateIntent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
            updateIntent.putExtra(BATTERY_LEVEL, level)
            updateIntent.putExtra(DEVICE_NAME, device)

            pContext.sendBroadcast(updateIntent)
        }

        /**
         * Requests a refresh from stored events. The broadcast carries the ids of every placed
         * instance, so the base receiver can pass them to onUpdate.
         */
        fun sendIntentUpdate(pContext: Context) {
            val idsIntent = Intent(pContext, HeadsetWidgetMediumProvider::class.java)
            idsIntent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
            val widgetManager = AppWidgetManager.getInstance(pContext)
            val ids = widgetManager.getAppWidgetIds(
                ComponentName(
                    pContext,
                    HeadsetWidgetMediumProvider::class.java
                )
            )
            idsIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)

            pContext.sendBroadcast(idsIntent)
        }
    }
}
