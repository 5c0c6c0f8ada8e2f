package com.syvitia.tsh.common

object FileNameUtils {
    /** The last segment of the path, after its final '/'. */
    fun getFileName(path: String): String {
        return path.substring(path.lastIndexOf('/') + 1)
    }
}
