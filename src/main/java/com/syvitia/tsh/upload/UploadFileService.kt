/*
 * Uploads files as multipart parts to the URL from ApiConfig.getUploadUrl, through an HttpUploader
 * made by HttpUploaderFactory. Each upload call turns the name-to-path map into MultipartFormFile
 * parts, adds the session cookie, a fixed header and the item_id and upload_name params, and sets
 * the sample size, quality and buffer size. A zero value for any of those three falls back to the
 * companion defaults. UploadCallbackAdapter forwards results to the caller's UploadListener.
 * setInSampleSize and setQuality only affect later upload calls, and cancel acts on the uploader
 * from the latest one.
 */
package com.syvitia.tsh.upload

import android.text.TextUtils
import android.util.Log
import com.syvitia.tsh.util.ApiConfig
import com.syvitia.tsh.common.FileNameUtils
import com.syvitia.tsh.net.HttpUploader
import com.syvitia.tsh.net.HttpUploaderFactory
import com.syvitia.tsh.net.TransferCallback
import com.syvitia.tsh.net.UploadableFile
import java.nio.charset.Charset

class UploadFileService {
    interface UploadListener {
        fun onSuccess(response: String)
        fun onFailure(e: Exception)
        fun onProgress(progress: Float)
    }

    /**
     * Null until the first upload and replaced on every call, so cancel only reaches the most
     * recent transfer.
     */
    private var httpUploader: HttpUploader? = null
    /**
     * Zero means unset, so upload uses defaultInSampleSize or defaultQuality instead.
     */
    private var inSampleSize = 0
    private var quality = 0
    fun setInSampleSize(inSampleSize: Int) {
        this.inSampleSize = inSampleSize
    }

    fun setQuality(quality: Int) {
        this.quality = quality
    }

    /**
     * files maps part name to file path. A bufferSize of 0 becomes defaultBufferSize, so 0 gives
     * 2048.
     */
    fun upload(itemId: String, session: String, files: Map<String, String>?, bufferSize: Int, userAgent: String, uploadResponseListener: UploadListener) {
        val fileParts = buildFileParts(files)
        val headers: MutableMap<String?, String?> = HashMap<String?, String?>()
        headers["Cookie"] = session
        headers["X-IGG-TICKET-HYBRID"] = "1"
        val params: MutableMap<String?, String?> = HashMap()
        params["item_id"] = itemId
        params["upload_name"] = "img0"
        httpUploader = HttpUploaderFactory().createUploader()
        httpUploader!!.setUserAgent(userAgent)
        httpUploader!!.setInSampleSize(if (inSampleSize != 0) inSampleSize else defaultInSampleSize)
        httpUploader!!.setQuality(if (quality != 0) quality else defaultQuality)
        httpUploader!!.upload(ApiConfig.getUploadUrl(), headers, params, fileParts,
                if (bufferSize != 0) bufferSize else defaultBufferSize,
                UploadCallbackAdapter(uploadResponseListener))
    }

    private class UploadCallbackAdapter (private val listener: UploadListener) : TransferCallback {
        override fun onSuccess(response: ByteArray) {
            // The response bytes are decoded with the platform default charset.
            listener.onSuccess(String(response, Charset.defaultCharset()))
        }

        override fun onFailure(e: Exception) {
            listener.onFailure(e)
        }

        override fun onProgress(progress: Float) {
            listener.onProgress(progress)
        }
    }

    /**
     * Entries with a null or empty path are skipped, so {"a" to "/x.jpg", "b" to ""} yields only
     * part "a". A null map gives an empty result.
     */
    private fun buildFileParts(files: Map<String, String>?): HashMap<String, UploadableFile> {
        val fileParts = HashMap<String, UploadableFile>()
        if(files != null){
            for (fileName in files.keys) {
                val filePath = files[fileName]
                if(!TextUtils.isEmpty(filePath)) {
                    fileParts[fileName] = MultipartFormFile(filePath!!)
                }
            }
        }
        return fileParts
    }

    // Returns the last non-empty value of the map, or "" if there is none
    private fun pickNonEmptyValue(files: Map<String, String>?): String {
        var filePath = ""
        if(files != null){
            for (fileName in files.keys) {
                val value = files[fileName]
                if(!TextUtils.isEmpty(value)) {
                    filePath = value!!
                }
            }
        }
        return filePath
    }

    fun cancel(){
        // Any exception from the uploader's cancel is logged rather than rethrown.
        try {
            if (httpUploader != null) {
                httpUploader!!.cancel()
            }
        }catch (e: Exception){
            Log.e(TAG, "", e)
        }
    }

    class MultipartFormFile (val path: String) : UploadableFile {
        override fun getAbsolutePath(): String {
            return path
        }

        /**
         * The reported name comes from FileNameUtils.getFileName applied to the stored path.
         */
        override fun getName(): String {
            return FileNameUtils.getFileName(path)
        }

        companion object {
            private const val TAG = "TSHMultipartForm"
        }
    }

    companion object {
        private const val TAG = "TSHUploadFileService"
        val defaultInSampleSize: Int = 2
        val defaultQuality: Int = 90
        val defaultBufferSize: Int = 2048
    }
}
