/*
 * Holds three display strings for an order: its xq, its address and its time. All start null, and
 * no format is checked, so the time is whatever text was set.
 */
package com.quanotra.property.entity;

/**
 * 订单基本信息
 */
public class OrderBaseInfo {
    private String orderXq;
    private String orderAddress;
    private String orderTime;

    public String getOrderXq() {
        return orderXq;
    }

    public void setOrderXq(String orderXq) {
        this.orderXq = orderXq;
    }

    public String getOrderAddress() {
        return orderAddress;
    }

    public void setOrderAddress(String orderAddress) {
        this.orderAddress = orderAddress;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }
}
