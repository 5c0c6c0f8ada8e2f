package com.syvitia.sdk.payment.listener;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGRepaymentItem;

/**
 * Results of IIGGRepayment.repay; each call gets the item it is about.
 */
public interface IIGGRepaymentListener {
    /**
     * The purchase went through and was delivered.
     */
    void onTransactionPurchaseFinished(IGGException ex, IGGRepaymentItem item);

    /**
     * The payment gateway could not be reached or refused the request.
     */
    void onGatewayFailed(IGGException ex, IGGRepaymentItem item);

    /**
     * The repayment could not be started.
     */
    void onRepaymentFailed(IGGException ex, IGGRepaymentItem item);

    /**
     * The store reports the item purchased; delivery follows.
     */
    void onTransactionPurchasePurchased(IGGException ex, IGGRepaymentItem item);

    /**
     * The purchase is pending in the store.
     */
    void onTransactionPurchasePurchasing(IGGException ex, IGGRepaymentItem item);

    /**
     * The store reports the purchase failed or cancelled.
     */
    void onTransactionPurchaseFailed(IGGException ex, IGGRepaymentItem item);
}
