/*
 * One row of fee statistics per payment type: the type name and the amount taken through it, with
 * the amount kept as a String.
 */
package com.quanotra.property.entity;

/**
 * 收费渠道统计
 */
public class PayChannel {
    private String payTypeName;
    private String amount;

    public String getPayTypeName() {
        return payTypeName;
    }

    public void setPayTypeName(String payTypeName) {
        this.payTypeName = payTypeName;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
