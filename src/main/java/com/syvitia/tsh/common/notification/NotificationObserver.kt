package com.syvitia.tsh.common.notification

/**
 * Told when the notice it observes is posted.
 */
interface NotificationObserver {
    fun onReceiveEvent()
}
