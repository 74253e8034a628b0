/*
 * Describes one staff member as a LitePal DataSupport row that is also Serializable: a local int
 * id, the staff id and name, contact, position and organisation details, and a boolean isChoose
 * selection flag.
 */
package com.quanotra.property.entity;

import org.litepal.crud.DataSupport;

import java.io.Serializable;

/**
 * 员工
 */
public class Staff extends DataSupport implements Serializable {
    /**
     * id is separate from staffId: it is an int that is 0 on new objects, while staffId holds the
     * string identifier that callers give.
     */
    private int id;
    private String staffId;
    private String staffName;
    private String icon;
    private String sex;
    private String positionName;
    private String tel;
    private String mobile;
    private String address;
    private String orgName;
    private String topOrgName;
    private String rzDate;
    /**
     * A primitive boolean that starts false on every new Staff, including those built with the
     * two-argument constructor.
     */
    private boolean isChoose;

    public Staff() {
    }

    /**
     * Sets only staffId and staffName; all other string fields stay null.
     */
    public Staff(String staffId, String staffName) {
        this.staffId = staffId;
        this.staffName = staffName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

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

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getPositionName() {
        return positionName;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getTopOrgName() {
        return topOrgName;
    }

    public void setTopOrgName(String topOrgName) {
        this.topOrgName = topOrgName;
    }

    public String getRzDate() {
        return rzDate;
    }

    public void setRzDate(String rzDate) {
        this.rzDate = rzDate;
    }

    /**
     * The getter is named getIsChoose rather than isChoose, so tools that follow bean naming see
     * the property as isChoose.
     */
    public boolean getIsChoose() {
        return isChoose;
    }

    public void setIsChoose(boolean isChoose) {
        this.isChoose = isChoose;
    }
}
