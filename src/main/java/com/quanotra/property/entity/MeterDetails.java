/*
 * Carries one room's inspection data: identity fields, owner name and phone, a list of RoomMeter
 * entries for its meters, and a list of HomeProblem entries for recorded problems. The outer class
 * and both nested classes implement Serializable, so a MeterDetails can be serialized together
 * with its lists as long as each list and element can be serialized. Both nested classes are
 * inner, not static, so each instance is bound to an enclosing MeterDetails, and serializing one
 * also writes that enclosing object. Every member is a plain accessor with no checks.
 */
package com.quanotra.property.entity;

import java.io.Serializable;
import java.util.List;

public class MeterDetails implements Serializable{

    //房屋ID
    private String roomId;

    //房号
    private String roomName;

    //业主姓名
    private String rhAskCustName;

    //业主电话
    private String rhAskCustPhone;

    //水、电，冷，热表信息集合
    private List<RoomMeter> wyRoomMeterList;

    //问题信息集合
    private List<HomeProblem> wyRoomProblemList;

    /**
     * Returns the stored list object itself, so changes a caller makes to it are seen through this
     * object. Returns null if the setter was never called.
     */
    public List<RoomMeter> getWyRoomMeterList() {
        return wyRoomMeterList;
    }

    public void setWyRoomMeterList(List<RoomMeter> wyRoomMeterList) {
        this.wyRoomMeterList = wyRoomMeterList;
    }

    /**
     * Like the meter list, hands back the stored list itself or null.
     */
    public List<HomeProblem> getWyRoomProblemList() {
        return wyRoomProblemList;
    }

    public void setWyRoomProblemList(List<HomeProblem> wyRoomProblemList) {
        this.wyRoomProblemList = wyRoomProblemList;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    /**
     * Owner contact values are returned as stored, with no format check.
     */
    public String getRhAskCustName() {
        return rhAskCustName;
    }

    public void setRhAskCustName(String rhAskCustName) {
        this.rhAskCustName = rhAskCustName;
    }

    public String getRhAskCustPhone() {
        return rhAskCustPhone;
    }

    public void setRhAskCustPhone(String rhAskCustPhone) {
        this.rhAskCustPhone = rhAskCustPhone;
    }


    /**
     * 问题对象
     */
    public class HomeProblem implements Serializable {
        //问题ID
        private String problemId;
        //问题分类
        private String problemKind;

        //问题级别
        /**
         * 0：一般
         * 2：紧急
         */
        private String problemLevel;

        //整改状态
        private String zgStatus;

        //问题描述
        private String problemContent;

        //图片地址集合
        private List<String> imgList;

        public String getProblemId() {
            return problemId;
        }

        public void setProblemId(String problemId) {
            this.problemId = problemId;
        }

        public String getProblemKind() {
            return problemKind;
        }

        public void setProblemKind(String problemKind) {
            this.problemKind = problemKind;
        }

        /**
         * Returns the raw code string. The field comment lists 0 and 2, and any other value passes
         * through unchecked.
         */
        public String getProblemLevel() {
            return problemLevel;
        }

        public void setProblemLevel(String problemLevel) {
            this.problemLevel = problemLevel;
        }

        public String getZgStatus() {
            return zgStatus;
        }

        public void setZgStatus(String zgStatus) {
            this.zgStatus = zgStatus;
        }

        public String getProblemContent() {
            return problemContent;
        }

        public void setProblemContent(String problemContent) {
            this.problemContent = problemContent;
        }

        /**
         * Holds image address strings in the order they were set; null when no list was given.
         */
        public List<String> getImgList() {
            return imgList;
        }

        public void setImgList(List<String> imgList) {
            this.imgList = imgList;
        }
    }

    /**
     * 水电气热对象
     */
    public class RoomMeter implements Serializable {
        //水电气热表ID
        private String meterId;

        //表号
        private String meterCode;

        //类型
        private String meterKind;

        //系统
        private String meterType;

        //用表倍数
        private String meterCountMultiple;

        //初始化表数
        private String initNumber;


        public String getMeterId() {
            return meterId;
        }

        public void setMeterId(String meterId) {
            this.meterId = meterId;
        }

        public String getMeterCode() {
            return meterCode;
        }

        public void setMeterCode(String meterCode) {
            this.meterCode = meterCode;
        }

        public String getMeterKind() {
            return meterKind;
        }

        public void setMeterKind(String meterKind) {
            this.meterKind = meterKind;
        }

        /**
         * Kept as text, so any calculation using the multiple needs the caller to parse it first.
         */
        public String getMeterCountMultiple() {
            return meterCountMultiple;
        }

        public void setMeterCountMultiple(String meterCountMultiple) {
            this.meterCountMultiple = meterCountMultiple;
        }

        /**
         * Returned as stored; no set of allowed system values is enforced here.
         */
        public String getMeterType() {
            return meterType;
        }

        public void setMeterType(String meterType) {
            this.meterType = meterType;
        }

        /**
         * Also text; a non-numeric value is only found once a caller tries to parse it.
         */
        public String getInitNumber() {
            return initNumber;
        }

        public void setInitNumber(String initNumber) {
            this.initNumber = initNumber;
        }
    }

}
