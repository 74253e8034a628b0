/*
 * Holds one quality check item as shown in a list: the item id, name and info, who checked it and
 * when, the business it belongs to, a status, an ifOverall flag, an initial score, a current score
 * and a detail id. Every field is a String, so initScore and score must be parsed before they are
 * compared or summed. Nothing here keeps score within initScore.
 */
package com.quanotra.property.entity;

/**
 * 品质检查项
 */
public class Quality {
    private String itemId;
    private String itemName;
    private String itemInfo;
    private String checkName;
    private String checkDate;
    private String busiBelong;
    private String status;
    /**
     * A String flag rather than a boolean, so any check against it is a string comparison with
     * whatever value the caller stored.
     */
    private String ifOverall;
    private String initScore;
    private String score;
    /**
     * Kept apart from itemId, and nothing here derives one from the other, so both must be set
     * separately.
     */
    private String detailId;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemInfo() {
        return itemInfo;
    }

    public void setItemInfo(String itemInfo) {
        this.itemInfo = itemInfo;
    }

    public String getCheckName() {
        return checkName;
    }

    public void setCheckName(String checkName) {
        this.checkName = checkName;
    }

    public String getCheckDate() {
        return checkDate;
    }

    public void setCheckDate(String checkDate) {
        this.checkDate = checkDate;
    }

    public String getBusiBelong() {
        return busiBelong;
    }

    public void setBusiBelong(String busiBelong) {
        this.busiBelong = busiBelong;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getIfOverall() {
        return ifOverall;
    }

    public void setIfOverall(String ifOverall) {
        this.ifOverall = ifOverall;
    }

    public String getInitScore() {
        return initScore;
    }

    public void setInitScore(String initScore) {
        this.initScore = initScore;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getDetailId() {
        return detailId;
    }

    public void setDetailId(String detailId) {
        this.detailId = detailId;
    }
}
