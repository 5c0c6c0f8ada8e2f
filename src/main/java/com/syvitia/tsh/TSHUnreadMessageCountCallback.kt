package com.syvitia.tsh

/**
 * Told each time the count of unread TSH messages changes.
 */
interface TSHUnreadMessageCountCallback {
    fun onUnreadMessageCountChanged(count: Int)
}
