/*
 * Represents one order: id, time, merchant name, status code, its OrderBase detail lines, a pay
 * amount and a promotion amount. Five booleans are named for the remove, revoke, appraise, pay and
 * follow buttons. These flags are separate fields, not derived from status, so nothing in this
 * class keeps them consistent with it.
 */
package com.quanotra.property.entity;

import java.util.List;

public class Order {

    private String orderId;
    private String orderTime;
    private String busiName;
    private String status;//0:待支付，1：改签，2：退票
    private List<OrderBase> orderDetail;
    /**
     * All five are false by default, so each reads false until its setter is called with true.
     */
    private boolean showRemoveButton, showRevokeButton, showAppraiseButton, showPayButton, showFollowButton;
    /**
     * Both amounts are doubles that default to 0.0, and this class never combines them. Adding
     * doubles directly can show binary rounding, as 0.1 + 0.2 gives 0.30000000000000004.
     */
    private double payAmount;
    private double promAmount;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getBusiName() {
        return busiName;
    }

    public void setBusiName(String busiName) {
        this.busiName = busiName;
    }

    /**
     * Returns the raw code; no mapping to the meanings in the field comment happens here.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Returns the stored list itself, or null if none was set.
     */
    public List<OrderBase> getOrderDetail() {
        return orderDetail;
    }

    public void setOrderDetail(List<OrderBase> orderDetail) {
        this.orderDetail = orderDetail;
    }

    public boolean isShowRemoveButton() {
        return showRemoveButton;
    }

    public void setShowRemoveButton(boolean showRemoveButton) {
        this.showRemoveButton = showRemoveButton;
    }

    public boolean isShowRevokeButton() {
        return showRevokeButton;
    }

    public void setShowRevokeButton(boolean showRevokeButton) {
        this.showRevokeButton = showRevokeButton;
    }

    public boolean isShowAppraiseButton() {
        return showAppraiseButton;
    }

    public void setShowAppraiseButton(boolean showAppraiseButton) {
        this.showAppraiseButton = showAppraiseButton;
    }

    public boolean isShowPayButton() {
        return showPayButton;
    }

    public void setShowPayButton(boolean showPayButton) {
        this.showPayButton = showPayButton;
    }

    public boolean isShowFollowButton() {
        return showFollowButton;
    }

    public void setShowFollowButton(boolean showFollowButton) {
        this.showFollowButton = showFollowButton;
    }

    public double getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(double payAmount) {
        this.payAmount = payAmount;
    }

    public double getPromAmount() {
        return promAmount;
    }

    public void setPromAmount(double promAmount) {
        this.promAmount = promAmount;
    }
}
