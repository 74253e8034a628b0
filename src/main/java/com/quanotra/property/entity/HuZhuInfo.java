/*
 * Holds a customer name and a mobile number as two plain strings, both null until their setters
 * are called.
 */
package com.quanotra.property.entity;

/**
 * 户主信息
 */
public class HuZhuInfo {
    private String custName;
    private String mobile;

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
