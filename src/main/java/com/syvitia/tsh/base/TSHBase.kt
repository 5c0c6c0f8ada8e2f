package com.syvitia.tsh.base

import com.syvitia.sdk.payment.IIGGRepayment
import com.syvitia.tsh.manager.TSHManager
import com.syvitia.tsh.common.notification.NotificationCenter
import com.syvitia.tsh.TSHUnreadMessageCountCallback
import com.syvitia.tsh.bean.IGGTSHybridAppearance
import com.syvitia.tsh.compact.TSHCompactProxy
import com.syvitia.tsh.compact.TSHCompactProxyManager
import com.syvitia.tsh.core.IGGTSHVersion
import org.json.JSONObject

/**
 * Base of the TSH SDK entry point
 */
open class TSHBase protected constructor() {
    /**
     * Get TSH SDK Version Info
     *
     * @return The version info of TSH SDK
     */
    val version: IGGTSHVersion = IGGTSHVersion("1.3.0", 26);

    // the appearance info
    protected var appearanceValue: IGGTSHybridAppearance? = null

    /**
     * Set Appearance screen info
     *
     * @param appearance the appearance info
     */
    fun setAppearance(appearance: IGGTSHybridAppearance?) {
        // Read only when a panel is created, so a change applies to panels created afterwards.
        appearanceValue = appearance
    }

    /**
     * Set unread Ticket Message Callback
     *
     * @param unreadMessageCountCallback Unread Tickets Message count changed callback
     */
    fun setUnreadMessageCountCallback(unreadMessageCountCallback: TSHUnreadMessageCountCallback) {
        TSHManager.sharedInstance().registerUnreadMessageCountCallback(unreadMessageCountCallback);
    }

    /**
     * Set TSHCompactProxy
     *
     * @param compactProxy TSHCompact proxy
     */
    fun setTSHCompactProxy(compactProxy: TSHCompactProxy) {
        TSHCompactProxyManager.sharedInstance().setTSHCompactProxy(compactProxy);
    }

    /**
     * Get sdkVersion version name string
     *
     * @return The version name of TSH SDK
     */
    fun getVersionName(): String{
       return version.getGeneralName()
    }


    // Repayment Interface
    var repayment : IIGGRepayment? = null
        /**
         * Only registerRepayment and destroy change this reference.
         */
        private set

    /**
     * Register the repayment implementation
     *
     * @param repayment Repayment Interface
     */
    fun registerRepayment(repayment : IIGGRepayment) {
        this.repayment = repayment
    }

    /**
     * Destroy the registered repayment and drop it
     */
    open fun destroy() {
        // After this the reference is null, so a second call does nothing.
        this.repayment?.destroy();
        this.repayment = null;

    }


    /**
     * Process a TSH notification
     *
     * @return always true
     */
    fun didReceiveRemoteNotifications(): Boolean {
        // Runs unconditionally, so any caller counts as a TSH notification.
        TSHManager.sharedInstance().update()
        notifyController();
        return true
    }

    /**
     * Process A Notifs Payload
     *
     * @param payload the notification payload
     * @return the payload is a TSH Notice or a Others Notice
     */
    fun didReceiveRemoteNotifications(payload: Map<String, String>?): Boolean {
        // A null payload is reported as not TSH, and no update or post happens.
        payload ?: return false;
        //if payload is m_crm , update, and post Notification
        if ( payload.containsKey("m_crm") ) {

            TSHManager.sharedInstance().update();
            notifyController();
            // Only the key's presence matters, and its value is never read.
            return true;
        }
        return false;
    }

    /**
     * Process A Notifs Payload
     *
     * @param payload the notification payload
     * @return the payload is a TSH Notice or a Others Notice
     */
    fun didReceiveRemoteNotifications(payload: JSONObject?): Boolean {
        payload ?:return false;
        //if payload is m_crm , update, and post Notification

        if ( payload.has("m_crm") ) {
            TSHManager.sharedInstance().update();
            notifyController();
            return true;
        }
        return false;
    }


    private fun notifyController() {
        // Listeners must observe this exact action string.
        NotificationCenter.post("ACTION_TSH_NOTIFICATION");
    }

}
