package com.syvitia.tsh.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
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
import com.syvitia.sdk.payment.IIGGRepayment
import com.syvitia.sdk.payment.bean.IGGRepaymentItem
import com.syvitia.tsh.IGGTSHybrid
import com.syvitia.tsh.R
import com.syvitia.tsh.common.notification.NotificationCenter
import com.syvitia.tsh.common.notification.NotificationObserver
import com.syvitia.tsh.util.ActivityUtils

/**
 * The TSH panel as an activity on layout activity_tsh. The page comes from the intent
 * (SHOW_TICKETS_LIST, SHOW_REPAYMENT, else tickets); the header from BACK_BTN_ICON, EXIT_BTN_ICON
 * and HEADER_BACKGROUND_COLOR. Its page has the TSHybrid bridge, with IGGTSHybrid's registered
 * repayment, and hears of TSH notices while the activity lives.
 */
class TSHybridWebViewController : BaseWebViewController(), TSHybridWebViewListener, NotificationObserver {
    private var javaScriptHandler: TSHybridJavaScriptHandler? = null
    private var repayment: IIGGRepayment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_tsh)
        init()
        applyAppearance()
        val handler = TSHybridJavaScriptHandler(this, webView!!, this)
        javaScriptHandler = handler
        repayment = IGGTSHybrid.sharedInstance().repayment
        repayment?.setRepaymentCompatProxy(HybridDialogController.RepaymentCompatProxy())
        repayment?.initialize(this, handler)
        addJavascriptHandler(handler)
        NotificationCenter.addObserver("ACTION_TSH_NOTIFICATION", this)
    }

    /**
     * As the dialog panel: default icons and "#333333" where the intent carries none.
     */
    private fun applyAppearance() {
        findViewById<ImageView>(R.id.iv_back_content)!!
            .setImageResource(intent.getIntExtra(BACK_BTN_ICON, R.drawable.tsh_icon_back))
        findViewById<ImageView>(R.id.iv_close)!!
            .setImageResource(intent.getIntExtra(EXIT_BTN_ICON, R.drawable.tsh_icon_back_to_game))
        val color = Color.parseColor(intent.getStringExtra(HEADER_BACKGROUND_COLOR) ?: "#333333")
        findViewById<View>(R.id.rl_header)!!.setBackgroundColor(color)
        findViewById<View>(R.id.view_top_bar)!!.setBackgroundColor(color)
        retryButton?.setBackgroundColor(color)
    }

    override fun createWebView(): WebView = findViewById<WebView>(R.id.wv_tsh)!!

    override fun createCloseView(): View = findViewById<View>(R.id.iv_close)!!

    override fun createProgressBar(): ProgressBar = findViewById<ProgressBar>(R.id.pb_web_content_load_progress)!!

    override fun createRetryButton(): Button = findViewById<Button>(R.id.bt_reload)!!

    override fun createErrorLayout(): RelativeLayout = findViewById<RelativeLayout>(R.id.rl_load_error)!!

    override fun createLoadingView(): View = findViewById<View>(R.id.rl_loading)!!

    override fun createBackView(): View = findViewById<View>(R.id.iv_back_content)!!

    override fun createTitleView(): TextView = findViewById<TextView>(R.id.tv_title)!!

    override fun createRootView(): RelativeLayout = findViewById<RelativeLayout>(R.id.rl_root_content_view)!!

    /**
     * On a cs-ticket page the page goes back itself.
     */
    override fun onBackClicked() {
        Log.d(TAG, "onBackClicked")
        webView?.loadUrl("javascript:goBack()")
    }

    override fun onCloseClicked() {
        javaScriptHandler?.clearChatList()
    }

    // With no repayment registered, the page's repay and queryProducts do nothing.
    override fun repay(productId: String, num: String, webview: WebView) {
        repayment?.repay(IGGRepaymentItem().apply { id = productId })
    }

    override fun queryProducts(webview: WebView) {
        repayment?.queryProducts(javaScriptHandler)
    }

    // A null title keeps the current text.
    override fun setTitle(title: String?) {
        title?.let { titleView?.text = it }
    }

    // A bad colour is logged and the header keeps its colour; a null one changes nothing.
    override fun setHeaderBackgroundColor(color: String?) {
        try {
            val parsed = Color.parseColor(color ?: return)
            findViewById<View>(R.id.rl_header)!!.setBackgroundColor(parsed)
            findViewById<View>(R.id.view_top_bar)!!.setBackgroundColor(parsed)
        } catch (e: Exception) {
            Log.e(TAG, "bad header colour: $color", e)
        }
    }

    override fun onReceiveEvent() {
        runOnUiThread { webView?.loadUrl("javascript:confirmNewReply()") }
    }

    // The photo selector's answer and billing flows come back here.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        javaScriptHandler?.onActivityResult(requestCode, resultCode, data)
        repayment?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        javaScriptHandler?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onDestroy() {
        NotificationCenter.removeObserver("ACTION_TSH_NOTIFICATION")
        super.onDestroy()
    }

    companion object {
        private const val BACK_BTN_ICON = "BACK_BTN_ICON"
        private const val EXIT_BTN_ICON = "EXIT_BTN_ICON"
        private const val HEADER_BACKGROUND_COLOR = "HEADER_BACKGROUND_COLOR"

        // -1: not known yet, so the dialog panel probes for the repayment classes
        private var repaymentState = -1

        /**
         * Opens the panel on the tickets page with the given header; a null value keeps the
         * default.
         */
        fun launch(activity: Activity, backIcon: Int?, exitIcon: Int?, headerColor: String?) {
            val intent = Intent(activity, TSHybridWebViewController::class.java)
            backIcon?.let { intent.putExtra(BACK_BTN_ICON, it) }
            exitIcon?.let { intent.putExtra(EXIT_BTN_ICON, it) }
            headerColor?.let { intent.putExtra(HEADER_BACKGROUND_COLOR, it) }
            activity.startActivity(intent)
        }

        /**
         * Finishes the open panel, if any.
         */
        fun closePanel() {
            ActivityUtils.getBoundActivity()?.finish()
        }

        fun getRepaymentState(): Int = repaymentState
    }
}
