/*
 * Counts app launches and stores the first-launch time in a private preferences file, then decides
 * from those values and a do-not-show flag whether the rate dialog is due. appLaunched must run on
 * each start for the count to grow before isNeedToShowRateDialog can return true, and
 * showRateDialog hands the prompt off to RateAppDialog.
 */
package com.evtaza.chisw.headsetbattery

import android.app.Activity
import android.content.Context

import com.evtaza.chisw.headsetbattery.ui.dialog.RateAppDialog

object AppRater {
    const val APP_RATER_SHARED_PREF_NAME: String = "apprater"
    const val APP_RATER_LAUNCH_COUNT: String = "launch_count"
    const val APP_RATER_DATA_FIRST_LAUNCH: String = "date_firstlaunch"
    const val APP_RATER_DO_NOT_SHOW_AGAIN: String = "dontshowagain"
    private const val LAUNCHES_UNTIL_PROMPT = 3
    private const val DAYS_UNTIL_PROMPT = 0

    fun appLaunched(context: Context) {
        val prefs = context.getSharedPreferences(APP_RATER_SHARED_PREF_NAME, Context.MODE_PRIVATE)
        // Once the do-not-show flag is set, launches stop being counted and the stored
        // first-launch time stays unchanged.
        if (prefs.getBoolean(APP_RATER_DO_NOT_SHOW_AGAIN, false)) {
            return
        }

        val editor = prefs.edit()
        val launch_count = prefs.getLong(APP_RATER_LAUNCH_COUNT, 0) + 1
        editor.putLong(APP_RATER_LAUNCH_COUNT, launch_count)
        var date_firstLaunch = prefs.getLong(APP_RATER_DATA_FIRST_LAUNCH, 0)
        // 0 is the default for an absent key, so the time is written only on the first counted
        // launch, and later launches keep it.
        if (date_firstLaunch == 0L) {
            date_firstLaunch = System.currentTimeMillis()
            editor.putLong(APP_RATER_DATA_FIRST_LAUNCH, date_firstLaunch)
        }
        editor.apply()
    }

    fun isNeedToShowRateDialog(context: Context): Boolean {
        val prefs = context.getSharedPreferences(APP_RATER_SHARED_PREF_NAME, Context.MODE_PRIVATE)

        val launch_count = prefs.getLong(APP_RATER_LAUNCH_COUNT, 0)
        // With DAYS_UNTIL_PROMPT at 0 this is the stored first-launch time itself, so the time
        // test below passes for any stored time in the past, and also when none was stored (0).
        val date_firstLaunch =
            prefs.getLong(APP_RATER_DATA_FIRST_LAUNCH, 0) + DAYS_UNTIL_PROMPT.toLong()
        // With LAUNCHES_UNTIL_PROMPT = 3, the dialog is due from the third counted launch onward,
        // until the do-not-show flag is set.
        return !prefs.getBoolean(APP_RATER_DO_NOT_SHOW_AGAIN, false) &&
            launch_count >= LAUNCHES_UNTIL_PROMPT && System.currentTimeMillis() >= date_firstLaunch
    }

    fun showRateDialog(mContext: Activity) {
        RateAppDialog.show(mContext)
    }
}
