/*
 * Middle layer between EventHubClient and the two concrete clients: it forwards every constructor
 * argument unchanged, answers the hub's init and id-change hooks with nothing but an info log
 * line, and leaves prefix abstract for GameEventHubClient and SDKEventHubClient to supply.
 */
package com.syvitia.sdk.eventcollection.internal.client

import android.content.Context
import com.syvitia.sdk.eventcollection.internal.IStreamService
import com.syvitia.sdk.eventcollection.internal.bean.EventCollectionConfig
import com.syvitia.sdk.eventcollection.internal.filter.EventFilter
import com.syvitia.sdk.eventcollection.internal.packet.EventPacketContextProvider
import com.syvitia.sdk.eventcollection.internal.trigger.UploadingTrigger
import com.syvitia.util.LogUtils

/**
 * What the concrete clients share: the hub's init and id changes are only logged, under the
 * client's class name. Each concrete client gives its prefix.
 */
abstract class LoggingEventHubClient(
    context: Context,
    mode: EventCollectionConfig.Mode,
    stream: IStreamService?,
    triggerManager: UploadingTrigger,
    filters: ArrayList<EventFilter>?,
    provider: EventPacketContextProvider,
    ip: String?,
    gameVersionName: String?
) : EventHubClient(context, mode, stream, triggerManager, filters, provider, ip, gameVersionName) {

    /**
     * javaClass is the runtime class, so the tag reads GameEventHubClient or SDKEventHubClient
     * rather than this abstract class's name.
     */
    private val tag: String = javaClass.simpleName

    override fun onEventHubInit() {
        LogUtils.i(tag, "event hub initialized")
    }

    /**
     * A null older id is logged as the text null, e.g. "IGG id changed: null -> 42".
     */
    override fun onIGGIdChanged(olderIGGId: String?, newIGGId: String) {
        LogUtils.i(tag, "IGG id changed: $olderIGGId -> $newIGGId")
    }

    override fun onGameIdChanged(olderGameId: String?, newGameId: String) {
        LogUtils.i(tag, "game id changed: $olderGameId -> $newGameId")
    }
}
