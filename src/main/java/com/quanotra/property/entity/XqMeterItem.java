/*
 * Describes one community in a meter-reading list: its identity, last reading date, read and
 * unread meter counts, its public and room meter lists, and an upFail marker for unfinished
 * readings. Extending LitePal's DataSupport lets instances be saved to and queried from the local
 * SQLite database through that library.
 */
package com.quanotra.property.entity;

import java.io.Serializable;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 小区列表
 */
public class XqMeterItem extends DataSupport implements Serializable {

    private String fileId;              //小区ID
    private String fileKind;
    private String fileName;            //小区名字
    private String lastReadDate;        //上次抄表日期
    /**
     * Both counts are stored as text, so totals or comparisons need parsing and a null check
     * first.
     */
    private String meterReadNum;        //小区抄表数量
    private String meterUnReadNum;      //未抄表的数量
    private List<PublicMeter> publicMeter;  //公共
    private List<RoomMeter> roomMeter;      //房间

    private String upFail;                  //用来记录抄表未完成数据

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * LitePal treats a field named id as the primary key and assigns it when the row is saved;
     * before that it stays 0.
     */
    private int id;


    public String getFileKind() {
        return fileKind;
    }

    public void setFileKind(String fileKind) {
        this.fileKind = fileKind;
    }


    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getLastReadDate() {
        return lastReadDate;
    }

    public void setLastReadDate(String lastReadDate) {
        this.lastReadDate = lastReadDate;
    }

    public String getMeterReadNum() {
        return meterReadNum;
    }

    public void setMeterReadNum(String meterReadNum) {
        this.meterReadNum = meterReadNum;
    }

    public String getMeterUnReadNum() {
        return meterUnReadNum;
    }

    public void setMeterUnReadNum(String meterUnReadNum) {
        this.meterUnReadNum = meterUnReadNum;
    }

    public List<PublicMeter> getPublicMeter() {
        return publicMeter;
    }

    public void setPublicMeter(List<PublicMeter> publicMeter) {
        this.publicMeter = publicMeter;
    }

    public List<RoomMeter> getRoomMeter() {
        return roomMeter;
    }

    public void setRoomMeter(List<RoomMeter> roomMeter) {
        this.roomMeter = roomMeter;
    }

    public String getUpFail() {
        return upFail;
    }

    public void setUpFail(String upFail) {
        this.upFail = upFail;
    }

    @Override
    public String toString() {
        // Includes both meter lists, so the output grows with their contents and relies on each
        // element's own toString.
        return "XqMeterItem [id="+id+", fileKind=" + fileKind + ", fileId=" + fileId + ", fileName=" + fileName
                + ", lastReadDate=" + lastReadDate + ", meterReadNum=" + meterReadNum + ", meterUnReadNum="
                + meterUnReadNum + ", publicMeter=" + publicMeter + ", roomMeter=" + roomMeter + ", upFail="
                + upFail + "]";
    }

}
