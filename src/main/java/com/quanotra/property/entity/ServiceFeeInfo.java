/*
 * Carries two amounts of a service order as strings, an initial amount in the field spelled
 * initAmout and a pay amount, with no arithmetic between them.
 */
package com.quanotra.property.entity;

/**
 * 服务单费用
 */
public class ServiceFeeInfo {
    private String initAmout;
    private String payAmount;

    public String getInitAmout() {
        return initAmout;
    }

    public void setInitAmout(String initAmout) {
        this.initAmout = initAmout;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }
}
