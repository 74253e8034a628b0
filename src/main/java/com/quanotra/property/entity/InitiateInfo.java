/*
 * Describes the person who started an approval: staff id and name, an icon string, an organisation
 * name, a position and a stay date. All six fields are unvalidated Strings with matching getters
 * and setters. The date is kept as text, so the caller must do any parsing or formatting.
 */
package com.quanotra.property.entity;

/**
 * 审批发起人
 */
public class InitiateInfo {
    private String staffId;
    private String staffName;
    private String icon;
    private String orgName;
    private String position;
    private String stayDate;

    public String getStaffId() {
        return staffId;
    }

    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }

    public String getStaffName() {
        return staffName;
    }

    public void setStaffName(String staffName) {
        this.staffName = staffName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getStayDate() {
        return stayDate;
    }

    public void setStayDate(String stayDate) {
        this.stayDate = stayDate;
    }
}
