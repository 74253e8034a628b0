/*
 * A LitePal table row for one option of a check item. It has LitePal's int id key and two id/name
 * pairs: optionId with optionName, and itemCode with itemName.
 */
package com.quanotra.property.entity;

import org.litepal.crud.DataSupport;

/**
 * 检查项的选项
 */
public class OptionItem extends DataSupport {
    private int id;
    /**
     * optionId and itemCode are independent fields, and nothing here copies one into the other.
     */
    private String optionId;
    private String optionName;
    /** 选项编码（选中后作为 attrValue 提交） */
    private String itemCode;
    /** 选项名称 */
    private String itemName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOptionId() {
        return optionId;
    }

    public void setOptionId(String optionId) {
        this.optionId = optionId;
    }

    public String getOptionName() {
        return optionName;
    }

    public void setOptionName(String optionName) {
        this.optionName = optionName;
    }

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
