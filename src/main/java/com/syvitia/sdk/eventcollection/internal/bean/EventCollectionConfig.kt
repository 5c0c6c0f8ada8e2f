package com.syvitia.sdk.eventcollection.internal.bean

class EventCollectionConfig {
    /**
     * Normal collects events; Close rejects every event.
     */
    enum class Mode {
        Normal,
        Close
    }
}
