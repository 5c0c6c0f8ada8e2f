package com.syvitia.sdk.eventcollection.internal.packet

import com.syvitia.sdk.eventcollection.internal.bean.EventPacketContext

/**
 * Gives each packet its context: the time the event is sent.
 */
class EventPacketContextProvider {
    fun createEventPacketContext(): EventPacketContext {
        return EventPacketContext(System.currentTimeMillis())
    }
}
