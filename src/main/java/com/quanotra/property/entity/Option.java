/*
 * Holds one answer option of an exam question: its id, number, text, a selection flag and a
 * chooseOption value. It is Serializable, so options can travel inside serialized exam data.
 * isSelected is a String rather than a boolean and chooseOption is stored separately, so callers
 * must keep the two in step.
 */
package com.quanotra.property.entity;

import java.io.Serializable;
/**
 * 考题选项
 */
public class Option implements Serializable {
    private String optionId;
    private String optionNo;
    private String optionText;
    private String isSelected;
    private String chooseOption;

    public String getOptionId() {
        return optionId;
    }

    public void setOptionId(String optionId) {
        this.optionId = optionId;
    }

    public String getOptionNo() {
        return optionNo;
    }

    public void setOptionNo(String optionNo) {
        this.optionNo = optionNo;
    }

    public String getOptionText() {
        return optionText;
    }

    public void setOptionText(String optionText) {
        this.optionText = optionText;
    }

    public String getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(String isSelected) {
        this.isSelected = isSelected;
    }

    public String getChooseOption() {
        return chooseOption;
    }

    public void setChooseOption(String chooseOption) {
        this.chooseOption = chooseOption;
    }
}
