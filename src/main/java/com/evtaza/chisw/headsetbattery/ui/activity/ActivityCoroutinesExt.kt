/*
 * Extensions that run suspend blocks in a GenericActivity's lifecycle coroutine scope, once the
 * lifecycle is at least created.
 */
package com.evtaza.chisw.headsetbattery.ui.activity

import androidx.lifecycle.coroutineScope

val GenericActivity.lifecycleCoroutineScope
    get() = lifecycle.coroutineScope

fun GenericActivity.launchCoroutine(block: suspend () -> Unit) {
    lifecycle.coroutineScope.launchWhenCreated { block() }
}

/**
 * The block's result of type T is dropped.
 */
fun <T> GenericActivity.launchCoroutine2(block: suspend () -> T) {
    lifecycle.coroutineScope.launchWhenCreated { block() }
}
