package com.syvitia.tsh.compact

import com.syvitia.sdk.account.ssotoken.IGGSSOTokenCompatProxy

/**
 * What the game hands in so the panels can sign the player in to the TSH pages.
 */
interface TSHCompactProxy {
    val gameId: String?
    val iggid: String?

    /**
     * Makes a web SSO token for the signed-in player and gives it to the listener.
     */
    fun getSSOTokenForWeb(listener: IGGSSOTokenCompatProxy.IGGGetWebSSOTokenListener)
}
