package com.syvitia.sdk.account.ssotoken;

import com.syvitia.sdk.error.IGGException;

/**
 * The account side's way of handing out SSO tokens.
 */
public interface IGGSSOTokenCompatProxy {
    /**
     * Receives a web SSO token once it is made.
     */
    interface IGGGetWebSSOTokenListener {
        /**
         * @param exception   the outcome; isOccurred() tells whether the token could be made
         * @param webSSOToken the token for web pages, possibly null when the outcome is an error
         */
        void onComplete(IGGException exception, String webSSOToken);
    }
}
