/*
 * Holds one income figure for a charge item: the xq name, the item name and an amount, with the
 * amount kept as a string and never parsed here.
 */
package com.quanotra.property.entity;

/**
 * 项目收入（按收费项目）
 */
public class WyInCome {
    private String xqName;
    private String itemName;
    private String amount;

    public String getXqName() {
        return xqName;
    }

    public void setXqName(String xqName) {
        this.xqName = xqName;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
