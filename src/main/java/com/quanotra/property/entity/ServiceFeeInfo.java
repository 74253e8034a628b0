package com.quanotra.property.entity;

/**
 * 服务单费用
 */
public class ServiceFeeInfo {
    private String feeAmount;

    public String getFeeAmount() {
        return feeAmount;
    }

    public void setFeeAmount(String feeAmount) {
        this.feeAmount = feeAmount;
    }
}
