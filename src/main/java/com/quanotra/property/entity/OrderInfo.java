/*
 * Groups an order's base record, its payment record and its list of fee records into one holder,
 * each part set and read on its own; nothing is initialised, so all three start as null.
 */
package com.quanotra.property.entity;

import java.util.List;

/**
 * 服务订单实体类
 */

public class OrderInfo {
    private OrderBaseInfo baseInfo;
    private OrderPayInfo payInfo;
    private List<OrderFeeInfo> feeInfo;

    public OrderBaseInfo getBaseInfo() {
        return baseInfo;
    }

    public void setBaseInfo(OrderBaseInfo baseInfo) {
        this.baseInfo = baseInfo;
    }

    public OrderPayInfo getPayInfo() {
        return payInfo;
    }

    public void setPayInfo(OrderPayInfo payInfo) {
        this.payInfo = payInfo;
    }

    public List<OrderFeeInfo> getFeeInfo() {
        return feeInfo;
    }

    public void setFeeInfo(List<OrderFeeInfo> feeInfo) {
        this.feeInfo = feeInfo;
    }
}
