/*
 * Records how an order was paid: the order amount, the promotion amount, the amount paid, the pay
 * channel and the pay time. All are Strings, so nothing here computes or checks that the amount
 * paid equals the order amount minus the promotion. For example, an order amount of 100.00 and a
 * promotion of 20.00 give a pay amount of 80.00 only if the caller sets it.
 */
package com.quanotra.property.entity;

/**
 * 订单支付信息
 */
public class OrderPayInfo {
    private String orderAmount;
    private String promAmount;
    private String payAmount;
    private String payChannel;
    private String payTime;

    public String getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    public String getPromAmount() {
        return promAmount;
    }

    public void setPromAmount(String promAmount) {
        this.promAmount = promAmount;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    public String getPayChannel() {
        return payChannel;
    }

    public void setPayChannel(String payChannel) {
        this.payChannel = payChannel;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }
}
