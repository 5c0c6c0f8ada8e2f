package com.syvitia.sdk.eventcollection.internal.bean

import com.syvitia.sdk.eventcollection.bean.IGGEventEscalation
import com.syvitia.sdk.eventcollection.bean.IGGEventImportance

/**
 * What a caller hands to the client; an event without importance is dropped.
 */
class EventPackage(
    val event: RawEvent,
    val importance: IGGEventImportance?,
    val escalation: IGGEventEscalation
)
