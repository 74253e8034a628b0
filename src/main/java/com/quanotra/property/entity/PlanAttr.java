/*
 * A LitePal table row for one check item of an inspection plan: ids and a name, a type, the
 * recorded value, a time, a normal value, a selected value and its options. Because the class is a
 * DataSupport with a List<OptionItem> field, optionList refers to another LitePal model rather
 * than holding a plain column value.
 */
package com.quanotra.property.entity;

import java.util.List;
import org.litepal.crud.DataSupport;

/**
 * 巡检计划的检查项
 */
public class PlanAttr extends DataSupport {
    /**
     * The row key LitePal assigns on save. attrId is the check item's own identifier and is a
     * separate field.
     */
    private int id;
    private String attrId;
    private String attrName;
    private String attrType;
    /**
     * attrValue, normalValue and selectValue are three separate strings. Nothing here copies or
     * compares them, so callers decide which one holds the recorded result and when it differs
     * from the normal value.
     */
    private String attrValue;
    private String attrTime1;
    private String normalValue;
    private String selectValue;
    private List<OptionItem> optionList;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAttrId() {
        return attrId;
    }

    public void setAttrId(String attrId) {
        this.attrId = attrId;
    }

    public String getAttrName() {
        return attrName;
    }

    public void setAttrName(String attrName) {
        this.attrName = attrName;
    }

    public String getAttrType() {
        return attrType;
    }

    public void setAttrType(String attrType) {
        this.attrType = attrType;
    }

    public String getAttrValue() {
        return attrValue;
    }

    public void setAttrValue(String attrValue) {
        this.attrValue = attrValue;
    }

    public String getAttrTime1() {
        return attrTime1;
    }

    public void setAttrTime1(String attrTime1) {
        this.attrTime1 = attrTime1;
    }

    public String getNormalValue() {
        return normalValue;
    }

    public void setNormalValue(String normalValue) {
        this.normalValue = normalValue;
    }

    public String getSelectValue() {
        return selectValue;
    }

    public void setSelectValue(String selectValue) {
        this.selectValue = selectValue;
    }

    public List<OptionItem> getOptionList() {
        return optionList;
    }

    public void setOptionList(List<OptionItem> optionList) {
        this.optionList = optionList;
    }
}
