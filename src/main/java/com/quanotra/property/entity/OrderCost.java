/*
 * Holds an order id, the amount to pay as a string and a QR code URL. It implements Serializable,
 * and because all three fields are Strings, serialization needs nothing further.
 */
package com.quanotra.property.entity;

import java.io.Serializable;

/**
 * 收费订单（待支付金额及收款二维码）
 */
public class OrderCost implements Serializable {
    private String orderId;
    private String feePriceAmount;
    private String qrCodeUrl;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getFeePriceAmount() {
        return feePriceAmount;
    }

    public void setFeePriceAmount(String feePriceAmount) {
        this.feePriceAmount = feePriceAmount;
    }

    public String getQrCodeUrl() {
        return qrCodeUrl;
    }

    public void setQrCodeUrl(String qrCodeUrl) {
        this.qrCodeUrl = qrCodeUrl;
    }
}
