/*
 * Describes one row of an online exam list: a notify id and title, a publish date, an end date, a
 * status and a score. Every value, including the dates and the score, is stored as a String.
 * Callers must parse them before comparing or doing arithmetic, and nothing here checks their
 * format or that the end date is after the publish date.
 */
package com.quanotra.property.entity;

/**
 * 在线考试列表项
 */
public class ExamInfo {
    private String notifyId;
    private String notifyTitle;
    private String publishDate;
    private String endDate;
    private String status;
    private String score;

    public String getNotifyId() {
        return notifyId;
    }

    public void setNotifyId(String notifyId) {
        this.notifyId = notifyId;
    }

    public String getNotifyTitle() {
        return notifyTitle;
    }

    public void setNotifyTitle(String notifyTitle) {
        this.notifyTitle = notifyTitle;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }
}
