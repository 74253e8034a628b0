/*
 * Bundles an exam's test time, start and end dates, score and status with the list of its Question
 * items. It implements Serializable, so an instance can be sent whole through Java serialization.
 * That succeeds only if the list and every Question in it are serializable too.
 */
package com.quanotra.property.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 考试信息及其题目
 */
public class ExamQusetion implements Serializable {
    private String testTime;
    private String testStartDate;
    private String testEndDate;
    private String score;
    private String status;
    /**
     * The setter stores the caller's list reference without copying it, so later changes to that
     * list show through the getter; null is accepted.
     */
    private List<Question> infQuesList;

    public String getTestTime() {
        return testTime;
    }

    public void setTestTime(String testTime) {
        this.testTime = testTime;
    }

    public String getTestStartDate() {
        return testStartDate;
    }

    public void setTestStartDate(String testStartDate) {
        this.testStartDate = testStartDate;
    }

    public String getTestEndDate() {
        return testEndDate;
    }

    public void setTestEndDate(String testEndDate) {
        this.testEndDate = testEndDate;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<Question> getInfQuesList() {
        return infQuesList;
    }

    public void setInfQuesList(List<Question> infQuesList) {
        this.infQuesList = infQuesList;
    }
}
