package com.syvitia.sdk.payment.listener;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGProduct;

import java.util.List;

/**
 * Answer of IIGGRepayment.queryProducts.
 */
public interface IQueryRepaymentProductsListener {
    /**
     * @param exception             the error, if any
     * @param containsPendingOrders whether orders are still pending in the store
     * @param products              the products to repay
     */
    void onQueried(IGGException exception, boolean containsPendingOrders, List<IGGProduct> products);
}
