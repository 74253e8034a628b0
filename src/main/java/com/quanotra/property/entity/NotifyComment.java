/*
 * Holds one comment: the commenter's name and icon string, the comment text and its date. The date
 * is plain text with no enforced format, so sorting comments by date needs parsing unless the
 * format happens to sort lexically.
 */
package com.quanotra.property.entity;

/**
 * 通知评论
 */
public class NotifyComment {
    private String userName;
    private String userIcon;
    private String commentInfo;
    private String commentDate;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public String getCommentInfo() {
        return commentInfo;
    }

    public void setCommentInfo(String commentInfo) {
        this.commentInfo = commentInfo;
    }

    public String getCommentDate() {
        return commentDate;
    }

    public void setCommentDate(String commentDate) {
        this.commentDate = commentDate;
    }
}
