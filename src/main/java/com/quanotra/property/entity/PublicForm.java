/*
 * Holds one public meter-reading row as three strings (reading result, earlier time and address),
 * filled by the constructor and changeable later through setters.
 */
package com.quanotra.property.entity;

/**
 * 公抄表实体类
 */

public class PublicForm {
    private String copyResult;
    private String beforeTime;
    private String address;

    /**
     * Argument order matters: the first is the result, the second becomes beforeTime, the third
     * the address.
     */
    public PublicForm(String copyResult, String beforTime, String address) {
        this.copyResult = copyResult;
        this.beforeTime = beforTime;
        this.address = address;
    }

    public String getCopyResult() {
        return copyResult;
    }

    public void setCopyResult(String copyResult) {
        this.copyResult = copyResult;
    }

    public String getBeforeTime() {
        return beforeTime;
    }

    public void setBeforeTime(String beforTime) {
        this.beforeTime = beforTime;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
