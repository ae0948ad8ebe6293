/*
 * Runs suspend code two ways: one launches in the receiver scope and logs any thrown error instead
 * of propagating it. The other blocks a new thread on the main dispatcher until the action
 * finishes.
 */
package com.evtaza.chisw.headsetbattery.utils

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

fun CoroutineScope.launchWithHandleException(action: suspend () -> Unit) {

    launch {
        try {
            action()
        } catch (t: Throwable) {
            Log.e(this@launchWithHandleException::class.java.name, t.toString())

        }
    }
}


fun executeSuspendInThread(action: suspend () -> Unit) {
    Thread {
        runBlocking(Dispatchers.Main.immediate) {//Accept changes asynchronously in UI thread
            action()
        }
    }.start()

}
