/*
 * Turns raw events into packets, writes them to a stream and flushes when the upload trigger
 * agrees. The package-level send checks the event and hands off to the overload. That overload
 * checks the mode, builds a SingleEventPacket, runs the filters, adds the subclass prefix, writes
 * the packet and then calls shouldFlush. Subclasses supply the prefix and react to init and id
 * changes.
 */
package com.syvitia.sdk.eventcollection.internal.client

import android.content.Context
import android.text.TextUtils
import com.syvitia.sdk.eventcollection.bean.IGGEventEscalation
import com.syvitia.sdk.eventcollection.bean.IGGEventImportance
import com.syvitia.sdk.eventcollection.internal.IStreamService
import com.syvitia.sdk.eventcollection.internal.bean.EventCollectionConfig
import com.syvitia.sdk.eventcollection.internal.bean.EventPackage
import com.syvitia.sdk.eventcollection.internal.bean.EventPacket
import com.syvitia.sdk.eventcollection.internal.bean.RawEvent
import com.syvitia.sdk.eventcollection.internal.bean.SingleEventPacket
import com.syvitia.sdk.eventcollection.internal.filter.EventFilter
import com.syvitia.sdk.eventcollection.internal.packet.EventPacketContextProvider
import com.syvitia.sdk.eventcollection.internal.trigger.UploadingTrigger
import com.syvitia.util.LogUtils

abstract class EventHubClient(
    protected var context: Context,
    private var mode: EventCollectionConfig.Mode = EventCollectionConfig.Mode.Normal,
    private var stream: IStreamService? = null,
    private var triggerManager: UploadingTrigger,
    private var filters: ArrayList<EventFilter>? = null,
    private var provider: EventPacketContextProvider,
    private var ip: String?,
    private var gameVersionName: String?
) {

    companion object {
        private const val TAG = "EventHubClient"
        const val PREFIX_SDK = "sdk."
        const val PREFIX_GAME = "game."
    }

    abstract fun onEventHubInit()
    abstract val prefix: String
    abstract fun onIGGIdChanged(olderIGGId: String?, newIGGId: String)
    abstract fun onGameIdChanged(olderGameId: String?, newGameId: String)
    protected fun flush() {
        LogUtils.i(TAG, "flush")
        stream?.flush()
    }

    fun purgeBuffer() {
        stream?.purgeBuffer()
    }


    /**
     * Rejects packages whose event name is null or empty or whose importance is unset, logging an
     * error, so such events never reach the mode check, filters or stream.
     */
    fun send(eventPackage: EventPackage) {
        if (TextUtils.isEmpty(eventPackage.event.name)) {
            LogUtils.e(TAG, "event name is null.")
            return
        }
        if (eventPackage.importance == null) {
            LogUtils.e(TAG, "event importance is null, Please predefined event or set event importance!")
            return
        }

        send(
            eventPackage.event,
            eventPackage.escalation,
            eventPackage.importance!!
        )
    }

    /**
     * Returns false when the mode is Close or a filter rejects the packet; otherwise it returns
     * true, even when stream is null and nothing is written.
     */
    open fun send(
        event: RawEvent,
        eventEscalation: IGGEventEscalation,
        eventImportance: IGGEventImportance
    ): Boolean {
        LogUtils.d(TAG, "send:${event.name}")
        if (mode == EventCollectionConfig.Mode.Close) {
            LogUtils.e(TAG, "mode is close!")
            return false
        }

        // Priority is the sum of both values, so importance 2 with escalation 1 gives 3.
        val priority = eventImportance.value + eventEscalation.value
        val eventPacket = SingleEventPacket(
            provider.createEventPacketContext(),
            event,
            ip,
            priority,
            gameVersionName
        )

        // Filters run before the prefix is added, so they see the name as the caller gave it.
        if (isEventDiscard(eventPacket)) {
            return false
        }

        // With prefix "sdk.", the name "login" becomes "sdk.login", while "sdk.login" stays as it
        // is, so the prefix is never doubled.
        if (!eventPacket.event.name.startsWith(prefix)) {
            eventPacket.event.name = prefix + eventPacket.event.name
        }

        LogUtils.d(TAG, "write event: ${eventPacket.stringify()}")
        stream?.write(eventPacket)
        shouldFlush(eventPacket)

        return true
    }

    /**
     * Flushes only in Normal mode and only when the trigger says this packet should flush; the
     * stream is flushed first, then the trigger's own flush is called. The result tells whether
     * this happened.
     */
    fun shouldFlush(eventPacket: EventPacket): Boolean {
        if (triggerManager.shouldFlush(eventPacket) && mode == EventCollectionConfig.Mode.Normal) {
            flush()
            triggerManager.flush()
            return true
        }
        return false
    }

    // An event is discarded as soon as one filter rejects it.
    private fun isEventDiscard(eventPacket: EventPacket): Boolean {
        // A null filter list discards nothing.
        if (filters != null) {
            for (filter in filters!!) {
                if (!filter.isAcceptable(eventPacket)) {
                    return true
                }
            }
        }
        return false
    }

}
