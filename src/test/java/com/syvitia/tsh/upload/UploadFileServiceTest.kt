/*
 * Exercises UploadFileService against a TshServerStandIn on a free local port, which each upload
 * reaches through the tsh.host property. Each upload gets an Answer whose latch opens on success
 * or failure and whose progress step can cancel the service part-way. The server's reply lists the
 * form fields, headers and file parts it received, so the assertions read what was actually sent.
 */
package com.syvitia.tsh.upload

import android.graphics.Bitmap
import com.syvitia.tsh.server.TshServerStandIn
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBitmapFactory
import java.io.File
import java.nio.file.Files
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit.SECONDS

@RunWith(RobolectricTestRunner::class)
class UploadFileServiceTest {
    /**
     * Port 0 lets the system pick a free port; the server is stopped in stop().
     */
    private val server = TshServerStandIn.start(0)
    private val dir = Files.createTempDirectory("up").toFile()

    /**
     * Keeps the last progress and passes each value to step, which upload uses to cancel.
     */
    class Answer(private val step: (Float) -> Unit) : UploadFileService.UploadListener {
        val done = CountDownLatch(1)
        var body = ""
        var error: Exception? = null
        var progress = -1F
        override fun onSuccess(response: String) { body = response; done.countDown() }
        override fun onFailure(e: Exception) { error = e; done.countDown() }
        override fun onProgress(progress: Float) { this.progress = progress; step(progress) }
    }

    /**
     * host is appended to the server URL as a path. cancelAt defaults to 2, above any progress
     * value, so by default nothing is cancelled.
     */
    private fun upload(files: Map<String, String>, host: String = "", cancelAt: Float = 2F): Answer {
        System.setProperty("tsh.host", "http://127.0.0.1:${server.address.port}$host")
        val service = UploadFileService()
        val answer = Answer { if (it >= cancelAt) service.cancel() }
        // 42, sid=7 and TSH-test come back as item_id, the Cookie header and the User-Agent
        // header.
        service.upload("42", "sid=7", files, 0, "TSH-test", answer)
        return answer
    }

    private fun file(name: String, bytes: ByteArray) = File(dir, name).apply { writeBytes(bytes) }.path

    /**
     * A 200×100 PNG, which the service sends as a 100×50 JPEG.
     */
    private fun png(name: String) = File(dir, name).apply {
        outputStream().use { Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @After
    fun stop() {
        server.stop(0)
        System.clearProperty("tsh.host")
    }

    @Test
    fun uploadSendsFieldsHeadersAndScaledImages() {
        ShadowBitmapFactory.setAllowInvalidImageData(false) // a non-image decodes to null, as on a device
        val a = png("a.png")
        val answer = upload(mapOf("img0" to a.path, "img1" to png("b.png").path, "doc" to file("c.txt", "hello".toByteArray())))
        assertTrue(answer.done.await(20, SECONDS))
        val json = JSONObject(answer.body)
        // upload_name is img0, the first entry of the map passed here.
        assertEquals("{\"item_id\":\"42\",\"upload_name\":\"img0\"}", json.getJSONObject("fields").toString())
        assertEquals("{\"Cookie\":\"sid=7\",\"X-IGG-TICKET-HYBRID\":\"1\",\"User-Agent\":\"TSH-test\"}",
            json.getJSONObject("headers").toString())
        val files = json.getJSONArray("files")
        val byField = (0 until files.length()).associate { files.getJSONObject(it).let { f -> f.getString("field") to f } }
        for ((field, name) in listOf("img0" to "a.png", "img1" to "b.png")) {
            val f = byField.getValue(field)
            assertEquals(name, f.getString("name"))
            assertEquals("image/jpeg", f.getString("type"))
            assertEquals(100 to 50, f.getInt("width") to f.getInt("height"))
        }
        // A size different from the PNG's shows that the image was re-encoded, not copied.
        assertTrue(byField.getValue("img0").getInt("size") != a.length().toInt())
        // A file that is not an image goes as application/octet-stream with its 5 bytes unchanged.
        assertEquals("c.txt 5 application/octet-stream", byField.getValue("doc").let {
            "${it.getString("name")} ${it.getInt("size")} ${it.getString("type")}" })
        // Progress ends at exactly 1.
        assertEquals(1F, answer.progress)
    }

    @Test
    fun errorAnswerAndStoppedServerFail() {
        val files = mapOf("doc" to file("c.txt", "hello".toByteArray()))
        val notFound = upload(files, "/wrong")
        assertTrue(notFound.done.await(20, SECONDS))
        // A 404 reply reaches onFailure with the status in the message.
        assertTrue(notFound.error!!.message!!.contains("404"))
        // Once the server is stopped, the connection is refused and onFailure gets a
        // ConnectException.
        server.stop(0)
        val stopped = upload(files)
        assertTrue(stopped.done.await(20, SECONDS))
        assertTrue(stopped.error is java.net.ConnectException)
    }

    @Test
    fun cancelStopsUploadWithoutAnswer() {
        // 200000 bytes give many progress steps, and the first step at or above 0.1 cancels the
        // upload.
        val answer = upload(mapOf("doc" to file("big.bin", ByteArray(200_000))), cancelAt = 0.1F)
        // After cancel, neither onSuccess nor onFailure is called within 2 s.
        assertFalse(answer.done.await(2, SECONDS))
        // The last progress lies between 0.1 and 0.2, so reporting stops soon after cancel.
        assertTrue(answer.progress in 0.1F..0.2F)
    }
}
