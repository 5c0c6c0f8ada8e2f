/*
 * HttpUploader reads the bytes from getAbsolutePath and sends getName as the part's filename.
 */
package com.syvitia.tsh.net

interface UploadableFile {
    fun getAbsolutePath(): String
    fun getName(): String
}
