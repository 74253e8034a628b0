/*
 * Holds one row of service-request counts for an item, with its name, sub type, feedback rate and
 * the xqId and xqName pair it belongs to. Every value, counts and rates included, is kept as a
 * String, so any sum or ratio has to be parsed by the caller. The class does no parsing or
 * checking and stores whatever text is passed, null included. Besides the general total and finish
 * counts, it carries a total and an unfinished count for each of enquiry, complaint, praise and
 * repair, declared further down below their accessors.
 */
package com.quanotra.property.entity;

public class ServiceCountItem {

    /**
     * Stored as text with no format enforced, and not computed from finishCount and totalCount.
     */
    private String feedBackRate;
    /**
     * Counts finished items. Setting it changes neither totalCount nor any of the per-category
     * unfinished counts.
     */
    private String finishCount;
    private String itemName;
    private String orderSubType;
    private String totalCount;
    private String xqId;            // 小區id
    private String xqName;          // 小區名稱

    /**
     * The accessors for the per-category fields come before the field declarations, which Java
     * allows because a method may use a field declared later in the class.
     */
    public String getSrEnquiryUnfinishCount() {
        return srEnquiryUnfinishCount;
    }

    public void setSrEnquiryUnfinishCount(String srEnquiryUnfinishCount) {
        this.srEnquiryUnfinishCount = srEnquiryUnfinishCount;
    }

    public String getSrEnquiryTotalCount() {
        return srEnquiryTotalCount;
    }

    public void setSrEnquiryTotalCount(String srEnquiryTotalCount) {
        this.srEnquiryTotalCount = srEnquiryTotalCount;
    }

    public String getSrComplaintTotalCount() {
        return srComplaintTotalCount;
    }

    public void setSrComplaintTotalCount(String srComplaintTotalCount) {
        this.srComplaintTotalCount = srComplaintTotalCount;
    }

    public String getSrComplaintUnfinishCount() {
        return srComplaintUnfinishCount;
    }

    public void setSrComplaintUnfinishCount(String srComplaintUnfinishCount) {
        this.srComplaintUnfinishCount = srComplaintUnfinishCount;
    }

    public String getSrPraiseTotalCount() {
        return srPraiseTotalCount;
    }

    public void setSrPraiseTotalCount(String srPraiseTotalCount) {
        this.srPraiseTotalCount = srPraiseTotalCount;
    }

    public String getSrPraiseUnfinishCount() {
        return srPraiseUnfinishCount;
    }

    public void setSrPraiseUnfinishCount(String srPraiseUnfinishCount) {
        this.srPraiseUnfinishCount = srPraiseUnfinishCount;
    }

    public String getSrRepairTotalCount() {
        return srRepairTotalCount;
    }

    public void setSrRepairTotalCount(String srRepairTotalCount) {
        this.srRepairTotalCount = srRepairTotalCount;
    }

    public String getSrRepairUnfinishCount() {
        return srRepairUnfinishCount;
    }

    public void setSrRepairUnfinishCount(String srRepairUnfinishCount) {
        this.srRepairUnfinishCount = srRepairUnfinishCount;
    }

    /**
     * Each category keeps a total and an unfinished pair. The pairs are independent of each other
     * and of totalCount and finishCount above.
     */
    private String srEnquiryUnfinishCount;

    private String srEnquiryTotalCount;


    private String srComplaintTotalCount;
    private String srComplaintUnfinishCount;

    private String srPraiseTotalCount;

    private String srPraiseUnfinishCount;

    private String srRepairTotalCount;

    private String srRepairUnfinishCount;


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

    public String getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }

    public String getFinishCount() {
        return finishCount;
    }

    public void setFinishCount(String finishCount) {
        this.finishCount = finishCount;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getOrderSubType() {
        return orderSubType;
    }

    public void setOrderSubType(String orderSubType) {
        this.orderSubType = orderSubType;
    }

    public String getFeedBackRate() {
        return feedBackRate;
    }

    public void setFeedBackRate(String feedBackRate) {
        this.feedBackRate = feedBackRate;
    }
}
