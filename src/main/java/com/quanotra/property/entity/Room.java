/*
 * Describes one room as a serializable bean that combines its own id, name and code with the ids
 * and names of its unit and xq, the customer's id, name and mobile, arrear and status flags, and
 * an item name with its srItemId.
 */
package com.quanotra.property.entity;

import java.io.Serializable;

/**
 * 房间
 */
public class Room implements Serializable {
    private String roomId;
    private String roomName;
    private String roomCode;
    /**
     * unitId and bdUnitName, like xqId and xqName, are stored independently; nothing here checks
     * that a name matches its id.
     */
    private String unitId;
    private String bdUnitName;
    private String xqId;
    private String xqName;
    /**
     * Customer fields sit on the room itself, so one Room object carries one customer's id, name
     * and mobile at a time.
     */
    private String custId;
    private String custName;
    private String mobile;
    /**
     * ifArrear and status are free strings; no set of values is enforced or parsed by this class.
     */
    private String ifArrear;
    private String status;
    private String itemName;
    /**
     * srItemId and itemName are set separately, so a caller changing one must also set the other
     * to keep them consistent.
     */
    private String srItemId;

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

    public String getRoomCode() {
        return roomCode;
    }

    public void setRoomCode(String roomCode) {
        this.roomCode = roomCode;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getBdUnitName() {
        return bdUnitName;
    }

    public void setBdUnitName(String bdUnitName) {
        this.bdUnitName = bdUnitName;
    }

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

    public String getCustId() {
        return custId;
    }

    public void setCustId(String custId) {
        this.custId = custId;
    }

    public String getCustName() {
        return custName;
    }

    public void setCustName(String custName) {
        this.custName = custName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getIfArrear() {
        return ifArrear;
    }

    public void setIfArrear(String ifArrear) {
        this.ifArrear = ifArrear;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getSrItemId() {
        return srItemId;
    }

    public void setSrItemId(String srItemId) {
        this.srItemId = srItemId;
    }
}
