/*
 * Describes one shared meter as a LitePal record that is also Serializable: DataSupport supplies
 * saving and querying, and Serializable lets an instance be written out as a whole. Every
 * descriptive value, including the reading, the multiplier and the removal flag, is a String, so
 * numeric use needs parsing first. Only id and xqMeterItem_id are ints, and no method here checks
 * or combines values.
 */
package com.quanotra.property.entity;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

/**
 * 公共仪表实体类
 */

public class PublicMeter extends DataSupport implements Serializable {
    /**
     * Int key field; reads 0 until assigned.
     */
    private int id;
    /**项目Id*/
    private String appNumber;
    /**仪表编号*/
    private String meterId;
    /**仪表码（IC卡物理编号）*/
    private String meterCode;
    /**仪表安装位置*/
    private String meterInstallPosition;
    /**仪表记录区*/
    private String meterRecordArea;
    /**仪表倍率*/
    private String meterMultiply;
    /**仪表类型*/
    private String meterKind;
    /**仪表当前抄表值*/
    private String curNumber;
    /**表示仪表是否被拆除,1表示拆除，0反之*/
    private String gone;
    /**上次抄表日期*/
    private String readingDate;
    /**
     * Int value beside the string identifiers; it defaults to 0 when never set, so 0 cannot be
     * told apart from an unset value.
     */
    private int xqMeterItem_id;


    public String getMeterId() {
        return meterId;
    }

    public void setMeterId(String meterId) {
        this.meterId = meterId;
    }

    public String getMeterCode() {
        return meterCode;
    }

    /**
     * Kept apart from meterId: this is the card's physical code, and the two are set separately.
     */
    public void setMeterCode(String meterCode) {
        this.meterCode = meterCode;
    }

    public String getMeterInstallPosition() {
        return meterInstallPosition;
    }

    public void setMeterInstallPosition(String meterInstallPosition) {
        this.meterInstallPosition = meterInstallPosition;
    }

    public String getMeterRecordArea() {
        return meterRecordArea;
    }

    public void setMeterRecordArea(String meterRecordArea) {
        this.meterRecordArea = meterRecordArea;
    }

    public String getMeterMultiply() {
        return meterMultiply;
    }

    public void setMeterMultiply(String meterMultiply) {
        this.meterMultiply = meterMultiply;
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
     * The current reading is text; nothing here combines it with meterMultiply, so a caller
     * computing usage must parse both.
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

    public String getGone() {
        return gone;
    }

    /**
     * Per the field note, "1" marks a removed meter and "0" one still in place; the setter accepts
     * any string without checking.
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
}
