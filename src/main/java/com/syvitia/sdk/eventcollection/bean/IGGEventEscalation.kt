package com.syvitia.sdk.eventcollection.bean

/**
 * How far an event is raised above its importance; its value is added to the priority.
 */
enum class IGGEventEscalation(val value: Int) {
    None(0),
    Escalated(1)
}
