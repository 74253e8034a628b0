/*
 * Represents one owner under a room: a customer id, a name and a mobile number. custId is the only
 * identifier here; the name and mobile are plain strings with no checks.
 */
package com.quanotra.property.entity;

/**
 * 房间下的业主
 */
public class Owner {
    private String custId;
    private String custName;
    private String mobile;

    public String getCustId() {
        return custId;
    }

    public void setCustId(String custId) {
        this.custId = custId;
    }

    public String getCustName() {
        return custName;
    }

    public void setCustName(String custName) {
        this.custName = custName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
