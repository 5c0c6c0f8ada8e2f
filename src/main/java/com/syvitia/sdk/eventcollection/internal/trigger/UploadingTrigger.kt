package com.syvitia.sdk.eventcollection.internal.trigger

import com.syvitia.sdk.eventcollection.internal.bean.EventPacket

/**
 * Says to flush once count packets have been written since the last flush.
 */
class UploadingTrigger(private val count: Int) {
    private var written = 0

    fun shouldFlush(packet: EventPacket): Boolean {
        written++
        return written >= count
    }

    /** Starts the count again. */
    fun flush() {
        written = 0
    }
}
