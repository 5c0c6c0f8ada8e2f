package com.syvitia.tsh.common.notification

import java.util.concurrent.ConcurrentHashMap

/**
 * One observer per key; posting a key tells its observer. Posts may come from any thread.
 */
object NotificationCenter {
    private val observers = ConcurrentHashMap<String, NotificationObserver>()

    fun addObserver(key: String, observer: NotificationObserver) {
        observers[key] = observer
    }

    fun removeObserver(key: String) {
        observers.remove(key)
    }

    fun post(key: String) {
        observers[key]?.onReceiveEvent()
    }
}
