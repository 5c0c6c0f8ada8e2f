package com.syvitia.sdk.eventcollection.internal.bean

import org.json.JSONObject

/**
 * One event with its context, the client's IP, its priority and the game version.
 */
class SingleEventPacket(
    val context: EventPacketContext,
    event: RawEvent,
    val ip: String?,
    val priority: Int,
    val gameVersionName: String?
) : EventPacket(event) {

    override fun stringify(): String {
        return JSONObject()
            .put("name", event.name)
            .put("time", context.time)
            .put("ip", ip ?: JSONObject.NULL)
            .put("priority", priority)
            .put("gameVersionName", gameVersionName ?: JSONObject.NULL)
            .toString()
    }
}
