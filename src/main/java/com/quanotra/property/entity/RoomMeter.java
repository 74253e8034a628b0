/*
 * Describes one meter fitted in a room as a LitePal record that is also Serializable, tied to its
 * room by roomCode. It shares most of its fields with the public meter record (project id, meter
 * code and number, removal flag, kind, reading, date, install position, xqMeterItem_id) and adds a
 * business status name and a reading multiple. Every value except the two int fields is a string,
 * so readings and multiples need parsing before any arithmetic.
 */
package com.quanotra.property.entity;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

/**
 * 房屋仪表实体类
 */

public class RoomMeter extends DataSupport implements Serializable{

    /**
     * Int key field; reads 0 until assigned.
     */
    private int id;
    /**项目Id*/
    private String appNumber;
    /**仪表码（IC卡物理编号）*/
    private String meterCode;
    /**仪表编号*/
    private String meterId;
    /**房号编号*/
    private String roomCode;
    /**仪表是否被拆除,1表示拆除，0反之*/
    private String gone;
    /**仪表类型*/
    private String meterKind;
    /**仪表当前抄表值*/
    private String curNumber;
    /**上次抄表日期*/
    private String readingDate;
    /**仪表状态*/
    private String busiStatusName;
    /**原度数倍数*/
    private String meterCountMultiple;
    /**
     * Int value that defaults to 0 when unset, so 0 cannot be told apart from a missing value.
     */
    private int xqMeterItem_id;
    /**仪表位置*/
    private String meterInstallPosition;

    public String getMeterId() {
        return meterId;
    }

    public void setMeterId(String meterId) {
        this.meterId = meterId;
    }

    public String getRoomCode() {
        return roomCode;
    }

    /**
     * roomCode ties the meter to a room; it is text and not validated.
     */
    public void setRoomCode(String roomCode) {
        this.roomCode = roomCode;
    }

    public String getMeterKind() {
        return meterKind;
    }

    public void setMeterKind(String meterKind) {
        this.meterKind = meterKind;
    }

    public String getCurNumber() {
        return curNumber;
    }

    /**
     * The reading is text; parse it, together with meterCountMultiple, before working out usage.
     */
    public void setCurNumber(String curNumber) {
        this.curNumber = curNumber;
    }

    public String getReadingDate() {
        return readingDate;
    }

    public void setReadingDate(String readingDate) {
        this.readingDate = readingDate;
    }

    public String getBusiStatusName() {
        return busiStatusName;
    }

    public void setBusiStatusName(String busiStatusName) {
        this.busiStatusName = busiStatusName;
    }

    public String getMeterCountMultiple() {
        return meterCountMultiple;
    }

    /**
     * The multiple is text like the reading; parse both before combining them.
     */
    public void setMeterCountMultiple(String meterCountMultiple) {
        this.meterCountMultiple = meterCountMultiple;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAppNumber() {
        return appNumber;
    }

    public void setAppNumber(String appNumber) {
        this.appNumber = appNumber;
    }

    public String getMeterCode() {
        return meterCode;
    }

    public void setMeterCode(String meterCode) {
        this.meterCode = meterCode;
    }

    public String getGone() {
        return gone;
    }

    /**
     * "1" means removed and "0" in place per the field note; any string is accepted.
     */
    public void setGone(String gone) {
        this.gone = gone;
    }

    public int getXqMeterItem_id() {
        return xqMeterItem_id;
    }

    public void setXqMeterItem_id(int xqMeterItem_id) {
        this.xqMeterItem_id = xqMeterItem_id;
    }

    public String getMeterInstallPosition() {
        return meterInstallPosition;
    }

    public void setMeterInstallPosition(String meterInstallPosition) {
        this.meterInstallPosition = meterInstallPosition;
    }
}
