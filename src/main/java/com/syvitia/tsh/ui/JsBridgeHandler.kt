package com.syvitia.tsh.ui

import android.webkit.JavascriptInterface

/**
 * js call native handler.
 *
 */
interface JsBridgeHandler {
    /**
     * handle js call native.
     */
    fun handler()
    /**
     * Name under which the handler is exposed to page JavaScript.
     */
    fun methodName(): String

    /**
     * stub js call native method.
     */
    @JavascriptInterface
    fun stub()
}
