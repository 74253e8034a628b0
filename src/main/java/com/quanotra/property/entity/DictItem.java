/*
 * Carries one dictionary entry, made of a code and a display name, plus the id and name of an org
 * and of an xq that the entry belongs to. All six fields are independent strings with no
 * validation, so any of them can be null.
 */
package com.quanotra.property.entity;

/**
 * 字典项
 */
public class DictItem {
    private String itemCode;
    private String itemName;
    private String orgId;
    private String orgName;
    private String xqId;
    private String xqName;

    public DictItem() {
    }

    /**
     * Sets only the code and name, so orgId, orgName, xqId and xqName stay null until their
     * setters are called.
     */
    public DictItem(String itemCode, String itemName) {
        this.itemCode = itemCode;
        this.itemName = itemName;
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

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getXqId() {
        return xqId;
    }

    public void setXqId(String xqId) {
        this.xqId = xqId;
    }

    public String getXqName() {
        return xqName;
    }

    public void setXqName(String xqName) {
        this.xqName = xqName;
    }
}
