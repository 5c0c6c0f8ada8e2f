/*
 * Forwards debug, info and error messages unchanged to android.util.Log under the given tag.
 */
package com.syvitia.util

import android.util.Log

object LogUtils {
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun i(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
