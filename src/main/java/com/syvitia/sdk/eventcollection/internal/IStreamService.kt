package com.syvitia.sdk.eventcollection.internal

import com.syvitia.sdk.eventcollection.internal.bean.EventPacket

/**
 * Where the client writes its packets; flush sends what is buffered, purgeBuffer drops it.
 */
interface IStreamService {
    fun write(packet: EventPacket)
    fun flush()
    fun purgeBuffer()
}
