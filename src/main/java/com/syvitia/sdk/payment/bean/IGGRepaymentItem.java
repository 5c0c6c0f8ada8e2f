package com.syvitia.sdk.payment.bean;

/**
 * An item to repay, named by its product id.
 */
public class IGGRepaymentItem {
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
