/*
 * Models a read-tracking response for a notification: a result code and messages, read and unread
 * counts, a cache-change flag, and a list of ReadListBean entries, each giving a reader's staff
 * name, company, position and read date. All members are plain accessors. The counts are strings
 * that nothing here checks against the size of readList.
 */
package com.quanotra.property.entity;

import java.util.List;

public class NotifyRead {

    /**
     * An int, so it reads 0 until set, which cannot be told apart from a response that really sent
     * 0.
     */
    private int resultCode;
    private List<ReadListBean> readList;
    /**
     * Kept as strings, so they are not summed or compared in this class.
     */
    private String readedNum;
    private String noReadNum;
    /**
     * Declared as List<?>, so the setter takes a list of any element type and elements can only be
     * read as Object.
     */
    private List<?> resultList;
    private String otherMsg;
    private String isChgCache;
    private String resultMsg;

    public String getReadedNum() {
        return readedNum;
    }

    public void setReadedNum(String readedNum) {
        this.readedNum = readedNum;
    }

    public String getNoReadNum() {
        return noReadNum;
    }

    public void setNoReadNum(String noReadNum) {
        this.noReadNum = noReadNum;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getOtherMsg() {
        return otherMsg;
    }

    public void setOtherMsg(String otherMsg) {
        this.otherMsg = otherMsg;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public String getIsChgCache() {
        return isChgCache;
    }

    public void setIsChgCache(String isChgCache) {
        this.isChgCache = isChgCache;
    }

    public List<ReadListBean> getReadList() {
        return readList;
    }

    public void setReadList(List<ReadListBean> readList) {
        this.readList = readList;
    }

    public List<?> getResultList() {
        return resultList;
    }

    public void setResultList(List<?> resultList) {
        this.resultList = resultList;
    }


    /**
     * Static nested, so an entry can be created without a NotifyRead instance, unlike the inner
     * classes in MeterDetails.
     */
    public static class ReadListBean {
        /**
         * staffName : 员工ID
         * topOrgName : 所属公司名称
         * positionName : 所属岗位名称
         * readDate : 查阅日期
         */
        private String staffName;
        private String topOrgName;
        private String positionName;
        private String readDate;

        public String getStaffName() {
            return staffName;
        }

        public void setStaffName(String staffName) {
            this.staffName = staffName;
        }

        public String getTopOrgName() {
            return topOrgName;
        }

        public void setTopOrgName(String topOrgName) {
            this.topOrgName = topOrgName;
        }

        public String getPositionName() {
            return positionName;
        }

        public void setPositionName(String positionName) {
            this.positionName = positionName;
        }

        /**
         * The date stays text in whatever format it arrived in; nothing here parses or checks it.
         */
        public String getReadDate() {
            return readDate;
        }

        public void setReadDate(String readDate) {
            this.readDate = readDate;
        }
    }
}
