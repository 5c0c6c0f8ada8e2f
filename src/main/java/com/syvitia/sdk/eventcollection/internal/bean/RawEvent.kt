package com.syvitia.sdk.eventcollection.internal.bean

/**
 * An event as the caller names it, before any prefix is added.
 */
class RawEvent(var name: String)
