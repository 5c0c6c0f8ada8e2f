package com.syvitia.sdk.payment;

/**
 * What the repayment asks of the SDK side.
 */
public interface IGGRepaymentCompatProxy {
    /**
     * @return the signed-in IGG id, or null when there is none.
     */
    String getIGGID();
}
