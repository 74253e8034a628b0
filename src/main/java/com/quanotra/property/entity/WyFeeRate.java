/*
 * Carries one fee-recovery row for a community, month and fee item, with due, received,
 * outstanding and reduced amounts plus a rate, all stored as strings. Only the received and
 * outstanding amounts are normalised on read; the rest come back exactly as set.
 */
package com.quanotra.property.entity;

import java.text.DecimalFormat;

/**
 * 物业费回收率
 */
public class WyFeeRate {

    private String dueAmount;               //应收（元）
    private String month;           //  时间（月份）

    private String itemName;               //费用类型

    public String getAdjAmount() {
        return adjAmount;
    }

    public void setAdjAmount(String adjAmount) {
        this.adjAmount = adjAmount;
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

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    private String rate;      //比例

    public String getNoRecAmount() {
        String noRecAmount =this.noRecAmount;
        DecimalFormat df=new DecimalFormat("0.00");
        // A null or blank value yields "0.00" instead of failing; otherwise the text is parsed as
        // a double, so non-numeric text throws NumberFormatException.
        if (noRecAmount == null || noRecAmount.trim().isEmpty()) return df.format(0);
        return df.format(Double.parseDouble(this.noRecAmount));    }

    public void setNoRecAmount(String noRecAmount) {
        this.noRecAmount = noRecAmount;
    }

    private String noRecAmount;             //欠费(元)

    private String adjAmount;             //减免

    public String getRecAmount()
    {
        String recAmount =this.recAmount;
        // The "0.00" pattern always prints two decimals, e.g. "12.5" becomes "12.50" and "3.456"
        // becomes "3.46"; the separator follows the default locale.
        DecimalFormat df=new DecimalFormat("0.00");
        if (recAmount == null || recAmount.trim().isEmpty()) return df.format(0);
        return df.format(Double.parseDouble(this.recAmount));
    }//实收（元）

    /**
     * Stores the raw text; formatting happens only in the getter, so the stored value keeps its
     * original precision.
     */
    public void setRecAmount(String recAmount) {
        this.recAmount = recAmount;
    }

    private String recAmount;              //实收（元）
    private String xqId;                    //小区ID
    private String xqName;                  //小区名称

    public String getDueAmount() {
        return dueAmount;
    }

    public void setDueAmount(String dueAmount) {
        this.dueAmount = dueAmount;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }
}
