/*
 * Keeps a lazily created singleton that opens the hybrid web panel. It either launches the panel
 * straight from an activity or returns an Intent for the caller to start. Appearance values from
 * the base class are passed on only when set. destroy drops the instance, so the next
 * sharedInstance call builds a new one.
 */
package com.syvitia.tsh

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.syvitia.tsh.session.SessionHolder
import com.syvitia.tsh.base.TSHBase
import com.syvitia.tsh.bean.IGGTSHybridAppearance
import com.syvitia.tsh.ui.TSHybridWebViewController

class IGGTSHybrid : TSHBase() {

    companion object {
        const val TAG = "IGGTSHybrid"
        /**
         * The getter creates the instance on first read, so the !! in sharedInstance does not fail
         * after destroy resets it to null.
         */
        private var instance: IGGTSHybrid? = null
            get() {
                if (field == null) {
                    field = IGGTSHybrid()
                }
                return field
            }

        /**
         * Synchronized so that concurrent first calls do not each create their own instance
         * through the lazy getter.
         */
        @Synchronized
        fun sharedInstance(): IGGTSHybrid = instance!!
    }

    fun showPanel(activity: Activity) {
        // Clears the ticket cache before each launch on this path; the Intent builders below do
        // not clear it.
        SessionHolder.ticketCache.clear()
        TSHybridWebViewController.launch(
            activity,
            appearanceValue?.backBtnIcon,
            appearanceValue?.exitBtnIcon,
            appearanceValue?.headerBackgroundColor
        )
    }

    fun closePanel() {
        TSHybridWebViewController.closePanel()
    }



    override fun destroy() {
        super.destroy()
        instance = null
    }

    /**
     * Returns an Intent that is not yet started, marked with the SHOW_TICKETS_LIST extra. Each
     * appearance extra is added only when its value is non-null.
     */
    fun getServicesPanel(context: Context): Intent {
        val intent = Intent()
        intent.setClass(context, TSHybridWebViewController::class.java)
        intent.putExtra("SHOW_TICKETS_LIST", "SHOW_TICKETS_LIST")
        appearanceValue?.backBtnIcon?.let { backBtnIcon: Int ->
            intent.putExtra("BACK_BTN_ICON", backBtnIcon)
        }
        appearanceValue?.exitBtnIcon?.let { exitBtnIcon: Int ->
            intent.putExtra("EXIT_BTN_ICON", exitBtnIcon)
        }
        appearanceValue?.headerBackgroundColor?.let { headerBackgroundColor: String ->
            intent.putExtra(
                "HEADER_BACKGROUND_COLOR",
                headerBackgroundColor
            )
        }
        return intent
    }
    /**
     * Same as getServicesPanel, except that the marker extra is SHOW_REPAYMENT.
     */
    fun getRepaymentPanel(context: Context): Intent {
        val intent = Intent()
        intent.setClass(context, TSHybridWebViewController::class.java)
        intent.putExtra("SHOW_REPAYMENT", "SHOW_REPAYMENT")
        appearanceValue?.backBtnIcon?.let { backBtnIcon: Int ->
            intent.putExtra("BACK_BTN_ICON", backBtnIcon)
        }
        appearanceValue?.exitBtnIcon?.let { exitBtnIcon: Int ->
            intent.putExtra("EXIT_BTN_ICON", exitBtnIcon)
        }
        appearanceValue?.headerBackgroundColor?.let { headerBackgroundColor: String ->
            intent.putExtra(
                "HEADER_BACKGROUND_COLOR",
                headerBackgroundColor
            )
        }
        return intent
    }
}
