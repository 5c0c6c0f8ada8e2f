/*
 * Shows a full-screen dialog that hosts a WebView for a support page, and subclasses supply every
 * view through the abstract create methods. The caller sets the type, binds an activity if needed,
 * then calls init(). init() builds and configures the views, calls onWebViewReady(), and then
 * fetches a web SSO token asynchronously to load a URL chosen by the type. Page-finished callbacks
 * record the current URL, copy its cookies into CookieUtils, and show the back view only while the
 * WebView has history. A main-frame load error blanks the page and shows the error layout, whose
 * retry button repeats the token fetch and load.
 */
package com.syvitia.tsh.ui

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Build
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
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.syvitia.sdk.account.ssotoken.IGGSSOTokenCompatProxy
import com.syvitia.sdk.error.IGGException
import com.syvitia.tsh.util.ActivityUtils
import com.syvitia.tsh.util.ApiConfig
import com.syvitia.tsh.util.CookieUtils
import com.syvitia.tsh.util.UserAgentUtils
import com.syvitia.tsh.IGGTSHybrid
import com.syvitia.tsh.R
import com.syvitia.tsh.bean.TSHType
import com.syvitia.tsh.compact.TSHCompactProxyManager

abstract class BaseWebViewDialogController : Dialog, View.OnClickListener {
    /**
     * Headers sent with every loadUrl call from loadWithSsoToken; init() fills in the hybrid
     * marker before the first load.
     */
    private val extraHeaders = HashMap<String, String>()
    /**
     * Stays null until setType is called; a null type falls through to the repayment URL in
     * loadWithSsoToken.
     */
    private var type: TSHType? = null

    protected var webView: WebView? = null
    /**
     * Last URL reported by onPageFinished, read by isCsTicketPage to decide how back navigation
     * behaves.
     */
    private var currentUrl: String? = null
    protected var hostActivity: Activity? = null
    protected var titleView: TextView? = null
    protected var progressBar: ProgressBar? = null
    protected var closeView: View? = null
    protected var backView: View? = null
    protected var errorLayout: RelativeLayout? = null
    protected var retryButton: Button? = null
    protected var loadingView: View? = null


    /**
     * Uses the FullScreen style when no theme is given.
     */
    constructor(context: Context) : super(context, R.style.FullScreen)


    constructor(context: Context, themeId: Int) : super(context, themeId)

    @Suppress("Unused")
    constructor(
        context: Context,
        cancelable: Boolean,
        cancelListener: DialogInterface.OnCancelListener
    ) : super(
        context,
        cancelable,
        cancelListener
    )

    fun setType(type: TSHType) {
        this.type = type
    }

    /**
     * Shows the loading view and asks the compat proxy for a web token; if tshCompactProxy is
     * null, no request is made and the loading view stays visible.
     */
    fun loadWithSsoToken(type: TSHType?) {
        val gameId: String? = TSHCompactProxyManager.sharedInstance().tshCompactProxy?.gameId
        loadingView?.visibility = View.VISIBLE
        TSHCompactProxyManager.sharedInstance().tshCompactProxy
            ?.getSSOTokenForWeb(object :
                IGGSSOTokenCompatProxy.IGGGetWebSSOTokenListener {
                override fun onComplete(exception: IGGException, webSSOToken: String?) {
                    loadingView?.visibility = View.GONE
                    // A failed token request is only logged; the URL is still built and loaded,
                    // with whatever token was returned.
                    if (exception.isOccurred) {
                        Log.e(TAG, "get web sso token error.${exception.baseErrorCode}")
                    }

                    // For example, TICKETS gives getTicketsUrl and LIST gives getListUrl, while
                    // REPAYMENT, null or any other value gives getRepaymentUrl.
                    val url: String = if (TSHType.TICKETS == type) {
                        ApiConfig.getTicketsUrl(context, gameId, webSSOToken)
                    } else if (TSHType.LIST == type) {
                        ApiConfig.getListUrl(context, gameId, webSSOToken)
                    } else {
                        ApiConfig.getRepaymentUrl(context, gameId, webSSOToken)
                    }

                    Log.d(TAG, "web url:$url")

                    // Switching back to the web view first means a retry after an error hides the
                    // error layout before the new load starts.
                    showWebView()
                    webView?.loadUrl(url, extraHeaders)
                }
            })
    }

    fun showWebView() {
        webView?.visibility = View.VISIBLE
        errorLayout?.visibility = View.GONE
    }

    fun showErrorView() {
        webView?.visibility = View.GONE
        errorLayout?.visibility = View.VISIBLE
    }

    @Suppress("Unused")
    fun addJsBridge(handler: JsBridgeHandler) {
        // The handler is registered only when SDK_INT is above JELLY_BEAN_MR1, under the name from
        // handler.methodName(); on older devices nothing is added.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView?.addJavascriptInterface(handler, handler.methodName())
        }
    }

    /**
     * A plain substring match on the last finished URL; it is false before any page has finished
     * loading.
     */
    private val isCsTicketPage: Boolean
        get() = currentUrl != null && currentUrl!!.contains("cs-ticket")

    fun bindActivity(hostActivity: Activity) {
        this.hostActivity = hostActivity
    }

    fun init() {
        // Set before loadWithSsoToken runs at the end of init(), so the first request already
        // carries this header.
        extraHeaders["X-IGG-TICKET-HYBRID"] = "1"
        webView = createWebView()
        progressBar = createProgressBar()

        errorLayout = createErrorLayout()
        errorLayout?.visibility = View.GONE

        retryButton = createRetryButton()
        retryButton?.setOnClickListener(this)

        closeView = createCloseView()
        closeView?.setOnClickListener(this)
        backView = createBackButtonView()
        backView?.setOnClickListener(this)

        // Hidden until onPageFinished finds history to go back to.
        backView?.visibility = View.INVISIBLE

        loadingView = createLoadingView()
        titleView = createTitleView()
        if (webView == null) {
            return
        }
        ActivityUtils.setFullScreen(this)
        val settings = webView!!.settings
        settings.setJavaScriptEnabled(true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an HTTPS page load some HTTP sub-resources on Lollipop and
            // later.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE)
        }
        settings.setSavePassword(false)
        settings.setDomStorageEnabled(true)
        settings.setSaveFormData(false)
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN)
        val version: String = IGGTSHybrid.sharedInstance().getVersionName()
        val userAgent: String = UserAgentUtils.buildUserAgent(getContext(), version)
        settings.userAgentString = userAgent
        webView?.setWebViewClient(object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                Log.i(TAG, "url:$url")
                currentUrl = url
                Log.i(TAG, "MODEL:" + Build.MODEL)
                Log.i(TAG, "MANUFACTURER:" + Build.MANUFACTURER)
                // Copies the WebView's cookies for the finished URL into CookieUtils under its
                // cookie domain; if there are none, this only logs a warning.
                val cookie = CookieManager.getInstance().getCookie(url)
                if (cookie != null) {
                    CookieUtils.setCookie(context.applicationContext, CookieUtils.getCookieDomain(), cookie)
                    Log.i(TAG, "cookie saved")
                } else {
                    Log.w(TAG, "cookie is null,please check it.")
                }
                view?.let {
                    // The back view is clickable only while there is history, so onClick's goBack
                    // on it is reached only after at least one navigation.
                    if (it.canGoBack()) {
                        Log.i(TAG, "it.canGoBack()")
                        backView?.visibility = View.VISIBLE
                        backView?.setOnClickListener(this@BaseWebViewDialogController)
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
                // Only main-frame failures switch to the error layout; failed sub-resources leave
                // the page as it is. Loading about:blank first clears the partly loaded page.
                if (request.isForMainFrame) {
                    view.loadUrl("about:blank")
                    showErrorView()
                }
            }
        })
        webView?.setWebChromeClient(object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // At 100 the bar is hidden; the next progress below 100 shows it again, so each
                // new load reuses the same bar.
                if (newProgress == 100) {
                    progressBar?.visibility = View.GONE
                } else {
                    if (progressBar?.visibility == View.GONE) {
                        progressBar?.visibility = View.VISIBLE
                    }
                    progressBar?.progress =
                        newProgress
                }
                super.onProgressChanged(view, newProgress)
            }
        })
        // Runs after both clients are set and before the first load, so subclasses can add JS
        // bridges or extra setup that the first page will see.
        onWebViewReady()
        // load request.
        loadWithSsoToken(type)
    }

    /**
     * Assumes init() has created webView. On a cs-ticket page with history, the subclass handles
     * back; otherwise this steps back in history, and with no history it falls back to the default
     * dialog back behaviour.
     */
    override fun onBackPressed() {
        if (webView!!.canGoBack() && isCsTicketPage) {
            onBackClicked()
        } else {
            if (webView!!.canGoBack()) {
                webView!!.goBack()
            } else {
                super.onBackPressed()
            }
        }
    }

    /**
     * Close calls onCloseClicked, then dismiss, then onDismissed, in that order. Back defers to
     * onBackClicked on cs-ticket pages and otherwise steps back. Retry repeats the token fetch for
     * the stored type.
     */
    override fun onClick(v: View?) {
        if (v == closeView) {
            onCloseClicked()
            dismiss()
            onDismissed()
        }
        if (v == backView) {
            Log.d(TAG, "v == back")
            if (isCsTicketPage) {
                onBackClicked()
            } else {
                webView!!.goBack()
            }
        }
        if (v == retryButton) {
            loadWithSsoToken(type)
        }
    }

    /**
     * create web view;
     *
     * @return web view, not null for the final webView.
     */
    abstract fun createWebView(): WebView

    /**
     * create web view's close view;
     *
     * @return view, not null.
     */
    abstract fun createCloseView(): View

    /**
     * create web view's progress bar;
     *
     * @return progress bar.
     */
    abstract fun createProgressBar(): ProgressBar


    abstract fun createRetryButton(): Button

    abstract fun createErrorLayout(): RelativeLayout

    /**
     * create web view's loading view;
     *
     * @return view.
     */
    abstract fun createLoadingView(): View


    /**
     * create web view's back button view;
     *
     * @return view.
     */
    abstract fun createBackButtonView(): View

    /**
     * create header layout.
     *
     * @return view.
     */
    abstract fun createHeaderLayout(): RelativeLayout

    /**
     * create title view.
     *
     * @return view.
     */
    abstract fun createTitleView(): TextView

    abstract fun onCloseClicked()
    abstract fun onDismissed()
    abstract fun onBackClicked()
    abstract fun onWebViewReady()

    /**
     * Holds header styling choices; every field is optional except type, which defaults to
     * TICKETS.
     */
    class HeaderOptions {
        var headerBackgroundColor: String? = null
        var backBtnIcon: Int? = null
        var exitBtnIcon: Int? = null
        var type: TSHType = TSHType.TICKETS
    }

    companion object {
        /**
         * Log tag shared by every log call in this controller.
         */
        val TAG: String = "WebViewDialogController"
    }
}
