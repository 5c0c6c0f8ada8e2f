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
import com.syvitia.tsh.R
import com.syvitia.tsh.util.ActivityUtils

/**
 * The TSH panel as an activity on layout activity_tsh. The page comes from the intent
 * (SHOW_TICKETS_LIST, SHOW_REPAYMENT, else tickets); the header from BACK_BTN_ICON, EXIT_BTN_ICON
 * and HEADER_BACKGROUND_COLOR.
 */
class TSHybridWebViewController : BaseWebViewController() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_tsh)
        init()
        applyAppearance()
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
