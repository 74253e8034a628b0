/*
 * Pairs a service item's srItemId with its display name. Both are plain strings and stay null
 * until set.
 */
package com.quanotra.property.entity;

public class ServiceItem {

    private String srItemId;
    private String itemName;

    public String getSrItemId() {
        return srItemId;
    }

    public void setSrItemId(String srItemId) {
        this.srItemId = srItemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }
}
