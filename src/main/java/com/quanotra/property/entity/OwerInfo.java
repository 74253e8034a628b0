/*
 * Holds a customer's name, a type string and two mobile numbers. mobile2 sits beside mobile as a
 * second number, and either may be null, so code that shows or dials contacts should check both.
 */
package com.quanotra.property.entity;

/**
 * 客户（业主、住户）信息
 */
public class OwerInfo {
    private String userName;
    private String userType;
    private String mobile;
    private String mobile2;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMobile2() {
        return mobile2;
    }

    public void setMobile2(String mobile2) {
        this.mobile2 = mobile2;
    }
}
