package com.syvitia.tsh.manager

import com.syvitia.tsh.TSHUnreadMessageCountCallback

/**
 * Keeps the count of unread TSH messages.
 */
class TSHManager private constructor() {
    private var unreadMessageCount = 0
    private var unreadMessageCountCallback: TSHUnreadMessageCountCallback? = null

    fun registerUnreadMessageCountCallback(callback: TSHUnreadMessageCountCallback) {
        unreadMessageCountCallback = callback
    }

    /**
     * Called for each TSH notice: one more unread message, and the callback gets the new count.
     */
    fun update() {
        val count = synchronized(this) { ++unreadMessageCount }
        unreadMessageCountCallback?.onUnreadMessageCountChanged(count)
    }

    companion object {
        private val instance = TSHManager()

        fun sharedInstance(): TSHManager = instance
    }
}
