/*
 * Describes one renovation filing for a room: its id, room name, renovation date, status,
 * acceptance time, water-stop time and total deposit. All seven values are plain strings with
 * getters and setters and no checks, so dates and the amount must be parsed by whoever uses them.
 */
package com.quanotra.property.entity;

/**
 * 项目装修备案实体类
 */

public class RenovationItem {
    /** 房屋装修备案id号 */
    private String zxId;
    /** 房号名称，房屋房号 */
    private String roomName;
    /** 装修时间 */
    private String zxDate;
    /** 装修状态 */
    private String zxStatus;
    /** 受理时间 */
    private String acceptAskDate;
    /** 停水时间 */
    private String stopDate;
    /** 总押金款项 */
    private String totalCount;

    public String getZxId() {
        return zxId;
    }

    public void setZxId(String zxId) {
        this.zxId = zxId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getZxDate() {
        return zxDate;
    }

    public void setZxDate(String zxDate) {
        this.zxDate = zxDate;
    }

    public String getZxStatus() {
        return zxStatus;
    }

    /**
     * Status is kept as given, either code or label, with no mapping here.
     */
    public void setZxStatus(String zxStatus) {
        this.zxStatus = zxStatus;
    }

    public String getAcceptAskDate() {
        return acceptAskDate;
    }

    public void setAcceptAskDate(String acceptAskDate) {
        this.acceptAskDate = acceptAskDate;
    }

    public String getStopDate() {
        return stopDate;
    }

    public void setStopDate(String stopDate) {
        this.stopDate = stopDate;
    }

    public String getTotalCount() {
        return totalCount;
    }

    /**
     * Despite its name, totalCount holds the deposit total as text, not a count of items; parse it
     * before adding amounts.
     */
    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }
}
