package com.syvitia.tsh.ui

import android.webkit.WebView

/**
 * Implemented by HybridDialogController, which passes itself to TSHybridJavaScriptHandler.
 */
interface TSHybridWebViewListener {
    fun repay(productId: String, num: String, webview: WebView)
    fun queryProducts(webview: WebView)
    fun setTitle(title: String?)
    fun setHeaderBackgroundColor(color: String?)
}
