/*
 * Models one service detail reply: top-level id, status code and name, and service item id and
 * name, plus a nested order summary, a nested service-info object, reply and fee lists of
 * unspecified element type, request image links, an srUrl string and a return-visit flag.
 * OrderInfoBean and WyServInfoBean are static nested classes, so each can be created without an
 * outer ServiceBean. WyServInfoBean declares no members, so it holds no values of its own.
 */
package com.quanotra.property.entity;

import java.util.List;

public class ServiceBean {

    /**
     * 主键
     */
    private String servId;
    /**
     * 服务状态
     */
    private String servStatus;
    /**
     * 服务状态名称
     */
    private String servStatusName;
    /**
     * 服务编号
     */
    private String srItemId;
    /**
     * 服务项目名称
     */
    private String srItemName;
    /**
     * Null until set; no nested order is created by default.
     */
    private OrderInfoBean orderInfo;
    private WyServInfoBean wyServInfo;
    /**
     * Declared as List<?>, so elements come out only as Object and nothing but null can be added
     * through this type.
     */
    private List<?> replayMsgList;
    /**
     * Same wildcard typing as replayMsgList; callers cast elements before using them.
     */
    private List<?> servFeeList;
    /**
     * ReqImgs starts with a capital letter; getReqImgs and setReqImgs still read and write this
     * field.
     */
    private List<String> ReqImgs;
    private String srUrl;
    private String isReturnvisit;

    public String getServId() {
        return servId;
    }

    public void setServId(String servId) {
        this.servId = servId;
    }

    public String getServStatus() {
        return servStatus;
    }

    public void setServStatus(String servStatus) {
        this.servStatus = servStatus;
    }

    public String getServStatusName() {
        return servStatusName;
    }

    public void setServStatusName(String servStatusName) {
        this.servStatusName = servStatusName;
    }

    public String getSrItemId() {
        return srItemId;
    }

    public void setSrItemId(String srItemId) {
        this.srItemId = srItemId;
    }

    public String getSrItemName() {
        return srItemName;
    }

    public void setSrItemName(String srItemName) {
        this.srItemName = srItemName;
    }

    public OrderInfoBean getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(OrderInfoBean orderInfo) {
        this.orderInfo = orderInfo;
    }

    public WyServInfoBean getWyServInfo() {
        return wyServInfo;
    }

    public void setWyServInfo(WyServInfoBean wyServInfo) {
        this.wyServInfo = wyServInfo;
    }

    public List<?> getReplayMsgList() {
        return replayMsgList;
    }

    public void setReplayMsgList(List<?> replayMsgList) {
        this.replayMsgList = replayMsgList;
    }

    public List<?> getServFeeList() {
        return servFeeList;
    }

    public void setServFeeList(List<?> servFeeList) {
        this.servFeeList = servFeeList;
    }

    public List<String> getReqImgs() {
        return ReqImgs;
    }

    public void setReqImgs(List<String> reqImgs) {
        // Assigns without this. because the parameter reqImgs differs in case from the field
        // ReqImgs, so the two names do not clash.
        ReqImgs = reqImgs;
    }

    public String getSrUrl() {
        return srUrl;
    }

    public void setSrUrl(String srUrl) {
        this.srUrl = srUrl;
    }

    public String getIsReturnvisit() {
        return isReturnvisit;
    }

    public void setIsReturnvisit(String isReturnvisit) {
        this.isReturnvisit = isReturnvisit;
    }

    /**
     * Static nested class for the order part; it repeats customer name and phone and carries its
     * own status code and status name, separate from the outer servStatus pair.
     */
    public static class OrderInfoBean {

        private String orderId;
        private String orderSubtypeName;
        private String orderNo;
        private String status;
        private String statusName;
        private String orderReqMsg;
        private String createTime;
        /**
         * Appraisal flag kept as text; no values are checked here.
         */
        private String flagAppraise;
        private String custName;
        private String custMobile;
        private String assetId;

        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public String getOrderSubtypeName() {
            return orderSubtypeName;
        }

        public void setOrderSubtypeName(String orderSubtypeName) {
            this.orderSubtypeName = orderSubtypeName;
        }

        public String getOrderReqMsg() {
            return orderReqMsg;
        }

        public void setOrderReqMsg(String orderReqMsg) {
            this.orderReqMsg = orderReqMsg;
        }

        public String getAssetId() {
            return assetId;
        }

        public void setAssetId(String assetId) {
            this.assetId = assetId;
        }

        public String getCustName() {
            return custName;
        }

        public void setCustName(String custName) {
            this.custName = custName;
        }

        public String getCustMobile() {
            return custMobile;
        }

        public void setCustMobile(String custMobile) {
            this.custMobile = custMobile;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public String getStatusName() {
            return statusName;
        }

        public void setStatusName(String statusName) {
            this.statusName = statusName;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getOrderNo() {
            return orderNo;
        }

        public void setOrderNo(String orderNo) {
            this.orderNo = orderNo;
        }

        public String getFlagAppraise() {
            return flagAppraise;
        }

        public void setFlagAppraise(String flagAppraise) {
            this.flagAppraise = flagAppraise;
        }
    }

    /**
     * Has no fields or methods, so an instance carries no service data.
     */
    public static class WyServInfoBean {
    }
}
