/*
 * A list entry with a display name, a free-form extend string and a selection flag that starts as
 * false; the class only holds these values and checks none of them.
 */
package com.quanotra.property.entity;

/**
 * 区域列表项
 */
public class CityArea {
    private boolean select;
    private String itemName;
    private String extend;

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }
}
