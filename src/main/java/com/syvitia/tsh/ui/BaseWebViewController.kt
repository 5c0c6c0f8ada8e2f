/*
 * An abstract Activity that shows a WebView page for tickets, a ticket list or repayment.
 * Subclasses supply every view through the create methods, and init() wires them up, configures
 * the WebView and installs its clients. The page type comes from the Intent through parseIntent.
 * loadPage then fetches a web SSO token asynchronously, builds the URL and loads it with an extra
 * header. When a page finishes, currentUrl, cookies and the back view are updated, and
 * onBackPressed and onClick read them through isTicketPage. init() is not called from this class,
 * so a subclass has to call it.
 */
package com.syvitia.tsh.ui

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import com.syvitia.sdk.account.ssotoken.IGGSSOTokenCompatProxy
import com.syvitia.sdk.error.IGGException
import com.syvitia.tsh.util.ActivityUtils
import com.syvitia.tsh.util.ApiConfig
import com.syvitia.tsh.util.CookieUtils
import com.syvitia.tsh.util.UserAgentUtils
import com.syvitia.tsh.IGGTSHybrid
import com.syvitia.tsh.bean.TSHType
import com.syvitia.tsh.compact.TSHCompactProxyManager
import com.syvitia.tsh.notch.KeyboardListener
import com.syvitia.tsh.notch.KeyboardStatusDetector

/**
 * 基类
 */
abstract class BaseWebViewController : Activity(), View.OnClickListener, KeyboardListener {

    protected var webView: WebView? = null
    protected var titleView: TextView? = null
    protected var closeView: View? = null
    protected var backView: View? = null

    protected var progressBar: ProgressBar? = null
    protected var errorLayout: RelativeLayout? = null
    protected var loadingView: View? = null
    protected var retryButton: Button? = null

    /**
     * Attached only on OnePlus devices when a page finishes, but destroy() is called in onDestroy
     * on every device.
     */
    private var keyboardHelper = KeyboardStatusDetector()
    /**
     * Sent with every loadUrl made by loadPage, and filled once at the start of init().
     */
    private val extraHeaders = HashMap<String, String>()
    /**
     * Starts true and becomes false on the first hidden-keyboard event, so the margin adjustment
     * in onKeyboardStateChanged cannot happen until the keyboard has been reported hidden once.
     */
    private var layoutReset = true

    private var viewType: TSHType? = null
    /**
     * Set from onPageFinished, so it stays null until the first page finishes, and isTicketPage is
     * false until then.
     */
    private var currentUrl: String? = null

    fun init() {
        extraHeaders["X-IGG-TICKET-HYBRID"] = "1"

        webView = createWebView()
        progressBar = createProgressBar()
        errorLayout = createErrorLayout()
        // The error layout stays hidden until a main-frame load error calls showError().
        errorLayout?.visibility = View.GONE
        retryButton = createRetryButton()
        retryButton?.setOnClickListener(this)

        closeView = createCloseView()
        closeView?.setOnClickListener(this)
        backView = createBackView()
        backView?.setOnClickListener(this)
        // The back view starts invisible because there is no history yet; onPageFinished changes
        // it once the WebView can go back.
        backView?.visibility = View.INVISIBLE
        loadingView = createLoadingView()

        titleView = createTitleView()

        if (webView == null) return

        webView?.let {
            ActivityUtils.bindActivity(this)
            it.settings.javaScriptEnabled = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The mixed-content setting exists only from Lollipop, so older devices keep the
                // WebView default.
                it.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            }
            it.settings.savePassword = false
            it.settings.domStorageEnabled = true
            it.settings.saveFormData = false
            it.settings.layoutAlgorithm =
                    WebSettings.LayoutAlgorithm.SINGLE_COLUMN
            // The user agent is built from this activity and the comment version name that
            // IGGTSHybrid reports.
            it.settings
                    .userAgentString = UserAgentUtils.buildUserAgent(
                    this, IGGTSHybrid.sharedInstance().version.userAgentCommentVersionName
            )
            it.webViewClient = object : WebViewClient() {

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    Log.i(TAG, "url:" + url)
                    currentUrl = url
                    Log.i(TAG, "MODEL:" + Build.MODEL)
                    Log.i(TAG, "MANUFACTURER:" + Build.MANUFACTURER)
                    // The manufacturer string must match "OnePlus" exactly, and the detector is
                    // attached again on every page that finishes there.
                    if (TextUtils.equals("OnePlus", Build.MANUFACTURER)) {
                        keyboardHelper.setListener(this@BaseWebViewController)
                        keyboardHelper.attachToActivity(this@BaseWebViewController)
                    }
                    // The cookie for the finished URL is copied into CookieUtils storage under its
                    // cookie domain; getCookie returns null when the page set no cookie.
                    val cookie = CookieManager.getInstance()
                            .getCookie(url)
                    if (cookie != null) {
                        CookieUtils.setCookie(applicationContext,
                                CookieUtils.getCookieDomain(), cookie)
                        Log.i(TAG, "cookie saved.")
                    } else {
                        Log.w(TAG, "cookie is null,please check it.")
                    }
                    // The back view's visibility and its click listener both follow the WebView
                    // history, so the hidden view does not react to clicks.
                    view?.let {
                        if (it.canGoBack()) {
                            Log.i(TAG, "it.canGoBack()")
                            backView?.visibility = View.VISIBLE
                            backView?.setOnClickListener(this@BaseWebViewController)
                        } else {
                            Log.i(TAG, "!it.canGoBack()")
                            backView?.visibility = View.INVISIBLE
                            backView?.setOnClickListener(null)
                        }
                    }
                }

                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    Log.i(TAG, "SDK_INT:" + Build.VERSION.SDK_INT)
                    return super.shouldOverrideUrlLoading(view, url)
                }

                override fun onReceivedError(
                        view: WebView,
                        request: WebResourceRequest,
                        error: WebResourceError
                ) {
                    super.onReceivedError(view, request, error)
                    // Only main-frame failures replace the page with about:blank and show the
                    // error layout; failed subresources leave the page as it is. about:blank then
                    // finishes like any page, so currentUrl becomes about:blank.
                    if (request.isForMainFrame) {
                        view.loadUrl("about:blank")
                        showError()
                    }
                }
            }

            it.webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    // At 100 the bar hides; any lower value shows it again and sets its progress,
                    // so 30 shows the bar at 30.
                    if (newProgress == 100) {
                        progressBar?.visibility = View.GONE
                    } else {
                        if (progressBar?.visibility == View.GONE) progressBar?.visibility = View.VISIBLE
                        progressBar?.progress = newProgress
                    }
                    super.onProgressChanged(view, newProgress)
                }
            }
        }
        // openView is true here and false in onNewIntent, and parseIntent only logs it.
        viewType = parseIntent(true, intent)
        loadPage(viewType)

    }

    abstract fun createWebView(): WebView
    abstract fun createCloseView(): View
    abstract fun createProgressBar(): ProgressBar
    abstract fun createRetryButton(): Button
    abstract fun createErrorLayout(): RelativeLayout
    abstract fun createLoadingView(): View
    abstract fun createBackView(): View
    abstract fun createTitleView(): TextView
    abstract fun createRootView(): RelativeLayout
    abstract fun onBackClicked()
    abstract fun onCloseClicked()

    /**
     * When the keyboard hides, layoutReset is cleared and the root view gets plain MATCH_PARENT
     * params. When it shows, the root view gets a bottom margin equal to imeHeight, but only if
     * its bottom still equals rootViewHeight. With rootViewHeight 2000, bottom 2000 and imeHeight
     * 800, the margin is 800 and the content ends at 1200. newBottom is only logged.
     */
    @RequiresApi(Build.VERSION_CODES.HONEYCOMB)
    override fun onKeyboardStateChanged(visible: Boolean, rootViewHeight: Int, imeHeight: Int) {
        Log.w(TAG, "onVisibilityChanged:" + visible)
        if (!visible) {
            layoutReset = false
            createRootView().layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        } else {
            Log.w(TAG, "findRootView().bottom:" + createRootView().bottom)
            Log.w(TAG, "findRootView().rootViewHeight:" + rootViewHeight)
            Log.w(TAG, "findRootView().imeHeight:" + imeHeight)

            if (!layoutReset && createRootView().bottom == rootViewHeight) {
                val newBottom = createRootView().bottom - imeHeight
                Log.w(TAG, "findRootView().newBottom:" + newBottom)
                val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
                params.setMargins(0, 0, 0, imeHeight)
                createRootView().layoutParams = params
            }
        }
    }

    private fun reparseIntent() {
        viewType = parseIntent(true, intent)
        loadPage(viewType)
    }

    /**
     * A non-empty SHOW_TICKETS_LIST wins over SHOW_REPAYMENT; with neither extra, or a null
     * intent, the result is TICKETS.
     */
    protected open fun parseIntent(openView: Boolean, intent: Intent?): TSHType {
        val value = intent?.getStringExtra("SHOW_TICKETS_LIST")
        Log.d(TAG, "parseIntent openView:$openView value:$value")
        if (!TextUtils.isEmpty(value)) return TSHType.LIST

        val repaymentValue = intent?.getStringExtra("SHOW_REPAYMENT")
        Log.d(TAG, "parseIntent openView:$openView value:$repaymentValue")
        return if (!TextUtils.isEmpty(repaymentValue)) TSHType.REPAYMENT
        else TSHType.TICKETS

    }

    /**
     * If tshCompactProxy is null, gameId is null and no token request runs, so the loading view
     * stays visible and nothing is loaded.
     */
    fun loadPage(type: TSHType?) {
        val gameId = TSHCompactProxyManager.sharedInstance().tshCompactProxy?.gameId
        loadingView?.visibility = View.VISIBLE

        TSHCompactProxyManager.sharedInstance().tshCompactProxy?.getSSOTokenForWeb(object : IGGSSOTokenCompatProxy.IGGGetWebSSOTokenListener {
            override fun onComplete(exception: IGGException, webSSOToken: String?) {
                loadingView?.visibility = View.GONE
                // A token error is only logged; the URL is still built with whatever token
                // arrived, which may be null.
                if (exception.isOccurred) {
                    Log.e(TAG, "get web sso token error." + exception.baseErrorCode)
                }
                // The else branch covers both REPAYMENT and a null type.
                val webUrl = when {
                    TSHType.TICKETS == type -> ApiConfig.getTicketsUrl(this@BaseWebViewController, gameId,
                            webSSOToken)
                    TSHType.LIST == type -> ApiConfig.getListUrl(this@BaseWebViewController, gameId, webSSOToken)
                    else -> ApiConfig.getRepaymentUrl(this@BaseWebViewController, gameId, webSSOToken)
                }
                Log.d(TAG, "web url:$webUrl")

                showWebView()
                webView?.loadUrl(webUrl, extraHeaders)
            }
        })
    }

    fun showWebView() {
        webView?.visibility = View.VISIBLE
        errorLayout?.visibility = View.GONE
    }

    fun showError() {
        webView?.visibility = View.GONE
        errorLayout?.visibility = View.VISIBLE
    }

    /**
     * The handler is registered under its methodName() only above API 17; on older levels it is
     * not registered at all.
     */
    fun addJavascriptHandler(handler: JsBridgeHandler) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView?.addJavascriptInterface(handler, handler.methodName())
        }
    }

    /**
     * A new Intent replaces viewType and reloads in the same WebView, without recreating the
     * activity.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        viewType = parseIntent(false, intent)
        loadPage(viewType)
    }

    override fun onDestroy() {
        super.onDestroy()
        keyboardHelper.destroy()
    }


    /**
     * With history on a ticket page, the subclass's onBackClicked() handles back instead of
     * goBack(). Without history, the default Activity behaviour runs. webView!! throws if init()
     * has not set a WebView.
     */
    override fun onBackPressed() {
        val webView = webView!!
        if (webView.canGoBack() && isTicketPage) {
            onBackClicked()
        } else if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * True only when currentUrl contains "cs-ticket"; a null currentUrl gives false.
     */
    private val isTicketPage: Boolean
        get() = currentUrl?.contains("cs-ticket") == true

    /**
     * The close view calls the subclass hook and then finishes the activity. The back view follows
     * the same ticket-page rule as onBackPressed. The retry button reloads the last viewType,
     * which requests a fresh token.
     */
    override fun onClick(v: View?) {
        if (v == closeView) {
            onCloseClicked()
            finish()
        }
        if (v == backView) {
            Log.d(TAG, "v == back")
            if (isTicketPage) {
                onBackClicked()
            } else {
                webView!!.goBack()
            }
        }
        if (v == retryButton) loadPage(viewType)
    }

    companion object {
        /**
         * The setter is private, so only this class can change the tag.
         */
        var TAG = "BaseWebViewController"
            private set
    }
}
