/*
 * Robolectric tests of the event hub clients against a fake stream that records, in one shared
 * log, each written packet as name:priority along with every flush and purge call. The first test
 * checks name prefixing, priorities and when the upload trigger flushes; the second checks which
 * events are dropped before the filter or the stream ever see them.
 */
package com.syvitia.sdk.eventcollection.internal.client

import com.syvitia.sdk.eventcollection.bean.IGGEventEscalation.Escalated
import com.syvitia.sdk.eventcollection.bean.IGGEventEscalation.None
import com.syvitia.sdk.eventcollection.bean.IGGEventImportance
import com.syvitia.sdk.eventcollection.bean.IGGEventImportance.High
import com.syvitia.sdk.eventcollection.bean.IGGEventImportance.Low
import com.syvitia.sdk.eventcollection.internal.IStreamService
import com.syvitia.sdk.eventcollection.internal.bean.EventCollectionConfig.Mode
import com.syvitia.sdk.eventcollection.internal.bean.EventPackage
import com.syvitia.sdk.eventcollection.internal.bean.EventPacket
import com.syvitia.sdk.eventcollection.internal.bean.RawEvent
import com.syvitia.sdk.eventcollection.internal.filter.EventFilter
import com.syvitia.sdk.eventcollection.internal.packet.EventPacketContextProvider
import com.syvitia.sdk.eventcollection.internal.trigger.UploadingTrigger
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EventHubClientTest {
    /**
     * One list holds writes, flushes and purges in call order, so the order itself is asserted.
     */
    private val log = mutableListOf<String>()
    private val stream = object : IStreamService {
        override fun write(packet: EventPacket) {
            log += JSONObject(packet.stringify()).run { getString("name") + ":" + getInt("priority") }
        }
        override fun flush() { log += "flush" }
        override fun purgeBuffer() { log += "purge" }
    }
    private val c = RuntimeEnvironment.getApplication()
    /**
     * Shared by every client built by sdk(); with 2, the first test's log shows a flush right
     * after the second write.
     */
    private val trigger = UploadingTrigger(2)
    private val provider = EventPacketContextProvider()
    private fun sdk(mode: Mode = Mode.Normal, f: EventFilter? = null) =
        SDKEventHubClient(c, mode, stream, trigger, f?.let { arrayListOf(it) }, provider, "127.0.0.1", "1.0")
    /**
     * Packages default to High importance and Escalated.
     */
    private fun pkg(name: String, i: IGGEventImportance? = High) = EventPackage(RawEvent(name), i, Escalated)

    @Test
    fun sendWritesPrefixedOnceAndFlushesWhenTriggered() {
        val sdk = sdk()
        sdk.send(pkg("login"))
        sdk.send(RawEvent("sdk.pay"), None, Low)
        sdk.send(pkg("logout"))
        // This client has its own trigger, so its single write causes no flush, and its name gets
        // the game prefix.
        GameEventHubClient(c, Mode.Normal, stream, UploadingTrigger(2), null, provider, null, null).send(pkg("level"))
        sdk.purgeBuffer()
        // High shows as priority 4 and Low with None as 1, and the already prefixed "sdk.pay"
        // keeps a single prefix.
        assertEquals(listOf("sdk.login:4", "sdk.pay:1", "flush", "sdk.logout:4", "game.level:4", "purge"), log)
    }

    @Test
    fun droppedEventsReachNeitherStreamNorLaterChecks() {
        val seen = mutableListOf<String>()
        val noCheat = object : EventFilter {
            override fun isAcceptable(packet: EventPacket) = (packet.event.name != "cheat").also { seen += packet.event.name }
        }
        // The empty name and the null importance are dropped before the filter runs; only "cheat"
        // reaches it and is rejected.
        sdk(f = noCheat).run { send(pkg("")); send(pkg("a", null)); send(pkg("cheat")) }
        // In Close mode send returns false without consulting the filter.
        assertFalse(sdk(Mode.Close, noCheat).send(RawEvent("b"), None, Low))
        // The filter sees the name without its prefix.
        assertEquals(listOf("cheat"), seen)
        assertEquals(listOf<String>(), log)
    }
}
