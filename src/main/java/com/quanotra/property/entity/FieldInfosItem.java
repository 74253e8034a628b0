/*
 * Holds one title/value pair of an approval form. Only the default constructor exists, so both
 * fields start null.
 */
package com.quanotra.property.entity;

/**
 * 审批表单字段
 */
public class FieldInfosItem {
    private String title;
    private String value;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
