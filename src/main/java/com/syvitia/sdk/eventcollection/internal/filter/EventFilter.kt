package com.syvitia.sdk.eventcollection.internal.filter

import com.syvitia.sdk.eventcollection.internal.bean.EventPacket

/**
 * Decides whether a packet may be written; false discards it.
 */
interface EventFilter {
    fun isAcceptable(packet: EventPacket): Boolean
}
