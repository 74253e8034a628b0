/*
 * A left-hand list entry with a name and a selected flag. The flag starts as false, and this class
 * does not store it anywhere.
 */
package com.quanotra.property.entity;

/**
 * 资产选择左侧列表项
 */
public class AssetsLeft {
    private boolean select;
    private String leftName;

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public String getLeftName() {
        return leftName;
    }

    public void setLeftName(String leftName) {
        this.leftName = leftName;
    }
}
