package com.syvitia.tsh.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.syvitia.tsh.session.SessionHolder
import com.syvitia.tsh.bean.TSHType
import com.syvitia.tsh.ui.HybridDialogController

/**
 * Provide methods for the HybridPanel creation
 *
 */

class IGGTSHybridDialog private constructor(): TSHBase() {

    // singleton
    companion object {
        const val TAG = "IGGTSHybrid";

        private var instance: IGGTSHybridDialog? = null

        /**
         * Synchronized on the companion, so concurrent first calls create one instance.
         */
        @Synchronized
        fun sharedInstance(): IGGTSHybridDialog {
            if (instance == null) {
                instance = IGGTSHybridDialog()
            }
            return instance!!
        }
    }

    // the current displayed controller
    private var dialogController: HybridDialogController? = null


    /**
     * Forward the activity result to the current dialog controller
     *
     * @param requestCode the request code
     * @param resultCode the result code
     * @param data the result data
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Goes only to the most recently created controller, and does nothing if none exists.
        dialogController?.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Forward the permission request result to the current dialog controller
     *
     * @param requestCode the request code
     * @param permissions the requested permissions
     * @param grantResults the grant results
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        dialogController?.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Hide the "Present" the HybridPanel View
     *
     * @param activity - The Activity on which the HybridPanel "Present" From.
     */
    fun hide(activity: Activity) {
        activity.runOnUiThread {
            // dialogController is read when the runnable runs, not when hide is called.
            dialogController?.hide();
        }
    }

    /**
     * Show the "Present" the HybridPanel View
     *
     * @param activity - The Activity on which the HybridPanel "Present" From.
     */
    fun show(activity: Activity) {
        activity.runOnUiThread {
            dialogController?.show();
        }
    }

    /**
     * Create a Tickets list panel
     *
     * @param activity - The Activity on which the HybridPanel "Present" From.
     */
    fun showPanel(activity: Activity) {

        activity.runOnUiThread {
            // The ticket cache is emptied before each panel is created.
            SessionHolder.ticketCache.clear();

            // The assignment happens on the UI thread, so until the runnable runs, other threads
            // still see the previous controller.
            dialogController = HybridDialogController.create(activity, TSHType.TICKETS,
                this.appearanceValue?.backBtnIcon,
                this.appearanceValue?.exitBtnIcon,
                this.appearanceValue?.headerBackgroundColor);
        }
    }


    /**
     * Get Services panel for Services
     * @param context Context - The Context on which the HybridPanel "Present" From
     * @return the Intent to pass to showServicesPanel
     */
    fun getServicesPanel( context : Context) : Intent {
        // new a Intent ,
        val servicesIntent = Intent();

        // flag the intent to show the tickets list
        servicesIntent.putExtra("SHOW_TICKETS_LIST", "SHOW_TICKETS_LIST");

        // Only the presence of this extra is checked by showServicesPanel; its value is ignored.
        return servicesIntent;
    }


    /**
     * show the services panel for Services
     * @param activity - The Activity on which the HybridPanel "Present" From.
     * @param intent the panel intent
     */
    fun showServicesPanel(activity: Activity, intent: Intent) {
        activity.runOnUiThread {

            // check the Intent has the Services Tag
            if (intent.hasExtra("SHOW_TICKETS_LIST")) {
                SessionHolder.ticketCache.clear();

                // show the Services Panel
                dialogController = HybridDialogController.create(activity, TSHType.LIST,
                    this.appearanceValue?.backBtnIcon,
                    this.appearanceValue?.exitBtnIcon,
                    this.appearanceValue?.headerBackgroundColor);
            }
        }
    }

    /**
     * Preset Repayment Panel
     *
     * @param activity - The Activity on which the HybridPanel "Present" From.
     *
     */
    fun showRepaymentPanel(activity: Activity ) {

        activity.runOnUiThread {

            SessionHolder.ticketCache.clear();

            // prepare to show the Repayment Panel
            dialogController = HybridDialogController.create(activity, TSHType.REPAYMENT,
                this.appearanceValue?.backBtnIcon,
                this.appearanceValue?.exitBtnIcon,
                this.appearanceValue?.headerBackgroundColor);
        }

    }


    /**
     * Close the panel  which creates from showPanel ...
     */
    fun closePanel() {

        // Runs on the calling thread, and the reference is dropped before the static close.
        dialogController = null
        HybridDialogController.closePanel()
    }

    /**
     * Destroy the shared instance
     */
    override fun destroy() {
        super.destroy();
        // The next sharedInstance call builds a fresh instance with no appearance and no
        // repayment.
        instance = null;
    }
}
