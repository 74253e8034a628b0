/*
 * Holds one community's water and electricity accounting figures, all as strings, with meterKind
 * telling which kind of record it is. Identity, usage, loss and remark getters return the stored
 * text unchanged. Every fee, due, received and profit getter instead reformats its stored string
 * to two decimal places and turns null or empty into 0.00. Setters always store the raw text, so
 * this formatting is redone on each read and the field itself is never changed.
 */
package com.quanotra.property.entity;

import android.text.TextUtils;

import java.text.DecimalFormat;

/**
 * 水电费用核算
 */

public class MeterCountItem {

    //小区ID
    private String xqId;

    //小区名称
    private String xqName;

    //类型
    /**
     * 00: 汇总
     * 01: 水
     * 02:电
     */
    private String meterKind;

    /**
     * 公共用表用量
     */
    private String szUseAmount;

    /**
     * 公共管理用量
     */
    private String ggUseAmount;

    /**
     * 平台服务用量
     */
    private String wyUseAmount;

    /**
     * 第三方使用用量
     */
    private String dsfUseAmount;

    /**
     * 公共用表费用
     */
    private String szFeeAmount;

    /**
     * 公共管理费用
     */
    private String ggFeeAmount;

    /**
     * 平台服务费用
     */
    private String wyFeeAmount;

    /**
     * 第三方使用费用
     */
    private String dsfFeeAmount;

    /**
     * 商户使用用量
     */
    private String shUseNumber;

    /**
     * 自用用表用量
     */
    private String jmUseNumber;

    /**
     * 总用表用量
     */
    private String roomUseAmount;

    /**
     * 总费用
     */
    private String roomFeeAmount;

    /**
     * 水表损耗
     */
    private String lossAmount;

    /**
     * 市面盈利
     */
    private String profitAmount;

    /**
     * 说明
     */
    private String remark;

    /**
     * 水电费应收
     */
    private String jmDueAmount;

    /**
     * 水电费实收
     */
    private String jmRecAmount;
    /**
     * 水电费应收(商户)
     */
    private String shDueAmount;

    /**
     * 水电费实收(商户)
     */
    private String shRecAmount;

    /**
     * 电表盈利
     */
    private String electProfitAmount;

    /**
     * 水表盈利
     */
    private String waterProfitAmount;

    /**
     * Parses the stored text with Double.parseDouble and formats it through DecimalFormat("0.00").
     * That pattern always gives two decimals and no grouping: "3" gives "3.00" and "1234.567"
     * gives "1234.57". The decimal separator follows the device's default locale. A value that is
     * not a plain number makes parseDouble throw NumberFormatException. The other money getters
     * repeat these same steps.
     */
    public String getShDueAmount() {

        String fee = shDueAmount;
        DecimalFormat df = new DecimalFormat("0.00");

        // TextUtils.isEmpty is true for both null and a zero-length string, so either one yields
        // "0.00" instead of reaching parseDouble. A string of only spaces passes this check and is
        // then handed to parseDouble.
        if (!TextUtils.isEmpty(shDueAmount)) {
            fee = df.format(Double.parseDouble(shDueAmount));
        } else {
            fee = "0.00";
        }
        return fee;
    }

    /**
     * Stores the text as given, so a non-numeric value is accepted here and only fails later, when
     * the getter parses it.
     */
    public void setShDueAmount(String shDueAmount) {
        this.shDueAmount = shDueAmount;
    }

    /**
     * Returned as stored, and may be null; usage figures get no 0.00 default.
     */
    public String getShUseNumber() {
        return shUseNumber;
    }

    public void setShUseNumber(String shUseNumber) {
        this.shUseNumber = shUseNumber;
    }

    public String getJmUseNumber() {
        return jmUseNumber;
    }

    public void setJmUseNumber(String jmUseNumber) {
        this.jmUseNumber = jmUseNumber;
    }

    /**
     * Same two-decimal formatting and 0.00 default as getShDueAmount.
     */
    public String getJmRecAmount() {

        String fee = jmRecAmount;
        DecimalFormat df = new DecimalFormat("0.00");

        if (!TextUtils.isEmpty(jmRecAmount)) {
            fee = df.format(Double.parseDouble(jmRecAmount));
        } else {
            fee = "0.00";
        }
        return fee;
    }

    public void setJmRecAmount(String jmRecAmount) {
        this.jmRecAmount = jmRecAmount;
    }



    /**
     * Formatted like the other money getters. This value, electProfitAmount and profitAmount are
     * three separate fields, and none of them is computed from the others.
     */
    public String getWaterProfitAmount() {

        String fee = waterProfitAmount;
        DecimalFormat df = new DecimalFormat("0.00");
        if (!TextUtils.isEmpty(waterProfitAmount)) {
            fee = df.format(Double.parseDouble(waterProfitAmount));
        } else {
            fee = "0.00";
        }
        return fee;
    }

    public void setWaterProfitAmount(String waterProfitAmount) {
        this.waterProfitAmount = waterProfitAmount;
    }

    /**
     * Example: a stored "-12.4" comes back as "-12.40", and a stored null comes back as "0.00".
     */
    public String getElectProfitAmount() {
        String fee = electProfitAmount;
        DecimalFormat df = new DecimalFormat("0.00");
        if (!TextUtils.isEmpty(electProfitAmount)) {
            fee = df.format(Double.parseDouble(electProfitAmount));
        } else {
            fee = "0.00";
        }
        return fee;
    }

    public void setElectProfitAmount(String electProfitAmount) {
        this.electProfitAmount = electProfitAmount;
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

    /**
     * Returns the raw code. The field comment lists 00, 01 and 02, and no value is checked or
     * mapped here.
     */
    public String getMeterKind() {
        return meterKind;
    }

    public void setMeterKind(String meterKind) {
        this.meterKind = meterKind;
    }

    /**
     * Comes back exactly as set, including null, because only the money getters apply formatting.
     */
    public String getSzUseAmount() {
        return szUseAmount;
    }

    public void setSzUseAmount(String szUseAmount) {
        this.szUseAmount = szUseAmount;
    }

    public String getGgUseAmount() {
        return ggUseAmount;
    }

    public void setGgUseAmount(String ggUseAmount) {
        this.ggUseAmount = ggUseAmount;
    }

    public String getWyUseAmount() {
        return wyUseAmount;
    }

    public void setWyUseAmount(String wyUseAmount) {
        this.wyUseAmount = wyUseAmount;
    }

    public String getDsfUseAmount() {
        return dsfUseAmount;
    }

    public void setDsfUseAmount(String dsfUseAmount) {
        this.dsfUseAmount = dsfUseAmount;
    }

    /**
     * Example: a stored "88.456" comes back as "88.46", and an empty string comes back as "0.00".
     */
    public String getSzFeeAmount() {

        String fee = szFeeAmount;
        DecimalFormat df = new DecimalFormat("0.00");

        if (!TextUtils.isEmpty(szFeeAmount)) {
            fee = df.format(Double.parseDouble(szFeeAmount));
        } else {
            fee = "0.00";
        }
        return fee;
    }

    public void setSzFeeAmount(String szFeeAmount) {
        this.szFeeAmount = szFeeAmount;
    }

    public String getGgFeeAmount() {

        String fee = ggFeeAmount;
        DecimalFormat df = new DecimalFormat("0.00");

        if (!TextUtils.isEmpty(ggFeeAmount)) {
            fee = df.format(Double.parseDouble(ggFeeAmount));
        } else {
            fee = "0.00";
        }
        return fee;
    }

    public void setGgFeeAmount(String ggFeeAmount) {
        this.ggFeeAmount = ggFeeAmount;
    }

    public String getWyFeeAmount() {

        String fee = wyFeeAmount;
        DecimalFormat df = new DecimalFormat("0.00");

        if (!TextUtils.isEmpty(wyFeeAmount)) {
            fee = df.format(Double.parseDouble(wyFeeAmount));
        } else {
            fee = "0.00";
        }
        return fee;
    }

    public void setWyFeeAmount(String wyFeeAmount) {
        this.wyFeeAmount = wyFeeAmount;
    }

    public String getDsfFeeAmount() {

        String fee = dsfFeeAmount;
        DecimalFormat df = new DecimalFormat("0.00");

        if (!TextUtils.isEmpty(dsfFeeAmount)) {
            fee = df.format(Double.parseDouble(dsfFeeAmount));
        } else {
            fee = "0.00";
        }
        return fee;
    }

    public void setDsfFeeAmount(String dsfFeeAmount) {
        this.dsfFeeAmount = dsfFeeAmount;
    }

    /**
     * Returned raw, whereas its matching fee field roomFeeAmount is formatted on read.
     */
    public String getRoomUseAmount() {
        return roomUseAmount;
    }

    public void setRoomUseAmount(String roomUseAmount) {
        this.roomUseAmount = roomUseAmount;
    }

    /**
     * Formats to two decimals with a 0.00 default, like the other money getters.
     */
    public String getRoomFeeAmount() {

        String fee = roomFeeAmount;
        DecimalFormat df = new DecimalFormat("0.00");

        if (!TextUtils.isEmpty(roomFeeAmount)) {
            fee = df.format(Double.parseDouble(roomFeeAmount));
        } else {
            fee = "0.00";
        }

        return fee;
    }

    public void setRoomFeeAmount(String roomFeeAmount) {
        this.roomFeeAmount = roomFeeAmount;
    }

    /**
     * Returned raw like the usage fields, with no formatting and no 0.00 default.
     */
    public String getLossAmount() {
        return lossAmount;
    }

    public void setLossAmount(String lossAmount) {
        this.lossAmount = lossAmount;
    }

    /**
     * Formatted on read; this value is stored as set and never derived from the water or
     * electricity profit fields.
     */
    public String getProfitAmount() {

        String fee = profitAmount;
        DecimalFormat df = new DecimalFormat("0.00");

        if (!TextUtils.isEmpty(profitAmount)) {
            fee = df.format(Double.parseDouble(profitAmount));
        } else {
            fee = "0.00";
        }
        return fee;
    }

    public void setProfitAmount(String profitAmount) {
        this.profitAmount = profitAmount;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Same formatting as the received amount from getJmRecAmount, so the due and received strings
     * share one two-decimal layout.
     */
    public String getJmDueAmount() {

        String fee = jmDueAmount;
        DecimalFormat df = new DecimalFormat("0.00");

        if (!TextUtils.isEmpty(jmDueAmount)) {
            fee = df.format(Double.parseDouble(jmDueAmount));
        } else {
            fee = "0.00";
        }
        return fee;
    }

    public void setJmDueAmount(String jmDueAmount) {
        this.jmDueAmount = jmDueAmount;
    }

    /**
     * Same two-decimal formatting and 0.00 default as getShDueAmount.
     */
    public String getShRecAmount() {

        String fee = shRecAmount;
        DecimalFormat df = new DecimalFormat("0.00");

        if (!TextUtils.isEmpty(shRecAmount)) {
            fee = df.format(Double.parseDouble(shRecAmount));
        } else {
            fee = "0.00";
        }
        return fee;
    }

    public void setShRecAmount(String shRecAmount) {
        this.shRecAmount = shRecAmount;
    }
}
