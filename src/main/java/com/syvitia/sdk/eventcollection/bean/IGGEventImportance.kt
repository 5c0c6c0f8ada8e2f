package com.syvitia.sdk.eventcollection.bean

/**
 * How much an event matters; its value is the base of the packet's priority.
 */
enum class IGGEventImportance(val value: Int) {
    Low(1),
    Medium(2),
    High(3)
}
