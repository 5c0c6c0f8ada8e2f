package com.syvitia.tsh.net

/**
 * Answers of one upload. HttpUploader calls them on its own worker thread, not the main thread.
 */
interface TransferCallback {
    fun onSuccess(response: ByteArray)
    fun onFailure(e: Exception)
    fun onProgress(progress: Float)
}
