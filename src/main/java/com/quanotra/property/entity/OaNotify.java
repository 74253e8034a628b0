/*
 * Describes one notification record: section, type, title, publisher type, publish date, image and
 * page addresses, comment count, a click count, and flags for comments, questionnaire and read
 * tracking. clickNum is the only numeric field, an int that reads 0 until set. Every other field
 * is a string that stays null until its setter runs. Accessors store and return values exactly as
 * given.
 */
package com.quanotra.property.entity;

public class OaNotify {

    //通知ID
    private String notifyId;

    //通知板块
    private String notifySection;

    //通知类型
    private String notifyType;

    //通知标题
    private String notifyTitle;

    //发布者类型
    private String notifyerType;

    //发布时间
    private String publishDate;

    //通知图片地址
    private String newsImgUrl;

    //是否允许评论
    private String isComment;

    //评论数
    private String commentNum;

    //网页地址
    private String htmlUrl;

    //是否问卷调查
    private String ifQues;

    //点击次数
    private int clickNum;

    //是否查阅追踪
    private String isReadTrack;

    public String getNotifyId() {
        return notifyId;
    }

    public void setNotifyId(String notifyId) {
        this.notifyId = notifyId;
    }

    public String getNotifySection() {
        return notifySection;
    }

    public void setNotifySection(String notifySection) {
        this.notifySection = notifySection;
    }

    public String getNotifyType() {
        return notifyType;
    }

    public void setNotifyType(String notifyType) {
        this.notifyType = notifyType;
    }

    public String getNotifyTitle() {
        return notifyTitle;
    }

    public void setNotifyTitle(String notifyTitle) {
        this.notifyTitle = notifyTitle;
    }

    public String getNotifyerType() {
        return notifyerType;
    }

    public void setNotifyerType(String notifyerType) {
        this.notifyerType = notifyerType;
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

    /**
     * The flag and commentNum are independent fields, so a count can be held even when the flag
     * value would forbid comments.
     */
    public String getIsComment() {
        return isComment;
    }

    public void setIsComment(String isComment) {
        this.isComment = isComment;
    }

    public String getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(String commentNum) {
        this.commentNum = commentNum;
    }

    /**
     * Returned as stored, with no check that the text forms a valid address.
     */
    public String getHtmlUrl() {
        return htmlUrl;
    }

    public void setHtmlUrl(String htmlUrl) {
        this.htmlUrl = htmlUrl;
    }

    /**
     * Kept as a string, and no value is chosen here to mean yes or no.
     */
    public String getIfQues() {
        return ifQues;
    }

    public void setIfQues(String ifQues) {
        this.ifQues = ifQues;
    }

    /**
     * Returns 0 when never set, because an int field cannot be null.
     */
    public int getClickNum() {
        return clickNum;
    }

    public void setClickNum(int clickNum) {
        this.clickNum = clickNum;
    }

    /**
     * Raw flag text, which may be null; it is read separately from the other flags.
     */
    public String getIsReadTrack() {
        return isReadTrack;
    }

    public void setIsReadTrack(String isReadTrack) {
        this.isReadTrack = isReadTrack;
    }
}
