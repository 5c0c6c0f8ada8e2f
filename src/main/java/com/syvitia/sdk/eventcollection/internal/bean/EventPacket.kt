package com.syvitia.sdk.eventcollection.internal.bean

/**
 * What the client writes to the stream.
 */
abstract class EventPacket(val event: RawEvent) {
    /** The packet as JSON text. */
    abstract fun stringify(): String
}
