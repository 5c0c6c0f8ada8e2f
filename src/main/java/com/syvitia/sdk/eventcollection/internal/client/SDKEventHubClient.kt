package com.syvitia.sdk.eventcollection.internal.client

import android.content.Context
import com.syvitia.sdk.eventcollection.internal.IStreamService
import com.syvitia.sdk.eventcollection.internal.bean.EventCollectionConfig
import com.syvitia.sdk.eventcollection.internal.filter.EventFilter
import com.syvitia.sdk.eventcollection.internal.packet.EventPacketContextProvider
import com.syvitia.sdk.eventcollection.internal.trigger.UploadingTrigger
import com.syvitia.util.LogUtils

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
) : EventHubClient(context, mode, stream, triggerManager, filters, provider, ip, gameVersionName) {

    companion object {
        private const val TAG = "SDKEventHubClient"
    }

    override val prefix: String = PREFIX_SDK

    override fun onEventHubInit() {
        LogUtils.i(TAG, "event hub initialized")
    }

    override fun onIGGIdChanged(olderIGGId: String?, newIGGId: String) {
        LogUtils.i(TAG, "IGG id changed: $olderIGGId -> $newIGGId")
    }

    override fun onGameIdChanged(olderGameId: String?, newGameId: String) {
        LogUtils.i(TAG, "game id changed: $olderGameId -> $newGameId")
    }
}
