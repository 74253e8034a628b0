/*
 * An option that pairs an itemCode with the itemName shown for it; both are plain strings set
 * through setters.
 */
package com.quanotra.property.entity;

/**
 * 可选的考勤小区
 */
public class ClockXq {
    private String itemCode;
    private String itemName;

    public String getItemCode() {
        return itemCode;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }
}
