/*
 * Describes one work item within a plan: its id, name, content and type, start and end dates,
 * progress, the acting and owning staff, finish details, the plan it belongs to and a list of
 * fjList strings. Every accessor is a plain read or write, and most setters are listed before the
 * getters. It implements Serializable, so it can go through Java serialization as long as the list
 * put into fjList is itself serializable.
 */
package com.quanotra.property.entity;

import java.io.Serializable;
import java.util.List;

public class WorkEvent implements Serializable {

    private String itemId;
    private String itemName;
    private String itemContent;
    private String itemType;
    private String itemTypeName;
    private String itemSDate;
    private String itemEDate;
    /**
     * This is the only primitive field. It starts at 0.0 rather than null, so an unset rate reads
     * the same as a real zero, and no range is enforced on it.
     */
    private double executeRate;
    /**
     * Each staff id is paired with a separately set name, and nothing keeps the two in step.
     */
    private String personStaff;
    private String personStaffName;
    private String ownerStaff;
    private String ownerStaffName;
    /**
     * finishDate and finishInfo stay null until set and are independent of executeRate, so setting
     * the rate does not fill them.
     */
    private String finishDate;
    private String finishInfo;
    private String planBelong;
    private String planType;

    public List<String> getFjList() {
        return fjList;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show through
     * getFjList.
     */
    public void setFjList(List<String> fjList) {
        this.fjList = fjList;
    }

    private List<String> fjList;

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setItemContent(String itemContent) {
        this.itemContent = itemContent;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public void setItemTypeName(String itemTypeName) {
        this.itemTypeName = itemTypeName;
    }

    public void setItemSDate(String itemSDate) {
        this.itemSDate = itemSDate;
    }

    public void setItemEDate(String itemEDate) {
        this.itemEDate = itemEDate;
    }

    public void setExecuteRate(double executeRate) {
        this.executeRate = executeRate;
    }

    public void setPersonStaff(String personStaff) {
        this.personStaff = personStaff;
    }

    public void setPersonStaffName(String personStaffName) {
        this.personStaffName = personStaffName;
    }

    public void setOwnerStaff(String ownerStaff) {
        this.ownerStaff = ownerStaff;
    }

    public void setOwnerStaffName(String ownerStaffName) {
        this.ownerStaffName = ownerStaffName;
    }

    public void setFinishDate(String finishDate) {
        this.finishDate = finishDate;
    }

    public void setFinishInfo(String finishInfo) {
        this.finishInfo = finishInfo;
    }

    public void setPlanBelong(String planBelong) {
        this.planBelong = planBelong;
    }

    public void setPlanType(String planType) {
        this.planType = planType;
    }

    public String getItemId() {
        return itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public String getItemContent() {
        return itemContent;
    }

    public String getItemType() {
        return itemType;
    }

    public String getItemTypeName() {
        return itemTypeName;
    }

    public String getItemSDate() {
        return itemSDate;
    }

    public String getItemEDate() {
        return itemEDate;
    }

    public double getExecuteRate() {
        return executeRate;
    }

    public String getPersonStaff() {
        return personStaff;
    }

    public String getPersonStaffName() {
        return personStaffName;
    }

    public String getOwnerStaff() {
        return ownerStaff;
    }

    public String getOwnerStaffName() {
        return ownerStaffName;
    }

    public String getFinishDate() {
        return finishDate;
    }

    public String getFinishInfo() {
        return finishInfo;
    }

    public String getPlanBelong() {
        return planBelong;
    }

    public String getPlanType() {
        return planType;
    }
}
