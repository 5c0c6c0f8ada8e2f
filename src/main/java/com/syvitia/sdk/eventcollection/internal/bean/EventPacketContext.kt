package com.syvitia.sdk.eventcollection.internal.bean

/**
 * When the event happened, in milliseconds since the epoch.
 */
class EventPacketContext(val time: Long)
