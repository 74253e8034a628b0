/*
 * Holds three task tallies (undone, done and submitted), each as a String. They are set one by
 * one, so nothing keeps them consistent or numeric.
 */
package com.quanotra.property.entity;

public class WorkNum {

    public String getUndoWorkNum() {
        return undoWorkNum;
    }

    public void setUndoWorkNum(String undoWorkNum) {
        this.undoWorkNum = undoWorkNum;
    }

    public String getDoneWorkNum() {
        return doneWorkNum;
    }

    public void setDoneWorkNum(String doneWorkNum) {
        this.doneWorkNum = doneWorkNum;
    }

    public String getSubmitWorkNum() {
        return submitWorkNum;
    }

    public void setSubmitWorkNum(String submitWorkNum) {
        this.submitWorkNum = submitWorkNum;
    }

    private String undoWorkNum;
    private String doneWorkNum;
    private String submitWorkNum;
}
