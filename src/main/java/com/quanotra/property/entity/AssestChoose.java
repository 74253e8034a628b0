/*
 * Stores one saved location choice as a LitePal row. It keeps the ids and display names of both
 * levels together, so the names can be shown without another lookup.
 */
package com.quanotra.property.entity;

import org.litepal.crud.DataSupport;

/**
 * 各模块本地保存的小区、楼栋选择
 */
public class AssestChoose extends DataSupport {
    private int id;
    /**
     * Marks which module a saved choice belongs to; nothing in this class stops several rows from
     * having the same type.
     */
    private String type;
    private String xqId;
    private String xqName;
    private String buildingId;
    private String buildingName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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

    public String getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }

    public String getBuildingName() {
        return buildingName;
    }

    public void setBuildingName(String buildingName) {
        this.buildingName = buildingName;
    }
}
