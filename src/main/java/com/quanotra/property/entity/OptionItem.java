package com.quanotra.property.entity;

import org.litepal.crud.DataSupport;

/**
 * 检查项的选项
 */
public class OptionItem extends DataSupport {
    private int id;
    private String optionId;
    private String optionName;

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
}
