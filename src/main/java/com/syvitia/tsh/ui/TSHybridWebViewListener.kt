package com.syvitia.tsh.ui

import android.webkit.WebView

/**
 * Implemented by HybridDialogController and TSHybridWebViewController, which pass themselves to
 * TSHybridJavaScriptHandler.
 */
interface TSHybridWebViewListener {
    fun repay(productId: String, num: String, webview: WebView)
    fun queryProducts(webview: WebView)
    fun setTitle(title: String?)
    fun setHeaderBackgroundColor(color: String?)
}
