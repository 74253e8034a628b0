/*
 * Carries one notification list entry, with every field a string exactly as received. That
 * includes counts such as commentNum and clickNum and flags such as isComment, isAnswer and
 * isReadTrack. Accessors store and return values with no parsing and no defaults, so the caller
 * has to interpret numbers and flags and handle null.
 */
package com.quanotra.property.entity;

public class NotifyInfo {

    private String commentNum;//评论数量
    private String notifyId;
    private String notifyKind;
    private String notifyTitle;
    private String publishDate;
    private String newsImgUrl;
    private String isComment;
    private String isAnswer;
    private String clickNum;
    private String isReadTrack;
    /**
     * Only 0 and 1 have a meaning given, and the setter accepts any other string as well.
     */
    private String status;//0未读，1，已读

    public String getNotifyId() {
        return notifyId;
    }

    public void setNotifyId(String notifyId) {
        this.notifyId = notifyId;
    }

    public String getNotifyKind() {
        return notifyKind;
    }

    public void setNotifyKind(String notifyKind) {
        this.notifyKind = notifyKind;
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

    public String getNewsImgUrl() {
        return newsImgUrl;
    }

    public void setNewsImgUrl(String newsImgUrl) {
        this.newsImgUrl = newsImgUrl;
    }

    public String getIsComment() {
        return isComment;
    }

    public void setIsComment(String isComment) {
        this.isComment = isComment;
    }

    public String getIsAnswer() {
        return isAnswer;
    }

    public void setIsAnswer(String isAnswer) {
        this.isAnswer = isAnswer;
    }

    /**
     * Kept as a string here, while OaNotify stores clickNum as an int, so a value copied between
     * the two must be converted.
     */
    public String getClickNum() {
        return clickNum;
    }

    public void setClickNum(String clickNum) {
        this.clickNum = clickNum;
    }

    public String getIsReadTrack() {
        return isReadTrack;
    }

    public void setIsReadTrack(String isReadTrack) {
        this.isReadTrack = isReadTrack;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * A string, so it is null rather than zero when never set.
     */
    public String getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(String commentNum) {
        this.commentNum = commentNum;
    }
}
