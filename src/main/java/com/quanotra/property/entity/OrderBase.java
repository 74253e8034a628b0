/*
 * Wraps a single order id string, which is null until setOrderId is called.
 */
package com.quanotra.property.entity;

/**
 * 订单明细
 */
public class OrderBase {
    private String orderId;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
