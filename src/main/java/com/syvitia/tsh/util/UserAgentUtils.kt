package com.syvitia.tsh.util

import android.content.Context
import android.webkit.WebSettings

object UserAgentUtils {
    /**
     * The WebView's default user agent followed by a comment naming the TSH version, e.g.
     * "Mozilla/5.0 (...) ... (TSH/1.3.0)".
     */
    fun buildUserAgent(context: Context, version: String): String =
        WebSettings.getDefaultUserAgent(context) + " (TSH/" + version + ")"
}
