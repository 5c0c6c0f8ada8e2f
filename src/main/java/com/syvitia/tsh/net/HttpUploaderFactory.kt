/*
 * Gives a fresh HttpUploader on each call, since each one holds the cancel state of a single
 * upload.
 */
package com.syvitia.tsh.net

class HttpUploaderFactory {
    fun createUploader(): HttpUploader {
        return HttpUploader()
    }
}
