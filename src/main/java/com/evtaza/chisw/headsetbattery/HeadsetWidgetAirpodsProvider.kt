/*
 * Draws the AirPods home-screen widget from broadcasts. sendIntent puts a State on an update
 * broadcast, and onReceive reads it together with the first event from the app's
 * DeviceEventRepository. createWidget then builds connected or disconnected RemoteViews, which are
 * pushed to every placed instance of this provider. sendIntentUpdate sends the same action with
 * widget ids but no State, so for it only a DISCONNECT event redraws the widget. onReceive and
 * createWidget cast the application context to App.
 */
package com.evtaza.chisw.headsetbattery

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RemoteViews

import com.google.firebase.analytics.FirebaseAnalytics
import com.evtaza.chisw.headsetbattery.core.App
import com.evtaza.chisw.headsetbattery.domain.repository.DeviceEventRepository
import com.evtaza.chisw.headsetbattery.models.airpods.State
import com.evtaza.chisw.headsetbattery.utils.getLeftChargelevelIcon
import com.evtaza.chisw.headsetbattery.utils.getRightChargelevelIcon

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/**
 * Implementation of App Widget functionality.
 */
class HeadsetWidgetAirpodsProvider : AppWidgetProvider() {
    private var headSetApp: App? = null

    override fun onReceive(context: Context, intent: Intent) {
        // The superclass dispatches the standard widget callbacks such as onEnabled; the code
        // below then runs for every broadcast received, whatever its action.
        super.onReceive(context, intent)

        // The body runs on the main thread via Dispatchers.Main.immediate while the started thread
        // blocks until it finishes, so onReceive itself returns without waiting; goAsync keeps the
        // broadcast alive until then.
        val pendingResult = goAsync()
        Thread {
            runBlocking(Dispatchers.Main.immediate) {
                // Null when the broadcast carries no State, as with one sent by sendIntentUpdate.
                val stateMdl: State? = intent.getParcelableExtra(EXTRA_STATE_MODEL_WIDGET)
                val deviceEventRepository: DeviceEventRepository =
                    (context.applicationContext as App).getDeviceEventRepository()
                // Only the first event in the fetched list picks the branch; with no events, the
                // widget is not touched at all.
                val resultEventModel = deviceEventRepository.fetchListAllEvents().firstOrNull()
                var remoteViews: RemoteViews?
                resultEventModel?.let {
                    // For CONNECT and any other event, a missing state extra leaves remoteViews
                    // null, and the widget keeps what it shows.
                    if (it.eventParam == "CONNECT") {
                        remoteViews = stateMdl?.let {
                            // Both sides at -1 count as not connected, so the disconnected layout
                            // shows even after a CONNECT event, while one known side is enough for
                            // the connected layout, e.g. left 80 and right -1 gives "80%" and an
                            // empty right text.
                            if (it.leftBattery == -1 &&
                                it.rightBattery == -1
                            ) {
                                createWidget(context, false, it)
                            } else {
                                createWidget(context, true, it)
                            }
                        }

                    } else if (it.eventParam == "DISCONNECT") {
                        // DISCONNECT draws the disconnected layout whatever State the broadcast
                        // carried.
                        remoteViews = createWidget(context, false, null);

                    } else {
                        // Any other event value is handled the same way as CONNECT.
                        remoteViews = stateMdl?.let {
                            if (it.leftBattery == -1 &&
                                it.rightBattery == -1
                            ) {
                                createWidget(context, false, it)
                            } else {
                                createWidget(context, true, it)
                            }
                        }
                    }

                    // Updating by ComponentName applies the same views to every placed instance of
                    // this widget, so no widget ids are needed.
                    val thisWidget = ComponentName(context, HeadsetWidgetAirpodsProvider::class.java)
                    val appWidgetManager = AppWidgetManager.getInstance(context)
                    remoteViews?.let { views -> appWidgetManager.updateAppWidget(thisWidget, views) }
                }
            }
            // Runs after runBlocking returns, so the broadcast is released only once the update
            // has been pushed.
            pendingResult?.finish()
        }.start()

    }

    /**
     * Builds a fresh RemoteViews on each call, so every view the chosen layout depends on is set
     * here; in the disconnected case stateMdl is ignored.
     */
    fun createWidget(pContext: Context, connected: Boolean, stateMdl: State?): RemoteViews {

        // The field is reassigned on every call and used below only as a non-null guard.
        headSetApp = pContext.applicationContext as App
        val views = RemoteViews(pContext.packageName, R.layout.widget_airpods)

        if (connected) {
            views.setViewVisibility(R.id.widget_text, View.GONE)
            views.setViewVisibility(R.id.llDisable, View.GONE)
            views.setViewVisibility(R.id.llShowAirPodsConnection, View.VISIBLE)

            // With connected true but no State, the battery panel is shown without icons or texts
            // being set, so it keeps the layout's defaults.
            stateMdl?.let {
                headSetApp?.let {
                    views.setImageViewResource(
                        R.id.imgAirpodsLeft,
                        getLeftChargelevelIcon(stateMdl.leftBattery)
                    )
                    views.setImageViewResource(
                        R.id.imgAirpodsRight,
                        getRightChargelevelIcon(stateMdl.rightBattery)
                    )
                    // -1 means the battery level is unknown
                    if (stateMdl.leftBattery == -1) {
                        views.setTextViewText(R.id.tvLeftAirpods, "")
                    } else {
                        // For example, 75 becomes "75%".
                        views.setTextViewText(R.id.tvLeftAirpods, stateMdl.leftBattery.toString() + "%")

                    }

                    if (stateMdl.rightBattery == -1) {
                        views.setTextViewText(R.id.tvRightAirpods, "")
                    } else {
                        views.setTextViewText(
                            R.id.tvRightAirpods,
                            stateMdl.rightBattery.toString() + "%"
                        )

                    }
                }
            }

        } else {
            views.setViewVisibility(R.id.widget_text, View.VISIBLE)
            views.setViewVisibility(R.id.llDisable, View.VISIBLE)
            views.setViewVisibility(R.id.llShowAirPodsConnection, View.GONE)
            views.setTextViewText(R.id.widget_text, pContext.getString(R.string.disconnected_widget))
        }

        return views
    }

    companion object {
        /**
         * Key shared by sendIntent and onReceive for the State extra.
         */
        private val EXTRA_STATE_MODEL_WIDGET = "EXTRA_STATE_MODEL_WIDGET"

        /**
         * Carries the ids of all placed widgets but no State, so onReceive has only the latest
         * event to act on.
         */
        fun sendIntentUpdate(pContext: Context) {
            val widgetIntent = Intent(pContext, HeadsetWidgetAirpodsProvider::class.java)
            widgetIntent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
            val ids = AppWidgetManager.getInstance(pContext)
                .getAppWidgetIds(ComponentName(pContext, HeadsetWidgetAirpodsProvider::class.java))
            widgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
            pContext.sendBroadcast(widgetIntent)
        }

        /**
         * No widget ids are attached, which onReceive does not need; a null stateMdl reaches
         * onReceive as no State.
         */
        fun sendIntent(pContext: Context, stateMdl: State?) {
            val widgetIntent = Intent(pContext, HeadsetWidgetAirpodsProvider::class.java)
            widgetIntent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
            widgetIntent.putExtra(EXTRA_STATE_MODEL_WIDGET, stateMdl)
            pContext.sendBroadcast(widgetIntent)
        }
    }

    // Logs an analytics event when the first widget is placed
    override fun onEnabled(context: Context) {
        super.onEnabled(context)
        val bundle = Bundle()
        bundle.putString("Widget", "Airpods")
        FirebaseAnalytics.getInstance(context).logEvent("install_widget", bundle)
    }

}
