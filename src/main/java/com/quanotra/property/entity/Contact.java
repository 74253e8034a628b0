/*
 * An address book entry that can be stored through LitePal and, because it is Serializable, passed
 * whole in a Bundle or an Intent. Every field is a string, including sex and isUs, so coded values
 * are not checked. No id field and no serialVersionUID are declared, so the serialized form uses
 * the JVM's computed default id.
 */
package com.quanotra.property.entity;

import org.litepal.crud.DataSupport;

import java.io.Serializable;

/**
 * 通讯录联系人
 */
public class Contact extends DataSupport implements Serializable {
    private String staffId;
    private String staffName;
    private String icon;
    private String sex;
    private String topOrgName;
    private String positionName;
    /**
     * mobile and tel are separate fields, and either one may be null.
     */
    private String mobile;
    private String tel;
    private String isUs;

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

    public String getTopOrgName() {
        return topOrgName;
    }

    public void setTopOrgName(String topOrgName) {
        this.topOrgName = topOrgName;
    }

    public String getPositionName() {
        return positionName;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getIsUs() {
        return isUs;
    }

    public void setIsUs(String isUs) {
        this.isUs = isUs;
    }
}
