/*
 * Shows a full-screen dialog whose web view hosts the TSH pages, styles its header from
 * HeaderOptions, and connects a TSHybridJavaScriptHandler and an optional repayment object to it.
 * The companion create builds the options, binds the activity, shows the dialog and remembers it,
 * and closePanel dismisses that dialog and stops its notification observing. onCreate must run
 * before the other callbacks can act, because it creates the handler and the repayment object they
 * forward to. Until then, those callbacks do nothing, or throw where !! is used.
 */
package com.syvitia.tsh.ui

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.syvitia.sdk.payment.IGGRepaymentCompatProxy
import com.syvitia.sdk.payment.IIGGRepayment
import com.syvitia.sdk.payment.bean.IGGRepaymentItem
import com.syvitia.tsh.common.notification.NotificationCenter
import com.syvitia.tsh.common.notification.NotificationObserver
import com.syvitia.tsh.session.SessionHolder
import com.syvitia.tsh.R
import com.syvitia.tsh.base.IGGTSHybridDialog
import com.syvitia.tsh.bean.TSHType
import com.syvitia.tsh.compact.TSHCompactProxyManager
import com.syvitia.tsh.notch.NotchHelper
import com.syvitia.tsh.notch.dipToPixels

class HybridDialogController : BaseWebViewDialogController, NotificationObserver, TSHybridWebViewListener {
    /**
     * Created in onCreate with the host activity, the web view and this controller as listener.
     * Back navigation and activity results go through it, and queryProducts hands it to the
     * repayment object to receive results.
     */
    private var javaScriptHandler: TSHybridJavaScriptHandler? = null
    private var config: BaseWebViewDialogController.HeaderOptions? = null
    /**
     * Shared instance taken from IGGTSHybridDialog in onCreate; it stays null when
     * isClassAvailable is false or that instance has none.
     */
    private var repayment: IIGGRepayment? = null

    /**
     * onCreate overwrites this with isClassAvailable, and repay and queryProducts return early
     * when it is false.
     */
    private var repaymentEnabled = true

    constructor(context: Context) : super(context)

    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    constructor(context: Context, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener) : super(context, cancelable, cancelListener)

    /**
     * Keeps the options for onWebViewReady and passes the type on to setType, so call it before
     * the dialog is shown, as create does.
     */
    fun setConfig(config: BaseWebViewDialogController.HeaderOptions) {
        this.config = config
        setType(config.type)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "TSHybridWebViewController onCreate")
        // Android requires window features to be requested before setContentView, otherwise it
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE) //无title标题
        setContentView(R.layout.activity_tsh)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val window = this.window
            val decorView = window.decorView
            // On KitKat and later the content extends under the status bar, and the top bar view
            // below is sized to statusBarHeight to fill that strip.
            val option = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
            decorView.systemUiVisibility = option
        }
        val topBar = findViewById<View>(R.id.view_top_bar)
        val lp = topBar.layoutParams
        lp.height = statusBarHeight
        topBar.layoutParams = lp
        init()

        // The host activity from bindActivity and the web view must both be non-null by now, or
        // onCreate throws NullPointerException here.
        javaScriptHandler = TSHybridJavaScriptHandler(hostActivity ?: throw NullPointerException(), webView ?: throw NullPointerException(), this)
        try {
            // Any exception in the repayment setup is logged and the dialog still opens, without
            // repayment if the failure came before repayment was set.
            repaymentEnabled = isClassAvailable()
            if (repaymentEnabled) {
                repayment = IGGTSHybridDialog.sharedInstance().repayment
                if (repayment != null) {
                    // The proxy is set before initialize, so the repayment object can already ask
                    // for the id through RepaymentCompatProxy.
                    repayment!!.setRepaymentCompatProxy(RepaymentCompatProxy())
                }
                repayment?.initialize(hostActivity!!, javaScriptHandler!!)
            }
        } catch (e: Exception) {
            Log.e(BaseWebViewController.TAG, "repayment error.", e)
        }
        addJsBridge(javaScriptHandler!!)
        // Observing starts here and ends only in onDestroy, which closePanel calls.
        NotificationCenter.addObserver("ACTION_TSH_NOTIFICATION", this)
    }

    /*
     * Checks whether the repayment SDK class can be loaded; a known repayment state
     * other than -1 decides without loading.
     */
    fun isClassAvailable(name: String = "com.syvitia.sdk.payment.listener.IIGGRepaymentListener"): Boolean {
        // Example: state -1 with the class on the classpath gives true, and state -1 without it
        // gives false. State 0 gives true without loading, and any other state, such as 1, gives
        // false.
        if (TSHybridWebViewController.getRepaymentState() == -1) {
            try {
                val cl = Thread.currentThread().contextClassLoader
                // A missing class throws ClassNotFoundException, which is caught below, so the
                // check returns false instead of failing.
                cl.loadClass(name)
                Log.d(BaseWebViewController.TAG, "IIGGRepaymentListener exist.")
                return true
            } catch (e: Exception) {
                Log.d(BaseWebViewController.TAG, "IIGGRepaymentListener not exist.")
            }
            return false
        } else if (TSHybridWebViewController.getRepaymentState() == 0) {
            return true
        }
        return false
    }

    override fun onWebViewReady() {
        // Each header setting falls back to a default when config or that field is null: icon
        // tsh_icon_back for back, icon tsh_icon_back_to_game for close, and #333333 for the
        // header, the top bar and the retry button alike.
        var iconRes = R.drawable.tsh_icon_back
        if (config != null && config!!.backBtnIcon != null) {
            iconRes = config!!.backBtnIcon!!
        }
        (findViewById<View>(R.id.iv_back_content) as ImageView).setImageResource(iconRes)
        iconRes = R.drawable.tsh_icon_back_to_game
        if (config != null && config!!.exitBtnIcon != null) {
            iconRes = config!!.exitBtnIcon!!
        }
        (findViewById<View>(R.id.iv_close) as ImageView).setImageResource(iconRes)
        var color: String? = "#333333"
        if (config != null && config!!.headerBackgroundColor != null) {
            color = config!!.headerBackgroundColor
        }
        (findViewById<View>(R.id.rl_header) as RelativeLayout).setBackgroundColor(Color.parseColor(color))
        findViewById<View>(R.id.view_top_bar).setBackgroundColor(Color.parseColor(color))
        if (retryButton != null) {
            retryButton!!.setBackgroundColor(Color.parseColor(color))
        }
    }

    fun setViewPaddingTop(view: View) {
        view.setPadding(view.paddingLeft, statusBarHeight, view.paddingRight, view.paddingBottom)
    }

    // Notch height if known, otherwise 1dp
    val statusBarHeight: Int
        get() {
            val height = NotchHelper.getNotchHeight(hostActivity ?: throw NullPointerException())
            // A height of -1 from NotchHelper means no notch height is known.
            if (-1 != height) {
                return height
            }

            return 1F.dipToPixels(hostActivity!!)
        }

    override fun createWebView(): WebView {
        // Each create lookup throws NullPointerException if its id is missing from activity_tsh,
        // so a renamed layout id fails at the lookup.
        return findViewById(R.id.wv_tsh) ?: throw NullPointerException()
    }

    override fun createProgressBar(): ProgressBar {
        return findViewById(R.id.pb_web_content_load_progress) ?: throw NullPointerException()
    }

    override fun createErrorLayout(): RelativeLayout {
        return findViewById(R.id.rl_load_error) ?: throw NullPointerException()
    }

    override fun createRetryButton(): Button {
        return findViewById(R.id.bt_reload) ?: throw NullPointerException()
    }

    override fun createCloseView(): View {
        return findViewById(R.id.iv_close) ?: throw NullPointerException()
    }

    override fun createLoadingView(): View {
        return findViewById(R.id.rl_loading) ?: throw NullPointerException()
    }

    override fun createBackButtonView(): View {
        return findViewById(R.id.iv_back_content) ?: throw NullPointerException()
    }

    override fun createTitleView(): TextView {
        return findViewById(R.id.tv_title) ?: throw NullPointerException()
    }

    override fun createHeaderLayout(): RelativeLayout {
        return findViewById(R.id.rl_root_content_view) ?: throw NullPointerException()
    }

    override fun onCloseClicked() {
        // Clears the handler's chat list first, which is skipped before onCreate has made the
        // handler, and then the session-wide list in SessionHolder.
        if (javaScriptHandler != null) {
            javaScriptHandler!!.clearChatList()
        }
        //清除消息队列
        SessionHolder.getChatList().clear()
    }

    override fun onDismissed() {
        IGGTSHybridDialog.sharedInstance().closePanel()
    }

    override fun onBackClicked() {
        // Back navigation is left to the handler, and nothing happens before onCreate has created
        // it.
        Log.d(TAG, "onPreBack")
        if (javaScriptHandler != null) {
            javaScriptHandler!!.goBack()
        }
    }

    /**
     * Not an override, so the host activity must forward its results here. The handler sees them
     * first, then the repayment object, each only when set.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (javaScriptHandler != null) {
            javaScriptHandler!!.onActivityResult(requestCode, resultCode, data)
        }
        if (repayment != null) {
            repayment!!.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Permission results go only to the handler, not to the repayment object.
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (javaScriptHandler != null) {
            javaScriptHandler!!.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onReceiveEvent() {
        Log.d(TAG, "onReceive Event")
        // Runs on the UI thread, since the WebView must be used there. The page's confirmNewReply
        // function is called through a javascript: URL.
        hostActivity!!.runOnUiThread(Runnable { if (webView != null) webView!!.loadUrl("javascript:confirmNewReply()") })
    }

    override fun repay(productId: String, num: String, webview: WebView) {
        Log.d(BaseWebViewController.TAG, "onRepay")
        try {
            if (!repaymentEnabled) {
                return
            }

            // Only productId is placed on the item, as its id. Errors from the repayment object
            // are logged, not passed on.
            val repaymentItem = IGGRepaymentItem()
            repaymentItem.id = productId
            repayment?.repay(repaymentItem)
        } catch (e: Exception) {
            Log.e(BaseWebViewController.TAG, "repayment error.", e)
        }
    }

    override fun queryProducts(webview: WebView) {
        Log.d(BaseWebViewController.TAG, "onQueryProducts")
        try {
            if (!repaymentEnabled) {
                return
            }

            // If the handler is still null, !! throws here, and the catch below logs it.
            repayment?.queryProducts(javaScriptHandler!!)
        } catch (e: Exception) {
            Log.e(BaseWebViewController.TAG, "repayment error.", e)
        }
    }

    override fun setTitle(title: String?) {
        // Posted to the UI thread; a null title leaves the current text unchanged.
        hostActivity!!.runOnUiThread(Runnable {
            if (title != null) {
                titleView!!.text = title
            }
        })
    }

    override fun setHeaderBackgroundColor(color: String?) {
        if (color != null) {
            val headerLayout = findViewById<RelativeLayout>(R.id.rl_header)
            // Each parse is caught separately, so an unparsable colour is logged and leaves that
            // view's colour as it was. A null colour changes nothing.
            try {
                headerLayout.setBackgroundColor(Color.parseColor(color))
            } catch (e: Exception) {
                Log.e(TAG, "", e)
            }

            val statusBar = findViewById<View>(R.id.view_top_bar)
            try {
                statusBar.setBackgroundColor(Color.parseColor(color))
            } catch (e: Exception) {
                Log.e(TAG, "", e)
            }

        }
    }

    fun onDestroy() {
        // Only unregisters the observer; closePanel calls it right after dismiss.
        NotificationCenter.removeObserver("ACTION_TSH_NOTIFICATION")
    }

    /**
     * Lets the repayment object read the id from the current compact proxy, giving null when no
     * proxy is set.
     */
    class RepaymentCompatProxy : IGGRepaymentCompatProxy {
        override fun getIGGID(): String? {
            val compactProxy = TSHCompactProxyManager.sharedInstance().tshCompactProxy
            return compactProxy?.iggid
        }
    }

    companion object Factory {
        const val SHOW_TICKETS_LIST: String = "SHOW_TICKETS_LIST"

        var requestCode = 10001
            private set

        /**
         * Null icons or colour are kept as null here and replaced with defaults in onWebViewReady.
         * bindActivity comes before show because show runs onCreate on first display, and onCreate
         * needs the host activity.
         */
        fun create(
            activity: Activity, type: TSHType,
            backBtnIcon: Int?,
            exitBtnIcon: Int?,
            headerBackgroundColor: String?
        ): HybridDialogController {
            val dialog = HybridDialogController(activity)

            val config = BaseWebViewDialogController.HeaderOptions()
            config.type = type
            config.backBtnIcon = backBtnIcon
            config.exitBtnIcon = exitBtnIcon
            config.headerBackgroundColor = headerBackgroundColor
            dialog.setConfig(config)
            dialog.bindActivity(activity)
            dialog.show()
            // A second create overwrites this reference, and closePanel then reaches only the
            // newest dialog.
            shownDialog = dialog

            return dialog
        }

        // the dialog create showed last, until closePanel closes it
        private var shownDialog: HybridDialogController? = null

        /**
         * Dismisses the dialog create showed and stops it observing TSH notices. The close button
         * ends here too (through onDismissed), on a dialog already dismissed.
         */
        fun closePanel() {
            val dialog = shownDialog ?: return
            // The reference is cleared before dismiss, so a repeated call returns at once.
            shownDialog = null
            dialog.dismiss()
            dialog.onDestroy()
        }
    }
}
