/*
 * Holds one payment record as strings: customer name, order id, room, fee amount, payment type,
 * receive date and a paid flag. The accessors only store and return values.
 */
package com.quanotra.property.entity;

/**
 * 缴费单
 */

public class OrderHistory {

    private String custName;
    private String orderId;
    private String roomName;
    private String feePriceAmount;
    private String payType;
    private String recDate;
    private String flagPayed;
    //0-未支付、1-已支付

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getCustName() {
        return custName;
    }

    public void setCustName(String custName) {
        this.custName = custName;
    }

    /**
     * Returned raw, without the two-decimal formatting and 0.00 default that MeterCountItem's
     * money getters apply.
     */
    public String getFeePriceAmount() {
        return feePriceAmount;
    }

    public void setFeePriceAmount(String feePriceAmount) {
        this.feePriceAmount = feePriceAmount;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getRecDate() {
        return recDate;
    }

    public void setRecDate(String recDate) {
        this.recDate = recDate;
    }

    /**
     * Per the comment under the field, 0 means unpaid and 1 paid. The value is returned as stored,
     * so null means it was never set.
     */
    public String getFlagPayed() {
        return flagPayed;
    }

    public void setFlagPayed(String flagPayed) {
        this.flagPayed = flagPayed;
    }
}
