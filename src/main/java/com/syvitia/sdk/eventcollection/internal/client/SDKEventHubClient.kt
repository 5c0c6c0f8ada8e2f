/*
 * Event hub client for the SDK's own events; like GameEventHubClient, it passes every constructor
 * argument unchanged to LoggingEventHubClient and only supplies a different prefix.
 */
package com.syvitia.sdk.eventcollection.internal.client

import android.content.Context
import com.syvitia.sdk.eventcollection.internal.IStreamService
import com.syvitia.sdk.eventcollection.internal.bean.EventCollectionConfig
import com.syvitia.sdk.eventcollection.internal.filter.EventFilter
import com.syvitia.sdk.eventcollection.internal.packet.EventPacketContextProvider
import com.syvitia.sdk.eventcollection.internal.trigger.UploadingTrigger

/**
 * The client for the SDK's events, named with PREFIX_SDK.
 */
class SDKEventHubClient(
    context: Context,
    mode: EventCollectionConfig.Mode,
    stream: IStreamService?,
    triggerManager: UploadingTrigger,
    filters: ArrayList<EventFilter>?,
    provider: EventPacketContextProvider,
    ip: String?,
    gameVersionName: String?
) : LoggingEventHubClient(context, mode, stream, triggerManager, filters, provider, ip, gameVersionName) {

    /**
     * As in GameEventHubClient, this value is assigned after the superclass constructors finish,
     * so it is unset while they run.
     */
    override val prefix: String = PREFIX_SDK
}
