/*
 * Holds one task-plan response as plain values: a numeric result code with message text, one
 * Equipment record in resultEntity and a list of PlanItem rows in resultList. The accessors only
 * read and write fields, so the object is filled from outside and read by callers. PlanItem and
 * Equipment are non-static inner classes, so creating either one in code needs an existing
 * WorkPlanInfo, as in outer.new PlanItem().
 */
package com.quanotra.property.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 任务实体
 */
public class WorkPlanInfo implements Serializable {
    /**
     * Kept as a primitive int, so it reads 0 until something sets it, while every String field
     * here reads null instead.
     */
    private int resultCode;
    /**
     * Only one Equipment per response, unlike resultList which holds many PlanItem rows; either
     * can be null independently of the other.
     */
    private Equipment resultEntity;
    /**
     * Stored as text rather than a boolean, so callers compare string values; nothing here parses
     * or checks it.
     */
    private String isChgCache;
    private String resultMsg;
    private String otherMsg;
    /**
     * Null when never set, since no empty list is created here, so callers must check before
     * iterating.
     */
    private List<PlanItem> resultList;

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

    public Equipment getResultEntity() {
        return resultEntity;
    }

    public void setResultEntity(Equipment resultEntity) {
        this.resultEntity = resultEntity;
    }

    public List<PlanItem> getResultList() {
        return resultList;
    }

    public void setResultList(List<PlanItem> resultList) {
        this.resultList = resultList;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * One row of resultList. All fields, including counts, rates and dates, are Strings, so any
     * arithmetic or date comparison means parsing at the call site, where a null or non-numeric
     * value must be handled.
     */
    public class PlanItem implements Serializable {
        private String instanceId;
        private String planType;
        private String planDate;
        private String planRate;
        /**
         * Held as text; reading it as a number needs Integer.parseInt or similar, which throws on
         * null or blank input.
         */
        private String leftCount;
        private String lastCheckTime;
        private String status;

        public String getPlanBDate() {
            return planBDate;
        }

        public void setPlanBDate(String planBDate) {
            this.planBDate = planBDate;
        }

        public String getPlanEDate() {
            return planEDate;
        }

        public void setPlanEDate(String planEDate) {
            this.planEDate = planEDate;
        }

        /**
         * Declared after their accessors; Java field order does not affect the getters above,
         * which read these two fields.
         */
        private String planBDate;
        private String planEDate;
        public String getInstanceId() {
            return instanceId;
        }

        public void setInstanceId(String instanceId) {
            this.instanceId = instanceId;
        }

        public String getPlanType() {
            return planType;
        }

        public void setPlanType(String planType) {
            this.planType = planType;
        }

        public String getPlanDate() {
            return planDate;
        }

        public void setPlanDate(String planDate) {
            this.planDate = planDate;
        }

        public String getPlanRate() {
            return planRate;
        }

        public void setPlanRate(String planRate) {
            this.planRate = planRate;
        }

        public String getLeftCount() {
            return leftCount;
        }

        public void setLeftCount(String leftCount) {
            this.leftCount = leftCount;
        }

        public String getLastCheckTime() {
            return lastCheckTime;
        }

        public void setLastCheckTime(String lastCheckTime) {
            this.lastCheckTime = lastCheckTime;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }

    /**
     * Single record carried in resultEntity, combining check fields (taskId, status, checkName,
     * checkTime, checkUser), plan fields (planType, planDate, planRate) and the ob-prefixed
     * fields. Like PlanItem it only stores and returns strings, with no validation or defaults, so
     * every getter can return null.
     */
    public  class Equipment implements Serializable{
        private String planType;

        public String getPlanType() {
            return planType;
        }

        public void setPlanType(String planType) {
            this.planType = planType;
        }

        public String getTaskId() {
            return taskId;
        }

        public void setTaskId(String taskId) {
            this.taskId = taskId;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        /**
         * These fields and those further down back the accessors written above them; placing them
         * after the methods changes nothing at runtime.
         */
        private String taskId;
        private String status;
        private String checkName;

        public String getCheckName() {
            return checkName;
        }

        public void setCheckName(String checkName) {
            this.checkName = checkName;
        }

        public String getObId() {
            return obId;
        }

        public void setObId(String obId) {
            this.obId = obId;
        }

        public String getObName() {
            return obName;
        }

        public void setObName(String obName) {
            this.obName = obName;
        }

        public String getObCode() {
            return obCode;
        }

        public void setObCode(String obCode) {
            this.obCode = obCode;
        }

        public String getObPosition() {
            return obPosition;
        }

        public void setObPosition(String obPosition) {
            this.obPosition = obPosition;
        }

        public String getObUseDate() {
            return obUseDate;
        }

        public void setObUseDate(String obUseDate) {
            this.obUseDate = obUseDate;
        }

        public String getObPower() {
            return obPower;
        }

        public void setObPower(String obPower) {
            this.obPower = obPower;
        }

        public String getObModel() {
            return obModel;
        }

        public void setObModel(String obModel) {
            this.obModel = obModel;
        }

        public String getObFactory() {
            return obFactory;
        }

        public void setObFactory(String obFactory) {
            this.obFactory = obFactory;
        }

        public String getCheckTime() {
            return checkTime;
        }

        public void setCheckTime(String checkTime) {
            this.checkTime = checkTime;
        }

        public String getCheckUser() {
            return checkUser;
        }

        public void setCheckUser(String checkUser) {
            this.checkUser = checkUser;
        }

        public String getPlanDate() {
            return planDate;
        }

        public void setPlanDate(String planDate) {
            this.planDate = planDate;
        }

        private String obId;
        private String obName;

        private String obCode;

        private String obPosition;

        private String obUseDate;

        private String obPower;

        private String obModel;

        private String obFactory;

        private String checkTime;
        private String checkUser;

        private String planDate;

        public String getPlanRate() {
            return planRate;
        }

        public void setPlanRate(String planRate) {
            this.planRate = planRate;
        }

        /**
         * Sits apart from planType and planDate but is plain text like them, and PlanItem keeps a
         * field of the same name with no link between the two.
         */
        private String planRate;
    }
}
