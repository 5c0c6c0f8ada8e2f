/*
 * Builds a multipart/form-data body as a chain of in-memory and file streams, adds up its exact
 * byte length, then streams it over HttpURLConnection in bufferSize chunks while reporting
 * progress. upload runs post on a new thread and turns its result or exception into one callback.
 * cancel sets a flag that the write loop and each callback check, and it disconnects the open
 * connection. The worker reads the sample size, quality and user agent, so set them before upload.
 */
package com.syvitia.tsh.net

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.InterruptedIOException
import java.io.SequenceInputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import java.util.Vector

/**
 * One multipart/form-data POST, sent on a worker thread of its own; the callback is called on that
 * thread. Images are decoded with inSampleSize and sent as JPEG at quality; other files as they
 * are. After cancel() the upload stops and no callback follows.
 */
class HttpUploader {
    private var userAgent: String? = null
    /**
     * Passed to BitmapFactory; 2 decodes a 4000x3000 photo at 2000x1500, and 1 keeps full size.
     */
    private var inSampleSize = 1
    private var quality = 100
    /**
     * Volatile because cancel() runs on the caller's thread while the worker reads these fields.
     */
    @Volatile
    private var cancelled = false
    @Volatile
    private var connection: HttpURLConnection? = null

    fun setUserAgent(userAgent: String) {
        this.userAgent = userAgent
    }

    fun setInSampleSize(inSampleSize: Int) {
        this.inSampleSize = inSampleSize
    }

    fun setQuality(quality: Int) {
        this.quality = quality
    }

    fun upload(url: String, headers: Map<String?, String?>, params: Map<String?, String?>,
               fileParts: Map<String, UploadableFile>, bufferSize: Int, callback: TransferCallback) {
        Thread({
            var response: ByteArray? = null
            var error: Exception? = null
            try {
                response = post(url, headers, params, fileParts, bufferSize, callback)
            } catch (e: Exception) {
                error = e
            } finally {
                connection?.disconnect()
            }
            // A cancelled upload ends without a callback, even if the post had already finished or
            // failed.
            if (!cancelled) {
                if (error != null) callback.onFailure(error) else callback.onSuccess(response!!)
            }
        }, TAG).start()
    }

    fun cancel() {
        cancelled = true
        connection?.disconnect()
    }

    private fun post(url: String, headers: Map<String?, String?>, params: Map<String?, String?>,
                     fileParts: Map<String, UploadableFile>, bufferSize: Int, callback: TransferCallback): ByteArray {
        val boundary = "TSHBoundary" + UUID.randomUUID().toString().replace("-", "")
        val pieces = Vector<InputStream>()
        var total = 0L
        fun add(text: String) {
            // Kotlin encodes the text as UTF-8, so total counts bytes, not characters, which
            // fixed-length mode needs.
            val bytes = text.toByteArray()
            pieces.add(ByteArrayInputStream(bytes))
            total += bytes.size
        }
        for ((name, value) in params) {
            // Params with a null name are skipped; a null value is sent as an empty field.
            if (name == null) continue
            add("--$boundary\r\nContent-Disposition: form-data; name=\"$name\"\r\n\r\n${value ?: ""}\r\n")
        }
        for ((name, file) in fileParts) {
            // Every file is first tried as an image. If decoding fails, it is sent raw as
            // application/octet-stream with its length taken from the file. A missing file also
            // decodes to null, then fails at FileInputStream and ends in onFailure.
            val image = encodeImage(file.getAbsolutePath())
            add("--$boundary\r\nContent-Disposition: form-data; name=\"$name\"; filename=\"${file.getName()}\"\r\n" +
                    "Content-Type: ${if (image != null) "image/jpeg" else "application/octet-stream"}\r\n\r\n")
            if (image != null) {
                pieces.add(ByteArrayInputStream(image))
                total += image.size
            } else {
                val source = File(file.getAbsolutePath())
                pieces.add(FileInputStream(source))
                total += source.length()
            }
            add("\r\n")
        }
        add("--$boundary--\r\n")

        // use closes the SequenceInputStream, which closes the file streams it still holds.
        SequenceInputStream(pieces.elements()).use { body ->
            val conn = URL(url).openConnection() as HttpURLConnection
            connection = conn
            conn.requestMethod = "POST"
            conn.doOutput = true
            conn.useCaches = false
            // The declared length must equal the bytes written, or the request fails; that is why
            // total is summed before connecting.
            conn.setFixedLengthStreamingMode(total)
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
            userAgent?.let { conn.setRequestProperty("User-Agent", it) }
            for ((key, value) in headers) {
                if (key != null && value != null) conn.setRequestProperty(key, value)
            }
            progress(callback, 0F)
            conn.outputStream.use { out ->
                val buffer = ByteArray(bufferSize)
                var sent = 0L
                while (true) {
                    val n = body.read(buffer)
                    if (n < 0) break
                    // Checked after each read, so even when the disconnect does not interrupt the
                    // write, the loop stops within one buffer; upload catches the exception, and
                    // the cancelled flag suppresses the callback.
                    if (cancelled) throw InterruptedIOException("Upload cancelled")
                    out.write(buffer, 0, n)
                    sent += n
                    // E.g. a total of 10000 with a 4096-byte buffer reports 0.4096, 0.8192, then
                    // 1.0.
                    progress(callback, sent.toFloat() / total)
                }
            }
            val code = conn.responseCode
            // Any status outside 2xx becomes an IOException that carries the error body, or an
            // empty detail when there is no error stream.
            if (code !in 200..299) {
                val detail = conn.errorStream?.use { String(it.readBytes()) } ?: ""
                throw IOException("Upload failed with HTTP $code $detail")
            }
            return conn.inputStream.use { it.readBytes() }
        }
    }

    private fun progress(callback: TransferCallback, progress: Float) {
        if (!cancelled) callback.onProgress(progress)
    }

    /** The file as JPEG, decoded with inSampleSize; null if it is not an image. */
    private fun encodeImage(path: String): ByteArray? {
        val options = BitmapFactory.Options()
        options.inSampleSize = inSampleSize
        val bitmap = BitmapFactory.decodeFile(path, options) ?: return null
        val out = ByteArrayOutputStream()
        // Every decodable image, PNG included, is re-encoded as JPEG, which has no alpha channel.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
        bitmap.recycle()
        return out.toByteArray()
    }

    companion object {
        private const val TAG = "TSHHttpUploader"
    }
}
