/*
 * Carries a prepayment reply: the total due amount as text (the sample shows a two-decimal string)
 * and the list of arrear entries behind it, both null until set.
 */
package com.quanotra.property.entity;

import java.util.List;

public class PrePay {

    /**
     * dueAmount : 0.00
     * dueList : [{"appNumber":"","chargingItemName":"","endDate":"","owedAmount":0,"roomFees":0,"beginDate":"","itemId":"","count":""}]
     */

    private String dueAmount;
    private List<ArrearBean> dueList;

    public String getDueAmount() {
        return dueAmount;
    }

    public void setDueAmount(String dueAmount) {
        this.dueAmount = dueAmount;
    }

    public List<ArrearBean> getDueList() {
        return dueList;
    }

    public void setDueList(List<ArrearBean> dueList) {
        this.dueList = dueList;
    }

}
