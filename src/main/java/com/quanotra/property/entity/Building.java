/*
 * Groups a unit's id and display name with its rooms. The class does not extend DataSupport, so
 * listOfRoom is a plain field rather than a stored relation, and it may be null.
 */
package com.quanotra.property.entity;

import java.util.List;

/**
 * 楼栋单元及其房间
 */
public class Building {
    private String unitId;
    private String bdUnitName;
    private List<Room> listOfRoom;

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

    public List<Room> getListOfRoom() {
        return listOfRoom;
    }

    public void setListOfRoom(List<Room> listOfRoom) {
        this.listOfRoom = listOfRoom;
    }
}
