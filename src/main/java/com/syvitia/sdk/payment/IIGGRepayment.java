package com.syvitia.sdk.payment;

import android.app.Activity;
import android.content.Intent;

import com.syvitia.sdk.payment.bean.IGGRepaymentItem;
import com.syvitia.sdk.payment.listener.IIGGRepaymentListener;
import com.syvitia.sdk.payment.listener.IQueryRepaymentProductsListener;

/**
 * Repayment (billing of products the player still owes), implemented by the game and handed in
 * with registerRepayment.
 */
public interface IIGGRepayment {
    /**
     * Releases what the repayment holds; it is not used afterwards.
     */
    void destroy();

    /**
     * Gives the repayment the way to learn the signed-in IGG id.
     */
    void setRepaymentCompatProxy(IGGRepaymentCompatProxy proxy);

    /**
     * Binds the repayment to the panel's activity; every repay result goes to the listener.
     */
    void initialize(Activity activity, IIGGRepaymentListener listener);

    /**
     * Activity results of the host activity, for billing flows that start an activity.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Pays for the item; the result comes to the listener given to initialize.
     */
    void repay(IGGRepaymentItem item);

    /**
     * Queries the products to repay; the answer comes to the listener once.
     */
    void queryProducts(IQueryRepaymentProductsListener listener);
}
