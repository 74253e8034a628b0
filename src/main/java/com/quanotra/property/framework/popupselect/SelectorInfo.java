/*
 * Pairs a string id with a display name for one selector entry; it can be built empty or with both
 * values, and neither is checked for null.
 */
package com.quanotra.property.framework.popupselect;

/**
 * 选择器的一项：编号和名称
 */
public class SelectorInfo {
    private String id;
    private String name;

    public SelectorInfo() {
    }

    public SelectorInfo(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
