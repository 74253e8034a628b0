/*
 * Holds one line of an order's charges: an item name and its amount. The amount is kept as text,
 * so no parsing or rounding happens here.
 */
package com.quanotra.property.entity;

/**
 * 订单费用项
 */
public class OrderFeeInfo {
    private String itemName;
    private String itemAmount;

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemAmount() {
        return itemAmount;
    }

    public void setItemAmount(String itemAmount) {
        this.itemAmount = itemAmount;
    }
}
