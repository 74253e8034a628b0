/*
 * Holds the result of setting up a fee order: order and asset ids, the asset type, three amounts,
 * the detail groups per charged entity and the promotions that can be applied. The amounts are
 * Strings, so any arithmetic between the order, deduction and pay amounts happens elsewhere after
 * parsing. The class is Serializable, so both lists must also hold serializable elements.
 */
package com.quanotra.property.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 收费订单初始化结果
 */
public class FeeOrder implements Serializable {
    private String orderId;
    private String assetId;
    private String assetType;
    private String orderAmount;
    /**
     * The getter and setter use this exact spelling, so any code that maps properties by name must
     * use deduntionAmount as it stands.
     */
    private String deduntionAmount;
    private String payAmount;
    /**
     * Both lists are kept by reference as given, and either may be null when no details or
     * promotions have been set.
     */
    private List<OrderDetails> orderDetails;
    private List<OrderProms> orderProms;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getAssetId() {
        return assetId;
    }

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    public String getAssetType() {
        return assetType;
    }

    public void setAssetType(String assetType) {
        this.assetType = assetType;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    public String getDeduntionAmount() {
        return deduntionAmount;
    }

    public void setDeduntionAmount(String deduntionAmount) {
        this.deduntionAmount = deduntionAmount;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    public List<OrderDetails> getOrderDetails() {
        return orderDetails;
    }

    public void setOrderDetails(List<OrderDetails> orderDetails) {
        this.orderDetails = orderDetails;
    }

    public List<OrderProms> getOrderProms() {
        return orderProms;
    }

    public void setOrderProms(List<OrderProms> orderProms) {
        this.orderProms = orderProms;
    }
}
